/*
 * Sends a media URI to a remote UPnP renderer through the AVTransport service, with one method per
 * media type. Each method builds a SetAVTransportURI callback, keeps it in an inherited field and
 * executes it through the control point. On success, the video and photo paths start playback with
 * playMedia() and record the media type; failures are announced by a broadcast on the supplied
 * Context. For photos a Stop runs first, unless the recorded type is already photo, and both of
 * the Stop's callbacks then execute the stored set-URI action.
 */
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

	/**
	 * Stores the device and control point in the inherited fields that the set-URI methods use;
	 * the null checks only log, so construction goes on even when a service is missing.
	 */
	public XiaomiRemoteMediaRenderer(Device device,ControlPoint controlPoint) {
		super(device, controlPoint);
		mDevice = device;
		mControlPoint = controlPoint;
		MyLog.d(TAG, "create XiaomiRemoteMediaRenderer");
		if (getAVTransportService() == null) {
			MyLog.e(TAG, "renderer AVTransportService == null");
		}
		if (getRenderingControl() == null) {
			MyLog.e(TAG, "renderer RenderingControl == null");
		}
	}
	
	@Override
	public void setVideoDatasource(String uri, String metadata, final Context context) {
		MyLog.d(TAG, "setVideoDatasource metadata() = " + metadata + " uri() = " + uri);
		// At this point mCurrentMediaType still holds the previous source's type, which the next
		// check compares against.
		mMusicPlaystate = false;
		// Seek flags are reset only when the previous source was not a movie, so replacing one
		// movie with another keeps the current seek state.
		if (mCurrentMediaType != MEDIA_TYPE_MOVIE) {
			mSeekState = true;
			mSeekPlay = false;
		}

		// Without an AVTransport service nothing is sent and no failure broadcast goes out, so the
		// caller learns of it only through the log.
		if (mAVTransportService == null) {
			MyLog.e(TAG, "setVideoDatasource mAVTransportService == null");
		}else {
			
			// The action is held in a field so that callbacks created elsewhere in this method can
			// execute the same instance.
			mSetVideoDatasourceAction = new SetAVTransportURI(mAVTransportService, uri, metadata) {
				
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					// Failure only broadcasts the fixed failure action and leaves
					// mCurrentMediaType unchanged.
					MyLog.d(TAG, "setVideoDatasource failure" + defaultMsg );
					Intent intent = new Intent();
					intent.setAction("com.oppo.dlna.setavtransporturi.FAILURE");
					context.sendBroadcast(intent);
				}

				@Override
				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "setVideoDatasource success");
					// playMedia() runs before the new type is recorded, so anything it reads from
					// mCurrentMediaType is still the previous source's type.
					playMedia();
					mCurrentMediaType = MEDIA_TYPE_MOVIE;
				}
				
				
			};
			
			
			
			new Stop(mAVTransportService) {
				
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
			// The video URI goes straight to the renderer, with no Stop executed beforehand,
			// unlike the photo path.
			mControlPoint.execute(mSetVideoDatasourceAction);
		}
		
	}
	
	   @Override
	   public void setPhotoDatasource(String uri, String metadate, final Context context) {
			MyLog.d(TAG, "setPhotoDatasource metadata() = " + metadate + " uri() = " + uri);
			// Photos clear the music flag but leave the seek flags as they were.
			mMusicPlaystate = false;
			
			if (mAVTransportService == null) {
				MyLog.e(TAG, "setPhotoDatasource mAVTransportService == null");
			}else {
				mSetPhotoDatasourceAction = new SetAVTransportURI(mAVTransportService, uri, metadate) {
					
					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						MyLog.d(TAG, "mSetPhotoDatasourceAction failure" + defaultMsg );
						Intent intent = new Intent();
						intent.setAction("com.oppo.dlna.setavtransporturi.FAILURE");
						context.sendBroadcast(intent);
					}

					@Override
					public void success(ActionInvocation invocation) {
						MyLog.d(TAG, "mSetPhotoDatasourceAction success");
						playMedia();
						// The type is recorded only on success, so after a failed photo the next
						// photo still goes through a Stop first.
						mCurrentMediaType = MEDIA_TYPE_PHOTO;
					}
				};
				
				// Whatever the Stop's outcome, the stored photo action runs next, so a renderer
				// that rejects Stop while idle still receives the new URI.
				ActionCallback tmpStopAction = new Stop(mAVTransportService) {
					
					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						MyLog.d(TAG, "tmpStopAction failure" + defaultMsg);
						mControlPoint.execute(mSetPhotoDatasourceAction);
					}
					
					@Override
					public void success(ActionInvocation invocation) {
						MyLog.d(TAG, "tmpStopAction successful");
						mControlPoint.execute(mSetPhotoDatasourceAction);
					}
				};
				
				// Stop the current playback first unless a photo is already showing
				if (mCurrentMediaType == MEDIA_TYPE_PHOTO) {
					// Example: after a movie, photo A first sends Stop and then its URI; A's
					// success records photo, so photo B's URI is sent directly.
					mControlPoint.execute(mSetPhotoDatasourceAction);
				}else {
					mControlPoint.execute(tmpStopAction);
				}
			}
		}
	
	
	@Override
	public void setMusicDatasource(String uri, String metadata, final Context context) {
		MyLog.d(TAG, "setMucicDatesource() metadata = " + metadata + " uri = " + uri);
		// Music turns seeking off and sets the pause flag before the action is sent, whatever its
		// outcome.
		mSeekState = false;
		mMusicPause = true;
		if (mAVTransportService == null) {
			MyLog.e(TAG, "setMusicDatasource mAVTransportService == null");
		}else {
			mSetMusicDatasourceAction = new SetAVTransportURI(mAVTransportService, uri, metadata) {
				
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					// Failure broadcasts the same action as success, but with the "type" extra set
					// to false. It also marks music as current and playing, so receivers must read
					// the extra, and later calls treat the renderer as holding music either way.
					MyLog.d(TAG, "setMusicDatasource failure" + defaultMsg);
					Intent intent = new Intent();
					intent.setAction("com.oppo.dlna.music.setdatesource.SUCCESS");
					intent.putExtra("type", false);
					context.sendBroadcast(intent);
					mMusicPlaystate = true;
					mCurrentMediaType = MEDIA_TYPE_MUSIC;
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "setMusicDatasource success");
					Intent intent = new Intent();
					intent.setAction("com.oppo.dlna.music.setdatesource.SUCCESS");
					intent.putExtra("type", true);
					context.sendBroadcast(intent);
					mMusicPlaystate = true;
					mCurrentMediaType = MEDIA_TYPE_MUSIC;
				}
			};
			
			new Stop(mAVTransportService) {
				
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
			
			// Like video, music is sent without a Stop executed beforehand.
			mControlPoint.execute(mSetMusicDatasourceAction);
		}
	}

}
