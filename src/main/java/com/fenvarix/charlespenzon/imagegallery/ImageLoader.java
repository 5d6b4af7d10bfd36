package com.fenvarix.charlespenzon.imagegallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows an image in an ImageView: a web address (http/https) is loaded from the network, any other
 * text is the name of an image saved in FileCache.
 */
public class ImageLoader {

	/** Saved images are decoded at most this many pixels wide or high. */
	private static final int MAX_SIDE = 1024;

	private FileCache fileCache;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * @param nameOrUrl a web address, or the FileCache name of a saved image
	 * @param activity  not needed (the callers pass null)
	 * @param imageView where the image goes; it is cleared when a saved image cannot be read
	 */
	public void DisplayImage(String nameOrUrl, Activity activity, ImageView imageView) {
		if (nameOrUrl == null || nameOrUrl.length() == 0) {
			imageView.setImageDrawable(null);
			return;
		}
		if (nameOrUrl.startsWith("http://") || nameOrUrl.startsWith("https://")) {
			Picasso.get().load(nameOrUrl).into(imageView);
			return;
		}
		imageView.setImageBitmap(decodeFile(fileCache.getFile(nameOrUrl)));
	}

	/** Decodes a saved image, scaled down by a power of two to fit MAX_SIDE; null if unreadable. */
	public static Bitmap decodeFile(File f) {
		if (f == null || !f.exists())
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
		int scale = 1;
		while (bounds.outWidth / scale > MAX_SIDE || bounds.outHeight / scale > MAX_SIDE)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
	}
}
