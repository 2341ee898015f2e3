package com.android.dlna.service;

/**
 * Callbacks from the DLNA device search about device changes.
 */
public interface DlnaServiceAppListener {
    /** Call back which will be invoked when dlna device added. */
    void onDeviceAdded();
    
    /** Call back which will be invoked when dlna device removed. */
    void onDeviceRemoved();
}
