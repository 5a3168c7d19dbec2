/*
 * Shows a submitted order received under the intent extra "OrderBean" and lets the user open its
 * full detail screen or revoke it. onCreate runs initView, which sets the label prefixes, then
 * initListener, then initData, which appends the bean's values to those labels. The cancel button
 * opens a confirm dialog. Confirming posts the order id to the revoke service. When the parsed
 * response has state true, the callback sends message 1 to MyHandler. The handler disables the
 * cancel button, opens MyOrderActivity and finishes this screen. MyHandler holds the activity
 * weakly, so a message that arrives after the activity is gone is ignored.
 */
package com.project.electrician.ui.activity.OrderDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.electrician.R;
import com.project.electrician.bean.CancelOrder;
import com.project.electrician.bean.OrderBean;
import com.project.electrician.ui.activity.MyOrderActivity;
import com.project.electrician.ui.activity.OrderDetailActivity;
import com.project.electrician.utils.GsonHelper;
import com.project.electrician.utils.SwitchPageHelper;
import com.project.electrician.utils.TimeUtils;
import com.project.electrician.utils.ToastUtils;
import com.project.electrician.utils.ValidateUtil;

import java.lang.ref.WeakReference;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class CommitActivity extends Activity {
	private TextView hean_title;

	private RelativeLayout head_left;

	private TextView tv_order_no;
	private TextView tv_order_time;
	private TextView tv_category_one;
	private TextView tv_category_two;
	private TextView tv_describetion;
	/**
	 * MyHandler greys out and disables this button after a successful revoke.
	 */
	public Button bt_cancel_order;
	public Button bt_detail_order;
	/**
	 * Set from the intent in initData. The detail button and cancelOrder read it only when
	 * clicked.
	 */
	private OrderBean orderBean;

	/**
	 * Created with this activity so that the revoke callback can hand its follow-up to MyHandler.
	 */
	MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit);
		initView();
		initListener();
		// initData must follow initView because it writes into the views that initView looks up.
		initData();
	}

	private void initView() {
		hean_title = (TextView) findViewById(R.id.hean_title);
		// Each label starts with a bare prefix, and initData rewrites it as prefix plus value. If
		// the bean is not accepted, the prefixes stay as they are.
		hean_title.setText("已提交");

		head_left = (RelativeLayout) findViewById(R.id.head_left);

		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_no.setText("订单号：");

		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_time.setText("订单提交时间：");

		tv_category_one = (TextView) findViewById(R.id.tv_category_one);
		tv_category_one.setText("一级分类：");

		tv_category_two = (TextView) findViewById(R.id.tv_category_two);
		tv_category_two.setText("二级分类：");

		tv_describetion = (TextView) findViewById(R.id.tv_describetion);
		tv_describetion.setText("");

		bt_cancel_order = (Button) findViewById(R.id.bt_cancel_order);
		bt_detail_order = (Button) findViewById(R.id.bt_detail_order);
	}

	private void initListener() {
		bt_cancel_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialog();
			}
		});

		bt_detail_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Forwards the bean received by this screen under the same key, "OrderBean".
				intent.putExtra("OrderBean", orderBean);
				intent.setClass(CommitActivity.this, OrderDetailActivity.class);
				startActivity(intent);

			}
		});

		head_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void initData() {
		orderBean = (OrderBean) getIntent().getSerializableExtra("OrderBean");
		// The labels are filled only when ValidateUtil.isValid accepts the bean.
		if (ValidateUtil.isValid(orderBean)) {
			tv_order_no.setText("订单号：" + orderBean.getOrderNo());
			tv_order_time.setText("订单提交时间："
					+ TimeUtils.getUpdateTime(Long.valueOf(orderBean.getCreateTime())));
			tv_category_one.setText("一级分类："
					+ orderBean.getFaultType1().getName());
			// The second-level category is optional. Without it, tv_category_two keeps its bare
			// prefix, while the first-level category is read unconditionally.
			if (ValidateUtil.isValid(orderBean.getFaultType2())) {
				tv_category_two.setText("二级分类："
						+ orderBean.getFaultType2().getName());
			}
			tv_describetion.setText(orderBean.getDescription());
		}
	}

	private void setDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_cancel_order, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// Tapping outside the dialog dismisses it without sending anything.
		dialog.setCanceledOnTouchOutside(true);// 点击外部可取消
		dialog.show();
		// The custom layout is set after show() because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		dialog.getWindow().setContentView(layout);

		Button btnCancel = (Button) layout.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel choice only shows a short toast and closes the dialog.
				Toast.makeText(getApplicationContext(), "cancel",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request starts and the dialog closes at once. The outcome comes later
				// through the HttpCallBack.
				cancelOrder();
				dialog.dismiss();
			}
		});
	}

	// 取消订单请求
	private void cancelOrder() {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		// Only the order id is sent.
		params.put("id", orderBean.getId());
		kjh.post("http://www.repair-service.example/EMS/service/fault/revoke", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The response body is parsed as CancelOrder to read its state flag and message.
				CancelOrder cancelOrder = GsonHelper.fromJson(t,
						CancelOrder.class);
				Message msg = new Message();
				// what = 1 matches the only case MyHandler acts on.
				msg.what = 1;
				// Only a true state triggers the handler. The server message below is toasted
				// either way.
				if (cancelOrder.isState()) {
					mHandler.sendMessage(msg);
				}
				// 提示
				ToastUtils.show(CommitActivity.this, "" + cancelOrder.getMessage());
			}
		});
	}

	static class MyHandler extends Handler {
		WeakReference<CommitActivity> mActivity;

		MyHandler(CommitActivity activity) {
			mActivity = new WeakReference<CommitActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference is null once the activity has been collected, and the message is then
			// dropped.
			CommitActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// The button gets the disabled background and setEnabled(false), so it cannot be
				// pressed again before finish() takes effect.
				Drawable btnDrawable = theActivity.getResources().getDrawable(
						R.drawable.shape_cancel_order_disabled);
				theActivity.bt_cancel_order.setBackgroundDrawable(btnDrawable);
				theActivity.bt_cancel_order.setEnabled(false);

				// Opens the order list first, then finishes this screen so that back does not
				// return to the revoked order.
				SwitchPageHelper.startOtherActivityInRight(theActivity,
						MyOrderActivity.class);
				theActivity.finish();
				break;
			default:
				break;

			}
		}
	}
}
