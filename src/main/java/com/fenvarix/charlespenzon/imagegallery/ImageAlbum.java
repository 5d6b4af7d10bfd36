/*
 * Keeps a list of before/after image pairs, shows each pair as a list row, and lets the user add,
 * delete and compare the images. All rows live in the static imageList, and each change goes
 * through ImageAlbumAdapter.refresh, which reshapes the list and writes it to shared preferences.
 * A tap stores the row in selectedCellPos and the side in isBeforeImg, then starts the camera or
 * gallery. onActivityResult reads both statics to decode, rotate, cache and record the new image.
 * Stored names are joined with two separator strings into one preference value, which onCreate
 * parses back into rows.
 */
package com.fenvarix.charlespenzon.imagegallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvarix.charlespenzon.DynamicPermissionsActivity;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.webview.WebviewLoad;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;

public class ImageAlbum extends DynamicPermissionsActivity {
	/**
	 * Name of the preferences store used by savePreferences and loadPreferences.
	 */
	public static final String SHARED_PREF = "ImageAlbum";
	/**
	 * Key under which the whole serialized album is stored.
	 */
	private static final String IMAGE_SHARED_PREF = "IMAGE_SHARED_PREF";
	/**
	 * Separator placed between rows in the serialized album.
	 */
	private static final String spliterData = "SDATA";
	/**
	 * Separator placed between a row's before name and after name in the serialized album.
	 */
	private static final String spliterImage = "SIMAGE";
	private static final String defaultImg = "default";
	/**
	 * Static, so the row list is shared by every instance of this activity and replaced on each
	 * onCreate; row 0 is the row the user fills next.
	 */
	public static ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();

	/**
	 * Row last touched, set by the click listeners and read later by removal, comparison and
	 * onActivityResult.
	 */
	public static int selectedCellPos = -1;
	/**
	 * True when the pending add or remove targets the before image, false for the after image.
	 */
	public static boolean isBeforeImg = true;

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	/**
	 * Absolute path of the file given to the camera, read back for its EXIF rotation.
	 */
	private static String mCurrentPhotoPath;
	private static final String CAMERA_DIR = "/dcim/";
	/**
	 * Output file URI for a camera capture, or the picked URI for a gallery pick; getDrawableImage
	 * uses it for the gallery rotation lookup.
	 */
	private static Uri mImageCaptureUri;

	private ImageAlbumAdapter adapter;
	private ListView listView;
	private Context context;

	private FileCache fileCache = null;

	/**
	 * Starts WebviewLoad with the given title and address as the "title" and "url" extras.
	 */
	public static void loadUrlInWebView(Context ctx, String tit, String url) {
		Intent intent = new Intent(ctx, WebviewLoad.class);
		intent.putExtra("title", tit);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
	}

