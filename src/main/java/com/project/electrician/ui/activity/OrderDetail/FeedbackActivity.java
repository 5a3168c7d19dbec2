/*
 * Shows an order that has feedback: the proposed time, place, fee and description from
 * orderBean.getFeedback(). It also offers a choice between online and offline payment. payType
 * starts at 1 and the two payment icons switch it between 1 and 0, swapping their backgrounds. The
 * pay button checks payType. With 1 it passes order details in a Bundle to PayOnlineActivity.
 * Otherwise commitMalDetails posts the order's contact data, price and payType to the submit
 * service and finishes the screen on success. cancelOrder posts the order id to the revoke service
 * and toasts the server message.
 */
package com.project.electrician.ui.activity.OrderDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.electrician.R;
import com.project.electrician.bean.CancelOrder;
import com.project.electrician.bean.OrderBean;
import com.project.electrician.ui.activity.OrderDetailActivity;
import com.project.electrician.ui.activity.PayOnlineActivity;
import com.project.electrician.utils.GsonHelper;
import com.project.electrician.utils.SwitchPageHelper;
import com.project.electrician.utils.ToastUtils;
import com.project.electrician.utils.ValidateUtil;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class FeedbackActivity extends Activity {
	private TextView hean_title;

	private RelativeLayout head_left;

	private TextView tv_fix_time;
	private TextView tv_fix_address;
	private TextView tv_fix_fee;

	private TextView tv_describetion;

	private ImageView iv_pay_online;
	private ImageView iv_pay_offline;
	private Button bt_detail_order;

	private Button bt_pay;

	private OrderBean orderBean;

	/**
	 * 1 means online and 0 means offline. The two icon listeners assign only these values.
	 */
	private int payType = 1;// 默认线上支付;

	/**
	 * A static client that commitMalDetails replaces with a new KJHttp on each call.
	 */
	private static KJHttp kjh;
	/**
	 * Endpoint for the offline submission sent by commitMalDetails.
	 */
	private static String API_COMMIT = "http://www.repair-service.example/EMS/service/fault/submit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		hean_title = (TextView) findViewById(R.id.hean_title);
		hean_title.setText("已反馈");

		head_left = (RelativeLayout) findViewById(R.id.head_left);

		tv_fix_time = (TextView) findViewById(R.id.tv_fix_time);
		tv_fix_time.setText("");

		tv_fix_address = (TextView) findViewById(R.id.tv_fix_address);
		tv_fix_address.setText("");

		tv_fix_fee = (TextView) findViewById(R.id.tv_fix_fee);
		tv_fix_fee.setText("");

		tv_describetion = (TextView) findViewById(R.id.tv_describetion);
		tv_describetion.setText("");

		iv_pay_online = (ImageView) findViewById(R.id.iv_pay_online);

		iv_pay_offline = (ImageView) findViewById(R.id.iv_pay_offline);

		bt_pay = (Button) findViewById(R.id.bt_pay);

		bt_detail_order = (Button) findViewById(R.id.bt_detail_order);

	}

	private void initListener() {
		bt_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (payType == 1) {
					Bundle bundle = new Bundle();
					// Every value goes into the Bundle as a String through "" concatenation. For
					// example, an id of 42 becomes "42".
					bundle.putString("payType", "" + payType);
					bundle.putBoolean("state", true);
					bundle.putString("id", "" + orderBean.getId());
					bundle.putString("orderNo", "" + orderBean.getOrderNo());
					bundle.putString("contactTel", "" + orderBean.getContactTel());
					bundle.putString("contactAddress", "" + orderBean.getContactAddress());
					// The price comes from the feedback object, not from the order itself.
					bundle.putString("price", "" + orderBean.getFeedback().getPrice());
					// SwitchPageHelper opens PayOnlineActivity with this bundle, and this screen
					// stays open.
					SwitchPageHelper.startOtherActivityInRight(FeedbackActivity.this,
							PayOnlineActivity.class, bundle);
				} else {
					// Any payType other than 1 takes the offline path.
					commitMalDetails(FeedbackActivity.this);
				}
			}
		});

		bt_detail_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OrderBean", orderBean);
				intent.setClass(FeedbackActivity.this, OrderDetailActivity.class);
				startActivity(intent);
			}
		});

		head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_pay_online.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = 1;
				// The tapped icon gets R.drawable.yixuanzhong and the other gets
				// R.drawable.xuanzhong, so only one shows as chosen.
				iv_pay_offline.setBackgroundResource(R.drawable.xuanzhong);
				iv_pay_online.setBackgroundResource(R.drawable.yixuanzhong);
			}
		});

		iv_pay_offline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = 0;
				// Mirror of the online listener: the offline icon takes yixuanzhong and the online
				// icon takes xuanzhong.
				iv_pay_offline.setBackgroundResource(R.drawable.yixuanzhong);
				iv_pay_online.setBackgroundResource(R.drawable.xuanzhong);
			}
		});
	}

	// 提交订单(线下支付)，失败时提示
	public void commitMalDetails(final Context context) {
		kjh = new KJHttp();
		HttpParams params = new HttpParams();
		// The fields are sent as the request form, with id, price and payType turned into strings.
		params.put("id", "" + orderBean.getId());
		params.put("contactTel", orderBean.getContactTel());
		params.put("contactAddress", orderBean.getContactAddress());
		params.put("price", "" + orderBean.getFeedback().getPrice());
		// Always sends "0" here, since this method is reached from the pay button only when
		// payType is not 1.
		params.put("payType", "" + payType);
		kjh.post(API_COMMIT, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ToastUtils.show(FeedbackActivity.this, "您将在线下进行支付！");
				// After the success toast the screen closes, ending the offline payment flow.
				finish();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// On failure the screen stays open and the toast appends the client's error
				// message.
				ToastUtils.show(FeedbackActivity.this, "提交失败: " + strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				// Only delegates to the base class. No progress is shown.
				super.onLoading(count, current);
			}
		});

	}

	private void initData() {

		orderBean = (OrderBean) getIntent().getSerializableExtra("OrderBean");
		// Only the feedback object is checked. When it is not accepted, all four fields keep the
		// empty text set in initView.
		if (ValidateUtil.isValid(orderBean.getFeedback())) {
			tv_fix_time.setText(orderBean.getFeedback().getTime());
			tv_fix_address.setText(orderBean.getFeedback().getPlace());
			// "" + price gives setText a String rather than an int resource id.
			tv_fix_fee.setText("" + orderBean.getFeedback().getPrice());
			tv_describetion.setText(orderBean.getFeedback().getDescription());
		}

	}

	// 取消订单请求
	private void cancelOrder() {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("id", orderBean.getId());
		kjh.post("http://www.repair-service.example/EMS/service/fault/revoke", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Only the server message is shown. Unlike CommitActivity, nothing else changes on
				// this screen.
				CancelOrder cancelOrder = GsonHelper.fromJson(t, CancelOrder.class);
				// 提示
				ToastUtils.show(FeedbackActivity.this, "" + cancelOrder.getMessage());
			}
		});
	}
}
