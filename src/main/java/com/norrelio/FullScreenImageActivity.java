package com.norrelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.norrelio.util.ImageFullScreenPagerAdapter;

/**
 * The activity that shows an image in full screen.
 */
public class FullScreenImageActivity extends Activity {

    // This is the adapter that swipes through the images.
    private ImageFullScreenPagerAdapter adapter;
    private ViewPager mImageSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_imageview);
        mImageSlider = (ViewPager) findViewById(R.id.pager);
        Intent intent = getIntent();
        // A missing extra reads as 0: the pager opens on the first page, and a missing
        // "cantImages" gives fillAdapter a count of 0.
        int position = intent.getIntExtra("position", 0);
        int idPet = intent.getIntExtra("idPet", 0);
        int numberOfImages = intent.getIntExtra("cantImages", 0);
        String namePicture = intent.getStringExtra("imageUrl");
        Log.d("Images", "onCreateFull: position=" + position + " idPet=" + idPet);
        adapter = new ImageFullScreenPagerAdapter(this);
        adapter.fillAdapter(namePicture, numberOfImages);
        mImageSlider.setAdapter(adapter);
        // This must come after setAdapter, because ViewPager ignores setCurrentItem while it has
        // no adapter.
        mImageSlider.setCurrentItem(position);
    }

    /**
     * The user has pressed the close button.
     *
     * @param view The current view.
     */
    public void cancelActivity(View view) {
        super.finish();
    }
}
