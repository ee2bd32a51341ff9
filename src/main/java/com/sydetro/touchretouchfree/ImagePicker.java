/*
 * Lets an Activity pick an image from the gallery or the camera, and reports the result through an
 * ImagePickerInterface callback as a file path, an orientation string and a source code.
 * SetImagePickerListener must be called first, because the listener object is also cast to the
 * Activity used for content resolution, strings and starting the capture. StartPickFromCamera
 * stores a temp file and a new MediaStore Uri in fields and starts the capture intent. The caller
 * later hands the result Intent to PickImageFromCamera, which reads those fields. Gallery or
 * camera images that are not readable local files are copied into the temp folder by
 * getPathViaContentResolver.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePicker {
	/**
	 * Request codes; StartPickFromCamera sends PICK_IMAGE_CAMERA with its capture intent.
	 */
	public static final int  PICK_IMAGE_REQUEST = 301;
	public static final int  PICK_IMAGE_CAMERA = 303;
	
	/**
	 * Source codes passed as the last argument of onPicturePicked: library for a readable local
	 * gallery file, camera for every camera result, picasa for a gallery image copied through the
	 * content resolver.
	 */
	public static final int PICK_SOURCE_LIBRARY = 701;
	public static final int PICK_SOURCE_CAMERA = 702;
	public static final int PICK_SOURCE_PICASA = 703;
	
	ImagePickerInterface m_pickerCaller;
	Activity m_Activity;
	/**
	 * MediaStore row created in StartPickFromCamera; PickImageFromCamera uses it for orientation
	 * and as the image location when no result Intent comes back.
	 */
	private Uri mCapturedImageURI;
	/**
	 * Temp file named in StartPickFromCamera; whether it exists after capture decides which branch
	 * PickImageFromCamera takes.
	 */
	File m_photo;
	
	public void SetImagePickerListener(ImagePickerInterface i_ImagePickerInterface)
	{
		m_pickerCaller = i_ImagePickerInterface;
		// The listener must be an Activity, or this cast throws ClassCastException; every other
		// method uses m_Activity, so this call has to come first.
		m_Activity = (Activity)i_ImagePickerInterface;
	}
	
	/**
	 * Decodes the image through the content resolver and writes it as JPEG quality 100 into the
	 * temp folder. It returns the new path, or null if decoding or writing fails. With a null path
	 * every copy is named com.sydetro.temp.jpg, so each call overwrites the previous one. A path
	 * without "/" is used whole, because lastIndexOf gives -1 and +1 makes it 0.
	 */
	private String getPathViaContentResolver( String path, Uri data ) {
		String new_path = null;
		try {
			Bitmap bmp = MediaStore.Images.Media.getBitmap(m_Activity.getContentResolver(), data);
			if ( bmp != null ) {
				String new_file_name = null;
				if ( path == null )
				    new_file_name = "com.sydetro.temp.jpg";
				else
				    new_file_name = path.substring( path.lastIndexOf("/")+1 );
				new_path = SystemOperations.GetTempFolderPath() + "/" + new_file_name;
		        final FileOutputStream out = new FileOutputStream(new_path);
		        // Quality 100 means no extra JPEG loss; when compress returns false the stream is
		        // still closed and the method returns null.
		        final boolean fileSaved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		        if ( !fileSaved )
		        	SystemOperations.d( "PickImageFromGallery haven't saved" );
		        out.close();
		        // Pixel memory is freed at once, since only the written file is passed on.
		        bmp.recycle();
		        return fileSaved ? new_path : null;
			}
			else {
				SystemOperations.d( "PickImageFromGallery bmp = null" );
			}
		} catch (FileNotFoundException e) {
			SystemOperations.d( "PickImageFromGallery FileNotFoundException" );
			e.printStackTrace();
		} catch (IOException e) {
			SystemOperations.d( "PickImageFromGallery IOException" );
			e.printStackTrace();
		}
		return null;
	}
	
	public void PickImageFromGallery( Uri data )
	{
		SystemOperations.d( "PickImageFromGallery uri = " + data.toString() );
		// Uri.EMPTY is reported as an error; data itself must not be null, because toString above
		// would already throw.
		if ( data.equals(Uri.EMPTY))
            m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
		else {
	    	String orient = SystemOperations.GetOrientationFromUri( data, m_Activity );
	    	SystemOperations.d( "PickImageFromGallery Got the orientation" );
	    	String path = SystemOperations.getPathFromUri( data, m_Activity );
	    	// Percent escapes such as %20 become plain characters, so the File check below can
	    	// find the file on disk.
	    	path = Uri.decode(path);
	    	SystemOperations.d( "PickImageFromGallery Got the path!!! = " + path );
	    	if ( path != null && new File(path).exists() ) {
		    	BitmapFactory.Options opt = new BitmapFactory.Options();
		    	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    	opt.inSampleSize = 1;
		    	// Only the header is read, so no pixels are allocated; outMimeType stays null when
		    	// the file cannot be decoded as an image, and that case is reported as an error.
		    	opt.inJustDecodeBounds = true;
		    	BitmapFactory.decodeFile(path, opt);
		    	if ( opt.outMimeType == null ) {
				    m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
		    	}
		    	else {
			        m_pickerCaller.onPicturePicked(path,  orient, PICK_SOURCE_LIBRARY );
		    	}
	    	}
	    	else { // Image not available as a local file: copy it through the content resolver
	    		// The copy is reported with a null orientation, since none is read for this
	    		// branch.
	    		path = getPathViaContentResolver(path, data);
		    	if ( path == null )
		    	    m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
		    	else
		    	    m_pickerCaller.onPicturePicked(path,  null, PICK_SOURCE_PICASA);
	    	}
		}
	}
	
	public void PickImageFromCamera(Intent data)
	{
		// A file left at m_photo by the camera app is used directly; orientation comes from the
		// returned Uri when an Intent came back, otherwise from the MediaStore row.
		if ( m_photo != null && m_photo.exists() )
		{
			SystemOperations.ShowLog( "touchretouch", "m_photo exists... " + m_photo.getAbsolutePath() );
		    // Compute orientation
		    String orient = SystemOperations.getImageOrientation( data != null ? data.getData() : mCapturedImageURI, m_Activity);
		    m_pickerCaller.onPicturePicked(m_photo.getAbsolutePath(),  orient, PICK_SOURCE_CAMERA );
		}
		else
		{
			SystemOperations.ShowLog( "touchretouch", "m_photo doesn't exist... take data" );
			// With no result Intent the image is looked up through mCapturedImageURI, and the EXIF
			// orientation tag of that file is combined with the MediaStore value by
			// GetOrientFromExifAttr.
			if (data == null) 
			{
				SystemOperations.ShowLog( "touchretouch", "It's a motorola Xoom gues" );
			    String path = SystemOperations.getPathFromUri(mCapturedImageURI, m_Activity);
			    SystemOperations.ShowLog( "touchretouch", "path for picture is = " + path );
		    	// Compute orientation
		        String orient = SystemOperations.getImageOrientation( mCapturedImageURI, m_Activity);
		        try {
		        	ExifInterface exif = new ExifInterface(path);
		        	String attr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		        	SystemOperations.ShowLog( "touchretouch", "exif attr = " + attr );
		        	orient = SystemOperations.GetOrientFromExifAttr(attr, orient);
				} catch (IOException e) {
					// On IOException orient keeps the MediaStore value and the path is still
					// reported.
					e.printStackTrace();
				}
		        m_pickerCaller.onPicturePicked(path, orient, PICK_SOURCE_CAMERA);
			}
			else {
				SystemOperations.ShowLog( "touchretouch", "no one variant has been chosed" );
				Uri uri = data.getData();
	            if (uri != null) {
	                // User had pick an image.
	                String realPath;
	                try{
	                	realPath = SystemOperations.getPathFromUri(uri, m_Activity);
	                	// Compute orientation
	                    String orient = SystemOperations.getImageOrientation( uri, m_Activity);
	    				SystemOperations.ShowLog( "touchretouch", "orient = " + orient );
	    				SystemOperations.ShowLog( "touchretouch", "realPath = " + realPath );
	                    File photo_file = realPath == null ? null : new File(realPath);
	                    // The resolved path may be null or not an existing file; then the image is
	                    // copied into the temp folder, keeping the file name from realPath when
	                    // there is one.
	                    if (photo_file == null || !photo_file.exists())
	                    {
	                    	realPath = getPathViaContentResolver(realPath, uri);
	                    	if ( realPath == null ) {
	                    		SystemOperations.ShowLog( "touchretouch", "file not exist, can't load photo file" );
	                    		m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
	                    	}
	                    	else {
	               		    	m_pickerCaller.onPicturePicked(realPath, orient, PICK_SOURCE_CAMERA);
	                    	}
	                    }
	                    else
	                    {
	    	    		    m_pickerCaller.onPicturePicked(photo_file.getAbsolutePath(), orient, PICK_SOURCE_CAMERA);
	                    }
	                }
	                catch (Exception e) {
	        		    m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
	                }            
	            }
			}
		}
	}
	
	public void StartPickFromCamera()
	{
		try {
			SystemOperations.ShowLog( "touchretouch", "OnCameraSelected" );
			// The millisecond timestamp gives each capture its own name, e.g.
			// camera_temp_<ms>.jpg; a leftover file with that name is removed so an old image is
			// not taken for the new one.
			m_photo = new File(SystemOperations.GetTempFolderPath(),
			"camera_temp_"+System.currentTimeMillis()+".jpg");
			if (m_photo.exists()) {
			    DeletePhotoFile(m_photo);
			}
			SystemOperations.ShowLog( "touchretouch", "m_photo init" );
			// use standard intent to capture an image
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, m_photo.getName());
			// The new MediaStore row gives the camera a Uri to write into and is kept for
			// PickImageFromCamera.
			mCapturedImageURI = m_Activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			SystemOperations.ShowLog( "touchretouch", "mCapturedImageURI = " + mCapturedImageURI.toString() );
			SystemOperations.ShowLog( "touchretouch", "m_photo.getAbsolutePath() = " + m_photo.getAbsolutePath() );
			Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			if ( SystemOperations.IsHtc() ) {
			   	// HTC devices get the output as a file path
			   	SystemOperations.ShowLog( "touchretouch", "Device is htc" );
			   	captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_photo.getAbsolutePath());
			}
			else
			{
				SystemOperations.ShowLog( "touchretouch", "Device is not htc" );
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
			}

			SystemOperations.ShowLog( "touchretouch", "Start activity for result" );
			// The result comes back later with request code PICK_IMAGE_CAMERA; m_photo and
			// mCapturedImageURI must still hold these values when PickImageFromCamera runs.
			m_Activity.startActivityForResult(captureIntent, PICK_IMAGE_CAMERA);
		}
		catch ( UnsupportedOperationException e) {
		    // Both catch branches report the same error; a null Uri from insert makes toString
		    // throw and also ends up in the second branch.
		    m_pickerCaller.onStartPickFromCameraError( m_Activity.getString(R.string.text_error) );
		}
		catch ( Exception e) {
		    m_pickerCaller.onStartPickFromCameraError( m_Activity.getString(R.string.text_error) );
		}
	}
	
    private void DeletePhotoFile(File photo_file)
    {
    	// A failed delete is only logged, and the capture still starts.
    	if (!photo_file.delete())
    	{
    		Log.e("touchretouch", "Can't delete temp photo file!");
    	}
    }
}
