/*
 * Drives a remote UPnP AVTransport renderer through Cling action callbacks run on the shared
 * control point. Each public method builds a callback, passes it to mControlPoint.execute and
 * returns at once, and the callbacks later update inherited state such as mDevicePlayState,
 * mRealTime and mDuration. The counters mActionNum, mPositionInfoNum and mSeekNum act as
 * throttles: a call goes ahead only while its counter is positive, decrements it, and its callback
 * gives the slot back on success or failure. Position polling ties things together by replaying a
 * stored seek and pausing music once a track duration is known.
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
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.SeekMode;
import org.teleal.cling.support.model.TransportInfo;

public class STDRemoteMediaRenderer extends BaseRemoteMediaRenderer {
	private static String TAG = "STDRemoteMediaRenderer";

	/**
	 * A missing AVTransport or RenderingControl service is only logged, so the renderer is still
	 * built and later calls must cope with it.
	 */
	public STDRemoteMediaRenderer(Device device, ControlPoint cp) {
		this.mDevice = device;
		this.mControlPoint = cp;
		MyLog.d(TAG, "create STDRemoteMediaRenderer");

		if (getAVTransportService() == null) {
			MyLog.e(TAG, "STD renderer AVTransportService == null");
		}

		if (getRenderingControl() == null) {
			MyLog.e(TAG, "STD renderer RenderingControl == null");
		}
	}

	/**
	 * The answer arrives asynchronously, so reading mDevicePlayState right after this call still
	 * gives the old value. For example, "PAUSED_PLAYBACK" maps to StatePause, and any state string
	 * not listed below maps to -1.
	 */
	public void getTransportInfo() {
		ActionCallback getTransportInfoAction = new GetTransportInfo(
				mAVTransportService) {

			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				MyLog.d(TAG, "GetTransportInfo failure" + defaultMsg);
			}

			public void received(ActionInvocation invocation,
					TransportInfo transportInfo) {
				// 0 = no media, 1 = stopped, 2 = playing, 3 = paused, -1 = invalid
				if (transportInfo.getCurrentTransportState().getValue().equals(
						"STOPPED")) {
					mDevicePlayState = StateStopped;
				} else if (transportInfo.getCurrentTransportState().getValue()
						.equals("NO_MEDIA_PRESENT")) {
					mDevicePlayState = StateNoMediaPresent;
				} else if (transportInfo.getCurrentTransportState().getValue()
						.equals("PLAYING")) {
					mDevicePlayState = StatePlaying;
				} else if (transportInfo.getCurrentTransportState().getValue()
						.equals("PAUSED_PLAYBACK")) {
					mDevicePlayState = StatePause;
				} else {
					mDevicePlayState = -1;
				}
				MyLog.d(TAG, "CurrentState:" + mDevicePlayState);
			}
		};
		MyLog.d(TAG, "Excuting getTransportInfo");
		mControlPoint.execute(getTransportInfoAction);
	}

	public void setVideoDatasource(final String uri, String metadata,
			final Context context) {
		MyLog.d(TAG, "setVideoSource metadata() = " + metadata + " uri() = "
				+ uri);
		mMusicPlaystate = false;
		// Switching to video from another media type sets mSeekState and clears mSeekPlay. This
		// lets a seek requested before the duration is known be replayed later by getPositionInfo.
		if (mCurrentMediaType != MEDIA_TYPE_MOVIE) {
			mSeekState = true;
			mSeekPlay = false;
		}
		if (mAVTransportService == null) {
			MyLog.e(TAG, "setVideoDatasource AVTransportURI == null");
		} else {
			mSetVideoDatasourceAction = new SetAVTransportURI(
					mAVTransportService, uri, metadata) {

				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "setVideoDatasource failure" + defaultMsg);
					Intent intent = new Intent();
					intent
							.setAction("com.oppo.dlna.setavtransporturi.FAILURE");
					context.sendBroadcast(intent);
				}

				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "setVideoDatasource success");
					playMedia();
					// The media type changes only on success, so a failed URI keeps the old type
					// and the next video load sets the seek flags again.
					mCurrentMediaType = MEDIA_TYPE_MOVIE;
				}
			};
			// Stop is sent before the URI, and the URI is sent from both the success and failure
			// callbacks. A renderer that rejects Stop therefore still gets the new source. The
			// chain is Stop, then SetAVTransportURI, then playMedia.
			ActionCallback tmpStopAction = new Stop(mAVTransportService) {

				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "tmpStopAction failure" + defaultMsg);
					mControlPoint.execute(mSetVideoDatasourceAction);
				}

				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "tmpStopAction successful");
					mControlPoint.execute(mSetVideoDatasourceAction);
				}
			};
			mControlPoint.execute(tmpStopAction);
		}
	}

	public void setPhotoDatasource(final String uri, String metadate,
			final Context context) {
		MyLog
				.d(TAG, "setPhotoSource metadata() = " + metadate + "uri = "
						+ uri);
		mMusicPlaystate = false;
		if (mAVTransportService == null) {
			MyLog.e(TAG, "setPhotoDatasource AVTransportURI == null");
		} else {
			mSetPhotoDatasourceAction = new SetAVTransportURI(
					mAVTransportService, uri, metadate) {

				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "setPhotoDatasource failure" + defaultMsg);
					Intent intent = new Intent();
					intent
							.setAction("com.oppo.dlna.setavtransporturi.FAILURE");
					context.sendBroadcast(intent);
				}

				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "setPhotoDatasource success");
					playMedia();
					mCurrentMediaType = MEDIA_TYPE_PHOTO;
				}
			};
			// Photos skip the Stop step and set the URI directly.
			mControlPoint.execute(mSetPhotoDatasourceAction);
		}
	}

	public void setMusicDatasource(final String uri, String metadata,
			final Context context) {
		MyLog.d(TAG, "setMucicDatesource() metadata = " + metadata + "uri = "
				+ uri);
		mSeekState = false;
		// mMusicPause makes the next position poll that reports a positive duration call
		// pauseMedia.
		mMusicPause = true;
		if (mAVTransportService == null) {
			MyLog.e(TAG, "setMusicDatasource mAVTransportService == null");
		} else {
			mSetMusicDatasourceAction = new SetAVTransportURI(
					mAVTransportService, uri, metadata) {

				// Failure sends the same broadcast action as success but with "type" false. Both
				// paths mark the media as music and set mMusicPlaystate.
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "setMusicDatasource failure" + defaultMsg);

					Intent intent = new Intent();
					intent
							.setAction("com.oppo.dlna.music.setdatesource.SUCCESS");
					intent.putExtra("type", false);
					context.sendBroadcast(intent);

					mCurrentMediaType = MEDIA_TYPE_MUSIC;
					mMusicPlaystate = true;
				}

				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "setMusicDatasource success");

					Intent intent = new Intent();
					intent
							.setAction("com.oppo.dlna.music.setdatesource.SUCCESS");
					intent.putExtra("type", true);
					context.sendBroadcast(intent);

					mCurrentMediaType = MEDIA_TYPE_MUSIC;
					mMusicPlaystate = true;
				}
			};
			mControlPoint.execute(mSetMusicDatasourceAction);
		}
	}

	public void playMedia() {
		mMusicPause = false;
		MyLog.v(TAG, "playMedia()");
		// When no action slot is free, the play request is dropped without any notice. The slot is
		// returned in both callbacks.
		if (mActionNum > 0) {
			mActionNum--;
			mPlayAction = new Play(mAVTransportService) {

				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					mActionNum++;
					MyLog.d(TAG, "playMedia failure" + defaultMsg);
				}

				public void success(ActionInvocation invocation) {
					mActionNum++;
					MyLog.d(TAG, "playMedia successful");
				}
			};
			mControlPoint.execute(mPlayAction);
			// The elapsed time is reset as soon as Play is dispatched, not when it completes.
			mRealTime = 0;
		}
	}

	public void pauseMedia() {
		mMusicPause = false;
		MyLog.v(TAG, "pauseMedia()");
		if (mActionNum > 0) {
			mActionNum--;
			mPauseAction = new Pause(mAVTransportService) {

				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					mActionNum++;
					MyLog.d(TAG, "pauseMedia failure" + defaultMsg);
				}

				public void success(ActionInvocation invocation) {
					mActionNum++;
					MyLog.d(TAG, "pauseMedia successful");
					mDevicePlayState = StatePause;
				}
			};
			mControlPoint.execute(mPauseAction);
		}
	}

	/**
	 * Unlike play and pause, stop does not check or take an action slot, so it always dispatches.
	 */
	public void stopMedia() {
		try {
			mMusicPause = false;
			MyLog.v(TAG, "stopMedia()");
			mStopAction = new Stop(mAVTransportService) {

				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "stopMedia failure" + defaultMsg);
				}

				public void success(ActionInvocation invocation) {
					MyLog.d(TAG, "stopMedia successful");
					mDevicePlayState = StateStopped;
				}
			};
			mControlPoint.execute(mStopAction);
			mSeekState = false;
			mSeekPlay = false;
			mDuration = 0;
			mRealTime = 0;
			// Blocks the calling thread for 200 ms after dispatching. Any exception in this method
			// is swallowed.
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the mRealTime value from the last completed poll, not from the request started here.
	 * That value is seconds, or -2 while music is near its end.
	 */
	public long getPositionInfo() {
		if ((mActionNum > 0) && (mPositionInfoNum > 0)) {
			mPositionInfoNum--;
			mActionNum--;
			mGetPositionInfoAction = new GetPositionInfo(mAVTransportService) {
				public void success(ActionInvocation invocation) {
					try {
						// success is overridden so that parsing the output map happens here. A
						// parse exception then returns both slots and clears the seek flags,
						// instead of leaving the counters decremented.
						PositionInfo positionInfo = new PositionInfo(
								invocation.getOutputMap());
						received(invocation, positionInfo);
					} catch (Exception e) {
						MyLog.e(TAG, "Action is too busy: " + e.getMessage());
						mActionNum++;
						mPositionInfoNum++;
						mSeekState = false;
						mSeekPlay = false;
					}
				}

				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					MyLog.d(TAG, "getPositionInfo Failed!" + operation + " "
							+ invocation.toString());
					mActionNum++;
					mPositionInfoNum++;
				}

				public void received(ActionInvocation invocation,
						PositionInfo positionInfo) {
					mActionNum++;
					mPositionInfoNum++;
					// -2 marks music that reached its end on the previous poll. This poll reports
					// 0 once and skips reading the new position.
					if ((mRealTime == -2) && mMusicPlaystate) {
						MyLog
								.d(TAG,
										"mRealTime already equal -2, set it to 0");
						mRealTime = 0;
					} else {
						mDuration = positionInfo.getTrackDurationSeconds();
						mRealTime = positionInfo.getTrackElapsedSeconds();
						// Discards readings that cannot be valid: a positive elapsed time with
						// zero duration, or either value above 30000 seconds.
						if ((0 == mDuration) && (mRealTime > 0)) {
							MyLog
									.d(TAG,
											"Wrong position information: duration = 0 and realtime > 0");
							mRealTime = 0;
						} else if ((mRealTime > 30000) || (mDuration > 30000)) {
							MyLog
									.d(TAG,
											"Wrong position information: massive position information.");
							mRealTime = 0;
						} else {
							MyLog.d(TAG, "getRelTime:" + mRealTime
									+ " getTrackElapsedSeconds:"
									+ positionInfo.getTrackElapsedSeconds()
									+ " getduraction: "
									+ positionInfo.getTrackDurationSeconds());
							// Breakpoint resume: a seek stored while the duration was still 0 is
							// executed once a real duration arrives. It takes a seek slot and an
							// action slot, which the seek callbacks give back.
							if (mSeekState && mSeekPlay && (mDuration > 0)) {
								MyLog.d(TAG, "Breakpoint play");
								mSeekNum--;
								mActionNum--;
								mControlPoint.execute(mSeekAction);
								mSeekState = false;
								mSeekPlay = true;
							}
							// Music within two seconds of its end is flagged with -2. For example,
							// duration 200 and elapsed 199 gives 199 > 198, so mRealTime becomes
							// -2.
							if ((mRealTime > 0)
									&& (mRealTime > (mDuration - 2))
									&& (positionInfo.getTrackDurationSeconds() > 0)
									&& mMusicPlaystate) {
								mRealTime = -2;
							}
							// Clamps an elapsed time that overshoots the duration back to 0.
							if (mRealTime > mDuration) {
								mRealTime = 0;
							}
							// Music playback process
							if (mMusicPause && (mDuration > 0)) {
								pauseMedia();
								MyLog.d(TAG, "Music pause state");
							}
						}
					}
				}
			};
			mControlPoint.execute(mGetPositionInfoAction);
		}

		return mRealTime;

	}

	
	
	/**
	 * target is passed to the renderer unchanged as a REL_TIME position string. The request is
	 * dropped unless both an action slot and a seek slot are free.
	 */
	public void seekMedia(String target) {
		MyLog.d(TAG, "seekMedia:" + target);
		final SeekMode seekMode = SeekMode.REL_TIME;
		if ((mActionNum > 0) && (mSeekNum > 0)) {
			mSeekNum--;
			mActionNum--;
			mSeekAction = null;
			// A seek requested while mSeekState is set and no duration is known yet sets
			// mSeekPlay. The stored mSeekAction is then executed again by getPositionInfo once a
			// duration is reported.
			if (mSeekState && (0 == mDuration)) {
				mSeekPlay = true;
			}
			mSeekAction = new Seek(mAVTransportService, seekMode, target) {
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String msg) {
					mSeekNum++;
					mActionNum++;
					MyLog.d(TAG, "seekMedia Failed!" + msg);
				}

				public void success(ActionInvocation invocation) {
					try {
						mSeekNum++;
						mActionNum++;
						MyLog.d(TAG, "seekMedia success");
					} catch (Exception e) {
						MyLog.d(TAG, "seekMedia wrong");
					}
				}
			};
			mControlPoint.execute(mSeekAction);
		}

	}

	/**
	 * Returns the track duration in seconds from the last valid poll. It is 0 after stopMedia or
	 * before any poll succeeds.
	 */
	public Long getDurationTime() {
		return mDuration;
	}
}
