/*
 * Binds to the Cling Android UPnP service, attaches the device registry listener once the binding
 * is live, and exposes the control point for searches and actions. connectAndroidUpnpService only
 * starts a bind, which completes asynchronously. mUpnpService stays null until onServiceConnected
 * sets it, registers the listener and starts a search. disconnectAndroidUpnpService removes the
 * listener and unbinds. execute and getControlPoint need a connected service.
 */
package com.android.dlna.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.dlna.service.MyLog;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;

public class MediaControlPoint {
    private String TAG = "MediaControlPoint";
    private AndroidUpnpService mUpnpService = null;
    private DeviceListRegistryListener mDeviceListRegistryListener = null;
    private Context mContext = null;
    /**
     * True once bindService has been issued and not yet undone, which is not the same as
     * mUpnpService being available.
     */
    private boolean mControlPointServiceConnected = false;

    public MediaControlPoint(Context context) {
        mContext = context;
        mDeviceListRegistryListener = new DeviceListRegistryListener();
    }

    public void connectAndroidUpnpService() {
        if (!mControlPointServiceConnected) {
            // Runs before binding so that a listener left on an earlier service instance is
            // removed first.
            disconnectAndroidUpnpService();
            mContext.bindService(
                    new Intent(mContext, AndroidUpnpServiceImpl.class),
                    mServiceConnection, Context.BIND_AUTO_CREATE);
            MyLog.d(TAG, "connectAndroidUpnpService");
            mControlPointServiceConnected = true;
        }

        // bindService returns before the service connects, so this warning is expected on a first
        // call; the reference arrives later in onServiceConnected.
        if (mUpnpService == null) {
            MyLog.w(TAG, "The mUpnpService is null");
        }
    }

    public void disconnectAndroidUpnpService() {
        if (mUpnpService != null) {
            MyLog.d(TAG, "disconnect Listerner");
            mUpnpService.getRegistry().removeListener(
                    mDeviceListRegistryListener);
        }
        // unbindService throws IllegalArgumentException when the connection is not registered; the
        // error is logged and the flag is left unchanged.
        try {
            if (mControlPointServiceConnected) {
                mContext.unbindService(mServiceConnection);
                MyLog.d(TAG, "disconnect Service");
                mControlPointServiceConnected = false;
            }
        } catch (IllegalArgumentException e) {
            MyLog.e(TAG,
                    "disconnect Service Error: java.lang.IllegalArgumentException");
            e.printStackTrace();
        }
    }

    public void searchNetwork() {
        if (mUpnpService != null) {
            mUpnpService.getControlPoint().search();
        }
    }

    /**
     * Needs onServiceConnected to have run; before that, or after onServiceDisconnected,
     * mUpnpService is null and this call throws NullPointerException.
     */
    public void execute(ActionCallback callback) {
        mUpnpService.getControlPoint().execute(callback);
    }

    public void setOnDevicesChangedListener(DevicesChangedListener listener) {
        mDeviceListRegistryListener.setOnDeviceChangedListener(listener);
    }

    public ControlPoint getControlPoint() {
        return mUpnpService.getControlPoint();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            MyLog.d(TAG, "onServiceConnected");
            mUpnpService = (AndroidUpnpService) service;
            // The listener is attached before the search starts, so devices that answer the search
            // are reported to it.
            mUpnpService.getRegistry().addListener(mDeviceListRegistryListener);
            searchNetwork();
        }

        public void onServiceDisconnected(ComponentName className) {
            MyLog.d(TAG, "onServiceDisconnected");
            // The registry is shut down and the reference dropped, so searchNetwork does nothing
            // until the next connection.
            mUpnpService.getRegistry().shutdown();
            mUpnpService = null;
        }
    };
}
