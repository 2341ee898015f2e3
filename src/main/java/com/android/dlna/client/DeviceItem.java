package com.android.dlna.client;

import org.jupnp.model.types.UDN;
import org.teleal.cling.model.meta.Device;

/**
 * A device found on the network with its display labels; two items are
 * equal when they name the same device (UDN).
 */
public class DeviceItem {
    private UDN mUdn;
    private Device mDevice;
    private String[] mLabel;

    public DeviceItem(Device device, String... label) {
        mUdn = device.getIdentity().getUdn();
        mDevice = device;
        mLabel = label;
    }

    public UDN getUdn() {
        return mUdn;
    }

    public Device getDevice() {
        return mDevice;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceItem && mUdn.equals(((DeviceItem) o).mUdn);
    }

    @Override
    public int hashCode() {
        return mUdn.hashCode();
    }

    @Override
    public String toString() {
        return mLabel.length > 0 ? mLabel[0] : mDevice.getDisplayString();
    }
}
