/*
 * Turns registry events from the Cling UPnP stack into calls on a single DevicesChangedListener.
 * Remote devices of type MediaRenderer in the schemas-upnp-org namespace are wrapped in a
 * DeviceItem and reported as added. MediaServer devices are only logged, and other types are
 * ignored. Removals of any remote or local device are reported without filtering. The listener set
 * by setOnDeviceChangedListener is the only state, and every event before it is set is dropped.
 */
package com.android.dlna.client;

import com.android.dlna.service.MyLog;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class DeviceListRegistryListener extends DefaultRegistryListener {
    private static final String TAG = "DeviceListRegistryListener";
    /**
     * Stays null until setOnDeviceChangedListener is called; each forwarding method checks it, so
     * events that arrive earlier are lost rather than queued.
     */
    private DevicesChangedListener mListener = null;

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry,
            RemoteDevice device) {
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry,
            RemoteDevice device, Exception ex) {
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {

        MyLog.d(TAG, "remoteDeviceAdded:" + device.getType().getDisplayString());

        // Both the namespace and the type are compared exactly and case-sensitively, so a renderer
        // advertised under another namespace or spelling never reaches the listener.
        if (device.getType().getNamespace().equals("schemas-upnp-org")) {
            if (device.getType().getType().equals("MediaServer")) {
                MyLog.d(TAG, "remoteDevice MediaServer " + " " + device.getIdentity().getUdn()
                        + " " + device.getDisplayString());
            } else if (device.getType().getType().equals("MediaRenderer")) {
                MyLog.d(TAG, "remoteDevice  MediaRenderer " + " " + device.getIdentity().getUdn()
                        + " " + device.getDisplayString());
                DeviceItem display = new DeviceItem(device, device.getDetails().getFriendlyName(),
                        device.getDisplayString(), "(REMOTE Renderer)" + device.getType().getDisplayString());

                if (mListener != null) {
                    mListener.onDeviceAdded(display);
                }
            }
        }
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        // Removal builds a fresh item from just the device and its display string, with no
        // namespace or type check, so it is reported even for devices that were never announced as
        // added.
        DeviceItem display = new DeviceItem(device, device.getDisplayString());
        if (mListener != null) {
            mListener.onDeviceRemoved(display);
        }
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        MyLog.d(TAG, "localDeviceAdded");
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        DeviceItem display = new DeviceItem(device, device.getDisplayString());
        if (mListener != null) {
            mListener.onDeviceRemoved(display);
        }
    }

    public void setOnDeviceChangedListener(DevicesChangedListener listener) {
        mListener = listener;
    }

    /**
     * Lets callers push items to the listener directly, outside registry events; like the registry
     * callbacks, it does nothing while no listener is set.
     */
    public void deviceAdd(DeviceItem di) {
        if (mListener != null) {
            mListener.onDeviceAdded(di);
        }
    }

    public void deviceRemove(DeviceItem di) {
        if (mListener != null) {
            mListener.onDeviceRemoved(di);
        }
    }

    public void clearAllDevices() {
        if (mListener != null) {
            mListener.clearAllDevices();
        }
    }
}
