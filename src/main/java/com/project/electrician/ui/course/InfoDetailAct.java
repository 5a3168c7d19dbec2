/*
 * Shows one news item passed as JSON in the info extra: its title, content and image. The share
 * button hands the item's url and title, plus the image currently shown, to ShareSdkHelper's
 * popup.
 */
package com.project.electrician.ui.course;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.electrician.R;
import com.project.electrician.bizentity.InfoPojo;
import com.project.electrician.fw.ImageUtility;
import com.project.electrician.fw.ShareSdkHelper;
import com.project.electrician.utils.GsonHelper;

public class InfoDetailAct extends Activity {

    private InfoPojo info;
    /**
     * The view is kept as a field so the share click can read its drawable later.
     */
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);
        // The extra must hold an InfoPojo as JSON, because its fields are used directly below.
        info = GsonHelper.fromJson(getIntent().getStringExtra("info"), InfoPojo.class);
        ((TextView) findViewById(R.id.hean_title)).setText("资讯详情");
        findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_detail_title)).setText(info.title);
        ((TextView) findViewById(R.id.tv_detail_content)).setText(info.content);
        image = (ImageView) findViewById(R.id.iv_detail);
        ImageUtility.displayImg(info.imageUrl, image, ImageUtility.getOptions());
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable d = image.getDrawable();
                // The thumbnail is whatever the view shows at tap time. If that is not yet a
                // BitmapDrawable, null is passed instead.
                Bitmap thumb = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
                // The window's decor view serves as the anchor for the share popup.
                new ShareSdkHelper(InfoDetailAct.this, info.url, info.title, thumb)
                        .showSharePopupWindow(getWindow().getDecorView());
            }
        });
    }
}
