/*
 * Shows a gift card preview. A nonzero whichImage shows the static bitmap bmp. Otherwise the image
 * named in GiftcardGive1 is loaded from the gift card image URL, and an empty name gives only the
 * plain preview background.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;

public class GiftcardPreview extends Activity {
    ImageView preview_gc_image;
    /**
     * Static, so this screen reads whatever value was stored last; whichImage decides whether the
     * bitmap is used.
     */
    public static Bitmap bmp;
    public static int whichImage;
    LinearLayout ll1;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.giftcard_preview);

        Header h = (Header) findViewById(R.id.header);
        h.setActivityAndTitle(this, "Preview of Giftcard");
        preview_gc_image = (ImageView) findViewById(R.id.gc_image);
        ll1 = (LinearLayout) findViewById(R.id.ll1);

        try {


            if (whichImage != 0) {
                Log.d("VRV", "else  !!!!!!!!!!!!!!!!!!!!!!            " + bmp);
                preview_gc_image.setImageBitmap(bmp);
                ll1.setBackgroundResource(R.drawable.giftcardpreviewwithoutimage);
            } else {
                Log.d("VRV", "if  !!!!!!!!!!!!!!!!!!!!!!            ");
                Log.d("VRV", "GiftcardGive1.selectedImageName  !!!!!!!!!!!!!!!!!!!!!!            " + GiftcardGive1.selectedImageName);

                try {
                    // A null name makes equals throw. The inner catch swallows that, leaving the
                    // layout's own background and no image.
                    if (GiftcardGive1.selectedImageName.equals(""))
                        ll1.setBackgroundResource(R.drawable.giftoreview);
                    else {
                        ll1.setBackgroundResource(R.drawable.giftcardpreviewwithoutimage);

                        // Picasso loads asynchronously, so the image appears after onCreate has
                        // returned.
                        Picasso.get().load(Globals.URL_GIFTCARD_IMAGES + GiftcardGive1.selectedImageName).into(preview_gc_image);
                    }
                } catch (Exception e) {

                }
            }

        } catch (Exception e) {
            Log.d("VRV", "catch  !!!!!!!!!!!!!!!!!!!!!!            ");
            e.printStackTrace();

            // Only exceptions raised outside the inner try reach this catch.
            ll1.setBackgroundResource(R.drawable.giftoreview);
        }
    }
}
