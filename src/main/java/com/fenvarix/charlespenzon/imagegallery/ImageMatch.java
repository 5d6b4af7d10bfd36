package com.fenvarix.charlespenzon.imagegallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;

import java.util.ArrayList;

/**
 * Shows a before and an after image side by side, and shares both by e-mail from the bottom button.
 * Extras "berfore" (sic, as ImageAlbum spells it) and "after" are FileCache names; either may be
 * empty.
 */
public class ImageMatch extends Activity {

	private String beforeName, afterName;
	private FileCache fileCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_match);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Before & After");

		fileCache = new FileCache(this);
		beforeName = getIntent().getStringExtra("berfore");
		afterName = getIntent().getStringExtra("after");

		showImage((ImageView) findViewById(R.id.before_image), beforeName, R.drawable.before_icon);
		showImage((ImageView) findViewById(R.id.after_image), afterName, R.drawable.after_icon);

		((Button) findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	/** A missing image shows the album's placeholder icon. */
	private void showImage(ImageView view, String name, int placeholder) {
		Bitmap bm = null;
		if (name != null && name.length() > 0)
			bm = ImageLoader.decodeFile(fileCache.getFile(name));
		if (bm != null)
			view.setImageBitmap(bm);
		else
			view.setImageResource(placeholder);
	}

	/**
	 * Puts the images into the device's pictures (other apps cannot read the app's private files)
	 * and hands them to an e-mail app.
	 */
	private void share() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String name : new String[] { beforeName, afterName }) {
			if (name == null || name.length() == 0)
				continue;
			Bitmap bm = ImageLoader.decodeFile(fileCache.getFile(name));
			if (bm == null)
				continue;
			try {
				String uri = MediaStore.Images.Media.insertImage(getContentResolver(), bm, name, null);
				if (uri != null)
					uris.add(Uri.parse(uri));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (uris.isEmpty()) {
			Toast.makeText(this, "No images to share.", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_SUBJECT, "My before and after");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(Intent.createChooser(intent, "Share"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No app found to share the images.", Toast.LENGTH_LONG).show();
		}
	}
}
