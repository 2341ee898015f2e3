/*
 * Receives device items as they are added, removed or all cleared.
 */
package com.android.dlna.client;

public interface DevicesChangedListener {
    public void onDeviceAdded(DeviceItem di);

    public void onDeviceRemoved(DeviceItem di);

    public void clearAllDevices();
}
