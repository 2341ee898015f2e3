/*
 * Discovers DLNA media renderers on the network and sends local files to a chosen one for
 * playback. The constructor registers this object with a MediaControlPoint, whose callbacks fill
 * mDeviceList. getDlnaDevice turns that list into friendly names, and callers pass a name's
 * position back as index. playOnDlna and setDataSource pick the device at that index, build an
 * HTTP URL to the file on the local MediaServer, wrap it in DIDL-Lite metadata and hand both to a
 * renderer wrapper. The pause, play, stop, seek, volume and position calls then drive that
 * wrapper.
 */
package com.android.dlna;

import android.content.Context;
import android.net.Uri;

import com.android.dlna.client.DeviceItem;
import com.android.dlna.client.DevicesChangedListener;
import com.android.dlna.client.MediaControlPoint;
import com.android.dlna.devices.DeviceRendererSelect;
import com.android.dlna.devices.STDRemoteMediaRenderer;
import com.android.dlna.server.HttpFileHandler;
import com.android.dlna.server.MediaServer;
import com.android.dlna.service.DlnaServiceAppListener;
import com.android.dlna.service.MyLog;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Movie;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.Photo;
import org.teleal.common.util.MimeType;

public class SearchDlnaDevice implements DevicesChangedListener {
    /**
     * The media type codes callers pass as type; getMediaMeta also reuses them as item ids and
     * parent ids.
     */
    private static final int MEDIA_TYPE_MOVIE = 3;
    private static final int MEDIA_TYPE_MUSIC = 2;
    private static final int MEDIA_TYPE_PHOTO = 1;
    private static final int DLNA_SERVICE_SUCCESS = 0;
    private static final int DLNA_SERVICE_ERROR = -1;
    private static final String TAG = "SearchDlnaDevice";

    /**
     * Only devices whose type display string is MediaRenderer get in, and its order defines the
     * index accepted by playOnDlna and setDataSource.
     */
    private ArrayList<DeviceItem> mDeviceList = new ArrayList<DeviceItem>();
    private ArrayList<String> mDeviceNameList = new ArrayList<String>();
    /**
     * Renderer wrapper for the last successful playOnDlna or setDataSource; every playback control
     * needs it non-null.
     */
    private STDRemoteMediaRenderer mRenderServer = null;
    private ControlPoint mControlPoint = null;
    private Device mCurrentSelectedDevice = null;
    private DeviceItem mCurrentSelectedDeviceItem = null;

    private boolean mIsDlnaServiceConnected = false;
    private boolean mIsDeviceSelected = false;
    /**
     * Held true while onDeviceAdded or onDeviceRemoved changes mDeviceList, so getDlnaDevice skips
     * entries instead of reading the list mid-change.
     */
    private boolean mBinderLock = false;
    private DlnaServiceAppListener mAppListener = null;

    private DeviceRendererSelect mDeviceRendererSelect = new DeviceRendererSelect();
    private MediaControlPoint mMediaControlPoint;
    private MediaServer mMediaServer;

    public SearchDlnaDevice(Context context) {
        mMediaControlPoint = new MediaControlPoint(context);
        mMediaControlPoint.setOnDevicesChangedListener(this);
        mMediaServer = new MediaServer(context);
    }

    /**
     * Connects the UPnP control point and starts the HTTP server that the generated file URLs
     * point at.
     */
    public void startDlnaService() {
        if (mMediaControlPoint != null) {
            mMediaControlPoint.connectAndroidUpnpService();
        }
        mMediaServer.connectHttpServer();
    }

    /**
     * Unlike stopDlnaConnect, keeps mMediaControlPoint and the current renderer, so
     * startDlnaService can reconnect the same objects.
     */
    public void stopDlnaService() {
        if (mMediaControlPoint != null) {
            mMediaControlPoint.disconnectAndroidUpnpService();
        }
        mMediaServer.stopHttpServerThread();
        if(mDeviceList != null)
            mDeviceList.clear();
        if(mDeviceNameList != null)
            mDeviceNameList.clear();
    }

