/*
 * Wraps its first child so that dragging down at the child's top starts a refresh and dragging up
 * at its end starts a load. dispatchTouchEvent decides whether a drag becomes a pull, and pullTo
 * shifts the child by half the finger distance and updates a hint. On lift, release either enters
 * REFRESHING or LOADING and calls the listener, or springs back. The listener must then call
 * refreshFinish or loadmoreFinish, which show the result and return the layout to IDLE 300 ms
 * later.
 */
package com.project.electrician.ctrl.PullToRefreshAndLoad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one scrolling child: a pull down at its top refreshes, a pull up at its end loads more.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * A drag can start a new pull only in IDLE. REFRESHING and LOADING last until springBack runs.
     */
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private int mState = IDLE;
    private OnRefreshListener mListener;
    private View mContent;
    private TextView mHeader, mFooter;
    /**
     * mThreshold is 60 dp in pixels, for example 180 px at density 3. It is both the hint height
     * and the pull distance that triggers an action. mSlop is the system touch slop, the move a
     * finger needs before a drag counts.
     */
    private final int mThreshold, mSlop;
    private float mDownY;
    /**
     * mPulling means the current gesture is handled as a pull. mPullDown is its direction, fixed
     * when the pull starts.
     */
    private boolean mPulling, mPullDown;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The scrolling content must be the first child. The hints are added after it so they draw
        // on top.
        mContent = getChildAt(0);
        mHeader = addHint(Gravity.TOP);
        mFooter = addHint(Gravity.BOTTOM);
    }

    private TextView addHint(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(INVISIBLE);
        // The hint height equals mThreshold, so a child parked at the threshold uncovers exactly
        // the hint.
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, mThreshold, gravity));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Enters refresh at once without a gesture and calls onRefresh if a listener is set.
     */
    public void autoRefresh() {
        startRefresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            // DOWN is always passed to the child and always consumed, so the rest of the gesture
            // keeps arriving here.
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mPulling = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only while idle, once the finger has moved past slop and the child
                // cannot scroll that way. Pulling down needs the child at its top, and pulling up
                // needs it at its end.
                if (!mPulling && mState == IDLE && Math.abs(y - mDownY) > mSlop) {
                    mPullDown = y > mDownY;
                    mPulling = !mContent.canScrollVertically(mPullDown ? -1 : 1);
                    if (mPulling) {
                        // The child gets a CANCEL so it drops its own handling before this layout
                        // takes over the moves.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                // Once pulling, moves go only to pullTo and no longer reach the child.
                if (mPulling) {
                    pullTo(y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both lift and cancel end a pull, and the offset at that point decides the
                // outcome.
                if (mPulling) {
                    mPulling = false;
                    release(pullTo(y));
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private float pullTo(float y) {
        // The finger distance is halved and clamped to the pull's direction. Example: a 300 px
        // drag down gives offset 150, which is below a threshold of 180, so the header shows the
        // pull prompt rather than the release prompt.
        float offset = (y - mDownY) / 2;
        offset = mPullDown ? Math.max(0, offset) : Math.min(0, offset);
        mContent.setTranslationY(offset);
        boolean past = Math.abs(offset) >= mThreshold;
        if (mPullDown) {
            showHint(mHeader, past ? "释放立即刷新" : "下拉刷新");
        } else {
            showHint(mFooter, past ? "释放立即加载" : "上拉加载更多");
        }
        return offset;
    }

    private void showHint(TextView hint, String text) {
        hint.setText(text);
        hint.setVisibility(VISIBLE);
    }

    /**
     * An offset at or beyond +threshold refreshes and one at or beyond -threshold loads more;
     * anything between springs back. While waiting, the child is parked at plus or minus
     * mThreshold so the hint stays in view.
     */
    private void release(float offset) {
        if (offset >= mThreshold) {
            startRefresh();
        } else if (offset <= -mThreshold) {
            mState = LOADING;
            mContent.setTranslationY(-mThreshold);
            showHint(mFooter, "正在加载...");
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else {
            springBack();
        }
    }

    private void startRefresh() {
        mState = REFRESHING;
        mContent.setTranslationY(mThreshold);
        showHint(mHeader, "正在刷新...");
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    /**
     * 0 means success and any other value failure.
     */
    public void refreshFinish(int refreshResult) {
        finish(mHeader, refreshResult == 0 ? "刷新成功" : "刷新失败");
    }

    public void loadmoreFinish(int refreshResult) {
        finish(mFooter, refreshResult == 0 ? "加载成功" : "加载失败");
    }

    private void finish(TextView hint, String text) {
        showHint(hint, text);
        // The delay leaves the result text readable for 300 ms before the child returns.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                springBack();
            }
        }, 300);
    }

    /**
     * The child animates back over 200 ms, but the hints are hidden and the state set to IDLE at
     * once rather than when the animation ends.
     */
    private void springBack() {
        mContent.animate().translationY(0).setDuration(200);
        mHeader.setVisibility(INVISIBLE);
        mFooter.setVisibility(INVISIBLE);
        mState = IDLE;
    }
}
