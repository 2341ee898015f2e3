/*
 * Holds shared state and two actions for controlling a remote UPnP media renderer through a Cling
 * control point. Subclasses set mDevice and mControlPoint, then call getAVTransportService and
 * getRenderingControl, which look up the services and cache them in fields. getMediaInfo and
 * setVolume read only those cached fields, so the lookups must run first. Each action is built as
 * a Cling callback, kept in a field and handed to the control point. The control point reports the
 * result later through received, success or failure.
 */
package com.android.dlna.devices;

import com.android.dlna.service.MyLog;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

public class BaseRemoteMediaRenderer {
    /**
     * Media type codes stored in mCurrentMediaType, where -1 means no media has been set yet.
     */
    protected static final int MEDIA_TYPE_PHOTO = 1;
    protected static final int MEDIA_TYPE_MUSIC = 2;
    protected static final int MEDIA_TYPE_MOVIE = 3;

    /**
     * Play state codes for mDevicePlayState, which starts at -1 before any state is known.
     */
    protected static final int StateNoMediaPresent = 0;
    protected static final int StateStopped = 1;
    protected static final int StatePlaying = 2;
    protected static final int StatePause = 3;

    private static String TAG = "BaseRemoteMediaRenderer";
    protected ActionCallback mSetVideoDatasourceAction = null;
    protected ActionCallback mSetMusicDatasourceAction = null;
    protected ActionCallback mSetPhotoDatasourceAction = null;
    protected ActionCallback mGetPositionInfoAction = null;
    protected ActionCallback mSeekAction = null;
    protected ActionCallback mGetMediaInfoAction = null;
    protected ActionCallback mStopAction = null;
    protected ActionCallback mPlayAction = null;
    protected ActionCallback mPauseAction = null;
    protected ActionCallback mSetVolumeAction = null;

    protected int mDevicePlayState = -1;
    protected int mCurrentMediaType = -1;

    protected ControlPoint mControlPoint = null;
    protected Device mDevice = null;
    protected Service mAVTransportService = null;
    protected Service mRenderingControlService = null;

    protected long mDuration = 0;
    protected long mRealTime = 0;
    protected boolean mMusicPause = false;

    protected boolean mSeekState = false;
    protected boolean mSeekPlay = false;
    protected boolean mMusicPlaystate = false;
    protected int mSeekNum = 1;
    protected int mActionNum = 7;
    protected int mPositionInfoNum = 2;

    /**
     * Returns null when the device has no AVTransport service, and that null is cached as well;
     * subclass loaders check the field before building actions.
     */
    protected Service getAVTransportService() {
        mAVTransportService = mDevice.findService(new UDAServiceId(
                "AVTransport"));
        return mAVTransportService;
    }

    protected Service getRenderingControl() {
        mRenderingControlService = mDevice.findService(new UDAServiceId(
                "RenderingControl"));
        return mRenderingControlService;
    }

    public void getMediaInfo() {
        // Built on the cached field, so it depends on getAVTransportService having run earlier.
        mGetMediaInfoAction = new GetMediaInfo(mAVTransportService) {

            @Override
            public void received(ActionInvocation actionInvocation,
                    MediaInfo mediaInfo) {
                MyLog.d(TAG, "getMediaInfo success ");
                mediaInfo.getMediaDuration();
            }

            @Override
            public void failure(ActionInvocation invocation,
                    UpnpResponse operation, String defaultMsg) {
                MyLog.d(TAG, "getMediaInfo failure");
            }
        };
        // The call returns at once; the outcome reaches only the log through the callbacks above.
        mControlPoint.execute(mGetMediaInfoAction);

    }

    /**
     * Accepts 0 to 100 inclusive. For example, 100 is sent, while 101 or -1 is logged and nothing
     * goes to the renderer.
     */
    public void setVolume(int mVolume) {
        if (mVolume > 100 || mVolume < 0) {
            MyLog.d(TAG, "wrong mVolume value!");
            return;
        }
        MyLog.d(TAG, "Set volume:" + mVolume);
        // Only failure is overridden, so a successful volume change produces no log line.
        mSetVolumeAction = new SetVolume(mRenderingControlService, mVolume) {
            @Override
            public void failure(ActionInvocation invocation,
                    UpnpResponse operation, String defaultMsg) {
                MyLog.d(TAG, "SetVolume Failed!" + defaultMsg);
            }
        };
        mControlPoint.execute(mSetVolumeAction);
    }

}
