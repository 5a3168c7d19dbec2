/*
 * A full-screen swiper over image URLs from the photos string-list extra. It starts at
 * current_item, default 0, and shows position over total in the header. The pager adapter builds
 * one ImageView per page when the pager asks for it and removes it when the page is dropped. A
 * page listener keeps the counter in step.
 */
package com.project.electrician.ui.activity.photopreview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.electrician.R;
import com.project.electrician.fw.ImageUtility;

import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {

    private ArrayList<String> photos;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        // The list must be present, because getCount and showIndex read its size.
        photos = getIntent().getStringArrayListExtra("photos");
        title = (TextView) findViewById(R.id.hean_title);
        findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.vp_photos);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, so identity comparison matches them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(PhotoPagerActivity.this);
                // A fresh view is made for each page, and its image is requested by URL through
                // ImageUtility.
                ImageUtility.displayImageWithAbsUrl(photos.get(position), iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int current = getIntent().getIntExtra("current_item", 0);
        // When current is 0, the pager does not change page and no selection event fires, so the
        // counter is also set directly.
        pager.setCurrentItem(current);
        showIndex(current);
    }

    private void showIndex(int position) {
        // The counter is one-based: position 0 of 5 reads 1/5.
        title.setText((position + 1) + "/" + photos.size());
    }
}
