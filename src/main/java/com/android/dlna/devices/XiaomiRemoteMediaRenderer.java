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

/**
 * Renderer for Xiaomi devices. Video and music sources are set directly;
 * a photo source is set after a Stop unless a photo is already showing.
 */
public class XiaomiRemoteMediaRenderer extends STDRemoteMediaRenderer {

	private static final String TAG = "XiaomiRemoteMediaRenderer";

	public XiaomiRemoteMediaRenderer(Device device,ControlPoint controlPoint) {
		super(device, controlPoint);
		mDevice = device;
		mControlPoint = controlPoint;
		MyLog.d(TAG, "create XiaomiRemoteMediaRenderer");
		if (GetAVTransportService() == null) {
			MyLog.e(TAG, "renderer AVTransportService == null");
		}
		if (GetRenderingControl() == null) {
			MyLog.e(TAG, "renderer RenderingControl == null");
		}
	}
	
	@Override
	public void setVideoDatasource(String uri, String metadata, final Context context) {
		MyLog.d(TAG, "setVideoDatasource metadata() = " + metadata + " uri() = " + uri);
		mMusicPlaystate = false;
		if (mCurrentMediaType!= 3) {
			mSeekState = true;
			mSeekPlay = false;
		}

		if (mAVTransprotService == null) {
			MyLog.e(TAG, "setVideoDatasource mAVTransprotService == null");
		}else {
			
			mSetVideoDatasourceAction = null;
			mSetVideoDatasourceAction = new SetAVTransportURI(mAVTransprotService, uri, metadata) {
				
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "setVideoDatasource failure" + defaultMsg );
					Intent intent = new Intent();
					intent.setAction("com.oppo.dlna.setavtransporturi.FAILURE");
					context.sendBroadcast(intent);
				}

				@Override
				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "setVideoDatasource success");
					playMedia();
					mCurrentMediaType = 3;
				}
				
				
			};
			
			
			
			new Stop(mAVTransprotService) {
				
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "tmpStopAction failure"+defaultMsg);
					mControlPoint.execute(mSetVideoDatasourceAction);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "tmpStopAction successful");
					mControlPoint.execute(mSetVideoDatasourceAction);
				}
				
			};
			mControlPoint.execute(mSetVideoDatasourceAction);
		}
		
	}
	
	   @Override
	   public void setPhotoDatasource(String uri, String metadate, final Context context) {
			MyLog.d(TAG, "setPhotoDatasource metadata() = " + metadate + " uri() = " + uri);
			mMusicPlaystate = false;
			
			if (mAVTransprotService == null) {
				MyLog.e(TAG, "setPhotoDatasource mAVTransprotService == null");
			}else {
				mSetPotoDatasourceAction = null;
				mSetPotoDatasourceAction = new SetAVTransportURI(mAVTransprotService, uri, metadate) {
					
					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						MyLog.d(TAG, "mSetPotoDatasourceAction failure" + defaultMsg );
						Intent intent = new Intent();
						intent.setAction("com.oppo.dlna.setavtransporturi.FAILURE");
						context.sendBroadcast(intent);
					}

					@Override
					public void success(ActionInvocation invocation) {
						MyLog.d(TAG, "mSetPotoDatasourceAction success");
						playMedia();
						mCurrentMediaType = 1;
					}
				};
				
				ActionCallback tmpStopAction = new Stop(mAVTransprotService) {
					
					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						MyLog.d(TAG, "tmpStopAction failure" + defaultMsg);
						mControlPoint.execute(mSetPotoDatasourceAction);
					}
					
					@Override
					public void success(ActionInvocation invocation) {
						MyLog.d(TAG, "tmpStopAction successful");
						mControlPoint.execute(mSetPotoDatasourceAction);
					}
				};
				
				// Stop the current playback first unless a photo is already showing
				if (mCurrentMediaType == 1) {
					mControlPoint.execute(mSetPotoDatasourceAction);
				}else {
					mControlPoint.execute(tmpStopAction);
				}
			}
		}
	
	
	@Override
	public void setMucicDatasource(String uri, String metadata, final Context context) {
		MyLog.d(TAG, "setMucicDatesource() metadata = " + metadata + " uri = " + uri);
		mSeekState = false;
		mMusicPause = true;
		if (mAVTransprotService == null) {
			MyLog.e(TAG, "setMucicDatasource mAVTransprotService == null");
		}else {
			mSetMusicDatasourceAction = null;
			mSetMusicDatasourceAction = new SetAVTransportURI(mAVTransprotService, uri, metadata) {
				
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "setMucicDatasource failure" + defaultMsg);
					Intent intent = new Intent();
					intent.setAction("com.oppo.dlna.music.setdatesource.SUCCESS");
					intent.putExtra("type", false);
					context.sendBroadcast(intent);
					mMusicPlaystate = true;
					mCurrentMediaType = 2;
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "setMucicDatasource success");
					Intent intent = new Intent();
					intent.setAction("com.oppo.dlna.music.setdatesource.SUCCESS");
					intent.putExtra("type", true);
					context.sendBroadcast(intent);
					mMusicPlaystate = true;
					mCurrentMediaType = 2;
				}
			};
			
			new Stop(mAVTransprotService) {
				
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "tmpStopAction failure"+defaultMsg);
					mControlPoint.execute(mSetMusicDatasourceAction);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "tmpStopAction successful");
					mControlPoint.execute(mSetMusicDatasourceAction);
				}
				
			};
			
			mControlPoint.execute(mSetMusicDatasourceAction);
		}
	}

}