	public static void savePreferences(Context context, String key, String value) {
		SharedPreferences pa = context.getSharedPreferences(SHARED_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor eA = pa.edit();
		eA.putString(key, value);
		// commit writes synchronously, so a following load sees the new value.
		eA.commit();
	}

	/**
	 * Returns "" when the key is absent or reading it throws.
	 */
	public static String loadPreferences(Context context, String key) {
		String val = "";
		SharedPreferences pa = context.getSharedPreferences(SHARED_PREF,
				Context.MODE_PRIVATE);
		try {
			val = pa.getString(key, "");
		} catch (Exception e) {

		}
		return val;
	}

	/**
	 * Decodes an image from a URL string in two passes, downsampled to about the display size and
	 * rotated upright, or returns null on any failure.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawableImage(Context context, String _url,
			boolean isfromcam) {
		if (_url == null || _url.length() == 0) {
			return null;
		}
		try {
			// Only bounds are read here, which uses up the stream, so the URL is opened a second
			// time below for the real decode.
			InputStream is = (InputStream) new URL(_url).getContent();
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Check just for dimensions without loading the bitmap
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			is.close();

			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display dis = wm.getDefaultDisplay();

			int scaleFactor = 1;
			// Integer division, so these ratios are whole numbers. For example, a 4000x3000 image
			// on a 1080x1920 display gives 3000/1920 = 1 and 4000/1080 = 3, so inSampleSize is 3.
			// Only the larger ratio is used.
			int heightRatio = imageHeight / dis.getHeight();
			int widthRatio = imageWidth / dis.getWidth();
			if (heightRatio > 1 || widthRatio > 1) {
				scaleFactor = heightRatio > widthRatio ? heightRatio : widthRatio;
			}

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			// Decode the image file into a Bitmap sized to fill the view
			options2.inSampleSize = scaleFactor;
			InputStream is2 = (InputStream) new URL(_url).getContent();
			Bitmap bitmap = BitmapFactory.decodeStream(is2, null, options2);
			is2.close();

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			Matrix matrix = new Matrix();

			// Camera shots are rotated by the EXIF tag of the saved file, gallery picks by the
			// media store's orientation column.
			if (isfromcam) {
				// Any failure here or in decoding, including a null bitmap, is printed, and the
				// method returns null.
				int rotate = getFileOrientation(mCurrentPhotoPath);
				matrix.postRotate(rotate);
			} else {
				int rotate = getGalleryOrientation(context, mImageCaptureUri);
				matrix.postRotate(rotate);
			}

			// Applying the rotation matrix with filtering gives a new bitmap turned by 0, 90, 180
			// or 270 degrees.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
					height, matrix, true);

			return (new BitmapDrawable(rotatedBitmap));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}

	// get bitmap from gallery image uri
	@SuppressWarnings("deprecation")
	public static Drawable getDrawableImage(Context context, Uri uriPath) {
		try {
			Activity act = (Activity) context;
			Cursor cursor = act.managedQuery(uriPath, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			act.startManagingCursor(cursor);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String selectedImagePath = cursor.getString(column_index);
				return getDrawableImage(context, "file://" + selectedImagePath, false);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the media store orientation in degrees for a content URI.
	 */
	public static int getGalleryOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);

