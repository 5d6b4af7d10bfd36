package com.fenvarix.charlespenzon.imagegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The album's image files, kept by name in the app's private files directory (sub-folder
 * "imagecache"), so they stay until the user deletes them.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getFilesDir(), "imagecache");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/** The file that holds (or would hold) the image of this name. */
	public File getFile(String name) {
		return new File(cacheDir, name);
	}

	/** Saves the bitmap as a JPEG under the name; false if it could not be written. */
	public boolean saveImageFile(Bitmap bitmap, String name) {
		if (bitmap == null || name == null || name.length() == 0)
			return false;
		OutputStream os = null;
		try {
			os = new FileOutputStream(getFile(name));
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (IOException e) {
			Log.e("FileCache", "could not save " + name, e);
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Deletes the image of this name; a blank name (an empty slot) deletes nothing. */
	public boolean deleteFile(String name) {
		if (name == null || name.length() == 0)
			return false;
		return getFile(name).delete();
	}
}
