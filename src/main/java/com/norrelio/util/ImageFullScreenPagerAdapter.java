/*
 * Pager adapter that shows one image URL per page in a zoomable view. fillAdapter appends the same
 * URL cantImages times, so the page count is the total appended over all calls. For example,
 * calling fillAdapter twice with 3 gives 6 pages.
 */
package com.norrelio.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.norrelio.R;

import java.util.ArrayList;

/**
 * Adapter used to view pet photos in full screen
 */

public class ImageFullScreenPagerAdapter extends PagerAdapter {

    /**
     * Grows with each fillAdapter call and is never cleared, so getCount keeps rising.
     */
    ArrayList<String> mImages = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;


    public ImageFullScreenPagerAdapter(Activity activity) {
        this.activity = activity;

    }

    public void fillAdapter (String imageUrl, int cantImages){
        Log.d("Images", "fillAdapter full: cantimages=" + cantImages);
        Log.d("Images", "fillAdapter full: imageUrl=" + imageUrl);
        for (int i=0; i<cantImages; i++) {

            mImages.add(imageUrl);
        }

    }
    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem( ViewGroup container, final int pos) {
        Log.d("image", "instantiateItem: container=" + container.getId() + " slider=" + R.id.slider);

        // Looks up the inflater from the activity again for each page.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.image_full_screen, container,
                false);

        TouchImageView imgDisplay = (TouchImageView) viewLayout
                .findViewById(R.id.imgDisplay);
        Log.d("Images", "instantiateItemFull: urlImage=" + mImages.get(pos));
        // Glide loads the image asynchronously into the TouchImageView inside the inflated layout.
        GlideApp.with(activity).load(mImages.get(pos))
                .into(imgDisplay);

        container.addView(viewLayout, 0);
        // The inflated root is the page key, which isViewFromObject matches by identity.
        return  viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((TouchImageView) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

}
