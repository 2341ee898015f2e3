/*
 * Starts and stops one HTTP server thread that serves shared files on the fixed port 8963.
 * connectHttpServer() stops any existing thread and then creates a new one bound to a non-loopback
 * address, if one is found. stopHttpServerThread() calls stopThread() and drops the reference, so
 * the next connect builds a fresh thread.
 */
package com.android.dlna.server;

import android.content.Context;

import com.android.dlna.service.MyLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * This class will start Http Server.
 */
public class MediaServer {
	private final static String TAG = "MediaServer";
	public static final int HTTPSERVERPORT = 8963;
	private HttpServerThread httpServerThread = null;
	private Context mContext;
	private boolean mHttpServerConnected = false;

	public MediaServer(Context context) {
		mContext = context;
	}

	public void connectHttpServer() {
		MyLog.d(TAG, "Start HttpServer");
		// Nothing in this class sets the flag to true, so each call stops the current thread and
		// starts a new one.
		if (!mHttpServerConnected) {
			stopHttpServerThread();
			startHttpServerThread();
		}
	}

	private void startHttpServerThread() {
		// Stays null when there are no interfaces or every address is loopback, and is passed on
		// as it is.
		InetAddress inetAddress = null;
		try {
			// Bind to the last non-loopback address found
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress temp = enumIpAddr.nextElement();
					// Later addresses overwrite earlier ones, and an IPv6 address is as eligible
					// as an IPv4 one.
					if (!temp.isLoopbackAddress()) {
						inetAddress = temp;
					}
				}
			}
			httpServerThread = new HttpServerThread(HTTPSERVERPORT, mContext,
					inetAddress);
		} catch (IOException e) {
			MyLog.e(TAG, "httpServerThread start wrong");
			e.printStackTrace();
		}
		if (httpServerThread != null) {
			MyLog.d(TAG, "httpServerThread.start");
			// As a non-daemon thread, the running server keeps the runtime from exiting.
			httpServerThread.setDaemon(false);
			httpServerThread.start();
		} else {
			MyLog.e(TAG, "httpServerThread == null");
		}
	}

	public void stopHttpServerThread() {
		if (httpServerThread != null) {
			httpServerThread.stopThread();
			httpServerThread = null;
			MyLog.d(TAG, "HttpServer stop!");
		}
		mHttpServerConnected = false;
	}

}
