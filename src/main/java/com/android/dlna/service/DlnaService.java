/*
 * Runs a bound Android service that lets client apps find DLNA devices and push music, video or
 * pictures to them through the IDlnaService binder, whose ServiceStub forwards each call to the
 * outer methods. Binding, rebinding and wifi reconnection create the SearchDlnaDevice on demand
 * and queue a search on MainHandler; the search object reports back through
 * DlnaServiceAppListener, and added devices are rebroadcast to other apps. Play requests record
 * the device index, media type and file, encode the path, start the foreground notification and
 * hand off to the search object. Pictures first go through CompressImageThread on a single-thread
 * pool, which posts its result back to MainHandler for the actual play call. Losing wifi, the
 * notification's close button or destruction tear the search object down and remove the
 * notification.
 */
package com.android.dlna.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.android.dlna.SearchDlnaDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * Service that searches DLNA devices and plays media on them for other apps
 * through the IDlnaService binder interface.<br>
 */
public class DlnaService extends Service implements DlnaServiceAppListener,ServiceConst{
    private static final String TAG = "DlanService";
    private Context mContext = null;
    /**
     * Created lazily by searchDlnaDevice and set back to null by stopService, onDestroy and wifi
     * reconnection, so every use outside searchDlnaDevice checks it for null first.
     */
    private SearchDlnaDevice mDlnaMainService = null;
    /**
     * Wifi state as last seen by mReceiver; getCurrentPostion returns -1 while it is false, and
     * CONNECTED rebuilds the search object only after it was false.
     */
    private Boolean mWifiState = true;
    /**
     * Built during field initialization with the no-argument Handler constructor, so it runs its
     * messages on the looper of the thread that creates the service.
     */
    private MainHandler mHandler = new MainHandler();
    private IBinder mBinder = null;
    /**
     * DLNA_ON after any play or setDateSource call; DLNA_OFF initially, after stopService, after
     * setDlnaMode(DLNA_OFF), or when a start or bind finds no devices.
     */
    private int mDlnaMode = DLNA_OFF;
    /**
     * Index of the target device in the list from getDlnaDeviceList; -1 means no device is chosen.
     */
    private int mDeviceId = -1;
    /**
     * Type of the last media sent to a device; -1 means none yet, so the first play never sends a
     * media-change broadcast.
     */
    private int mMediaType = -1;
    /**
     * File name and file Uri of the last played media, used only to fill in the notification text
     * and its click intent.
     */
    private String mFileName = null;
    private Uri mFilePath = null;

