/*
 * Picks a renderer wrapper for a device by searching its display string for vendor markers. It
 * caches one wrapper per kind. A cached wrapper is reused only while it was built for the same
 * Device object. A different object gets a new wrapper that replaces the cached one, even when it
 * describes the same physical device.
 */
package com.android.dlna.devices;

import com.android.dlna.service.MyLog;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.Device;

public class DeviceRendererSelect {

    private static String TAG = "DeviceSelect";
    private static String XIAOMI_IDENTITY = "Xiaomi";
    private static String LETV_IDENTITY = "letv";

    private STDRemoteMediaRenderer mSTDRenderer = null;
    private XiaomiRemoteMediaRenderer mXiaomiRenderer = null;
    private LetvRemoteMediaRenderer mLetvRenderer = null;

    public STDRemoteMediaRenderer getDeviceRender(Device device, ControlPoint cp) {
        STDRemoteMediaRenderer deviceRender = null;
        String disStr = device.getDisplayString();
        MyLog.d(TAG, "DisplayString: " + disStr);
        // Matching is case-sensitive and the first marker is tested first, so a string containing
        // both markers selects the first kind; a string with neither gets the standard renderer.
        if (disStr.contains(XIAOMI_IDENTITY)) {
            MyLog.d(TAG, "get mXiaomiRenderer");
            // The comparison is by reference, not by equals.
            if (mXiaomiRenderer == null || mXiaomiRenderer.mDevice != device) {
                mXiaomiRenderer = new XiaomiRemoteMediaRenderer(device, cp);
            }
            deviceRender = mXiaomiRenderer;
        } else if (disStr.contains(LETV_IDENTITY)) {
            MyLog.d(TAG, "get mLetvRenderer");
            if (mLetvRenderer == null || mLetvRenderer.mDevice != device) {
                mLetvRenderer = new LetvRemoteMediaRenderer(device, cp);
            }
            deviceRender = mLetvRenderer;
        } else {
            MyLog.d(TAG, "get mSTDRenderer");
            if (mSTDRenderer == null || mSTDRenderer.mDevice != device) {
                mSTDRenderer = new STDRemoteMediaRenderer(device, cp);
            }
            deviceRender = mSTDRenderer;
        }
        return deviceRender;
    }
}
