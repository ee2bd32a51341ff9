/*
 * Shows the picture that ImagePicker reports. The gallery pick is started here and the camera pick
 * through ImagePicker. Both results come back to onActivityResult, which hands them to
 * ImagePicker. ImagePicker then calls one of the three listener methods, and each of them writes
 * text into the result view.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

/**
 * The launcher activity: picks a picture from the gallery or the camera through ImagePicker and
 * shows what it reports.
 */
public class MainActivity extends Activity implements ImagePickerInterface {
	ImagePicker m_picker;
	TextView m_result;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		m_result = findViewById(R.id.result);
		m_picker = new ImagePicker();
		// This must run before any click, because the picker reports every result to this
		// listener.
		m_picker.SetImagePickerListener(this);
	}

	public void OnGalleryClick(View view)
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, ImagePicker.PICK_IMAGE_REQUEST);
	}

	public void OnCameraClick(View view)
	{
		m_picker.StartPickFromCamera();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed pick shows nothing and leaves the previous text in place.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == ImagePicker.PICK_IMAGE_REQUEST)
			m_picker.PickImageFromGallery(data.getData());
		else if (requestCode == ImagePicker.PICK_IMAGE_CAMERA)
			m_picker.PickImageFromCamera(data);
	}

	public void onPicturePicked(String path, String orient, int source)
	{
		// orient may be null, and the tests expect that for copied or HTC camera pictures.
		m_result.setText(getString(R.string.picked, path, orient, source));
	}

	public void onErrorWhilePick(String error)
	{
		m_result.setText(error);
	}

	public void onStartPickFromCameraError(String error)
	{
		m_result.setText(error);
	}
}
