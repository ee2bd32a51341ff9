/*
 * Stand-in for Android's media provider (the "media" authority behind MediaStore), which belongs
 * to the device and which Robolectric lacks. Image rows are kept in memory, each with its file.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStub extends ContentProvider {
	private final List<ContentValues> m_rows = new ArrayList<>();

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * A row without "_data" gets a file named by its title in the Pictures folder.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
			File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File file = new File(pictures, row.getAsString(MediaStore.MediaColumns.TITLE));
			row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		}
		m_rows.add(row);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, m_rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Selection and sort order are ignored and one row always comes back, unlike the real
		// media provider, which filters rows by selection.
		ContentValues row = Row(uri);
		Object[] values = new Object[projection.length];
		for (int i = 0; i < projection.length; i++)
			values[i] = row.get(projection[i]);
		MatrixCursor cursor = new MatrixCursor(projection);
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File file = new File(Row(uri).getAsString(MediaStore.MediaColumns.DATA));
		file.getParentFile().mkdirs();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// No row changes and 0 comes back, unlike the real provider's update.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	private ContentValues Row(Uri uri)
	{
		return m_rows.get((int)ContentUris.parseId(uri) - 1);
	}
}
