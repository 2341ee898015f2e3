/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/** Android service running a jUPnP stack while it lives. */
public class AndroidUpnpServiceImpl extends Service {
    /** Port of the stack's HTTP server (jUPnP advertises the port it is given). */
    public static final int STREAM_PORT = 8964;
    protected UpnpServiceImpl upnpService;

    @Override
    public void onCreate() {
        super.onCreate();
        // the protected constructor skips jUPnP's refusal to run beside Android classes
        upnpService = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(STREAM_PORT, 0, false) {
        });
        upnpService.startup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    protected class LocalBinder extends Binder implements AndroidUpnpService {
        public Registry getRegistry() {
            return new Registry(upnpService.getRegistry());
        }

        public ControlPoint getControlPoint() {
            return new ControlPoint(upnpService.getControlPoint());
        }
    }
}
