/*
 * Shows the result screen for a WeChat payment. On creation and on every new intent it passes the
 * intent to the WeChat API, which calls back onResp. A failed pay response shows a toast and
 * closes the screen, and a successful one calls PayOnlineActivity.commitMalDetails with this
 * activity. The user leaves through the header back view or the two buttons, which open the main
 * screen or the order list.
 */
package com.project.electrician.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.project.electrician.FragmentMain;
import com.project.electrician.R;
import com.project.electrician.ui.activity.MyOrderActivity;
import com.project.electrician.ui.activity.PayOnlineActivity;
import com.project.electrician.utils.AppManager;
import com.project.electrician.utils.SwitchPageHelper;
import com.project.electrician.utils.ToastUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // Uses the app id from WeixinShareOpt.Key, so it matches the id used to register with
        // WeChat; onNewIntent reuses this same instance.
        api = WXAPIFactory.createWXAPI(this, WeixinShareOpt.Key.PRD_APP_ID);
        api.handleIntent(getIntent(), this);
        ((TextView)findViewById(R.id.hean_title)).setText("支付成功");
        initListener();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the newest payment callback,
		// not the one that first started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    @Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are handled and any other response type is ignored; errCode 0 means
		// success and every nonzero code is treated as a failure.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode!=0) {
                ToastUtils.show(this, "支付失败");
                finish();
			}else{
                PayOnlineActivity.commitMalDetails(this);
            }

		}
	}

    private void initListener(){
        findViewById(R.id.head_left).setOnClickListener(this);
        findViewById(R.id.tv_app_home).setOnClickListener(this);
        findViewById(R.id.tv_app_order).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home keys are consumed on the payment result page
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
            case R.id.tv_app_home:
                // Closes every activity tracked by AppManager before FragmentMain is opened, so
                // the user does not land back in the payment flow.
                AppManager.getAppManager().finishAllActivity();
                SwitchPageHelper.startOtherActivityInRight(this,FragmentMain.class);
                break;
            case R.id.tv_app_order:
                // Opens the order list and closes only this screen, leaving the rest of the
                // activity stack in place.
                SwitchPageHelper.startOtherActivityInRight(this,MyOrderActivity.class);
                finish();
                break;
        }
    }
}