    /**
     * Returns the first charset whose encode-then-decode round trip reproduces str. ISO-8859-1
     * passes only when every character is in Latin-1, so "Living Room" returns ISO-8859-1. Text
     * with CJK characters falls through to UTF-8, which round-trips most strings. GB2312 and GBK
     * are tried only after that, and a charset whose check throws is logged and skipped.
     */
    public static String getEncoding(String str) {
        String encode = "ISO-8859-1";
        try {     
            if (str.equals(new String(str.getBytes(encode), encode))) {   
                return encode;     
            }
        } catch (Exception e) {   
            MyLog.e(TAG,"getEncoding() ISO-8859-1 wrong");
        }

        encode = "UTF-8";
        try {     
            if (str.equals(new String(str.getBytes(encode), encode))) {   
                return encode;     
            }     
        } catch (Exception e) {
            MyLog.e(TAG,"getEncoding() UTF-8 wrong");
        }

        encode = "GB2312";
        try {     
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }     
        } catch (Exception e) {   
            MyLog.e(TAG,"getEncoding() GB2312 wrong");
        }
        encode = "GBK";
        try {     
            if (str.equals(new String(str.getBytes(encode),encode))) {   
               return encode;     
            }     
        } catch (Exception e) {
            MyLog.e(TAG,"getEncoding() GBK wrong!");
        }
        return "";
    }

    public void searchDlnaDevice() {
        if(mMediaControlPoint != null) {
            mMediaControlPoint.searchNetwork();
        }
    }

    /**
     * With no devices yet, this starts a search and returns an empty list; found renderers arrive
     * later through onDeviceAdded, so callers poll again. Otherwise it rebuilds the names from
     * scratch. Each name is re-encoded in the charset from getEncoding and decoded with the
     * platform default, so a plain ASCII name comes back unchanged. The positions line up with
     * mDeviceList only when every entry yields a name.
     */
    public ArrayList<String> getDlnaDevice() {
        if (mDeviceList.isEmpty()) {
            searchDlnaDevice();
            if(!mDeviceNameList.isEmpty()) {
                mDeviceNameList.clear();
            }
        } else {
            mDeviceNameList.clear();
            for(int i=0; i < mDeviceList.size(); ++i) {
                try {
                    // Any exception for one device, including one from the charset conversion, is
                    // printed and that device gets no name.
                    if(mBinderLock || mDeviceList.size() <= 0) {
                        continue;
                    }
                    Device cdevice = mDeviceList.get(i).getDevice();
                    String dname = cdevice.getDetails().getFriendlyName();

                    String encodeType = getEncoding(dname);
                    dname = new String(dname.getBytes(encodeType));
                    mDeviceNameList.add(dname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mDeviceNameList;
    }

    @Override
    public void clearAllDevices() {
        mDeviceNameList.clear();
        mDeviceList.clear();
    }

    @Override
    public void onDeviceAdded(final DeviceItem item) {
        // Other device types are only logged.
        if (item.getDevice().getType().getDisplayString().equals("MediaRenderer")) {
            for(int i=0; i< mDeviceList.size(); ++i) {
                DeviceItem tempItem = mDeviceList.get(i);
                // A device already present, as judged by DeviceItem.equals, is replaced in place
                // so its index stays the same. No listener is notified for a replacement, only for
                // a new device.
                if(item.equals(tempItem)){
                    mBinderLock = true;
                    mDeviceList.remove(tempItem);
                    mDeviceList.add(i, item);
                    mBinderLock = false;
                    return;
                }
            }
            MyLog.d(TAG, "onDeviceAdded, item = " +item.getDevice().getDisplayString());
            mDeviceList.add(item);
            if (mAppListener != null) {
                mAppListener.onDeviceAdded();
            }
        } else {
            MyLog.w(TAG, "Useless Device:"+item.getDevice().getType().getDisplayString());
        }
    }

    /**
     * Notifies the app listener even when item was not in the list.
     */
    @Override
    public void onDeviceRemoved(final DeviceItem item) {
        MyLog.d(TAG, "onDeviceRemoved: item= " +item.toString());
        mBinderLock = true;
        mDeviceList.remove(item);
        mBinderLock = false;
        if (mAppListener != null) {
            mAppListener.onDeviceRemoved();
        }
    }

    /**
     * Stores both the item and its Device as the current selection. An index at or beyond the list
     * size returns null and leaves the previous selection unchanged.
     */
    private Device getCurrentDevice(int index) {
        if(mDeviceList.size()> index) {
            mCurrentSelectedDeviceItem = mDeviceList.get(index);
            mCurrentSelectedDevice = mDeviceList.get(index).getDevice();
            MyLog.d(TAG, "CurrentDevice: " + mCurrentSelectedDevice.getDisplayString()+
                    "CurrentDeviceItem:"+ mCurrentSelectedDeviceItem.getUdn());
            return mCurrentSelectedDevice;
        }
        return null;
    }

    /**
     * The selection and connection flags are set before the device is checked, so they stay true
     * even when this returns false. Only a RemoteDevice whose type is MediaRenderer is used; any
     * other device, or none, gives false.
     */
    public boolean playOnDlna(String filePath,int type, int index,
            Context context) {
        Device currentdevice = getCurrentDevice(index);
        mIsDeviceSelected = true;
        mIsDlnaServiceConnected = true;
        MyLog.d(TAG, "PlayOnDlna, PlayOnDlna-device index:" + index);

        if (currentdevice != null
                && (currentdevice instanceof RemoteDevice) && currentdevice.getType()
                .getType().equals("MediaRenderer")) {
            String serverIp;
            try {
                serverIp = getLocalIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            String uri = "http://" + serverIp + ":" + MediaServer.HTTPSERVERPORT
                    + filePath;
            HttpFileHandler.share(Uri.parse(uri).getPath());

            // Splitting that path gives ["", "sdcard", "Music", "a%20b.mp3"]. Slot 0 is
            // overwritten with the decoded last segment, "a b.mp3", which getMediaMeta uses as the
            // title.
            String[] musicmeta = filePath.split("/");
            musicmeta[0] = Uri.decode(musicmeta[musicmeta.length - 1]);

            String currenturimetadata = getMediaMeta(type,
                    musicmeta, context, uri, filePath);

            mControlPoint = mMediaControlPoint.getControlPoint();
            mRenderServer = mDeviceRendererSelect.getDeviceRender(currentdevice,mControlPoint);
            // Photos use the photo call, and every other type goes through setVideoDatasource. A
            // type outside the three codes reaches it with null metadata.
            if (MEDIA_TYPE_PHOTO == type) {
                mRenderServer.setPhotoDatasource(uri, currenturimetadata,context);
            } else {
                mRenderServer.setVideoDatasource(uri, currenturimetadata,context);
            }
            return true;
        }
        return false;
    }

    /**
     * Same flow as playOnDlna, but the caller supplies the title, artist and album in musicmeta,
     * and the renderer is always loaded as music. A null musicmeta makes getMediaMeta use the file
     * name with unknown artist and album.
     */
    public boolean setDataSource(String filePath,int type, int index, String[] musicmeta,Context context) {
        Device currentdevice = getCurrentDevice(index);
        mIsDeviceSelected = true;
        mIsDlnaServiceConnected = true;
        MyLog.d(TAG, "setDataSource, setDataSource-device index:" + index);

        if (currentdevice != null
                && (currentdevice instanceof RemoteDevice) && currentdevice.getType().getType()
                .equals("MediaRenderer")) {
            final String serverIp;
            try {
                serverIp = getLocalIpAddress();
            } catch (Exception e) {
                MyLog.e(TAG,"getLocalIpAddress wrong");
                e.printStackTrace();
                return false;
            }
            String uri = "http://" + serverIp + ":" + MediaServer.HTTPSERVERPORT + filePath;
            HttpFileHandler.share(Uri.parse(uri).getPath());

            String currenturimetadata = getMediaMeta(type,musicmeta, context, uri, filePath);

            mControlPoint = mMediaControlPoint.getControlPoint();
            mRenderServer = mDeviceRendererSelect.getDeviceRender(currentdevice,mControlPoint);
            mRenderServer.setMusicDatasource(uri, currenturimetadata,context);
            return true;
        }else
            return false;
    }

    /**
     * Each control returns DLNA_SERVICE_SUCCESS (0) only when a renderer was set up and a device
     * was selected, otherwise DLNA_SERVICE_ERROR (-1).
     */
    public int pauseDlnaPlaying() {
        if (mRenderServer != null && mIsDeviceSelected) {
            mRenderServer.pauseMedia();
            return DLNA_SERVICE_SUCCESS;
        }else
            return DLNA_SERVICE_ERROR;
    }

    public int startDlnaPlaying() {
        if (mRenderServer != null && mIsDeviceSelected) {
            mRenderServer.playMedia();
            return DLNA_SERVICE_SUCCESS;
        }else{
            MyLog.e(TAG,"mRenderServer is empty!");
            return DLNA_SERVICE_ERROR;
        }
    }

    public int stopDlnaPlaying() {
        if (mRenderServer != null && mIsDeviceSelected) {
            mRenderServer.stopMedia();
            return DLNA_SERVICE_SUCCESS;
        }else
            return DLNA_SERVICE_ERROR;
    }

    // First non-loopback IPv4 address of any interface that is up.
    public static String getLocalIpAddress() throws Exception {
        // Returns null when no interface qualifies. An exception from the interface query
        // propagates, and both callers catch it and return false.
        for (Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces(); en.hasMoreElements();) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress() && intf.isUp()
                        && (inetAddress instanceof Inet4Address)) {
                    return inetAddress.getHostAddress();
                }
            }
        }
        return null;
    }

    /**
     * Builds a DIDL-Lite document holding one item with one resource, the decoded URL and the
     * file's length on disk. The extension is the text after the last dot, so "a.mp3" gives "mp3",
     * and a name without a dot gives the whole name. Audio and video MIME subtypes use that
     * extension, while photos always declare image/jpg. Returns null for an unknown type or when
     * generating the XML fails.
     */
    private static String getMediaMeta(int type, String[] musicmeta,
                                       Context context, String uri, String filePath) {
        String mediaMeta = null;
        uri = Uri.decode(uri);
        DIDLContent didl = new DIDLContent();
        List<Res> reslist = new ArrayList<Res>();
        File file = new File(Uri.decode(filePath));
        String filename = file.getName();

        String filetype = filename.substring(filename.lastIndexOf(".") + 1);
        // The fallback triple matches the layout musicmeta is read with below: title, artist,
        // album.
        if (musicmeta == null){
            musicmeta = new String[3];
            musicmeta[0] = filename;
            musicmeta[1] = "unknown";
            musicmeta[2] = "unknown";
        }

        MyLog.d(TAG, "Media Image/Audio/Video, type = "+ type +
                " file length: " + file.length() + " file type:" + filetype);
        switch (type) {
            case MEDIA_TYPE_PHOTO:
                Photo photoItem = new Photo();
                photoItem.setTitle(musicmeta[0]);
                // The photo id is the type followed by a space, "1 ", while the music and movie
                // ids are the bare number.
                photoItem.setId(type + " ");
                photoItem.setRestricted(false);
                // The parent id equals the type code: "1" for photos, "2" for music and "3" for
                // movies.
                photoItem.setParentID("1");
                Res photores = new Res(new MimeType("image",
                        "jpg"), file.length(), uri);
                reslist.add(photores);
                photoItem.setResources(reslist);
                didl.addItem(photoItem);
                break;
            case MEDIA_TYPE_MUSIC:
                MusicTrack musicItem = new MusicTrack();
                musicItem.setTitle(musicmeta[0]);
                PersonWithRole musicArtist = new PersonWithRole(
                        musicmeta[1]);
                PersonWithRole[] artists = {musicArtist};
                musicItem.setArtists(artists);
                musicItem.setAlbum(musicmeta[2]);
                musicItem.setId(type + "");
                musicItem.setRestricted(false);
                musicItem.setParentID("2");
                Res musicres = new Res(new MimeType(
                        "audio", filetype), file.length(), uri);
                reslist.add(musicres);
                musicItem.setResources(reslist);
                didl.addItem(musicItem);
                break;
            case MEDIA_TYPE_MOVIE:
                Movie movieItem = new Movie();
                movieItem.setTitle(musicmeta[0]);
                movieItem.setId(type + "");
                movieItem.setRestricted(false);
                movieItem.setParentID("3");
                Res movieres = new Res(new MimeType("video",
                        filetype), file.length(), uri);
                reslist.add(movieres);
                movieItem.setResources(reslist);
                didl.addItem(movieItem);
                break;
            default:
                return null;
        }
        try {
            mediaMeta = new DIDLParser().generate(didl);
        } catch (Exception ex) {
            MyLog.e(TAG, "didl error:" + ex.getMessage());
        }
        return mediaMeta;
    }

    /**
     * Becomes true only after playOnDlna or setDataSource, not after startDlnaService, and false
     * only after stopDlnaConnect.
     */
    public boolean getDlnaServiceState(){
        return mIsDlnaServiceConnected;
    }

    /**
     * Tears down more than stopDlnaService does and clears the selection and renderer, so every
     * playback control then reports failure. mMediaControlPoint is set to null and never
     * reassigned here. After this, startDlnaService and searchDlnaDevice no longer reach the
     * control point, so discovery needs a new instance.
     */
    public void stopDlnaConnect() {
        MyLog.d(TAG, "stopDlnaConnect");
        mDeviceNameList.clear();
        if (mMediaControlPoint != null) {
            mMediaControlPoint.disconnectAndroidUpnpService();
            mMediaControlPoint = null;
        }
        mMediaServer.stopHttpServerThread();
        mIsDlnaServiceConnected = false;
        mDeviceList.clear();
        mDeviceNameList.clear();
        mCurrentSelectedDevice = null;
        mCurrentSelectedDeviceItem = null;
        mRenderServer = null;
        mIsDeviceSelected = false;
    }

    public void setDlnaServiceAppListener(DlnaServiceAppListener l) {
        mAppListener = l;
    }

    /**
     * The volume and seek calls do nothing when no renderer is active and give the caller no
     * result.
     */
    public void setDlnaVolume(int volume){
        if (mRenderServer != null && mIsDeviceSelected) {
            mRenderServer.setVolume(volume);
        }
    }

    public void seekDlnaPlaying(String realtime){
        if (mRenderServer != null && mIsDeviceSelected) {
            mRenderServer.seekMedia(realtime);
        }
    }

    /**
     * Returns 0 when no renderer is active, which a caller cannot tell apart from a position at
     * the start.
     */
    public long getDlnaPosition(){
        if (mRenderServer != null && mIsDeviceSelected) {
            return  mRenderServer.getPositionInfo();
        }
        return 0;
    }

    /**
     * Returns a boxed 0 when no renderer is active, mirroring getDlnaPosition.
     */
    public Long  getDurationTime() {
        if (mRenderServer != null && mIsDeviceSelected) {
            return  mRenderServer.getDurationTime();
        }
        return  0L;
    }
}
