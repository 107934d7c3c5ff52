// Stand-in for Android-Image-Cropper's CropImage: the request code of its crop activity and the
// reading of that activity's result.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** Result extras: the cropped image's Uri, an Exception, and the sample size. */
    public static final String CROP_IMAGE_EXTRA_URI = "CROP_IMAGE_EXTRA_URI";
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";
    public static final String CROP_IMAGE_EXTRA_SAMPLE_SIZE = "CROP_IMAGE_EXTRA_SAMPLE_SIZE";

    private CropImage() {
    }

    /** The crop activity's result, or null when the intent carries no extras. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || data.getExtras() == null) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(CROP_IMAGE_EXTRA_URI),
                (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR),
                data.getIntExtra(CROP_IMAGE_EXTRA_SAMPLE_SIZE, 1));
    }

    public static final class ActivityResult extends CropImageView.CropResult {

        ActivityResult(Uri uri, Exception error, int sampleSize) {
            super(null, uri, error, sampleSize);
        }
    }
}
