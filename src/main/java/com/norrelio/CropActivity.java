/*
 * Lets the user crop a picture whose URI string arrives in the "imageUri" extra, then hands the
 * result to AddPetActivity through that class's static fields. onCreate registers this activity as
 * both listeners of the CropImageView and then starts the asynchronous load. The crop menu item
 * starts an asynchronous crop whose callback ends in handleCropResult, as does a result coming
 * back through onActivityResult. A successful crop writes the sample size, then either a URI or a
 * bitmap, clears imageChecked and closes the screen. Load or crop errors only log and show a
 * toast, so the user stays here and can try again.
 */
package com.norrelio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * The activity of the app that shows the image cropping functionality.
 */
public class CropActivity extends AppCompatActivity implements
        CropImageView.OnSetImageUriCompleteListener,
        CropImageView.OnCropImageCompleteListener {


    /**
     * Assigned in onCreate and used by every menu action; the listeners registered on it route
     * load and crop results back to this activity.
     */
    private CropImageView mCropImageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbarCrop);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);


        Intent intent = getIntent();
        String imageUriString = intent.getStringExtra("imageUri");
        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // Both listeners are registered before setImageUriAsync, so the end of the load, including
        // a failure, reaches onSetImageUriComplete.
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnCropImageCompleteListener(this);

        mCropImageView.setImageUriAsync(Uri.parse(imageUriString));
        mCropImageView.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        mCropImageView.setGuidelines(CropImageView.Guidelines.ON);
        // The X and Y integers from resources set the crop box ratio, and setFixedAspectRatio
        // below stops the user from resizing away from it; for example, 4 and 3 would keep every
        // crop at 4:3.
        mCropImageView.setAspectRatio(getResources().getInteger(R.integer.aspectRatioX),getResources().getInteger(R.integer.aspectRatioY));
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setMultiTouchEnabled(false);
        mCropImageView.setShowCropOverlay(true);
        mCropImageView.setShowProgressBar(false);
        mCropImageView.setAutoZoomEnabled(true);
        mCropImageView.setMaxZoom(10);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.crop_action_crop) {
            // Returns at once; the cropped image arrives later through onCropImageComplete.
            mCropImageView.getCroppedImageAsync();
            return true;
        }
        if (item.getItemId() == R.id.crop_action_rotate) {
            // Each tap turns the image another 90 degrees, so four taps bring it back to where it
            // started.
            mCropImageView.rotateImage(90);
            return true;
        }
        // The toolbar's up button reports the framework id
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Image crop completion callback
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        this.handleCropResult(result);
    }

    /**
     * Handle result of crop image view load async operation.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error != null) {
            Log.e("AIC", "Failed to load image by URI", error);
            Toast.makeText(this, getResources().getString(R.string.crop_failure), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            this.handleCropResult(CropImage.getActivityResult(result));
        }
    }

    /**
     * Handle crop results: hand the cropped image to AddPetActivity and go back.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        // On success only one of imageUri or mCroppedImage is written, chosen by whether the
        // result carries a URI; the other field keeps whatever it held before.
        if (result.getError() == null) {
            AddPetActivity.sampleSize = result.getSampleSize();
            if (result.getUri() != null) {
                AddPetActivity.imageUri = result.getUri();
            } else {
                AddPetActivity.mCroppedImage = result.getBitmap();
            }
            AddPetActivity.imageChecked = false;
            // The screen is closed only after all the static fields above are written.
            this.onBackPressed();
        } else {
            Log.e("AIC", "Failed to crop image", result.getError());
            Toast.makeText(
                    this,
                    getResources().getString(R.string.crop_failure),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

}
