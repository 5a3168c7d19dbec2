/*
 * Shows the confirmation screen opened after an order's contact details are submitted, with links
 * back to the main screen or to the order list. Every click goes through onClick, which opens the
 * chosen screen through SwitchPageHelper's right-side transition. The back key is consumed, so
 * pressing back does not close this screen.
 */
package com.project.electrician.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.project.electrician.FragmentMain;
import com.project.electrician.R;
import com.project.electrician.utils.SwitchPageHelper;

/*
 * 发布成功页面
 */
public class FabuActivity extends FragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabu);
        TextView title = (TextView) findViewById(R.id.hean_title);
        title.setText("发布成功");

        initListener();
    }

    private void initListener() {
        findViewById(R.id.head_left).setOnClickListener(this);
        findViewById(R.id.tv_app_home).setOnClickListener(this);
        findViewById(R.id.tv_app_order).setOnClickListener(this);
    }

    /**
     * BACK and HOME fall into cases that do nothing and then return true, which marks the key as
     * handled; every other key goes to the default handling in super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                break;
            case KeyEvent.KEYCODE_HOME:

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // The header's left button and the home link both open FragmentMain; only the order link
        // opens MyOrderActivity.
        switch (v.getId()) {
            case R.id.head_left:
                SwitchPageHelper.startOtherActivityInRight(FabuActivity.this, FragmentMain.class);
                break;
            case R.id.tv_app_home:
                SwitchPageHelper.startOtherActivityInRight(FabuActivity.this, FragmentMain.class);
                break;
            case R.id.tv_app_order:
                SwitchPageHelper.startOtherActivityInRight(FabuActivity.this, MyOrderActivity.class);
                break;
            default:
                break;
        }
    }
}
