/*
 * Callbacks through which ImagePicker reports a picked picture's path, orientation and source, or
 * an error message.
 */
package com.sydetro.touchretouchfree;

/**
 * The listener of ImagePicker. It must be an Activity: SetImagePickerListener casts it to one.
 */
public interface ImagePickerInterface {
	void onPicturePicked(String path, String orient, int source);
	void onErrorWhilePick(String error);
	void onStartPickFromCameraError(String error);
}
