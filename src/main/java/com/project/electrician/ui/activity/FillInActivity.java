/*
 * Collects the contact phone and repair address for an order already created on the server, then
 * either submits them or revokes the order. onCreate starts the shared location client, fills the
 * phone from the logged-in user and the address from MyApplication.address, and wires the buttons.
 * Submitting is gated by isInfoComplete before commitMalDetails posts the fields; a confirmed quit
 * calls makeQuiteOrder. Both requests use the KJHttp instance built in initData, while the notice
 * link fetches a page address and opens it in WebActivity.
 */
package com.project.electrician.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.project.electrician.FragmentMain;
import com.project.electrician.MyApplication;
import com.project.electrician.R;
import com.project.electrician.activity.WebActivity;
import com.project.electrician.bean.Guize;
import com.project.electrician.bean.UserBean;
import com.project.electrician.bizentity.AppResponseData;
import com.project.electrician.fw.MyEsb;
import com.project.electrician.utils.GsonHelper;
import com.project.electrician.utils.SwitchPageHelper;
import com.project.electrician.utils.ToastUtils;
import com.project.electrician.utils.ValidateUtil;
import com.project.electrician.view.MyDialog;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/*
 * @category fillin info for make order
 */
public class FillInActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tv_quite, tv_make_pay;
    private EditText et_phone, et_address;
    /**
     * order_id is sent with both the submit and the revoke requests; both values are read from the
     * launching intent's extras.
     */
    private String order_id, orderNo;
    private KJHttp kjh;
    private LocationClient mLocClient;
    private int payType = 0;
    private String price = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_in);
        initTitle();
        //初始化百度定位
        mLocClient = ((MyApplication) getApplication()).mLocationClient;
        ((MyApplication) getApplication()).SetLocationMainActivity(FillInActivity.this);
        // The options must be set before start() and the two location requests below, so that the
        // first fix already uses them.
        setLocationOption();
        mLocClient.start();
        mLocClient.requestOfflineLocation();
        mLocClient.requestLocation();

        // initView must come before initData, since initData writes the cached address into the
        // et_address view that initView finds.
        initView();
        initData();
        initListener();
    }


    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setOpenGps(true);//打开GPS
        option.setCoorType("bd09ll");//设置坐标类型
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        mLocClient.setLocOption(option);
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.hean_title);
        title.setText(R.string.fill_in_info);
    }


    private void initView() {
        et_address = (EditText) findViewById(R.id.et_address);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_make_pay = (TextView) findViewById(R.id.tv_make_pay);
        tv_quite = (TextView) findViewById(R.id.tv_quite);
        //如果已有用户信息，则显示用户手机号
        UserBean userBean = MyEsb.mUserBean;
        if (userBean != null)
            et_phone.setText(userBean.mMobile);
    }

    private void initData() {
        kjh = new KJHttp();
        // getExtras() is used directly, so this screen has to be started with a Bundle holding
        // order_id.
        order_id = getIntent().getExtras().getString("order_id");
        orderNo = getIntent().getExtras().getString("orderNo");
        // The address is prefilled only when the application already holds a valid location
        // address; otherwise the field keeps its layout content until the user refreshes it.
        if (ValidateUtil.isValid(MyApplication.address)) {
            et_address.setText(MyApplication.address);
        }
    }

    private void initListener() {
        findViewById(R.id.head_left).setOnClickListener(this);
        findViewById(R.id.layout_agree).setOnClickListener(this);
        findViewById(R.id.tv_quite).setOnClickListener(this);
        findViewById(R.id.tv_make_pay).setOnClickListener(this);
        // edite1 acts as a refresh button: it copies the latest MyApplication.address into the
        // field, or asks the user to tap again while no address is available yet.
        findViewById(R.id.edite1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ValidateUtil.isValid(MyApplication.address)) {
                    et_address.setText(MyApplication.address);
                }else{
                    ToastUtils.show(FillInActivity.this,"正在连接定位，请再点击刷新地址");
                }
            }
        });
        // The notice page address is fetched from the server on each tap.
        findViewById(R.id.tv_xuzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGuize();
            }
        });
    }


    /**
     * Submit endpoint, posted to by commitMalDetails.
     */
    private String API_COMMIT = "http://www.service.example/EMS/service/fault/submit";

    /**
     * Shows the xuzhi_dialog layout in a MyDialog; its confirm button only dismisses it.
     */
    public void showXuzhiDialog() {
        final View view = LayoutInflater.from(FillInActivity.this).inflate(R.layout.xuzhi_dialog, null);
        final MyDialog builder = new MyDialog(FillInActivity.this, view, R.style.dialog);
        builder.show();
        TextView bt_sure = (TextView) view.findViewById(R.id.bt_sure);

        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.layout_agree:
                // The agreement state lives only in which of iv_agree and iv_no_agree is visible;
                // each tap swaps them, and isInfoComplete reads iv_no_agree to decide.
                if (findViewById(R.id.iv_agree).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.iv_agree).setVisibility(View.GONE);
                    findViewById(R.id.iv_no_agree).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_agree).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_no_agree).setVisibility(View.GONE);
                }
                break;
            case R.id.tv_quite:
                showQuiteDialog();
                break;
            case R.id.tv_make_pay:
                // Nothing is sent until isInfoComplete passes; payType 0 and 1 both lead to the
                // same submit call.
                if (isInfoComplete()) {
                    if (payType == 1) {
                        commitMalDetails();
                    } else if (payType == 0) {
                        //生成订单
                        commitMalDetails();

                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends order_id with the phone and address exactly as entered. A reply counts as success only
     * when it parses into AppResponseData with state true, which opens FabuActivity; otherwise the
     * toast appends the server message when there is one, e.g. a reply with message x shows 提交失败:
     * x, while unparseable text shows just 提交失败.
     */
    private void commitMalDetails() {
        HttpParams params = new HttpParams();
        params.put("id", order_id);
        params.put("contactTel", et_phone.getText().toString());
        params.put("contactAddress", et_address.getText().toString());
        kjh.post(API_COMMIT,params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                AppResponseData resp = GsonHelper.fromJson(t, AppResponseData.class);
                if (resp != null && resp.state) {
                    SwitchPageHelper.startOtherActivityInRight(FillInActivity.this,FabuActivity.class);
                } else {
                    ToastUtils.show(FillInActivity.this, "提交失败" + (resp == null ? "" : ": " + resp.message));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // onFailure shows the error text that KJHttp passes in.
                ToastUtils.show(FillInActivity.this, "服务器出现故障: " + strMsg);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }
        });
    }

    /**
     * Asks for confirmation before abandoning the order; cancel only closes the dialog.
     */
    public void showQuiteDialog() {
        View view = LayoutInflater.from(FillInActivity.this).inflate(R.layout.quite_dialog, null);
        final MyDialog builder = new MyDialog(FillInActivity.this, view, R.style.dialog);
        builder.show();
        TextView tv_concel = (TextView) view.findViewById(R.id.bt_concel);
        TextView tv_sure = (TextView) view.findViewById(R.id.bt_sure);
        tv_concel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right after the revoke request is sent, without waiting for
                // the reply, so the outcome is reported only by the toasts in makeQuiteOrder.
                makeQuiteOrder();
                builder.dismiss();
            }
        });
    }


    private String API_QUITE = "http://www.service.example/EMS/service/fault/revoke";

    /**
     * Revokes order_id on the server; the reply body is not parsed, so any reply delivered to
     * onSuccess shows a toast and returns to FragmentMain.
     */
    private void makeQuiteOrder() {
        //如果放弃，则取消本单
        HttpParams params = new HttpParams();
        params.put("id", order_id);
        kjh.post(API_QUITE,params,new HttpCallBack(){
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                ToastUtils.show(FillInActivity.this,"放弃成功");
                SwitchPageHelper.startOtherActivityInRight(FillInActivity.this, FragmentMain.class);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ToastUtils.show(FillInActivity.this, "服务器出现故障: " + strMsg);
            }
        });
    }

    /**
     * Checks the address, then the phone, then the agreement tick, toasting only the first missing
     * item and returning false; true is returned only when all three pass. Lengths are taken from
     * the raw text, so a field holding only spaces counts as filled.
     */
    private boolean isInfoComplete() {
        if (et_address.getText().toString().length() == 0) {
            ToastUtils.show(FillInActivity.this, "请填写维修地址");
        } else {

            if (et_phone.getText().toString().length() == 0) {
                ToastUtils.show(FillInActivity.this, "请填写联系方式");
            } else {
                if (findViewById(R.id.iv_no_agree).getVisibility() == View.VISIBLE) {
                    ToastUtils.show(FillInActivity.this, "请勾选客户售后维修服务须知");
                } else {
                    return true;
                }
            }

        }
        return false;
    }

    private String API_GUIZE = "http://www.service.example/EMS/service/user/notice";

    /**
     * Requests the notice with type 2 through its own KJHttp instance rather than the kjh field.
     */
    private void getGuize() {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("type","2");
        kjh.post(API_GUIZE, params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Guize guize = GsonHelper.fromJson(t, Guize.class);
                // A page opens only when the reply parses, carries a non-empty contentUrl and has
                // state true; the URL is the fixed notice base followed by contentUrl, passed to
                // WebActivity under the key url. A missing contentUrl or a false state shows
                // 获取数据失败.
                if (ValidateUtil.isValid(guize)) {
                    if (guize.getResult() != null && !TextUtils.isEmpty(guize.getResult().getContentUrl())) {
                        if (guize.isState()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", "http://www.service.example/EMS/service/notice/" + guize.getResult().getContentUrl());
                            SwitchPageHelper.startOtherActivityInRight(FillInActivity.this, WebActivity.class, bundle);
                        } else {
                            ToastUtils.show(FillInActivity.this, "获取数据失败");
                        }

                    } else {
                        ToastUtils.show(FillInActivity.this, "获取数据失败");
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ToastUtils.show(FillInActivity.this, "服务器出现故障: " + strMsg);
            }
        });
    }
}