    /**
     * A single worker thread, so picture compressions run one at a time in the order play queued
     * them.
     */
    private ExecutorService mPlayPool = Executors.newSingleThreadExecutor();
    /**
     * Name of the last compressed JPEG in the app's files dir; it is deleted before the next
     * compression and on unbind and destroy.
     */
    private String mLastTmpPhoto = null;
    private PendingIntent restartIntent;
    /**
     * Static and volatile so play, on a binder thread, can signal the pool thread; play sets it to
     * true and each new CompressImageThread clears it when it starts, so a running compression
     * sees true only when a newer picture request has arrived.
     */
    private static volatile boolean mInterruptThread = false;
    /**
     * The handler that was installed before onCreate replaced it, kept so crashes still reach it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Only WifiManager.NETWORK_STATE_CHANGED_ACTION, the third action here, is acted on by
     * mReceiver; the other two are delivered and ignored.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");

        registerReceiver(mReceiver, filter);
    }

    /**
     * Returns to the idle state: broadcasts media type -1 so listeners know nothing is playing,
     * removes the foreground notification and asks the service to stop itself.
     */
    private void stopService(){
        MyLog.d(TAG, "stopService()");
        mDlnaMode = DLNA_OFF;
        mDeviceId = -1;
        if (mDlnaMainService != null) {
            mDlnaMainService.stopDlnaConnect();
            mDlnaMainService = null;
        }
        sendMediaChangeBroadcast(-1);
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onCreate() {
        MyLog.d(TAG, "onCreate()");
        mContext = this.getApplicationContext();
        // The search object and the receiver are set up before any binding, so a client that binds
        // later already has a running search.
        searchDlnaDevice();
        registerReceiver();
        Intent intent = new Intent();
        restartIntent = PendingIntent.getActivity(getApplicationContext(),0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installs restartHandler for every thread in the process, so a crash anywhere schedules
        // restartIntent.
        Thread.setDefaultUncaughtExceptionHandler(restartHandler);
        super.onCreate();
    }

    public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        // Schedules restartIntent one second ahead with AlarmManager.RTC, then passes the crash on
        // to the earlier handler.
        public void uncaughtException(Thread thread, Throwable ex) {
            MyLog.e(TAG, "Catch Uncatch Exception");
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
            // the process's own handler ends the process
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    };

    /**
     * Called instead of onBind for later clients because onUnbind returns true.
     */
    @Override
    public void onRebind(Intent intent) {
        MyLog.d(TAG, String.format("onRebind() mDlnaMode=%s, isDlnaAuto=%s, mDeviceId=%s", mDlnaMode, isDlnaAuto(), mDeviceId));
        searchDlnaDevice();
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLog.d(TAG, String.format("onStartCommand() intent=%s, flags=%s, startId=%s", intent, flags, startId));
        if (intent != null) {
            String action = intent.getAction();
            // This action comes from the close button built in updateNotification.
            if (ACTION_SERVICE_PAUSE_IDEL.equals(action)) {
                stopService();
            }
        }
        // If a start finds no devices, the mode drops to DLNA_OFF even while a session was marked
        // on.
        if (mDlnaMainService != null) {
            if (mDlnaMainService.getDlnaDevice() == null || mDlnaMainService.getDlnaDevice().size() <= 0) {
                mDlnaMode = DLNA_OFF;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MyLog.d(TAG, "onUnbind()"+intent);
        // Stops playback on the device when the last client unbinds, then deletes the temporary
        // picture; mLastTmpPhoto keeps its name, so later cleanup only retries the delete.
        stop();
        if (mLastTmpPhoto != null) {
            File deltmp = new File(this.mContext.getFilesDir().getPath() + "/" + mLastTmpPhoto);
            deltmp.delete();
        }
        // Returning true makes Android call onRebind, rather than onBind, when clients bind again.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.d(TAG, "onBind()"+intent);
        // One ServiceStub is shared by all clients for the service's lifetime.
        if (mBinder == null) {
            mBinder = new ServiceStub();
        }
        // Runs before the device check below because it is what guarantees mDlnaMainService is not
        // null there.
        searchDlnaDevice();
        if (mDlnaMainService.getDlnaDevice() == null || mDlnaMainService.getDlnaDevice().size() <= 0) {
            mDlnaMode = DLNA_OFF;
        }
        return mBinder;
    }

    @Override
    public void onDestroy() {
        MyLog.d(TAG, "onDestroy()");
        if (mDlnaMainService != null) {
            mDlnaMainService.stopDlnaConnect();
            mDlnaMainService.setDlnaServiceAppListener(null);
            mDlnaMainService = null;
        }
        if (mLastTmpPhoto != null) {
            File deltmp = new File(this.mContext.getFilesDir().getPath() + "/" + mLastTmpPhoto);
            deltmp.delete();
        }
        // Drops pending searches and any picture result posted by CompressImageThread, so nothing
        // plays after the search object is released.
        this.mHandler.removeCallbacksAndMessages(null);
        stopForeground(true);
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
        mPlayPool.shutdown();
        super.onDestroy();
    }

    /**
     * Creates and starts the search object only when none exists, then queues a fresh search;
     * removing the pending message first leaves at most one search queued.
     */
    private void searchDlnaDevice() {
        if (mDlnaMainService == null) {
            mDlnaMainService = new SearchDlnaDevice(mContext);
            mDlnaMainService.setDlnaServiceAppListener(this);
            mDlnaMainService.startDlnaService();
        }
        mHandler.removeMessages(MainHandler.SEARCH_DLNA_DEVICE);
        mHandler.sendEmptyMessage(MainHandler.SEARCH_DLNA_DEVICE);
    }

    @Override
    public void onDeviceAdded() {
        MyLog.d(TAG, "onDeviceAdded()");
        Intent addNotify = new Intent(ACTION_DEVICE_ADD);
        sendBroadcast(addNotify);
    }

    @Override
    public void onDeviceRemoved() {
        MyLog.d(TAG, "onDeviceRemoved()");
    }

    /**
     * get current dlna device list
     * 
     * @return dlna device info list
     */
    public List<String> getDlnaDeviceList() {
        // Returns the search object's own list when it exists, otherwise a new empty list, so
        // callers never receive null from this branch.
        List<String> dlnalist = null;
        if (mDlnaMainService != null) {
            dlnalist = mDlnaMainService.getDlnaDevice();
        } else {
            dlnalist = new ArrayList<String>();
        }
        return dlnalist;
    }

    /**
     * Plays a file on the device at index. Pictures (type 1) are compressed
     * on a worker thread first and played from the handler.
     */
    public boolean play(String path, int type, int index) {
        // Any exception, such as a path with no '/' making substring(0, -1) throw, is caught below
        // and turns into a false result.
        MyLog.d(TAG, "play()-path:" + path + " type:" + type + " index:" + index);
        try {
            if (path != null) {
                mDeviceId = index;
                String filepath = path.substring(0, path.lastIndexOf("/"));
                String name = path.substring(path.lastIndexOf("/") + 1);
                mFileName = name;
                mFilePath = Uri.fromFile(new File(path));
                // Pictures return true at once, before compression; the real play call happens
                // later in MainHandler, and its result is not reported to the caller.
                if (MEDIA_TYPE_PHOTO == type) {
                    // Marks any compression already running as outdated so it stops at its next
                    // check; the new thread clears the flag when it starts.
                    mInterruptThread = true;
                    Thread playThread = new CompressImageThread(path,index);
                    // Drops a result an earlier compression may already have posted, so only the
                    // newest picture plays.
                    mHandler.removeMessages(MainHandler.MSG_CONVERT_IMAGE);
                    mPlayPool.execute(playThread);
                    return true;
                } else {
                    // Encodes each folder name and the file name separately so '/' stays a
                    // separator; for example "/sdcard/My Music/a b.mp3" splits into "", "sdcard"
                    // and "My Music" and becomes "/sdcard/My%20Music/a%20b.mp3".
                    String[] pathlist = filepath.split("/");
                    filepath = "";
                    for (int i = 0; i < pathlist.length; ++i) {
                        filepath += Uri.encode(pathlist[i]);
                        filepath += "/";
                    }
                    path = filepath + Uri.encode(name);
                    MyLog.d(TAG, "play()-encode:" + path);
                }
            }
            // Tells listeners only when the type really changes from a known earlier type.
            if ((mMediaType != -1) && (mMediaType != type)) {
                sendMediaChangeBroadcast(type);
            }
            mDlnaMode = DLNA_ON;
            mMediaType = type;
            updateNotification(mContext);
            // A null path skips the encoding and is passed on as null.
            return this.mDlnaMainService.playOnDlna(path, type, index, mContext);
        } catch (Exception e) {
            MyLog.e(TAG, "play on dlna error");
            e.printStackTrace();
        }
        return false;
    }

    private void sendMediaChangeBroadcast(int type) {
        MyLog.d(TAG,"sendMediaChangeBroadcast-type:"+type);
        Intent i = new Intent(ACTION_MEDIA_TYPE_CHANGE);
        i.putExtra("type",type);
        sendBroadcast(i);
    }

    /**
     * Sends media to a device like play, with metadata for music and without the picture
     * compression step: every non-null path is encoded, and the device index is recorded even when
     * the path is null.
     */
    public boolean setDateSource(String path, int type, int index, String[] musicmeta) {
        MyLog.d(TAG, "setDateSource()-path:" + path + " type:" + type + " index:" + index);
        try {
            if (path != null) {
                // Same per-segment encoding as in play; a path with no '/' throws here and the
                // method returns false.
                String filepath = path.substring(0, path.lastIndexOf("/"));
                String name = path.substring(path.lastIndexOf("/")+1);
                mFileName = name;
                mFilePath = Uri.fromFile(new File(path));
                String[] pathlist = filepath.split("/");
                filepath = "";
                for (int i=0;i<pathlist.length;++i) {
                    filepath += Uri.encode(pathlist[i]);
                    filepath += "/";
                }
                path = filepath + Uri.encode(name);
                MyLog.d(TAG, "play()-encode:" + path);
            }
            mDeviceId = index;
            mDlnaMode = DLNA_ON;
            if ((mMediaType != -1) && (mMediaType != type)) {
                sendMediaChangeBroadcast(type);
            }
            mMediaType = type;
            updateNotification(mContext);
            return this.mDlnaMainService.setDataSource(path, type, index, musicmeta, mContext);
        } catch (Exception e) {
            MyLog.e(TAG, "setDateSource error");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * These three calls do nothing before the search object exists or after stopService or wifi
     * loss released it.
     */
    public void stop() {
        if (mDlnaMainService != null) {
            mDlnaMainService.stopDlnaPlaying();
        }
    }

    public void pause() {
        if (mDlnaMainService != null) {
            mDlnaMainService.pauseDlnaPlaying();
        }
    }

    public void start() {
        if (mDlnaMainService != null) {
            mDlnaMainService.startDlnaPlaying();
        }
    }

    /**
     * Seeks the playing media; only action 1 is handled.
     * 
     * @param msec position in milliseconds
     */
    public void seekTo(int msec, int action) {
        // Converts milliseconds to hours, minutes and seconds for the device: 3725000 ms gives
        // 3725 s, hour 1, minute (3725 - 3600) / 60 = 2 and second 5, formatted by the details_hms
        // string.
        if (action == 1) {
            try {
                int count = msec / 1000;
                int hour = count / 3600;
                int minute = (count - 3600 * hour) / 60;
                int second = (count - (3600 * hour + 60 * minute));
                String elapsedTimeValue = String.format(
                                        getString(R.string.details_hms),
                                        hour, minute, second);
                // A null search object throws here and the catch below logs it.
                mDlnaMainService.seekDlnaPlaying(elapsedTimeValue);
            } catch (Exception e) {
                MyLog.e(TAG, "seekTo error"+e.getMessage());
            }
        }
    }

    /**
     * @return position in milliseconds, -2 as reported by the device, or -1 without wifi
     *         or once the service was closed
     */
    public int getCurrentPostion() {
        int position = 0;
        // The device reports seconds; for example 12 becomes 12000 ms, while the -2 marker passes
        // through unchanged.
        if (mWifiState && mDlnaMainService != null) {
            long devicePosition = mDlnaMainService.getDlnaPosition();
            MyLog.d(TAG, "getCurrentPostion:"+devicePosition);
            if (devicePosition == -2) {
                position = -2;
            } else {
                position = (int) devicePosition * 1000;
            }
        } else {
            position = -1;
        }
        return position;
    }

    /**
     * Returns 0 when there is no search object; otherwise the device's duration cast from long to
     * int.
     */
    public int getDuration() {
        if (mDlnaMainService == null) {
            return 0;
        }
        long time = mDlnaMainService.getDurationTime();
        return (int) time;
    }

    /**
     * @param vol
     */
    public void setVolume(int vol) {
        if (mDlnaMainService != null) {
            mDlnaMainService.setDlnaVolume(vol);
        }
    }

    /**
     * DMR DMC auto mode
     * 
     * @return always true
     */
    public boolean isDlnaAuto() {
        return true;
    }

    /**
     * get current dlna mode, DMC and DMR
     * 
     * @return current mode
     */
    public int getDlnaMode() {
        return mDlnaMode;
    }

    /**
     * DLNA_ON refreshes the foreground notification; DLNA_OFF removes it and clears the device
     * index; any other value is just stored.
     */
    public void setDlnaMode(int mode)
    {
        MyLog.d(TAG, "setDlnaMode:" + mode);
        mDlnaMode = mode;
        if (mDlnaMode == DLNA_ON) {
            updateNotification(mContext);
        } else if (mDlnaMode == DLNA_OFF) {
            stopForeground(true);
            mDeviceId = -1;
        }
    }

    /**
     * @return current dlanId
     */
    public int getDeviceID() {
        MyLog.d(TAG, "getDeviceID:" + mDeviceId);
        return mDeviceId;
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Only the wifi network-state action is handled; its NetworkInfo extra carries the new
            // state.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable param = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != param) {
                    NetworkInfo networkinfo = (NetworkInfo) param;
                    MyLog.d(TAG, " onReceive, Wifi State ="+ networkinfo.getState());
                    switch (networkinfo.getState()) {
                    // UNKNOWN and DISCONNECTED both empty the device list and stop the service,
                    // but only while a search object exists.
                    case UNKNOWN:
                        mWifiState = false;
                        if(mDlnaMainService != null){
                            mDlnaMainService.clearAllDevices();
                            stopService();
                        }
                        MyLog.e(TAG, "Wifi UNKNOWN");
                        break;
                    case CONNECTED:
                        // After wifi came back, the old search object is discarded so
                        // searchDlnaDevice builds a new one on the new connection.
                        if (mDlnaMainService != null && !mWifiState) {
                            mDlnaMainService.stopDlnaConnect();
                            mDlnaMainService = null;
                        }
                        mWifiState = true;
                        searchDlnaDevice();
                        MyLog.d(TAG, "Wifi CONNECTED");
                        break;
                    case DISCONNECTED:
                        mWifiState = false;
                        if (mDlnaMainService != null) {
                            mDlnaMainService.clearAllDevices();
                            stopService();
                        }
                        MyLog.d(TAG, "Wifi DISCONNECTED");
                        break;
                    case CONNECTING:
                        MyLog.d(TAG, "Wifi CONNECTING");
                        break;
                    case DISCONNECTING:
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    };

    /**
     * Binder calls arrive on binder threads, so these forwards run the outer methods off the main
     * thread.
     */
    private class ServiceStub extends IDlnaService.Stub {

        @Override
        public void stop() throws RemoteException {
            DlnaService.this.stop();
        }

        @Override
        public void pause() throws RemoteException {
            DlnaService.this.pause();
        }

        @Override
        public void start() throws RemoteException {
            MyLog.d(TAG, "start()");
            DlnaService.this.start();
        }

        @Override
        public boolean play(String path, int type, int index)
                throws RemoteException {
            return DlnaService.this.play(path, type, index);
        }

        @Override
        public void seekTo(int msec, int action) throws RemoteException {
            DlnaService.this.seekTo(msec, action);
        }

        @Override
        public List<String> getDlnaDeviceList() throws RemoteException {
            return DlnaService.this.getDlnaDeviceList();
        }

        @Override
        public int getCurrentPostion() throws RemoteException {
            return DlnaService.this.getCurrentPostion();
        }

        @Override
        public void setVolume(int vol) throws RemoteException {
            DlnaService.this.setVolume(vol);
        }

        @Override
        public boolean isDlnaAuto() throws RemoteException {
            return DlnaService.this.isDlnaAuto();
        }
        
        @Override
        public int getDlnaMode() throws RemoteException {
            return DlnaService.this.getDlnaMode();
        }
        
        @Override
        public void setDlnaMode(int mode) throws RemoteException {
            DlnaService.this.setDlnaMode(mode);
        }
        
        @Override
        public int getDeviceID() throws RemoteException {
            return DlnaService.this.getDeviceID();
        }
        
        @Override
        public boolean setDateSource(String path, int type, int index, String[] musicmeta) throws RemoteException{
            return DlnaService.this.setDateSource(path, type, index, musicmeta);
        }
    }

    private class MainHandler extends Handler {
        public static final int SEARCH_DLNA_DEVICE = 0X001;
        public static final int MSG_GET_CURRENT_POSITION = 0X002;
        public static final int MSG_CONVERT_IMAGE = 0X003;
        public static final int SEARCH_DLNA_DEVICE_DELAY = 1000;
        /**
         * Counts delayed retries over the handler's whole life, so at most one retry is ever
         * scheduled.
         */
        private int searchTime = 0;

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MainHandler.SEARCH_DLNA_DEVICE:
                if (mDlnaMainService != null) {
                    // When the first search finds no devices, one more search is queued
                    // SEARCH_DLNA_DEVICE_DELAY ms, 1000, later.
                    mDlnaMainService.searchDlnaDevice();
                    // retry once if nothing was found yet
                    if (mDlnaMainService.getDlnaDevice().size() == 0 && searchTime < 1) {
                        this.sendEmptyMessageDelayed(
                                MainHandler.SEARCH_DLNA_DEVICE,
                                MainHandler.SEARCH_DLNA_DEVICE_DELAY);
                        searchTime++;
                    }
                }
                break;
            case MainHandler.MSG_GET_CURRENT_POSITION:
                if (mDlnaMainService != null) {
                    // The position is read and its result discarded.
                    getCurrentPostion();
                }
                break;
            case MainHandler.MSG_CONVERT_IMAGE:
                // Posted by CompressImageThread with the device index in arg1 and the file path to
                // play in obj.
                int index = msg.arg1;
                String path = (String) msg.obj;
                if (mDlnaMainService != null) {
                    // Repeats the state updates play makes for other media, here on the handler's
                    // thread once the picture is ready.
                    mDeviceId = index;
                    mDlnaMode = DLNA_ON;
                    if ((mMediaType != -1) && (mMediaType != MEDIA_TYPE_PHOTO)) {
                        sendMediaChangeBroadcast(MEDIA_TYPE_PHOTO);
                    }
                    mMediaType = MEDIA_TYPE_PHOTO;
                    updateNotification(mContext);
                    mDlnaMainService.playOnDlna(path, MEDIA_TYPE_PHOTO, index,
                            mContext);

                }
                break;
            default:
                break;
            }
        }
        
    }

    /**
     * Run through mPlayPool's execute, so run executes on the pool thread rather than as its own
     * started thread.
     */
    public class CompressImageThread extends Thread{
        private String mPath = null;
        private int mIndex = -1;
        /**
         * JPEG quality passed to Bitmap.compress; run sets it from the file's size.
         */
        private int mCompressRate = 30;
        
        public CompressImageThread(String imagepath, int index) {
            mPath = imagepath;
            mIndex = index;
        }

        /**
         * Fallback used when the picture can't be compressed: records the name and Uri and
         * rewrites mPath to the same per-segment encoded form play uses for other media.
         */
        private void playWithoutCompress() {
            MyLog.d(TAG, "Play without compress");
            String filepath = mPath.substring(0, mPath.lastIndexOf("/"));
            String name = mPath.substring(mPath.lastIndexOf("/") + 1);
            mFileName = name;
            mFilePath = Uri.fromFile(new File(mPath));
            String[] pathlist = filepath.split("/");
            filepath = "";
            for (int i = 0; i < pathlist.length; ++i) {
                filepath += Uri.encode(pathlist[i]);
                filepath += "/";
            }
            mPath = filepath + Uri.encode(name);
            MyLog.d(TAG, "playWithoutCompress()-encode path:" + mPath);
        }

        /**
         * Writes a downscaled JPEG copy of the picture to the files dir and
         * posts it for playing; stops early when a newer play request arrives.
         */
        public void run() {
            // Clears the flag set by play; any later play sets it again, so the checks below stop
            // this thread once a newer picture is requested.
            mInterruptThread = false;
            // Obtained before the work so every exit path that plays something sends the same
            // message with the device index.
            Message msg = mHandler.obtainMessage();
            msg.what = MainHandler.MSG_CONVERT_IMAGE;
            msg.arg1 = mIndex;
            FileOutputStream outimagefile = null;
            try {
                File imagefile = new File(mPath);
                MyLog.d(TAG, "File length: " + imagefile.length());
                if (mInterruptThread) {
                    return;
                }
                // File.length gives the size in bytes: files under 600000 bytes are written at
                // quality 80, larger ones at 30.
                if (imagefile.length() < 600000L) {
                    mCompressRate = 80;
                } else {
                    mCompressRate = 30;
                }
                // Only one temporary picture is kept: the previous one is deleted before a new
                // name is chosen.
                if (mLastTmpPhoto != null) {
                    File myCaptureFile = new File(mContext.getFilesDir()
                    .getPath() + "/" + mLastTmpPhoto);
                    if (myCaptureFile.exists()) {
                        MyLog.d(TAG, "delete file: " + mLastTmpPhoto + " ans: " + myCaptureFile.delete());
                    }
                }
                // The name comes from the current time in milliseconds; openFileOutput below
                // creates that file privately in the app's files dir.
                mLastTmpPhoto = System.currentTimeMillis() + ".jpg";
                File myCaptureFile = new File(mLastTmpPhoto);
                msg.obj = mContext.getFilesDir().getPath() + myCaptureFile.getAbsolutePath();
                MyLog.d(TAG, "PATH ADDR :" + msg.obj);
                outimagefile = mContext.openFileOutput(myCaptureFile.getName(), Context.MODE_PRIVATE);
                if (mInterruptThread) {
                    outimagefile.close();
                    return;
                }

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile only fills in the width and height
                // without allocating pixels.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPath, opt);
                int w = opt.outWidth;
                int h = opt.outHeight;
                // Negative bounds mean the file could not be decoded as an image, so the original
                // file is sent with its path encoded.
                if (w < 0 || h < 0) {
                    playWithoutCompress();
                    msg.obj = mPath;
                    mHandler.sendMessage(msg);
                    outimagefile.close();
                    return;
                }
                if (mInterruptThread) {
                    outimagefile.close();
                    return;
                }

                MyLog.d(TAG, "image height = " + h + " image width = " + w);
                // Downscales only when both height exceeds 1080 and width exceeds 1920; for 4000 x
                // 3000, width is larger and above 1920, so sampleSize = (int)(4000 / 1920.0) = 2.
                if ((h > 1080) && (w > 1920)) {
                    float hh = 1080.0F;
                    float ww = 1920.0F;
                    int sampleSize = 1;
                    if ((w > h) && (w > ww)) {
                        sampleSize = (int) (opt.outWidth / ww);
                    } else if ((w < h) && (h > hh)) {
                        sampleSize = (int) (opt.outHeight / hh);
                    }
                    // A result below 1 is raised to 1, meaning no scaling.
                    if (sampleSize <= 0) {
                        sampleSize = 1;
                    }
                    opt.inSampleSize = sampleSize;
                    MyLog.d(TAG, "compress sampleSize = " + sampleSize);
                }
                if (mInterruptThread) {
                    outimagefile.close();
                    return;
                }

                // The second decode loads the pixels, scaled by inSampleSize if it was set.
                opt.inJustDecodeBounds = false;
                Bitmap image = BitmapFactory.decodeFile(mPath, opt);
                image.compress(Bitmap.CompressFormat.JPEG, mCompressRate, outimagefile);
                // A newer request found after writing drops this result instead of playing it.
                if (mInterruptThread) {
                    outimagefile.close();
                    image.recycle();
                    return;
                }
                outimagefile.flush();
                outimagefile.close();
                image.recycle();
                // Posts the compressed file; MainHandler plays it unless a newer play call removed
                // this message first.
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                MyLog.e(TAG, "compress image wrong");
                try {
                    if (outimagefile != null) {
                        outimagefile.close();
                    }
                } catch (Exception ignored) {
                }
                // On any failure the original picture is sent instead, with its path encoded by
                // playWithoutCompress.
                playWithoutCompress();
                msg.obj = mPath;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds the status bar view with the tip text and the current file name, then puts the
     * service in the foreground; repeated calls reuse NOTIFI_ID and so replace the earlier
     * notification.
     */
    private void updateNotification(Context context) {
        MyLog.d(TAG, "updateNotification:" + context);
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.service_status_bar);
        remoteView.setTextViewText(R.id.line_1, this.getResources().getString(R.string.dlna_tips));
        remoteView.setTextViewText(R.id.line_2, mFileName);
        PendingIntent pendingIntent;
        // Tapping the notification opens a viewer chosen by media type: a playback view for music,
        // a view action with the picture's Uri, or a video player activity in single-top mode;
        // other types get no tap action.
        if (mMediaType == MEDIA_TYPE_MUSIC) {
            Intent musicIntent = new Intent("com.oppo.music.PLAYBACK_VIEWER");
            musicIntent.putExtra("status_bar", true);
            pendingIntent = PendingIntent.getActivity(context, 0, musicIntent, 0);
            remoteView.setOnClickPendingIntent(R.id.status_bar_layout, pendingIntent);
        } else if (mMediaType == MEDIA_TYPE_PHOTO) {
            Intent i = new Intent("oppo.intent.action.VIEW");
            i.setDataAndType(mFilePath, "image/*");
            pendingIntent = PendingIntent.getActivity(context, 0, i, 0); 
            remoteView.setOnClickPendingIntent(R.id.status_bar_layout, pendingIntent);
        } else if (mMediaType == MEDIA_TYPE_VIDEO) {
            Intent movieIntent=new Intent();
            movieIntent.setClassName("com.oppo.video", "com.oppo.video.mycenter.MoviePlayerActivity");
            movieIntent.setDataAndType(mFilePath, "video/*");
            movieIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, movieIntent, 0);
            remoteView.setOnClickPendingIntent(R.id.status_bar_layout, pendingIntent);
        }

        // The close button sends ACTION_SERVICE_PAUSE_IDEL back to this service, and
        // onStartCommand answers it with stopService.
        Intent closeIntent = new Intent(ACTION_SERVICE_PAUSE_IDEL);
        closeIntent.setClass(context, DlnaService.class);
        pendingIntent = PendingIntent.getService(context, 0, closeIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.statusbar_btn_close, pendingIntent);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContent(remoteView);
        builder.setSmallIcon(R.drawable.status_small);
        Notification notification = builder.build();
        startForeground(NOTIFI_ID, notification);
    }
}
