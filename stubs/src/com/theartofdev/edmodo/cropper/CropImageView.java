// Stand-in for Android-Image-Cropper's CropImageView: shows a bitmap loaded from a Uri, rotates it
// and crops the largest centred rectangle of the fixed aspect ratio. It draws no crop overlay.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Holds the most recently loaded or rotated bitmap in mBitmap, and getCroppedImageAsync cuts from
 * it. Each result reaches its listener through a post to the main looper, so a listener set before
 * that post runs still receives it. While mBitmap is null (no image yet, or a failed decode),
 * rotation does nothing. A crop in that state returns its NullPointerException as the result's
 * error.
 */
public class CropImageView extends ImageView {

    public enum ScaleType {
        CENTER_INSIDE
    }

    public enum CropShape {
        RECTANGLE
    }

    public enum Guidelines {
        ON
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a crop: a bitmap or an error. */
    public static class CropResult {

        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        CropResult(Bitmap bitmap, Uri uri, Exception error, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

    private OnSetImageUriCompleteListener mSetImageListener;
    private OnCropImageCompleteListener mCropListener;
    private Bitmap mBitmap;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixedAspectRatio;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        mSetImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mCropListener = listener;
    }

    /** Decodes the image at once; the view and the listener get it on the main looper. */
    public void setImageUriAsync(Uri uri) {
        Bitmap bitmap = null;
        Exception error = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                error = new FileNotFoundException("Cannot decode " + uri);
            }
        } catch (Exception e) {
            error = e;
        }
        Bitmap loaded = bitmap;
        Exception loadError = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            mBitmap = loaded;
            setImageBitmap(loaded);
            if (mSetImageListener != null) {
                mSetImageListener.onSetImageUriComplete(this, uri, loadError);
            }
        });
    }

    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    /** The shape, guidelines, touch, overlay, progress and zoom settings change nothing here. */
    public void setCropShape(CropShape cropShape) {
    }

    public void setGuidelines(Guidelines guidelines) {
    }

    public void setMultiTouchEnabled(boolean enabled) {
    }

    public void setShowCropOverlay(boolean show) {
    }

    public void setShowProgressBar(boolean show) {
    }

    public void setAutoZoomEnabled(boolean enabled) {
    }

    public void setMaxZoom(int maxZoom) {
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
    }

    public void rotateImage(int degrees) {
        if (mBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                    matrix, true);
            setImageBitmap(mBitmap);
        }
    }

    /**
     * Crops the whole image, or with a fixed aspect ratio its largest centred rectangle of that
     * ratio. The listener gets the result on the main looper.
     */
    public void getCroppedImageAsync() {
        // Unlike the library, which crops in a background task, this stub computes the crop on the
        // calling thread. Only the listener call is posted.
        Bitmap cropped = null;
        Exception error = null;
        try {
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            if (mFixedAspectRatio) {
                double ratio = (double) mAspectRatioX / mAspectRatioY;
                if (width > height * ratio) {
                    width = (int) Math.max(1, Math.round(height * ratio));
                } else {
                    height = (int) Math.max(1, Math.round(width / ratio));
                }
            }
            cropped = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - width) / 2,
                    (mBitmap.getHeight() - height) / 2, width, height);
        } catch (RuntimeException e) {
            error = e;
        }
        CropResult result = new CropResult(cropped, null, error, 1);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCropListener != null) {
                mCropListener.onCropImageComplete(this, result);
            }
        });
    }
}
