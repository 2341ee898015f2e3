/*
 * Serves local files over HTTP for GET and HEAD, but only for paths registered through share().
 * handle() decodes the request line and dispatches by method. onGet and onHead each decode the
 * target again, turn its path into a File and parse an optional "bytes=" Range header. They answer
 * 404 when the file is missing, and 403 when it is unreadable, a directory or not registered.
 * Otherwise they answer 200 or 206, taking the MIME type from the DataBaseUtil lookup. The shared
 * set is static, so every handler instance in the process sees the same registrations.
 */
package com.android.dlna.server;

import android.content.Context;
import android.net.Uri;

import com.android.dlna.service.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * This class is the main handler of the HTTP server. It get a file and returns
 * it's content or returns an error if the file cannot be accessed or was
 * not shared.
 * 
 */
public class HttpFileHandler implements HttpRequestHandler {

	private Context mContext;
	private static final String TAG = "HttpFileHandler";
	/**
	 * Resolves MIME types by file path; each handler builds its own, using the server port.
	 */
	private DataBaseUtil db = null;
	// paths of the files handed to a renderer: the only ones served
	private static final Set<String> sSharedPaths = Collections
			.synchronizedSet(new HashSet<String>());

	/**
	 * Registers an exact path string. A request is served only when its decoded URI path equals
	 * such a string, so a differently written path to the same file (for example, with "//") is
	 * refused. The synchronized set lets this run on any thread while requests are handled;
	 * nothing here removes entries.
	 */
	public static void share(String path) {
		sSharedPaths.add(path);
	}

	public HttpFileHandler(Context context, int port) {
		mContext = context;
		db = new DataBaseUtil(context, port);
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		String method, target;
		// Uppercasing with a fixed locale accepts any letter case and avoids locale-specific
		// mappings such as the Turkish dotless i.
		method = request.getRequestLine().getMethod()
				.toUpperCase(Locale.ENGLISH);
		// The request line's characters are treated as ISO-8859-1 bytes and re-read as UTF-8,
		// which restores non-ASCII path characters sent as raw UTF-8 bytes; here the result is
		// only logged.
		target = new String(request.getRequestLine().getUri()
				.getBytes("iso-8859-1"), "UTF-8");

		MyLog.d(TAG, "method = " + method + " HttpRequest = " + target);
		// Any other method ends in an exception instead of a response built here.
		if (!method.equals("GET") && !method.equals("HEAD")) {
			MyLog.e(TAG, "MethodNotSupportedException");
			throw new MethodNotSupportedException(method
					+ " method not supported");
		}

		if (method.equals("GET")) {
			onGet(request, response, context);
		} else if (method.equals("HEAD")) {
			onHead(request, response, context);
		}
	}

