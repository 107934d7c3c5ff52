/*
 * Pager adapter showing one image URL per page, sized to fit. Tapping a page opens
 * FullScreenImageActivity with the page position, idPet, the page count and that page's URL.
 * fillAdapter appends the same URL cantImages times and never clears the list, so repeated calls
 * add pages.
 */
package com.norrelio.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.norrelio.FullScreenImageActivity;
import com.norrelio.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<String> mImages = new ArrayList<>();
    /**
     * Only passed on to the full-screen activity; it does not affect loading here.
     */
    private int idPet = 0;


    public ImagePagerAdapter(Activity activity, int idPet) {
        this.activity = activity;
        this.idPet = idPet;
    }

    public void fillAdapter(String imageUrl, int cantImages) {
        for (int i = 0; i < cantImages; i++) {
            Log.d("PROFILE", "fillAdapter: imageUrl:" + imageUrl);
            mImages.add(imageUrl);
        }

    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pos) {
        Log.d("image", "instantiateItem: container=" + container.getId() + " slider=" + R.id.slider);


        ImageView mImageView = new ImageView(activity);
        // Clears any image on the new view before Glide's asynchronous load fills it in.
        mImageView.setImageURI(null);
        Log.d("Images", "instantiateItem: uri=" + mImages.get(pos));
        GlideApp.with(activity).load(mImages.get(pos))
                .into(mImageView);


        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // pos is captured per page, so each tap sends the index of the page that was tapped, while
        // the count is read at tap time.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FullScreenImageActivity.class);
                intent.putExtra("position", pos);
                intent.putExtra("idPet", idPet);
                intent.putExtra("cantImages", mImages.size());
                intent.putExtra("imageUrl", mImages.get(pos));
                activity.startActivity(intent);

            }
        });

        container.addView(mImageView, 0);
        mImageView.invalidate();
        // The ImageView itself is the page key that isViewFromObject matches by identity.
        return mImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }
}
