package com.android.dlna.devices;

import android.content.Context;
import android.content.Intent;

import com.android.dlna.service.MyLog;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;

public class LetvRemoteMediaRenderer extends STDRemoteMediaRenderer {

    private static final String TAG = "LetvRemoteMediaRenderer";

    public LetvRemoteMediaRenderer(Device device, ControlPoint cp) {
        super(device, cp);
        mDevice = device;
        mControlPoint = cp;

        if (GetAVTransportService() == null) {
            MyLog.e(TAG, "renderer AVTransportService == null");
        }

        if (GetRenderingControl() == null) {
            MyLog.e(TAG, "renderer RenderingControl == null");
        }
    }

    public void setVideoDatasource(String uri, String metadata,
            final Context context) {
        MyLog.d(TAG, "setVideoSource metadata() = " + metadata);
        MyLog.d(TAG, "setVideoSource uri() = " + uri);

        mMusicPlaystate = false;
        if (mCurrentMediaType != MEDIA_TYPE_MOVIE) {
            mSeekState = true;
            mSeekPlay = false;
        }

        if (mAVTransprotService == null) {
            MyLog.e(TAG, "setVideoDatasource mAVTransprotService == null");
            return;
        } else {
            mSetVideoDatasourceAction = null;
            mSetVideoDatasourceAction = new SetAVTransportURI(
                    mAVTransprotService, uri, metadata) {
                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
                    MyLog.d(TAG, "setVideoDatasource failure" + defaultMsg);
                    Intent intent = new Intent();
                    intent.setAction("com.oppo.dlna.setavtransporturi.FAILURE");
                    context.sendBroadcast(intent);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    MyLog.d(TAG, "setVideoDatasource success");
                    playMedia();
                    mCurrentMediaType = MEDIA_TYPE_MOVIE;
                }
            };

            ActionCallback tmpStopAction = new Stop(mAVTransprotService) {
                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
                    MyLog.d(TAG, "tmpStopAction failure" + defaultMsg);
                    mControlPoint.execute(mSetVideoDatasourceAction);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    MyLog.d(TAG, "tmpStopAction successful");
                    mControlPoint.execute(mSetVideoDatasourceAction);
                }
            };

            if (mCurrentMediaType == MEDIA_TYPE_MOVIE) {
                mControlPoint.execute(mSetVideoDatasourceAction);
            } else {
                mControlPoint.execute(tmpStopAction);
            }
        }
    }

    public void setPhotoDatasource(String uri, String metadate,
            final Context context) {
        MyLog.d(TAG, "setPhotoDatasource metadata() = " + metadate
                + " uri() = " + uri);
        mMusicPlaystate = false;
        if (mAVTransprotService == null) {
            MyLog.e(TAG, "setPhotoDatasource mAVTransprotService == null");
            return;
        } else {
            mSetPotoDatasourceAction = null;
            mSetPotoDatasourceAction = new SetAVTransportURI(
                    mAVTransprotService, uri, metadate) {
                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
                    MyLog.d(TAG, "mSetPotoDatasourceAction failure"
                            + defaultMsg);
                    Intent intent = new Intent();
                    intent.setAction("com.oppo.dlna.setavtransporturi.FAILURE");
                    context.sendBroadcast(intent);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    MyLog.d(TAG, "mSetPotoDatasourceAction success");
                    playMedia();
                    mCurrentMediaType = MEDIA_TYPE_PHOTO;
                }
            };

            ActionCallback tmpStopAction = new Stop(mAVTransprotService) {
                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
                    MyLog.d(TAG, "tmpStopAction failure" + defaultMsg);
                    mControlPoint.execute(mSetPotoDatasourceAction);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    MyLog.d(TAG, "tmpStopAction successful");
                    mControlPoint.execute(mSetPotoDatasourceAction);
                }
            };
            mControlPoint.execute(mSetPotoDatasourceAction);
        }
    }

    public void setMucicDatasource(String uri, String metadata,
            final Context context) {

        MyLog.d(TAG, "setMucicDatesource() metadata = " + metadata + " uri = "
                + uri);
        mSeekState = false;
        mMusicPause = true;
        if (mAVTransprotService == null) {
            MyLog.e(TAG, "setMucicDatasource mAVTransprotService == null");
        } else {
            mSetMusicDatasourceAction = null;
            mSetMusicDatasourceAction = new SetAVTransportURI(
                    mAVTransprotService, uri, metadata) {
                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
                    MyLog.d(TAG, "setMucicDatasource failure" + defaultMsg);
                    Intent intent = new Intent();
                    intent.setAction("com.oppo.dlna.music.setdatesource.SUCCESS");
                    intent.putExtra("type", false);
                    context.sendBroadcast(intent);
                    mCurrentMediaType = MEDIA_TYPE_MUSIC;
                    mMusicPlaystate = true;
                }

                @Override
                public void success(ActionInvocation invocation) {

                    MyLog.d(TAG, "setMucicDatasource success");
                    Intent intent = new Intent();
                    intent.setAction("com.oppo.dlna.music.setdatesource.SUCCESS");
                    intent.putExtra("type", true);
                    context.sendBroadcast(intent);
                    mCurrentMediaType = MEDIA_TYPE_MUSIC;
                    mMusicPlaystate = true;
                }

            };

            ActionCallback tmpStopAction = new Stop(mAVTransprotService) {
                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
                    MyLog.d(TAG, "mStopAction failure" + defaultMsg);
                    mControlPoint.execute(mSetMusicDatasourceAction);

                }

                @Override
                public void success(ActionInvocation invocation) {
                    MyLog.d(TAG, "StopMedia successful");
                    mDevicePlayState = StateStopped;
                    mControlPoint.execute(mSetMusicDatasourceAction);
                }
            };
            mControlPoint.execute(tmpStopAction);

        }
    }
}