	/**
	 * Answers a HEAD request for the file named by the request path,
	 * honouring a "bytes=start-end" range header.
	 */
	private void onHead(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		// Same decoding as in handle(); Uri.getPath() then drops any query and decodes percent
		// escapes.
		String target = new String(request.getRequestLine().getUri()
				.getBytes("iso-8859-1"), "UTF-8");

		String path = Uri.parse(target).getPath();
		File file = new File(path);
		// length() is 0 for a missing file, so endAt starts at -1; the 404 branch below handles
		// that file before any range values are used.
		long fileLen = file.length();

		MyLog.d(TAG, "onHead: " + path + " is being requestd!");
		Header rangeHead = request.getFirstHeader("range");
		
		String range = null;
		if (rangeHead != null) {
			range = rangeHead.getValue();
		}
		if (rangeHead == null) {
			MyLog.d(TAG, "rangeHead is null!");
		}
		if (range == null) {
			MyLog.d(TAG, "range is null");

		}
		// The defaults cover the whole file: for a 1000-byte file, 0 and 999.
		long startFrom = 0, endAt = fileLen - 1;
		if (range != null) {
			if (range.startsWith("bytes=")) {
				range = range.substring("bytes=".length());
				int minus = range.indexOf('-');
				try {
					// minus > 0 requires a start number, so a suffix range such as "bytes=-500"
					// keeps the defaults. For "bytes=100-" the start parses to 100; parsing the
					// empty end then throws and is ignored, leaving endAt at 999 for a 1000-byte
					// file.
					if (minus > 0) {
						startFrom = Long.parseLong(range.substring(0, minus));
						endAt = Long.parseLong(range.substring(minus + 1));

					}
				} catch (NumberFormatException ignored) {
				}

			}
		}

		// A start at or past the file length falls back to 0, and a negative end falls back to the
		// last byte; a non-negative end is used as given.
		if (range != null && startFrom >= 0) {
			if (startFrom >= fileLen) {
				startFrom = 0;
				MyLog.e(TAG, "The startFrom is not valid");
			} else {
				if (endAt < 0) {
					endAt = fileLen - 1;
				}
			}
		}

		// Existence is checked before readability and sharing, so a missing file answers 404
		// whether or not its path was shared.
		if (!file.exists()) {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			EntityTemplate body = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream)
						throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("File ");
					writer.write(file.getPath());
					writer.write(" not found");
					writer.write("</h1></body></html>");
					writer.flush();
				}

			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			MyLog.e(TAG, "File " + file.getPath() + " not found");
		} else if (!file.canRead() || file.isDirectory()
				|| !sSharedPaths.contains(path)) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			EntityTemplate body = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream)
						throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("Access denied");
					writer.write("</h1></body></html>");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			MyLog.e(TAG, "Cannot read file " + file.getPath());
		} else {

			if (range == null) {
				// Without a range, a 200 is built carrying the DLNA streaming, Accept-Ranges and
				// no-cache headers, with the full file length as Content-Length.
				FileInputStream fin = new FileInputStream(file);
				BasicHttpEntity body = new BasicHttpEntity();
				String mimeType = db
						.readMimeWithURI(path);
				MyLog.d(TAG, "onHead mimeType = " + mimeType);
				response.addHeader("Server",
						"Linux/3.0.8-perf-svn7829 UPnP/1.0 Teleal-Cling/1.0");
				response.addHeader("transferMode.dlna.org", "Streaming");
				response.addHeader("Accept-Ranges", "bytes");
				response.addHeader("Cache-Control", "no-cache");
				response.setStatusCode(HttpStatus.SC_OK);
				body.setContentType(mimeType);
				body.setContentLength(fileLen);
				fin.skip(fileLen);
				body.setContent(fin);
				fin.close();
				response.setEntity(body);
				MyLog.d(TAG, "Serving file " + file.getPath());
			} else {
				// Example: "bytes=100-199" on a 1000-byte file gives "bytes 100-199/1000" and
				// Content-Length 100; no MIME type or DLNA headers are set on this path.
				response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
				response.addHeader("Content-Range", "bytes " + startFrom + "-"
						+ endAt + "/" + fileLen);
				BasicHttpEntity body = new BasicHttpEntity();
				FileInputStream fin = new FileInputStream(file);
				fin.skip(startFrom);
				body.setContent(fin);
				fin.close();
				body.setContentLength((endAt - startFrom) + 1);
				response.setEntity(body);
			}

		}
	}

	/**
	 * Serves the file named by the request path; with a range header the
	 * content is sent from the requested start to the end of the file.
	 */
	private void onGet(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {

		// Unlike handle() and onHead(), these bytes are decoded with the platform default charset.
		String target = new String(request.getRequestLine().getUri()
				.getBytes("iso-8859-1"));
		MyLog.d(TAG, "onGet target: " + target);

		String path = Uri.parse(target).getPath();

		File file = new File(path);
		long fileLen = file.length();
		MyLog.d(TAG, "onGet: " + path + " is being requestd!");

		Header rangeHead = request.getFirstHeader("range");
		String range = null;
		if (rangeHead != null) {
			range = rangeHead.getValue();
		}

		// Only the start of the range is parsed, and endAt stays at the last byte, so every range
		// is answered through the end of the file.
		long startFrom = 0, endAt = fileLen - 1;
		if (range != null) {
			if (range.startsWith("bytes=")) {
				range = range.substring("bytes=".length());
				int minus = range.indexOf('-');
				try {
					// Example: "bytes=300-400" on a 1000-byte file gives startFrom 300 and endAt
					// 999, so the response carries "bytes 300-999/1000" and Content-Length 700.
					if (minus > 0) {
						startFrom = Long.parseLong(range.substring(0, minus));

					}
				} catch (NumberFormatException ignored) {
				}
			}
		}

		// A start at or past the end restarts at byte 0, so the whole file is then sent with
		// status 206.
		if (range != null && startFrom >= 0) {
			if (startFrom >= fileLen) {
				startFrom = 0;
				MyLog.e(TAG, "The startFrom is not valid");
			}
		}

		if (!file.exists()) {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			EntityTemplate body = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream)
						throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("File ");
					writer.write(file.getPath());
					writer.write(" not found");
					writer.write("</h1></body></html>");
					writer.flush();
				}

			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			MyLog.e(TAG, "File " + file.getPath() + " not found");
		} else if (!file.canRead() || file.isDirectory()
				|| !sSharedPaths.contains(path)) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			EntityTemplate body = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream)
						throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("Access denied");
					writer.write("</h1></body></html>");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			MyLog.e(TAG, "Cannot read file " + file.getPath());

		} else {
			// Without a range, FileEntity sends the whole file with its length; no DLNA or range
			// headers are added on this path.
			if (range == null) {
				response.setStatusCode(HttpStatus.SC_OK);
				String mimeType = db
						.readMimeWithURI(path);
				FileEntity body = new FileEntity(file, mimeType);
				response.setEntity(body);

				MyLog.d(TAG, "Serving file " + file.getPath());
			} else {
				response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);

				String mimeType = db
						.readMimeWithURI(path);

				FileInputStream fin = new FileInputStream(file);
				BasicHttpEntity body = new BasicHttpEntity();

				MyLog.d(TAG, "onGet mimeType = " + mimeType);
				response.addHeader("Server",
						"Linux/3.0.8-perf-svn7829 UPnP/1.0 Teleal-Cling/1.0.4");
				response.addHeader("transferMode.dlna.org", "Streaming");
				response.addHeader("Accept-Ranges", "bytes");
				response.addHeader("Cache-Control", "no-cache");

				response.addHeader("Content-Range", "bytes " + startFrom + "-"
						+ endAt + "/" + fileLen);
				MyLog.d(TAG, "Content-Range bytes " + startFrom + "-" + endAt
						+ "/" + fileLen);
				// Skipping to startFrom and declaring the remaining length makes the entity send
				// the bytes from startFrom through to the end of the file.
				fin.skip(startFrom);
				body.setContent(fin);
				body.setContentType(mimeType);
				body.setContentLength((endAt - startFrom) + 1);
				response.setEntity(body);
			}
		}
	}
}
