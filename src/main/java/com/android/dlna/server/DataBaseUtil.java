package com.android.dlna.server;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Reads what Android's media database knows of the files the HTTP server
 * serves.
 */
public class DataBaseUtil {
	private Context mContext;

	public DataBaseUtil(Context context, int port) {
		mContext = context;
	}

	/**
	 * @return the MIME type the media database holds for the file at path,
	 *         or null when it holds none
	 */
	public String readMimeWithURI(String path) {
		Cursor cursor = mContext.getContentResolver().query(
				MediaStore.Files.getContentUri("external"),
				new String[] { MediaStore.Files.FileColumns.MIME_TYPE },
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { path }, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
