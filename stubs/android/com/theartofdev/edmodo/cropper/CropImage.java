package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the image cropper library (com.theartofdev.edmodo.cropper), which no registry
 * serves. It does no cropping: CropImageActivity lets the user pick an image and returns that
 * image's Uri as the result data (Intent.getData()) under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
public final class CropImage {

    /** Request code under which the picked image comes back to the caller's onActivityResult. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static final class ActivityBuilder {

        private ActivityBuilder() {
        }

        /** Starts the picker for a result (CROP_IMAGE_ACTIVITY_REQUEST_CODE). */
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
