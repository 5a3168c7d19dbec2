// Stand-in for the JieCao video player view: a thumbnail, a title and a start/pause control
// that plays the url with Android's MediaPlayer.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Unlike the library view, this stub has no seek bar or fullscreen button, and it plays on a
 * MediaPlayer owned by this view.
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener {
    public static final int CURRENT_STATE_NORMAL = 0, CURRENT_STATE_PREPAREING = 1,
            CURRENT_STATE_PLAYING = 2, CURRENT_STATE_PAUSE = 3, CURRENT_STATE_ERROR = 7;
    public int CURRENT_STATE = CURRENT_STATE_NORMAL;
    public ImageView ivThumb;
    private final TextView mTitle;
    private final ImageView mStart;
    private MediaPlayer mPlayer;
    private String mUrl;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        ivThumb = new ImageView(context);
        ivThumb.setId(R.id.thumb);
        ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(ivThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setId(R.id.title);
        mTitle.setTextColor(Color.WHITE);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mStart = new ImageView(context);
        mStart.setId(R.id.start);
        mStart.setImageResource(android.R.drawable.ic_media_play);
        mStart.setOnClickListener(this);
        addView(mStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUp(String url, String title) {
        release();
        mUrl = url;
        mTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
            mPlayer.pause();
            show(CURRENT_STATE_PAUSE);
        } else if (CURRENT_STATE == CURRENT_STATE_PAUSE) {
            mPlayer.start();
            show(CURRENT_STATE_PLAYING);
        } else if (CURRENT_STATE != CURRENT_STATE_PREPAREING) {
            play();
        }
    }

    private void play() {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                show(CURRENT_STATE_PLAYING);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                show(CURRENT_STATE_ERROR);
                return true;
            }
        });
        try {
            mPlayer.setDataSource(mUrl);
            mPlayer.prepareAsync();
            show(CURRENT_STATE_PREPAREING);
        } catch (Exception e) {
            release();
            show(CURRENT_STATE_ERROR);
        }
    }

    private void show(int state) {
        CURRENT_STATE = state;
        boolean playing = state == CURRENT_STATE_PLAYING;
        ivThumb.setVisibility(playing || state == CURRENT_STATE_PAUSE ? GONE : VISIBLE);
        mStart.setImageResource(playing ? android.R.drawable.ic_media_pause
                : state == CURRENT_STATE_ERROR ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_media_play);
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        show(CURRENT_STATE_NORMAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
