/*
 * Exercises the before/after photo album and the web page viewer under Robolectric. openAlbum
 * dismisses the album's help dialog, and row measures and lays out the ListView at a fixed
 * 480x2000 so that its rows exist as children. camera and gallery answer the picker intent the
 * album starts: camera writes a JPEG to the EXTRA_OUTPUT path, and gallery writes a temp file
 * whose path the Media provider returns. size reads the bitmap's dimensions, which tells a placed
 * photo apart from the 96x96 placeholder. Clearing the static ImageAlbum.imageList makes the next
 * album rebuild from its preferences.
 */
package com.fenvarix.charlespenzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.imagegallery.ImageAlbum;
import com.fenvarix.charlespenzon.imagegallery.ImageMatch;
import com.fenvarix.charlespenzon.webview.WebviewLoad;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Arrays;

public class PhotoAlbumWebviewTest extends AppTestBase {

    /**
     * Android's URLConnection.getContent() of a file: URL is its InputStream (ImageAlbum casts it
     * so); the desktop JVM turns image types into an ImageProducer instead. Make it answer as
     * Android does (once per JVM).
     */
    static void androidUrlContent() {
        try {
            // Only image/ MIME types get the stream-returning handler; returning null for any
            // other type leaves the JVM's default handlers in place.
            URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            } : null);
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
    }

    /**
     * Launches a new home screen, clicks the button, and returns the started intent without
     * launching that screen.
     */
    static Intent fromHome(int buttonId) {
        SpaHome home = launch(SpaHome.class, new Intent(RuntimeEnvironment.getApplication(), SpaHome.class));
        home.findViewById(buttonId).performClick();
        return nextStarted(home);
    }

    /** A host picker's MediaStore: DATA of the picked image; it has no ORIENTATION for it. */
    public static class Media extends ContentProvider {
        /**
         * Static, and set by gallery before the result is delivered, because query reads it at the
         * moment the album resolves the picked URI.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            // A row is returned only when DATA is requested; any other projection, such as
            // ORIENTATION alone, gets an empty cursor, so the album finds no rotation.
            if (Arrays.asList(projection).contains(MediaStore.Images.Media.DATA)) c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void writeJpeg(File f, int w, int h) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a blank bitmap at quality 90; only its width and height matter to the size
            // checks.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static View row(ImageAlbum album, int index) {
        ListView list = album.findViewById(R.id.imageAlbum_lv);
        // Idling first applies any pending adapter changes; the exact measure and layout then make
        // the ListView create its children, and getChildAt returns null for an index past the
        // laid-out rows.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(index);
    }

    static int rows(ImageAlbum album) {
        // Calls row first because getChildCount stays zero until the list has been laid out.
        row(album, 0);
        return ((ListView) album.findViewById(R.id.imageAlbum_lv)).getChildCount();
    }

    static String size(View imageView) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast throw.
        Bitmap b = ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    static final String ICON = "96x96"; // the before/after placeholder icons

    static ImageAlbum openAlbum() {
        ImageAlbum album = launch(ImageAlbum.class, fromHome(R.id.home_photo_album));
        // The album shows its help dialog when it opens; the message check identifies that dialog,
        // and the positive button dismisses it before any rows are tapped.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(help).getMessage().toString().startsWith("Left column shows your before image"));
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return album;
    }

    /** Taps an empty slot, picks the source, and returns the picker intent the album started. */
    static Intent pick(ImageAlbum album, int rowIndex, int slotId, int source) {
        // Tapping a slot opens a source dialog; item 0 leads to image capture and item 1 to a
        // chooser, as camera and gallery assert.
        row(album, rowIndex).findViewById(slotId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return shadowOf(album).getNextStartedActivityForResult().intent;
    }

    static void camera(ImageAlbum album, int rowIndex, int slotId, int w, int h) throws IOException {
        Intent capture = pick(album, rowIndex, slotId, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written where the album told the camera to save it, and the result carries
        // null data because camera results come back through that file.
        writeJpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), w, h);
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, null);
    }

    static void gallery(ImageAlbum album, int rowIndex, int slotId, int w, int h) throws IOException {
        Intent chooser = pick(album, rowIndex, slotId, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File f = File.createTempFile("picked", ".jpg");
        writeJpeg(f, w, h);
        // The path is set before receiveResult, and the URI's "media" authority is the one under
        // which Media is registered.
        Media.path = f.getAbsolutePath();
        shadowOf(album).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View v) {
        // Both events share one downTime; idling past the long-press timeout plus 500 ms lets the
        // long-press callback run before ACTION_UP arrives.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cameraWithNoRoomForThePhotoSaysSo() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A file where the album's folder goes, so no photo file can be made in it.
        assertTrue(new File(pictures, RuntimeEnvironment.getApplication().getString(R.string.app_name)).createNewFile());

        ImageAlbum album = openAlbum();
        // Clears earlier starts so that the null check below refers only to this tap.
        shadowOf(album).clearNextStartedActivities();
        row(album, 0).findViewById(R.id.before_iv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Unable to create the photo file.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void photoAlbumAddCompareDeleteAndRestart() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, "media");
        androidUrlContent();

        ImageAlbum album = openAlbum();
        camera(album, 0, R.id.before_iv, 60, 40);
        // The before slot keeps the photo's own 60x40 size, so it was neither rotated nor scaled.
        assertEquals("60x40", size(row(album, 0).findViewById(R.id.before_iv)));
        gallery(album, 0, R.id.after_iv, 30, 50);
        // The full pair moves to row 1 under a new blank row; the gallery photo is not tilted.
        assertEquals(2, rows(album));
        assertEquals(ICON, size(row(album, 0).findViewById(R.id.before_iv)));
        assertEquals("60x40", size(row(album, 1).findViewById(R.id.before_iv)));
        assertEquals("30x50", size(row(album, 1).findViewById(R.id.after_iv)));

        // Compare: ImageMatch shows both side by side.
        row(album, 1).findViewById(R.id.before_iv).performClick();
        ImageMatch match = launch(ImageMatch.class, nextStarted(album));
        assertEquals("60x40", size(match.findViewById(R.id.before_image)));
        assertEquals("30x50", size(match.findViewById(R.id.after_image)));

        // Restart: the album comes back from its preferences.
        ImageAlbum.imageList.clear(); // a new process starts without the static list
        album = openAlbum();
        assertEquals(2, rows(album));
        assertEquals("30x50", size(row(album, 1).findViewById(R.id.after_iv)));

        // Delete one image: a second before photo in the blank row, removed with its delete button.
        camera(album, 0, R.id.before_iv, 20, 20);
        // A filled slot shows its delete button (before_ib); pressing it brings back the
        // placeholder while the row count stays at two.
        assertEquals(View.VISIBLE, row(album, 0).findViewById(R.id.before_ib).getVisibility());
        row(album, 0).findViewById(R.id.before_ib).performClick();
        assertEquals(ICON, size(row(album, 0).findViewById(R.id.before_iv)));
        assertEquals(2, rows(album));

        // Delete the whole row: long press (which opens no comparison), then Yes.
        shadowOf(album).clearNextStartedActivities();
        longPress(row(album, 1).findViewById(R.id.after_iv));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to remove this image?", shadowOf(confirm).getMessage().toString());
        assertNull(shadowOf(album).getNextStartedActivity());
        // Yes removes the whole pair and leaves only the blank row; the restart that follows
        // proves the removal was saved.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, rows(album));

        ImageAlbum.imageList.clear();
        album = openAlbum();
        assertEquals(1, rows(album));
        assertEquals(ICON, size(row(album, 0).findViewById(R.id.before_iv)));
        assertEquals(ICON, size(row(album, 0).findViewById(R.id.after_iv)));
    }

    static void assertShowsPage(Intent intent, String title, String url) {
        assertEquals(WebviewLoad.class.getName(), intent.getComponent().getClassName());
        // Launches the viewer, then checks its header text and the last URL the WebView shadow
        // recorded as loaded.
        WebviewLoad page = launch(WebviewLoad.class, intent);
        assertEquals(title, ((TextView) page.findViewById(R.id.header_title_text)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void webPageViewerFromLoadUrlInWebViewAndFooter() {
        // The specials URL is built from BASE_URL, the wsplus/specials path and the id 801.
        assertShowsPage(fromHome(R.id.home_specials), "Specials", Globals.BASE_URL + "wsplus/specials/801");

        SpaHome home = launch(SpaHome.class, new Intent(RuntimeEnvironment.getApplication(), SpaHome.class));
        home.findViewById(R.id.imageButton0).performClick();
        // The footer button opens a list dialog, and item 2 leads to the Blog page.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertShowsPage(nextStarted(home), "Blog", Globals.BASE_URL + "true-beauty");
    }
}
