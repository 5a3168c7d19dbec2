/*
 * Shows one order read-only, taken from the serializable "OrderBean" extra: its number, category
 * names, description, up to six photos, a video thumbnail with its length, and a playable voice
 * clip. onCreate runs initView, initListener and then initData, and the later two rely on the
 * views the first one bound. Photo names are split from one string, laid into rows of three image
 * views and turned into full URLs for the pager screen. Video metadata is read on a worker thread
 * and posted back to the UI thread, while one MediaPlayer is shared by the tap handlers and the
 * lifecycle callbacks until onDestroy releases it.
 */
package com.project.electrician.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.electrician.R;
import com.project.electrician.bean.OrderBean;
import com.project.electrician.ui.activity.photopreview.PhotoPagerActivity;
import com.project.electrician.utils.Contant;
import com.project.electrician.utils.ToastUtils;
import com.project.electrician.utils.ValidateUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailActivity extends Activity {

    private TextView tv_order_no, tv_category_one, tv_category_two, tv_describetion, hean_title;
    private OrderBean orderBean;

    private LinearLayout layout_describetion, layout_addPic, layout_addVideo, layout_addVoice;
    private View ll_pic1, ll_pic2, ll_pic3;
    private ImageView iv_pic1, iv_pic2, iv_pic3, iv_pic4, iv_pic5, iv_pic6, iv_pic7, iv_pic8, iv_pic9, iv_voice;
    private RelativeLayout head_left;
    /**
     * Number of photos shown, capped at 6 in initData; setPic and setSinglePic choose rows and
     * slots from it.
     */
    private int picNum = 0;
    /**
     * Photo names split from the order's image string on ';'; stays null when the order has no
     * images, and only code reached through that branch reads it.
     */
    private String[] picArray;
    private FrameLayout fl_voice;

    private ImageView iv_tianjia, iv_play_log;
    private TextView tv_video_timelength, tv_voice_timelength;

    /**
     * Both start empty so the tap handlers reject them until initData builds full URLs from the
     * order.
     */
    private String path_video = "", path_audio = "";
    private Bitmap videoBitMap;//视频缩略图
    private int videoDuration;//视频时长

    /**
     * Full image URLs handed to the photo pager; filled once by setClickPic, in the same order as
     * picArray, so a slot's position matches its pager page.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Created only when the order has audio, and stays null if MediaPlayer.create fails; every
     * user of it checks for null first.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        hean_title = (TextView) findViewById(R.id.hean_title);
        // Labels get their bare prefixes here so they read sensibly if initData finds no order;
        // initData replaces them with prefix plus value.
        hean_title.setText("查看详情");
        fl_voice = (FrameLayout) findViewById(R.id.fl_voice);
        head_left = (RelativeLayout) findViewById(R.id.head_left);
        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_order_no.setText("订单号：");
        tv_category_one = (TextView) findViewById(R.id.tv_category_one);
        tv_category_one.setText("一级分类：");
        tv_category_two = (TextView) findViewById(R.id.tv_category_two);
        tv_category_two.setText("二级分类：");

        //问题描述
        layout_describetion = (LinearLayout) findViewById(R.id.layout_describetion);
        tv_describetion = (TextView) findViewById(R.id.tv_describetion);
        tv_describetion.setText("");

        //照片
        layout_addPic = (LinearLayout) findViewById(R.id.layout_addPic);
        initPic();

        //视频
        layout_addVideo = (LinearLayout) findViewById(R.id.layout_addVideo);
        iv_play_log = (ImageView) findViewById(R.id.iv_play_log);
        iv_tianjia = (ImageView) findViewById(R.id.iv_tianjia);
        tv_video_timelength = (TextView) findViewById(R.id.tv_video_timelength);

        //语音
        layout_addVoice = (LinearLayout) findViewById(R.id.layout_addVoice);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        tv_voice_timelength = (TextView) findViewById(R.id.tv_voice_timelength);
    }


    private void initListener() {
        iv_tianjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is paused before leaving for the video screen so the two do not play
                // together; a later tap plays it on.
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                // path_video is only set when the order has a video, so without one this falls
                // through to the toast.
                if (ValidateUtil.isValid(path_video)) {
                    Intent videoPlay = new Intent(OrderDetailActivity.this, AudioPlayActivity.class);
                    videoPlay.putExtra("path_video", path_video);
                    // No thumbnail path is passed; the player screen gets only the video URL.
                    videoPlay.putExtra("path_thumbnail", "");
                    OrderDetailActivity.this.startActivity(videoPlay);
                } else {
                    ToastUtils.show(OrderDetailActivity.this, "视频路径无效，无法查看");
                }
            }
        });
        head_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        fl_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a valid path but a null player, MediaPlayer.create failed in initData and
                // there is nothing to start.
                if (ValidateUtil.isValid(path_audio)) {
                    if (player == null) {
                        ToastUtils.show(OrderDetailActivity.this, "音频无法播放");
                    } else {
                        ToastUtils.show(OrderDetailActivity.this, "开始播放音频");
                        // After a pause from the video tap or onPause, start resumes from the
                        // paused position.
                        player.start();
                    }
                } else {
                    ToastUtils.show(OrderDetailActivity.this, "语音路径无效，无法查看");
                }
            }
        });
    }

    /**
     * Attaches the pager launcher to one slot, but only if picArray has an entry at that position.
     * The check uses the full array length, not the capped picNum, so with 8 names slots 7 and 8
     * also get listeners even though setPic leaves their row hidden.
     */
    private void setDeleteClick(final int position, ImageView iv) {
        if (picArray.length - 1 >= position) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderDetailActivity.this, PhotoPagerActivity.class);
                    // The pager opens on the tapped image; position is the 0-based index into
                    // paths.
                    intent.putExtra("current_item", position);
                    intent.putExtra("photos",
                            paths);
                    intent.putExtra("show_delete", true);
                    OrderDetailActivity.this.startActivity(intent);
                }
            });
        }
    }

    private void setClickPic() {
        // Builds URLs for every name, including any past the six shown, so the pager can page
        // through them all.
        for (String picName : picArray) {
            paths.add(Contant.BASE_IMAGE + picName);
        }
        setDeleteClick(0, iv_pic1);
        setDeleteClick(1, iv_pic2);
        setDeleteClick(2, iv_pic3);
        setDeleteClick(3, iv_pic4);
        setDeleteClick(4, iv_pic5);
        setDeleteClick(5, iv_pic6);
        setDeleteClick(6, iv_pic7);
        setDeleteClick(7, iv_pic8);
        setDeleteClick(8, iv_pic9);
    }

    private void initData() {
        // Everything below depends on the order extra; if it is not valid, the screen keeps the
        // placeholder text from initView.
        orderBean = (OrderBean) getIntent().getSerializableExtra("OrderBean");
        if (ValidateUtil.isValid(orderBean)) {
            tv_order_no.setText("订单号：" + orderBean.getOrderNo());
            tv_category_one.setText("一级分类：" + orderBean.getFaultType1().getName());
            // The second category is optional; without it the label keeps the bare prefix set in
            // initView.
            if (ValidateUtil.isValid(orderBean.getFaultType2())) {
                tv_category_two.setText("二级分类：" + orderBean.getFaultType2().getName());
            }
            if (!TextUtils.isEmpty(orderBean.getDescription())) {
                tv_describetion.setText(orderBean.getDescription());
            } else {
                // An empty or null description hides its whole section rather than showing a blank
                // row.
                layout_describetion.setVisibility(View.GONE);
            }

            //照片
            if (ValidateUtil.isValid(orderBean.getImage())) {
                // For example "a.jpg;b.jpg" gives two names and picNum 2; a string of only ';'
                // gives an empty array, picNum 0, and setPic shows nothing.
                picArray = orderBean.getImage().split(";");
                picNum = picArray.length;
                if (picNum > 6) {
                    picNum = 6;
                }
                // setPic must run before setClickPic so the rows are visible before listeners go
                // on their slots; both need picArray set just above.
                setPic();
                setClickPic();
            }

            //视频
            if (ValidateUtil.isValid(orderBean.getVideo())) {
                // The duration label shows a loading text until the worker thread posts the real
                // value.
                iv_play_log.setVisibility(View.VISIBLE);
                tv_video_timelength.setVisibility(View.VISIBLE);
                tv_video_timelength.setText("正在获取...");
                layout_addVideo.setVisibility(View.VISIBLE);
                path_video = Contant.BASE_VIDEO + orderBean.getVideo();
                //获取视频缩略图
                new Thread(new Runnable() {
                    public void run() {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                // The variant with a header map is used on API 14 and later, where
                                // a network URL is accepted; the empty map sends no extra headers.
                                retriever.setDataSource(path_video, new HashMap<String, String>());
                            }
                            else {
                                retriever.setDataSource(path_video);
                            }
                            videoBitMap = retriever.getFrameAtTime();

                            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // The duration comes back in milliseconds as a string. If it is
                            // missing, Integer.valueOf throws, the catch swallows it and
                            // videoDuration stays 0.
                            videoDuration = Integer.valueOf(duration);//视频时长

                        } catch (Throwable ignored) {
                        } finally {
                            try {
                                retriever.release();
                            } catch (Exception ignored) {
                            }
                        }
                        // The fields were written on this worker thread, and these posts move the
                        // view updates onto the UI thread, which Android requires for touching
                        // views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_tianjia.setImageBitmap(videoBitMap);
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Integer division drops the fraction: 65400 ms shows as "65 s".
                                tv_video_timelength.setText(videoDuration / 1000 + " s");
                            }
                        });
                    }
                }).start();
            }

            //语音
            if (ValidateUtil.isValid(orderBean.getAudio())) {
                layout_addVoice.setVisibility(View.VISIBLE);
                //根据uri创建播放器
                path_audio = Contant.BASE_AUDIO + orderBean.getAudio();
                Uri uri = Uri.parse(path_audio);

                if (player == null) {
                    // MediaPlayer.create prepares synchronously and returns null on failure; the
                    // null check keeps an existing player from being replaced.
                    player = MediaPlayer.create(this, uri);
                }
                tv_voice_timelength.setVisibility(View.VISIBLE);
                String duration = "";
                if (player != null) {
                    // getDuration is in milliseconds, so 4800 ms shows as "4 s"; if the player is
                    // null the label is left empty.
                    duration = player.getDuration() / 1000 + " s";
                }
                tv_voice_timelength.setText(duration);
            }
        }
    }

    /**
     * Binds the three row containers and nine image slots; setPic shows rows and setSinglePic
     * loads into the slots.
     */
    private void initPic() {
        ll_pic1 = findViewById(R.id.ll_pic1);
        ll_pic2 = findViewById(R.id.ll_pic2);
        ll_pic3 = findViewById(R.id.ll_pic3);

        iv_pic1 = (ImageView) findViewById(R.id.iv_pic1);
        iv_pic2 = (ImageView) findViewById(R.id.iv_pic2);
        iv_pic3 = (ImageView) findViewById(R.id.iv_pic3);

        iv_pic4 = (ImageView) findViewById(R.id.iv_pic4);
        iv_pic5 = (ImageView) findViewById(R.id.iv_pic5);
        iv_pic6 = (ImageView) findViewById(R.id.iv_pic6);

        iv_pic7 = (ImageView) findViewById(R.id.iv_pic7);
        iv_pic8 = (ImageView) findViewById(R.id.iv_pic8);
        iv_pic9 = (ImageView) findViewById(R.id.iv_pic9);
    }

    private void setPic() {
        // With picNum 0 nothing changes, and the photo section keeps whatever visibility the
        // layout gives it.
        if (picNum > 0) {
            layout_addPic.setVisibility(View.VISIBLE);
        }

        // Each range of picNum shows that many rows of three and hides the rest: 1–3 gives one
        // row, 4–6 gives two.
        if (picNum > 0 && picNum <= 3) {
            ll_pic1.setVisibility(View.VISIBLE);
            ll_pic2.setVisibility(View.GONE);
            ll_pic3.setVisibility(View.GONE);

            setSinglePic(1, iv_pic1, iv_pic2, iv_pic3);
        } else if (picNum > 3 && picNum <= 6) {
            ll_pic1.setVisibility(View.VISIBLE);
            ll_pic2.setVisibility(View.VISIBLE);
            ll_pic3.setVisibility(View.GONE);

            setSinglePic(1, iv_pic1, iv_pic2, iv_pic3);
            setSinglePic(4, iv_pic4, iv_pic5, iv_pic6);
        } else if (picNum > 6 && picNum <= 9) {
            ll_pic1.setVisibility(View.VISIBLE);
            ll_pic2.setVisibility(View.VISIBLE);
            ll_pic3.setVisibility(View.VISIBLE);

            setSinglePic(1, iv_pic1, iv_pic2, iv_pic3);
            setSinglePic(4, iv_pic4, iv_pic5, iv_pic6);
            setSinglePic(7, iv_pic7, iv_pic8, iv_pic9);
        }
    }

    /**
     * index is the 1-based number of the row's first photo (1, 4 or 7), so the row reads
     * picArray[index-1], [index] and [index+1]. For example, with picNum 5 the row at index 4
     * matches picNum == index + 1 and loads entries 3 and 4, leaving the third slot empty.
     */
    private void setSinglePic(int index, ImageView iv1, ImageView iv2, ImageView iv3) {
        if (picNum == index) {
            // Only in this single-photo case is the image loaded without fit(), so it is not
            // scaled to the slot's size.
            Picasso.with(this).load(Contant.BASE_IMAGE + picArray[index - 1]).into(iv1);
            Log.i("picArray", Contant.BASE_IMAGE + picArray[index - 1]);
        } else if (picNum == index + 1) {
            Picasso.with(this).load(Contant.BASE_IMAGE + picArray[index - 1]).fit().into(iv1);
            Picasso.with(this).load(Contant.BASE_IMAGE + picArray[index - 0]).fit().into(iv2);
            Log.i("picArray", Contant.BASE_IMAGE + picArray[index - 1]);
            Log.i("picArray", Contant.BASE_IMAGE + picArray[index - 0]);
        } else if (picNum >= index + 2) {
            Picasso.with(this).load(Contant.BASE_IMAGE + picArray[index - 1]).fit().into(iv1);
            Picasso.with(this).load(Contant.BASE_IMAGE + picArray[index - 0]).fit().into(iv2);
            Picasso.with(this).load(Contant.BASE_IMAGE + picArray[index + 1]).fit().into(iv3);
            Log.i("picArray", Contant.BASE_IMAGE + picArray[index - 1]);
            Log.i("picArray", Contant.BASE_IMAGE + picArray[index - 0]);
            Log.i("picArray", Contant.BASE_IMAGE + picArray[index + 1]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground; a later tap plays it on.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Pausing again here covers a stop that was not preceded by a pause with the player still
     * running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released when the activity is destroyed, since release frees
        // the native player and it must not be used afterwards.
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
