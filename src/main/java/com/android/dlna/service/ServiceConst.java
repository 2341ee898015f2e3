/*
 * Holds shared constants for the DLNA service: three action strings, an off/on flag pair, three
 * media type codes and a notification identifier.
 */
package com.android.dlna.service;

public interface ServiceConst {
    public static final String ACTION_DEVICE_ADD = "com.oppo.dlna.service.device.add";
    public static final String ACTION_MEDIA_TYPE_CHANGE = "com.oppo.dlna.service.mediatype.change";
    public static final String ACTION_SERVICE_PAUSE_IDEL = "com.android.dlna.service.idel";
    public static final int DLNA_OFF = 0;
    public static final int DLNA_ON = 1;
    /**
     * The media type codes run photo 1, music 2, video 3, which is not the order they are declared
     * in.
     */
    public static final int MEDIA_TYPE_MUSIC = 2;
    public static final int MEDIA_TYPE_PHOTO = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;
    public static final int NOTIFI_ID = 1001;
}
