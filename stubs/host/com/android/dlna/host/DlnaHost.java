/*
 * Host stand-in: plays Android's part for the service under Robolectric.
 * It runs AndroidUpnpServiceImpl for MediaControlPoint's bind (destroying it
 * when its last connection goes and making a fresh one for the next bind, as
 * Android does), creates DlnaService and binds it as an app would, idles the
 * main looper while a caller waits, and destroys both at the end.
 */
package com.android.dlna.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.dlna.service.DlnaService;
import com.android.dlna.service.IDlnaService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class DlnaHost implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<DlnaService> dlna;
    public final IDlnaService service;
    private final ShadowApplication shadowApp = shadowOf(app);
    private ServiceController<AndroidUpnpServiceImpl> upnp;
    private boolean upnpBound;

    public DlnaHost() {
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        startUpnp();
        dlna = Robolectric.buildService(DlnaService.class).create();
        service = IDlnaService.Stub.asInterface(dlna.get().onBind(new Intent(app, DlnaService.class)));
    }

    private void startUpnp() {
        upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
        Intent intent = new Intent(app, AndroidUpnpServiceImpl.class);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AndroidUpnpServiceImpl.class), upnp.get().onBind(intent));
    }

    /** Runs what is due on the main looper; replaces the UPnP service once its last client went. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean bound = !shadowApp.getBoundServiceConnections().isEmpty();
        if (upnpBound && !bound) {
            upnp.destroy();
            startUpnp();
        }
        upnpBound = bound;
    }

    /** Idles until the condition holds or the time is up; returns whether it holds. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    @Override
    public void close() {
        dlna.destroy();
        upnp.destroy();
    }
}