		// No rotation when the URI does not match exactly one row.
		if (cursor.getCount() != 1) {
			cursor.close();
			return 0;
		}
		cursor.moveToFirst();
		int orientation = cursor.getInt(0);
		cursor.close();
		return orientation;
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees. The default 1 and any other value, such
	 * as a mirrored one, give 0, as does any exception.
	 */
	public static int getFileOrientation(String photoPath) {
		int rotate = 0;
		try {

			ExifInterface exif = new ExifInterface(photoPath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 1);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}

		} catch (Exception e) {
		}
		return rotate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_album);

		context = this;
		fileCache = new FileCache(this);

		// Rebuilds the rows from the stored string. For example "aSIMAGEbSDATAcSIMAGE" splits into
		// "aSIMAGEb" and "cSIMAGE", which give the rows (a, b) and (c, "").
		String sData = loadPreferences(this.context, IMAGE_SHARED_PREF);
		if (sData != null && sData.length() > 0) {
			imageList = new ArrayList<ImageInfo>();
			String[] array = sData.split(spliterData);
			if (array != null && array.length > 0) {
				for (String imgS : array) {
					// split drops trailing empty strings, so a row with no after name yields one
					// element and imgName2 stays "".
					String[] arrayImg = imgS.split(spliterImage);
					String imgName1 = "";
					String imgName2 = "";
					if (arrayImg != null && arrayImg.length > 0) {
						for (int i = 0; i < arrayImg.length; i++) {
							String val = arrayImg[i];
							if (i == 0) {
								imgName1 = val;
							} else if (i == 1) {
								imgName2 = val;
							}
						}
					}
					imageList.add(new ImageInfo(imgName1, imgName2));
				}
			}
		} else {
			imageList = new ArrayList<ImageInfo>();
		}

		listView = (ListView) findViewById(R.id.imageAlbum_lv);
		adapter = new ImageAlbumAdapter(context);
		listView.setAdapter(adapter);
		// refresh adds the empty top row when the list is empty and saves the list back.
		adapter.refresh();
		// A usage help dialog is shown on each onCreate.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Left column shows your before image, and the right column shows the after image.\nDelete:\nYou must long press a row to delete a before and after image.\nCompare:\nTouch a row to compare your images\nShare:\nTouch a row and click the bottom share button to email your before and after image.");
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Passes both stored names of the selected row to ImageMatch under the extra keys shown.
	 */
	private void showMatchImage() {
		ImageInfo imageInfo = imageList.get(selectedCellPos);
		Intent intent = new Intent(this, ImageMatch.class);
		intent.putExtra("berfore", imageInfo.getBefore_name());
		intent.putExtra("after", imageInfo.getAfter_name());
		startActivity(intent);
	}

	/**
	 * Row 0 never counts as a comparable row. Any other row counts when either side has a name.
	 */
	private boolean isMatchImg() {
		if (selectedCellPos != 0) {
			ImageInfo imageInfo = imageList.get(selectedCellPos);
			if ((imageInfo.getBefore_name() != null
					&& imageInfo.getBefore_name().length() > 0)
					|| (imageInfo.getAfter_name() != null && imageInfo
							.getAfter_name().length() > 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks for confirmation, then deletes both cached files of the selected row and drops the row.
	 * Row 0 and rows with no names are ignored.
	 */
	private void removeCell() {
		if (selectedCellPos == 0) {
			return;
		}
		if (!isMatchImg()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Delete");
		builder.setMessage("Are you sure you want to remove this image?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ImageInfo imageInfo = imageList
								.get(selectedCellPos);
						String imgName1 = imageInfo.getBefore_name();
						String imgName2 = imageInfo.getAfter_name();
						fileCache.deleteFile(imgName1);
						fileCache.deleteFile(imgName2);
						imageList.remove(selectedCellPos);
						// refresh persists the shortened list, so the removal survives a restart.
						adapter.refresh();
					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Clears one side of the selected row, chosen by isBeforeImg, and deletes its cached file; the
	 * row itself stays.
	 */
	private void removeImage() {
		ImageInfo imageInfo = imageList.get(selectedCellPos);
		if (isBeforeImg) {
			String imgName1 = imageInfo.getBefore_name();
			fileCache.deleteFile(imgName1);
			imageInfo.setBefore_name("");
		} else {
			String imgName2 = imageInfo.getAfter_name();
			fileCache.deleteFile(imgName2);
			imageInfo.setAfter_name("");
		}
		adapter.refresh();
	}

	/**
	 * Offers camera or gallery. Both return through onActivityResult with a request code that
	 * tells the two apart.
	 */
	private void addImage() {
		final String[] method = { "Take from camera", "Select from gallery" };

		ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, method);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select Image");
		builder.setAdapter(adap, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							File photoFile = null;
							try {
								photoFile = setUpPhotoFile();
								mCurrentPhotoPath = photoFile.getAbsolutePath();
							} catch (IOException e) {
								e.printStackTrace();
								photoFile = null;
								mCurrentPhotoPath = null;
							}
							// If creating the file failed, the camera has nowhere to save the photo.
							if (photoFile == null) {
								Toast.makeText(ImageAlbum.this, "Unable to create the photo file.", Toast.LENGTH_LONG).show();
								return;
							}
							// The camera writes its full image to this file, and onActivityResult
							// decodes it from here rather than from the returned data.
							mImageCaptureUri = Uri.fromFile(photoFile);

							intent.putExtra(MediaStore.EXTRA_OUTPUT,mImageCaptureUri);

							try {
								intent.putExtra("return-data", true);

								startActivityForResult(intent, PICK_FROM_CAMERA);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						} else if (which == 1) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_PICK);
							// The picked image URI comes back in the result intent's data.
							startActivityForResult(Intent.createChooser(intent,"Complete action using"), PICK_FROM_FILE);
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		Drawable dr = null;
		switch (requestCode) {
		case PICK_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				if (mImageCaptureUri != null) {
					String path = mImageCaptureUri.toString();
					dr = getDrawableImage(this, path, true);
				}
			}
			break;
		case PICK_FROM_FILE:
			if (resultCode == RESULT_OK) {
				Uri uriPath = data.getData();
				// Stored so getDrawableImage can look up the gallery orientation for this URI.
				mImageCaptureUri = uriPath;
				if (mImageCaptureUri != null) {
					dr = getDrawableImage(this, uriPath);
				}
			}
			break;

		default:
			break;
		}

		// The decoded image is saved to the file cache under a new name, such as "Before_Image"
		// followed by a timestamp like 20240101_120000. That name is stored in the selected row's
		// side, then refresh persists it.
		if (dr != null) {
			String str_url = getTimeStampFileName();

			if (isBeforeImg) {
				str_url = "Before_Image" + str_url;
			} else {
				str_url = "After_Image" + str_url;
			}
			Bitmap bm = ((BitmapDrawable) dr).getBitmap();
			fileCache.saveImageFile(bm, str_url);
			ImageInfo imageInfo = imageList.get(selectedCellPos);
			if (isBeforeImg) {
				imageInfo.setBefore_name(str_url);
			} else {
				imageInfo.setAfter_name(str_url);
			}
			adapter.refresh();
		} else {
			Toast.makeText(this, "Unable to load the image.", Toast.LENGTH_LONG).show();
		}
	}

	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	/**
	 * Returns the app-named folder under the public Pictures directory, or null when storage is
	 * not mounted or the folder cannot be made.
	 */
	private File getAlbumDir() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			dir = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAlbumName());
			if (dir != null) {
				// mkdirs returns false when the folder already exists, so only a false result with
				// no folder counts as failure.
				if (!dir.mkdirs()) {
					if (!dir.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}
		}
		return dir;
	}

	private String getAlbumName() {
		return getString(R.string.app_name);
	}

	/**
	 * createTempFile adds a unique part between the "IMG_<timestamp>_" prefix and the ".jpg"
	 * suffix, so two shots in the same second get different files.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		File imageF = File
				.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		return imageF;
	}

	/**
	 * Second resolution, so two saves of the same side in one second get the same name.
	 */
	private String getTimeStampFileName() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		return timeStamp;
	}

	// Adapter
	public class ImageAlbumAdapter extends BaseAdapter {
		private ImageLoader beforeImgLoader;
		private ImageLoader afterImgLoader;
		private LayoutInflater mInflater;
		private Context context;

		/**
		 * Joins rows as before SIMAGE after, with SDATA between rows. A single row gets a trailing
		 * SDATA, which the split in onCreate discards.
		 */
		private void saveStandardUserDefaults(ArrayList<ImageInfo> list) {
			String strData = "";
			int i = 0;
			for (ImageInfo imgInfo : list) {
				if (i == 0) {
					strData = imgInfo.getBefore_name() + spliterImage
							+ imgInfo.getAfter_name() + spliterData;
				} else if (i == (list.size() - 1)) {
					strData = strData + imgInfo.getBefore_name() + spliterImage
							+ imgInfo.getAfter_name();
				} else {
					strData = strData + imgInfo.getBefore_name() + spliterImage
							+ imgInfo.getAfter_name() + spliterData;
				}
				i++;
			}
			savePreferences(context, IMAGE_SHARED_PREF, strData);
		}

		/**
		 * Works on the reversed list, so the top row is last. For example, [X/Y] becomes [blank,
		 * X/Y] once a row is complete. Clearing the after image of row 1 in [blank, X/Y] gives
		 * [blank, X/""], and the blank is then dropped to leave [X/""].
		 */
		public void refresh() {
			Collections.reverse(imageList);
			int imageListSize = imageList.size();
			if (imageListSize > 0) {
				// Index of the second row from the top, or -1 when there is a single row.
				int num = imageListSize - 2;
				if (num != -1) {
					ImageInfo imageInfo_ = imageList.get(num);
					if (imageInfo_.getAfter_name() != null
							&& imageInfo_.getAfter_name().length() != 0) {
					} else {
						// Drops the top row when the row below it has no after image, so a
						// half-finished row becomes the top row again.
						imageList.remove(imageList.size() - 1);
					}
				}
				int imageListSize_ = imageList.size();
				if (imageListSize_ > 0) {
					// When the top row has both images, a fresh empty row is added above it.
					ImageInfo imageInfo = imageList.get(imageListSize_ - 1);
					if (imageInfo.getBefore_name() != null
							&& imageInfo.getBefore_name().length() > 0
							&& imageInfo.getAfter_name() != null
							&& imageInfo.getAfter_name().length() > 0) {
						ImageInfo imageInfo_2 = new ImageInfo("", "");
						imageList.add(imageInfo_2);
					}
				}
			} else {
				ImageInfo imageInfo = new ImageInfo("", "");
				imageList.add(imageInfo);
			}
			Collections.reverse(imageList);

			ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
			// The stored value is cleared first, so when every row is empty the album is saved as
			// "" and starts empty next time.
			savePreferences(context, IMAGE_SHARED_PREF, "");
			for (ImageInfo imageInfo : imageList) {
				if ((imageInfo.getBefore_name() != null && imageInfo
						.getBefore_name().length() > 0)
						|| (imageInfo.getAfter_name() != null && imageInfo
								.getAfter_name().length() > 0)) {
					list.add(imageInfo);
				}
			}
			if (list.size() > 0) {
				saveStandardUserDefaults(list);
			}
			this.notifyDataSetChanged();
		}

		public ImageAlbumAdapter(Context c) {
			context = c;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return imageList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new cell for every call, without reusing convertView. The row index is stored
		 * as the tag of the cell layout, where the listeners read it back.
		 */
		public View getView(final int index, View convertView, ViewGroup parent) {
			beforeImgLoader = new ImageLoader(context);
			afterImgLoader = new ImageLoader(context);

			convertView = mInflater.inflate(R.layout.image_album_cell, null);
			ViewHolder holder = new ViewHolder();
			holder.imageAlbumCellLayout = (LinearLayout) convertView
					.findViewById(R.id.imageAlbumCellLayout);
			holder.before_ib = (ImageButton) convertView
					.findViewById(R.id.before_ib);
			holder.after_ib = (ImageButton) convertView
					.findViewById(R.id.after_ib);
			holder.before_iv = (ImageView) convertView
					.findViewById(R.id.before_iv);
			holder.after_iv = (ImageView) convertView
					.findViewById(R.id.after_iv);

			holder.imageAlbumCellLayout.setTag(index);
			holder.before_iv.setOnLongClickListener(onLongClickListener);
			holder.after_iv.setOnLongClickListener(onLongClickListener);
			holder.before_iv.setOnClickListener(onClickListener);
			holder.after_iv.setOnClickListener(onClickListener);

			ImageInfo imageInfo = imageList.get(index);
			String imgName1 = imageInfo.getBefore_name();
			String imgName2 = imageInfo.getAfter_name();

			holder.before_ib.setVisibility(View.GONE);
			holder.after_ib.setVisibility(View.GONE);

			// Only row 0 uses the placeholder icons for empty sides. Its filled sides show their
			// remove buttons.
			if (index == 0) {
				if (imgName1 == null || imgName1.length() == 0) {
					imgName1 = "default";
				} else {
					holder.before_ib.setVisibility(View.VISIBLE);
					holder.before_ib.setOnClickListener(onClickListener);
				}

				if (imgName2 == null || imgName2.length() == 0) {
					imgName2 = "default";
				} else {
					holder.after_ib.setVisibility(View.VISIBLE);
					holder.after_ib.setOnClickListener(onClickListener);
				}
			}

			// Row 1 offers removing its after image only while row 0 is completely empty, i.e.
			// when it is the most recently completed row.
			if (index == 1) {
				ImageInfo imageInfo_ = imageList.get(0);
				if (((imageInfo_.getBefore_name() == null || imageInfo_
						.getBefore_name().length() == 0) && (imageInfo_
						.getAfter_name() == null || imageInfo_.getAfter_name()
						.length() == 0))) {
					if (!(imgName2 == null || imgName2.length() == 0)) {
						holder.after_ib.setVisibility(View.VISIBLE);
						holder.after_ib.setOnClickListener(onClickListener);
					}
				}
			}

			// The placeholder name selects a bundled icon; any other name is loaded through
			// ImageLoader.
			if (imgName1.equalsIgnoreCase(defaultImg)) {
				holder.before_iv.setImageResource(R.drawable.before_icon);
			} else {
				beforeImgLoader.DisplayImage(imgName1, null, holder.before_iv);
			}

			if (imgName2.equalsIgnoreCase(defaultImg)) {
				holder.after_iv.setImageResource(R.drawable.after_icon);
			} else {
				afterImgLoader.DisplayImage(imgName2, null, holder.after_iv);
			}
			return convertView;
		}

		class ViewHolder {
			private LinearLayout imageAlbumCellLayout;
			private ImageButton before_ib, after_ib;
			private ImageView before_iv, after_iv;
		}

		private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				// Reads the row index from the view two levels up, which is expected to be the
				// cell layout carrying the tag. A filled row's long press is used up by the delete
				// dialog, so the click does not also open the comparison.
				selectedCellPos = (Integer) ((View) (((View) v.getParent())
						.getParent())).getTag();
				if (selectedCellPos > imageList.size()) {
					return false;
				}
				removeCell();
				return isMatchImg();
			}
		};

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				selectedCellPos = (Integer) ((View) (((View) view.getParent())
						.getParent())).getTag();
				if (selectedCellPos > imageList.size()) {
					return;
				}
				switch (view.getId()) {
				case R.id.before_iv:
						isBeforeImg = true;
						// On row 0 a side that already has an image does nothing here; its remove
						// button handles it.
						if(isMatchImg()){
							showMatchImage();
						}else{
							ImageInfo imgInfo = imageList.get(selectedCellPos);
							String imgUrl = imgInfo.getBefore_name();
							if(imgUrl==null || imgUrl.length()==0){
								requestDynamicPermissions(new DynamicPermissionsListener() {
									@Override
									public void addRequiredPermissions(LinkedHashSet<String> requiredPermissions) {
										requiredPermissions.add(Manifest.permission.CAMERA);
										requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
									}
									@Override
									public void onRequestedPermissionsGranted() {
										addImage();
									}

								});
							}
						}
					break;
				case R.id.after_iv:
						isBeforeImg = false;
						if(isMatchImg()){
							showMatchImage();
						}else{
							ImageInfo imgInfo = imageList.get(selectedCellPos);
							String imgUrl = imgInfo.getAfter_name();
							if(imgUrl==null || imgUrl.length()==0){
								requestDynamicPermissions(new DynamicPermissionsListener() {
									@Override
									public void addRequiredPermissions(LinkedHashSet<String> requiredPermissions) {
										requiredPermissions.add(Manifest.permission.CAMERA);
										requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
									}
									@Override
									public void onRequestedPermissionsGranted() {
										addImage();
									}

								});
							}
						}
					break;
				case R.id.before_ib:
						isBeforeImg = true;
						removeImage();
					break;
				case R.id.after_ib:
						isBeforeImg = false;
						removeImage();
					break;
				default:
					break;
				}
			}
		};
	}
}
