/*
 * Takes a repair order's details from the launching intent, lets the user pick WeChat or Alipay,
 * and starts the chosen payment. onCreate reads the extras into static fields, and initData asks
 * the server for Alipay order info, which it stores in SIGN for a later pay() call. A WeChat
 * payment first fetches prepay parameters from the server and hands them to the WeChat SDK. Alipay
 * runs PayTask on a worker thread and posts the result to mHandler on the main thread. On an
 * Alipay success status, commitMalDetails posts the order details and opens PayStateActivity.
 */
package com.project.electrician.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.project.electrician.R;
import com.project.electrician.bean.AlipayBean;
import com.project.electrician.bean.PayResult;
import com.project.electrician.bean.WechatPay;
import com.project.electrician.utils.GsonHelper;
import com.project.electrician.utils.SignUtils;
import com.project.electrician.utils.SwitchPageHelper;
import com.project.electrician.utils.ToastUtils;
import com.project.electrician.utils.ValidateUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class PayOnlineActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView iv_pay_wx;
	private ImageView iv_pay_zfb;
	/**
	 * Selected payment method: 0 means WeChat and 1 means Alipay, as set by onClick and read by
	 * goPay. It is also passed on as the payType shown by PayStateActivity, where "1" is displayed
	 * as Alipay.
	 */
	private static int type=0;
	private static KJHttp kjh;
	private boolean state;
	/**
	 * Static so the static commitMalDetails can read them; handleExtras fills them from the intent
	 * on each onCreate.
	 */
	private static String id,contactAddress,contactTel,price,payType,orderNo;
	
	private static String API_COMMIT="http://www.repair-service.example/EMS/service/fault/submit";
	private static String APP_ID="YOUR_WECHAT_APP_ID";
	
	//支付宝配置
	public String PARTNER = "";// 商户PID
	public String SELLER = ""; // 商户收款账号
	/**
	 * Starts empty and is replaced by the sign field of the server's Alipay response in initData;
	 * pay() passes whatever it holds at click time to PayTask.
	 */
	public String SIGN = ""; // 服务端返回的支付订单信息
	private static final int SDK_PAY_FLAG = 1;
	
	/*********************微信支付*****************************/
	private IWXAPI api;
	
	/**
	 * Posts the order's id, contact details and price with the shared static kjh, so initData must
	 * have run first or kjh is still null. On success it opens PayStateActivity with state true,
	 * the order number and the current type as payType; on failure it only shows a toast with the
	 * server message.
	 */
	public static void commitMalDetails(final Context context) {
		HttpParams params = new HttpParams();
		params.put("id", id);
		params.put("contactTel", contactTel);
		params.put("contactAddress", contactAddress);
		params.put("price", price);
		params.put("payType", payType + "");

		kjh.post(API_COMMIT, params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Bundle bundle = new Bundle();
				bundle.putBoolean("state", true);
				bundle.putString("orderNo", orderNo);
				bundle.putString("payType", type+"");
				SwitchPageHelper.startOtherActivityInRight(context,
						PayStateActivity.class, bundle);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Toast.makeText(context, "提交失败: " + strMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
		});
	}

	/**
	 * Created on the main thread while the activity is constructed, so it receives messages on
	 * that thread and can show toasts and start activities, which the worker thread in pay()
	 * cannot.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				// The "9000" branch submits the order details, "8000" only reports that the result
				// is being confirmed, and any other status, null included, is reported as
				// cancelled.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					commitMalDetails(PayOnlineActivity.this);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayOnlineActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(PayOnlineActivity.this, "取消支付", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
private String API_ALI_PAY="http://www.repair-service.example/EMS/service/alipay/pay";	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_online);
		// The WeChat API is registered here before any click can reach wechatPay, which later
		// calls api.sendReq.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		// Extras must be read before initData, which sends orderNo and price in its request.
		handleExtras();
		initTitle();
		initView();
		initData();
		initListener();
	}

	private void initData() {
		// Assigns the static client that commitMalDetails later reuses.
		kjh=new KJHttp();
		HttpParams params=new HttpParams();
		params.put("orderNo", orderNo);
		params.put("subjec", "故障维修");
		params.put("body", "repairservice");
		params.put("price", price);
		kjh.post(API_ALI_PAY, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				AlipayBean ali=GsonHelper.fromJson(t, AlipayBean.class);
				// SIGN is set only once the response arrives; a failure leaves SIGN unchanged
				// without telling the user.
				SIGN=ali.getResult().getSign();
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		});
	}

	private void handleExtras() {
		// Each value comes from the launching intent's extras bundle, which the calling screen
		// must supply.
		payType=getIntent().getExtras().getString("payType");
		state=getIntent().getExtras().getBoolean("state");
		id=getIntent().getExtras().getString("id");
		contactAddress=getIntent().getExtras().getString("contactAddress");
		contactTel=getIntent().getExtras().getString("contactTel");
		price=getIntent().getExtras().getString("price");
		orderNo=getIntent().getExtras().getString("orderNo");
	}

	private void initTitle() {
		TextView tv_title_hean=(TextView) findViewById(R.id.hean_title);
		tv_title_hean.setText(R.string.pay_online);
	}

	private void initListener() {
		findViewById(R.id.head_left).setOnClickListener(this);
		findViewById(R.id.layout_pay_zfb).setOnClickListener(this);
		findViewById(R.id.layout_pay_wx).setOnClickListener(this);
		findViewById(R.id.bt_go_pay).setOnClickListener(this);
	}

	private void initView() {
		iv_pay_wx=(ImageView) findViewById(R.id.iv_pay_wx);
		iv_pay_zfb=(ImageView) findViewById(R.id.iv_pay_zfb);
		// Resets the static type to WeChat for each new screen, since a static value would
		// otherwise carry over from an earlier instance.
		type=0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.layout_pay_wx:
			// Marks WeChat as chosen by swapping the two icons' backgrounds and setting type 0;
			// the Alipay case mirrors this with type 1.
			iv_pay_wx.setBackgroundResource(R.drawable.yixuanzhong);
			iv_pay_zfb.setBackgroundResource(R.drawable.xuanzhong);
			type=0;
			break;
		case R.id.layout_pay_zfb:
			iv_pay_zfb.setBackgroundResource(R.drawable.yixuanzhong);
			iv_pay_wx.setBackgroundResource(R.drawable.xuanzhong);
			type=1;
			break;
		case R.id.bt_go_pay:
			goPay();
			break;

		default:
			break;
		}
	}

	private void goPay() {
		if (type == 0) {
			wechatPay();
		}else{
			pay();
		}
	}
	
	public void pay() {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the raw
		// result string is sent to mHandler as an SDK_PAY_FLAG message.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayOnlineActivity.this);
				String result = alipay.pay(SIGN, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private void wechatPay() {
		// Uses a local client rather than the static kjh, so this request does not depend on
		// initData having run.
		KJHttp kjh=new KJHttp();	
		HttpParams params=new HttpParams();
		params.put("orderNo", orderNo);
		params.put("subjec", "test");
		params.put("body", "repairservice");
		// 金额换算为分
		String tempPrice="";
		// Converts yuan to fen for WeChat. With a decimal point the value is multiplied by 100,
		// formatted to at most two decimals and cut at any remaining point. For example, "19.99"
		// gives 1998.9999999999998, which formats as "1999", and "0.125" gives 12.5, which formats
		// as "12.5" and is truncated to "12".
		if (price!=null && price.contains(".")) {
			DecimalFormat df=new DecimalFormat(".##");
			double d=Double.parseDouble(price)*100;
			String dd=df.format(d);
			if (dd.contains(".")) {
				tempPrice=dd.substring(0, dd.indexOf("."));
			}else{
				tempPrice=dd;
			}
		}else{
			if (price!=null) {
				tempPrice=price;
			}
			// Without a point the string just gets "00" appended: "12" becomes "1200", and a null
			// price gives "00".
			tempPrice+="00";
		}
		params.put("price", tempPrice);
		kjh.post("http://www.repair-service.example/EMS/service/webchat/pay", params, new HttpCallBack() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.i("Wepay", "orderNo  ==  "+orderNo);
				Log.i("Wepay", t);
				WechatPay wx=GsonHelper.fromJson(t,WechatPay.class);
				// Only a parsed object that ValidateUtil.isValid accepts is used; a code of "-1"
				// shows an error toast, and any other code builds the payment request.
				if (ValidateUtil.isValid(wx)) {
					if (wx.getCode().equals("-1")) {
						ToastUtils.show(PayOnlineActivity.this, "接口有问题");
					}else{
						PayReq request = new PayReq();
						request.appId=wx.getResult().getAppId();
						request.partnerId=wx.getResult().getPartnerId();
						request.prepayId=wx.getResult().getPrepayId();
						request.nonceStr=wx.getResult().getNonceStr();
						request.timeStamp=wx.getResult().getTimeStamp();
						// The package value is fixed, while the other fields and the sign come
						// straight from the server result.
						request.packageValue="Sign=WXPay"; 
						request.sign=wx.getResult().getSign();
						request.extData = "app data"; // optional
						ToastUtils.show(PayOnlineActivity.this, "正常调起支付");
						Log.i("", wx.getResult().toString());
						// Hands the request to the WeChat app; this activity does not handle the
						// outcome.
						api.sendReq(request);
					}
				}
			}
		});
	}
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + id + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}
	
	private String sign(String content) {
		return SignUtils.sign(content, SIGN);
	}

	private String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}


}
