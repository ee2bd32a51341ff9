/*
 * Robolectric tests drive MainActivity through its buttons and faked activity results, then
 * compare the result view with the text the activity would format. An in-memory media provider
 * stands in for MediaStore. The tests build small JPEGs with chosen EXIF orientations and insert
 * rows for them. They check three sources: gallery rows, remote content streams copied to the temp
 * folder, and camera output, including the HTC path.
 */
package com.sydetro.touchretouchfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;

import media.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity m_activity;
	String m_error;

	@Before
	public void SetUp()
	{
		// The stub is registered under the "media" authority, so MediaStore URIs and inserts reach
		// MediaStoreStub and not a missing device provider.
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Every failed pick is expected to show this exact text.
		m_error = m_activity.getString(R.string.text_error);
	}

	/** A 8x6 JPEG with the given EXIF orientation. */
	File Picture(String name, String exifOrientation) throws Exception
	{
		File file = new File(m_activity.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// The 8x6 size is checked later against the decoded copy.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Bitmap.compress writes no orientation tag, so the tag is added afterwards through
		// ExifInterface.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
		exif.saveAttributes();
		return file;
	}

	Uri Insert(File file, int orientation)
	{
		ContentValues values = new ContentValues();
		// These are the two columns that getPathFromUri and GetOrientationFromUri read back.
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
		return m_activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	IntentForResult Click(int id, String action, int requestCode)
	{
		m_activity.findViewById(id).performClick();
		// The click must have started an activity for result with the expected action and request
		// code.
		IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	void AssertShown(IntentForResult started, Intent answer, String expected)
	{
		// A RESULT_OK result reaches onActivityResult, so one started intent can be answered
		// several times.
		shadowOf(m_activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
		assertEquals(expected, ((TextView)m_activity.findViewById(R.id.result)).getText().toString());
	}

	String Picked(String path, String orient, int source)
	{
		return m_activity.getString(R.string.picked, path, orient, source);
	}

	@Test
	public void GalleryReportsLocalFile() throws Exception
	{
		IntentForResult started = Click(R.id.gallery, Intent.ACTION_PICK, ImagePicker.PICK_IMAGE_REQUEST);
		File picture = Picture("picked.jpg", "1");
		// The row's 90 is expected and not the EXIF "1", which would map to "0", so a gallery
		// row's own orientation is what gets reported.
		AssertShown(started, new Intent().setData(Insert(picture, 90)), Picked(picture.getPath(), "90", ImagePicker.PICK_SOURCE_LIBRARY));
		AssertShown(started, new Intent().setData(Uri.EMPTY), m_error);
		File text = new File(m_activity.getCacheDir(), "notes.jpg");
		Files.write(text.toPath(), "no picture".getBytes());
		// A row whose file is not a picture must also end in the error text.
		AssertShown(started, new Intent().setData(Insert(text, 0)), m_error);
	}

	@Test
	public void GalleryCopiesThroughContentResolver() throws Exception
	{
		IntentForResult started = Click(R.id.gallery, Intent.ACTION_PICK, ImagePicker.PICK_IMAGE_REQUEST);
		Uri remote = Uri.parse("content://photos.remote/1");
		byte[] bytes = Files.readAllBytes(Picture("remote.jpg", "6").toPath());
		// The authority here has no provider, so the picker can only read the bytes and must copy
		// them into the temp folder; no orientation is expected.
		shadowOf(m_activity.getContentResolver()).registerInputStream(remote, new ByteArrayInputStream(bytes));
		String copy = SystemOperations.GetTempFolderPath() + "/com.sydetro.temp.jpg";
		AssertShown(started, new Intent().setData(remote), Picked(copy, null, ImagePicker.PICK_SOURCE_PICASA));
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only the header is decoded, which is enough to prove the copy is a real 8x6 JPEG.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(copy, opt);
		assertEquals("image/jpeg 8x6", opt.outMimeType + " " + opt.outWidth + "x" + opt.outHeight);

		Uri broken = Uri.parse("content://photos.remote/2");
		shadowOf(m_activity.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream("no picture".getBytes()));
		AssertShown(started, new Intent().setData(broken), m_error);
	}

	@Test
	public void CameraReportsInsertedRow() throws Exception
	{
		IntentForResult started = Click(R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE, ImagePicker.PICK_IMAGE_CAMERA);
		// The picker supplies a content URI for the camera to write to, and writing through the
		// stub fills that row's file.
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = m_activity.getContentResolver().openOutputStream(output);
		Files.copy(Picture("shot.jpg", "6").toPath(), out);
		out.close();
		Cursor cursor = m_activity.getContentResolver().query(output, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		// With no answer intent, the shot's EXIF "6" matches the expected "90".
		AssertShown(started, null, Picked(cursor.getString(0), "90", ImagePicker.PICK_SOURCE_CAMERA));

		File picture = Picture("other.jpg", "1");
		started = Click(R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE, ImagePicker.PICK_IMAGE_CAMERA);
		// An answer carrying a row URI is reported from that row, so 180 is shown despite the EXIF
		// "1".
		AssertShown(started, new Intent().setData(Insert(picture, 180)), Picked(picture.getPath(), "180", ImagePicker.PICK_SOURCE_CAMERA));
		Uri remote = Uri.parse("content://photos.remote/1");
		shadowOf(m_activity.getContentResolver()).registerInputStream(remote, new FileInputStream(picture));
		// A remote answer is copied like a gallery pick but keeps the camera source.
		AssertShown(started, new Intent().setData(remote), Picked(SystemOperations.GetTempFolderPath() + "/com.sydetro.temp.jpg", null, ImagePicker.PICK_SOURCE_CAMERA));
	}

	@Test
	public void HtcCameraWritesTempFile() throws Exception
	{
		ShadowBuild.setManufacturer("HTC");
		IntentForResult started = Click(R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE, ImagePicker.PICK_IMAGE_CAMERA);
		// On HTC the output extra is a plain path string in the temp folder, not a URI.
		File photo = new File(started.intent.getStringExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(SystemOperations.GetTempFolderPath(), photo.getParent());
		Files.copy(Picture("htc.jpg", "1").toPath(), photo.toPath());
		// No orientation is expected here although the file has EXIF "1".
		AssertShown(started, null, Picked(photo.getPath(), null, ImagePicker.PICK_SOURCE_CAMERA));
	}

	@Test
	public void ExifOrientationTurnsIntoDegrees()
	{
		assertEquals("0", SystemOperations.GetOrientFromExifAttr("1", null));
		assertEquals("180", SystemOperations.GetOrientFromExifAttr("3", null));
		assertEquals("90", SystemOperations.GetOrientFromExifAttr("6", null));
		assertEquals("270", SystemOperations.GetOrientFromExifAttr("8", null));
		// Code "2" has no mapping, so the fallback comes back.
		assertEquals("45", SystemOperations.GetOrientFromExifAttr("2", "45"));
		assertEquals("45", SystemOperations.GetOrientFromExifAttr(null, "45"));
	}
}
