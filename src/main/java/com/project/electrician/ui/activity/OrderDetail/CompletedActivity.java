/*
 * Shows a completed order from the intent extra "OrderBean", with its visit time, place and fee,
 * and handles rating it. After filling the labels, initData calls getComment, which fetches any
 * evaluation already stored for the order. If one exists, its score and text are shown and the
 * form is locked. Otherwise the rating listener stores the chosen star count in ratingCount. The
 * submit button then trims the typed text into comments and, if the text is valid, commitComments
 * posts score, text, user id and order id. On success the form is locked and the server message is
 * toasted.
 */
package com.project.electrician.ui.activity.OrderDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.electrician.R;
import com.project.electrician.bean.CancelOrder;
import com.project.electrician.bean.EvaluateBean;
import com.project.electrician.bean.OrderBean;
import com.project.electrician.ui.activity.OrderDetailActivity;
import com.project.electrician.utils.GsonHelper;
import com.project.electrician.utils.TimeUtils;
import com.project.electrician.utils.ToastUtils;
import com.project.electrician.utils.ValidateUtil;
import com.project.electrician.view.RatingBar;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 待评价的activity
 */

public class CompletedActivity extends Activity {
	private TextView hean_title;

	private RelativeLayout head_left;

	private TextView tv_order_no;
	private TextView tv_order_time;
	private TextView tv_updoor_time;
	private TextView tv_updoor_address;
	private TextView tv_fee;
	private Button bt_detail_order;
	private Button bt_comments_commit;
	private EditText edt_comments;

	private OrderBean orderBean;
	/**
	 * Stays 0 until the rating listener fires, so submitting without touching the stars sends a
	 * score of 0.
	 */
	private int ratingCount = 0;
	private String comments = "";

	private RatingBar mRatingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		hean_title = (TextView) findViewById(R.id.hean_title);
		hean_title.setText("已完成");

		head_left = (RelativeLayout) findViewById(R.id.head_left);

		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_no.setText("订单号：");

		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_time.setText("订单提交时间：");

		tv_updoor_time = (TextView) findViewById(R.id.tv_updoor_time);
		tv_updoor_time.setText("");

		tv_updoor_address = (TextView) findViewById(R.id.tv_updoor_address);
		tv_updoor_address.setText("");

		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_fee.setText("");

		edt_comments = (EditText) findViewById(R.id.edt_comments);

		bt_detail_order = (Button) findViewById(R.id.bt_detail_order);
		bt_comments_commit = (Button) findViewById(R.id.bt_comments_commit);

		mRatingBar = (RatingBar) findViewById(R.id.ratingbar);
	}

	private void initListener() {
		bt_detail_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OrderBean", orderBean);
				intent.setClass(CompletedActivity.this, OrderDetailActivity.class);
				startActivity(intent);
			}
		});

		bt_comments_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed before validation. If the check fails, a toast is shown and
				// no request is sent.
				comments = edt_comments.getText().toString().trim();
				if (ValidateUtil.isValid(comments)) {
					commitComments();
				} else {
					ToastUtils.show(CompletedActivity.this, "评价内容不可为空！");
				}
			}
		});

		head_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		mRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {

			@Override
			public void onRatingChange(int count) {
				// Keeps only the latest star count, which commitComments reads at submit time.
				ratingCount = count;
			}
		});
	}

	private void initData() {
		orderBean = (OrderBean) getIntent().getSerializableExtra("OrderBean");
		if (ValidateUtil.isValid(orderBean)) {
			tv_order_no.setText("订单号：" + orderBean.getOrderNo());
			tv_order_time.setText("订单提交时间："
					+ TimeUtils.getUpdateTime(Long.valueOf(orderBean.getCreateTime())));

			// Without feedback, the time, address and fee fields keep the empty text set in
			// initView.
			if (orderBean.getFeedback() != null) { // 预约上门信息
				// Concatenating with "" makes setText receive a String, so the price is never
				// taken as an int resource id.
				tv_fee.setText("" + orderBean.getFeedback().getPrice());
				tv_updoor_time.setText(orderBean.getFeedback().getTime());
				tv_updoor_address.setText(orderBean.getFeedback().getPlace());
			}

		}
		// Runs after the labels are filled and checks whether this order already has an
		// evaluation.
		getComment();
	}

	// 获取评价
	private void getComment() {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("id", orderBean.getId());
		kjh.post("http://www.repair-service.example/EMS/service/fault/evaluate", params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				EvaluateBean eb = GsonHelper.fromJson(t, EvaluateBean.class);
				// Guards against an unparsed body and a null or empty result list. Only the first
				// result is used.
				if (eb != null && eb.getResult() != null && eb.getResult().size() > 0) {
					EvaluateBean.ResultInfo ri = eb.getResult().get(0);
					mRatingBar.setStar(ri.getScore());
					mRatingBar.setEnabled(false);
					// The custom RatingBar is locked in two ways: setEnabled(false) and
					// setmClickable(false).
					mRatingBar.setmClickable(false);
					edt_comments.setText("" + ri.getDescription());
					edt_comments.setEnabled(false);
					// GONE hides the submit button and removes its space, since an evaluation
					// already exists.
					bt_comments_commit.setVisibility(View.GONE);
				}
			}
		});
	}

	// 提交评论
	private void commitComments() {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		// Sends the stored star count, which may still be 0, with the trimmed text.
		params.put("score", ratingCount);
		params.put("description", comments);
		// The user and order ids go under the dotted field names "user.id" and "order.id".
		params.put("user.id", orderBean.getUser().getId());
		params.put("order.id", orderBean.getId());
		kjh.post("http://www.repair-service.example/EMS/service/user/evaluate", params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The form locks as soon as the request succeeds. The server's own message, parsed
				// with CancelOrder, is only shown in the toast.
				edt_comments.setEnabled(false);
				bt_comments_commit.setClickable(false);
				bt_comments_commit.setBackgroundResource(R.drawable.shape_grey);
				CancelOrder cancelOrder = GsonHelper.fromJson(t, CancelOrder.class);
				ToastUtils.show(CompletedActivity.this, "" + cancelOrder.getMessage());
			}
		});

	}
}
