package com.android.dlna.server;

import android.content.Context;

import com.android.dlna.service.MyLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * Accepts HTTP connections on the given address and port and serves each
 * one on a worker thread with HttpFileHandler.
 */
public class HttpServerThread extends Thread {
	private final static String TAG = "HttpServerThread";
	private ServerSocket mServerSocket;
	private HttpService mHttpService;

	public HttpServerThread(int port, Context context, InetAddress address)
			throws IOException {
		mServerSocket = new ServerSocket(port, 0, address);
		UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();
		registry.register("*", new HttpFileHandler(context, port));
		mHttpService = new HttpService(new ImmutableHttpProcessor(
				new ResponseDate(), new ResponseContent(),
				new ResponseConnControl()), registry);
	}

	@Override
	public void run() {
		while (!mServerSocket.isClosed()) {
			try {
				Socket socket = mServerSocket.accept();
				DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8 * 1024);
				conn.bind(socket);
				new WorkerThread(conn).start();
			} catch (IOException e) {
				MyLog.d(TAG, "accept ended: " + e.getMessage());
			}
		}
	}

	public void stopThread() {
		try {
			mServerSocket.close();
		} catch (IOException e) {
			MyLog.e(TAG, "close wrong");
		}
	}

	private class WorkerThread extends Thread {
		private DefaultBHttpServerConnection mConn;

		WorkerThread(DefaultBHttpServerConnection conn) {
			mConn = conn;
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				while (mConn.isOpen()) {
					mHttpService.handleRequest(mConn, new BasicHttpContext());
				}
			} catch (IOException | HttpException e) {
				MyLog.d(TAG, "connection ended: " + e.getMessage());
			} finally {
				try {
					mConn.shutdown();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
