/*
 * Static helpers for the picker. It logs only in debug builds and gives a temp folder on external
 * storage. It looks up a picture's file path and orientation, each through QueryColumn, which
 * reads one column of the first row. It also turns EXIF orientation codes into degrees.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class SystemOperations {
	public static void d(String msg)
	{
		ShowLog("ImagePicker", msg);
	}

	public static void ShowLog(String tag, String msg)
	{
		// Release builds log nothing.
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static String GetTempFolderPath()
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "temp");
		// mkdirs also gives false when the folder already exists, so every call returns the same
		// absolute path and callers can build file names under it.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/**
	 * A file: URI gives its path, any other URI the DATA column of its row, or null.
	 */
	public static String getPathFromUri(Uri uri, Activity activity)
	{
		// A file: URI names the picture directly, so no content resolver query is needed.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		return QueryColumn(uri, activity, MediaStore.Images.Media.DATA);
	}

	/**
	 * The row's orientation in degrees, or null.
	 */
	public static String GetOrientationFromUri(Uri uri, Activity activity)
	{
		return QueryColumn(uri, activity, MediaStore.Images.ImageColumns.ORIENTATION);
	}

	public static String getImageOrientation(Uri uri, Activity activity)
	{
		return GetOrientationFromUri(uri, activity);
	}

	/**
	 * Turns an EXIF orientation into degrees. Any other value gives orient back.
	 */
	public static String GetOrientFromExifAttr(String attr, String orient)
	{
		// For example "6" gives "90", while "2" or a null attr gives orient back unchanged.
		if (attr != null) {
			switch (attr) {
			case "1": return "0";
			case "3": return "180";
			case "6": return "90";
			case "8": return "270";
			}
		}
		return orient;
	}

	public static boolean IsHtc()
	{
		return "htc".equalsIgnoreCase(Build.MANUFACTURER);
	}

	private static String QueryColumn(Uri uri, Activity activity, String column)
	{
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor == null)
			return null;
		try {
			// The projection holds only the asked column, so it sits at index 0. An empty cursor
			// gives null, and the finally block closes the cursor even if getString throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally {
			cursor.close();
		}
	}
}
