/*
 * Plays a media clip whose local path and thumbnail path arrive as intent extras, using a
 * JCVideoPlayer with a fixed title. The header's left area closes the screen, and on destroy a
 * fixed value is written into the player's CURRENT_STATE field.
 */
package com.project.electrician.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.project.electrician.R;
import com.squareup.picasso.Picasso;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;

/**
 * 语音播放界面
 */
public class AudioPlayActivity extends Activity {

    private LinearLayout head_left;
    private String path_video;
    private String path_thumbnail;
    JCVideoPlayer videoController1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_audioplay);
        head_left = (LinearLayout) this.findViewById(R.id.head_left);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both paths come from the launching intent; the thumbnail path is treated as a local
        // file, not a URL.
        path_video = getIntent().getStringExtra("path_video");
        path_thumbnail = getIntent().getStringExtra("path_thumbnail");
        videoController1 = (JCVideoPlayer) findViewById(R.id.videocontroller1);
        videoController1.setUp(path_video, "快修宝故障语音");
        // Picasso draws the thumbnail into the player's own ivThumb view and falls back to the
        // launcher icon if that file cannot be loaded.
        Picasso.with(this).load(new File(path_thumbnail)).error(R.drawable.ic_launcher).into(videoController1.ivThumb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoController1.CURRENT_STATE = 4;

    }
}
