/*
 * Shows the result of a payment using the state, orderNo and payType extras. state picks the
 * success or failure layout and title, payType picks the payment label, and the time shown is the
 * device clock when the screen is built. The back key is consumed, so the user leaves only through
 * the header arrow or the two buttons, which open the main screen or the order list.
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
import com.project.electrician.utils.TimeUtils;

public class PayStateActivity extends FragmentActivity implements View.OnClickListener{
	
	private TextView tv_order_num ,tv_pay_type,tv_pay_time;
	private TextView tv_app_home,tv_app_order;
	private String payType,orderNo;
	private boolean state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_state);
		handleExtras();
		initView();
		initData();
		initListener();
	}

	/**
	 * Must run before initView, which reads state, payType and orderNo.
	 */
	private void handleExtras() {
		payType=getIntent().getExtras().getString("payType");
		orderNo=getIntent().getExtras().getString("orderNo");
		state=getIntent().getExtras().getBoolean("state");
	}

	private void initData() {
		
	}

	private void initListener() {
		findViewById(R.id.head_left).setOnClickListener(this);
		findViewById(R.id.tv_app_home).setOnClickListener(this);
		findViewById(R.id.tv_app_order).setOnClickListener(this);
		
		
	}

	private void initView() {
		if (state) {
			((TextView)findViewById(R.id.hean_title)).setText("支付成功");
			findViewById(R.id.layout_success).setVisibility(View.VISIBLE);
		}else{
			
			findViewById(R.id.layout_pay_failed).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.hean_title)).setText("支付失败");
		}
		tv_order_num=(TextView) findViewById(R.id.tv_order_num);
		tv_pay_type=(TextView) findViewById(R.id.tv_pay_type);
		tv_pay_time=(TextView) findViewById(R.id.tv_pay_time);
		
		// "1" matches the Alipay type that PayOnlineActivity passes; any other value is shown as
		// WeChat.
		if (payType.equals("1")) {
			tv_pay_type.setText("支付宝支付");
		}else{
			tv_pay_type.setText("微信支付");
		}
		tv_order_num.setText(""+orderNo);
		// This is the time the screen opened, not a time reported by the server.
		tv_pay_time.setText(TimeUtils.getUpdateTime(System.currentTimeMillis()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// The header arrow and the home link both open FragmentMain instead of finishing this
		// activity.
		switch (v.getId()) {
		case R.id.head_left:
			SwitchPageHelper.startOtherActivityInRight(PayStateActivity.this, FragmentMain.class);
			break;
		case R.id.tv_app_home:
			SwitchPageHelper.startOtherActivityInRight(PayStateActivity.this, FragmentMain.class);
			break;
		case R.id.tv_app_order:
			SwitchPageHelper.startOtherActivityInRight(PayStateActivity.this, MyOrderActivity.class);
			break;
			
		default:
			break;
		}
	}

}
