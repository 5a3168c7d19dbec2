/*
 * Shows a profile form in one of two layouts, chosen by the integer resource platform, fills it
 * from a UserBean passed in the launching Intent, and posts the edited fields to the server with
 * KJHttp. onCreate reads the "register" flag and the "user" extra into isRegisterMode, mUserBean,
 * id and phoneNumber before initUserView or initWorkerView binds the views, so every later handler
 * depends on those fields being set first. A changed phone number is checked against an SMS code
 * fetched with Volley and kept in mVerifyCode; the worker form only sends that request after an
 * image code from Code is typed correctly. When a success response parses, the result object is
 * saved through SpUtils and copied into MyEsb.mUserBean, and the confirm button of ConfirmDialog
 * closes the activity.
 */
package com.project.electrician.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.project.electrician.R;
import com.project.electrician.bean.UserBean;
import com.project.electrician.fw.HttpUtility;
import com.project.electrician.fw.MyEsb;
import com.project.electrician.fw.SpUtils;
import com.project.electrician.utils.Code;
import com.project.electrician.utils.PhotoCompress;
import com.project.electrician.utils.ToastUtils;
import com.project.electrician.view.ArcConfiguration;
import com.project.electrician.view.ConfirmDialog;
import com.project.electrician.view.SimpleArcDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class Register extends Activity {

    /**
     * Query key appended to REQUEST_VERIFYCODE_URL; its value is the phone number whose SMS code
     * is requested.
     */
    private static final String REQUEST_VERIFYCODE_PARAM = "mobile";
    /**
     * Form keys for the user update post; doUserRegister sends name, mobile, address and company
     * under these keys, and sends the id under a literal "id" key.
     */
    private static final String USER_REGISTER_PARAMS_ID = "id";
    private static final String USER_REGISTER_PARAMS_MOBILE = "mobile";
    private static final String USER_REGISTER_PARAMS_COMPANY = "company";
    private static final String USER_REGISTER_PARAMS_NAME = "name";
    private static final String USER_REGISTER_PARAMS_ADDRESS = "address";
    private static final String USER_REGISTER_PARAMS_REFERRAL_CODE = "referralCode";

    /**
     * Form keys for the worker update post; doWorkerRegister sends name, userCard, mobile, address
     * and discription under these keys, while picked images go under the literal keys
     * cardImageFile and certificateImageFile.
     */
    private static final String WORKER_REGISTER_PARAMS_NAME = "name";
    private static final String WORKER_REGISTER_PARAMS_USERCARD = "userCard";
    private static final String WORKER_REGISTER_PARAMS_MOBILE = "mobile";
    private static final String WORKER_REGISTER_PARAMS_ADDRESS = "address";
    private static final String WORKER_REGISTER_PARAMS_DISCRIPTION = "discription";
    private static final String WORKER_REGISTER_CERTIFICATE_IMAGE = "certificateImage";
    private static final String WORKER_REGISTER_PARAMS_USERCARD_IMAGE= "userCardImage";
    private static final String WORKER_REGISTER_REFERRAL_CODE = "referralCode";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so each
     * picked picture lands in the right preview: 1 fills idcardView and 2 fills workerView.
     */
    private static final int RESULT_LOAD_IDCARD_IMAGE = 1;
    private static final int RESULT_LOAD_WORKERID_IMAGE = 2;

    /**
     * Endpoint that doWorkerRegister posts the worker form and image files to.
     */
    private String REGISTER_URL_WORKER = "http://service.example/EMS/service/worker/update";

    /**
     * Base address of the SMS code GET; both click handlers overwrite this field with the result
     * of appendQueryString, adding the typed phone under the mobile key before building the
     * request.
     */
    private String REQUEST_VERIFYCODE_URL = "http://service.example/EMS/service/user/verification";

    /**
     * Prefix joined with the stored image names idcardUrl and workerCardUrl so Picasso can load
     * the saved card pictures.
     */
    private String CARD_IMG_URL = "http://service.example/EMS/resources/uploadFile/WorkerUserInfo/";

    private TextView hean_title;

    private EditText userCompanyEditText;
    private EditText userNameEditText;
    private EditText userPhoneNumberEditText;
    private EditText userDetailsEditText;
    private EditText userRecommandText;
    private CheckBox mReadKnowCb;

    private  Button mRegisterBtn;
    private  Button mCancelBtn;
    private  View mContentView;
    private  Button mCommitBtn;

    private View head_left;

    /**
     * Single Toast reused by showToast, so a new message replaces the visible text instead of
     * queuing another toast.
     */
    private Toast mToast = null;
    /**
     * Created in onCreate with mSelectListener; it reports the outcome of a worker submit and the
     * success of a user submit.
     */
    private ConfirmDialog mConfirmDialog = null;

    private EditText workerRegisterNameEt;
    private EditText workerRegisterPhoneEt;
    private EditText workerRegisterVerifyCodeEt;
    private EditText workerRegisterIdCardEt;
    private EditText workerRegisterPicVerifyCodeEt;
    private EditText workerRegisterAddress;
    private EditText workerRegisterGoodAt;
    private EditText workerRegisterRecommandCode;
    private Button workerRegisterCancel;
    private Button workerRegisterOk;
    private ImageView uploadWorkCardBtn;
    private Button workerPhoneGetConfirmBtn;
    private Button workerConfirmSmsCodeBtn;
    private ImageView workerRegisterPicVerifyCode;
    private Button workerConfirmPicCodeBtn;
    private ImageView uploadIdCardBtn;

    /**
     * Mobile number taken from the passed UserBean; doWorkerRegister skips the SMS check while the
     * phone field still equals this value.
     */
    private String phoneNumber = "";
    /**
     * Code read from the last successful verification response; it stays empty until one arrives
     * and is compared with the code the user types.
     */
    private String mVerifyCode = "";
    /**
     * Volley queue created on first use and shared by both SMS code handlers.
     */
    private RequestQueue mQueue;
    /**
     * Value of the "register" Intent extra; it is false when the extra is absent, which selects
     * the edit layout state.
     */
    private boolean isRegisterMode;
    /**
     * String form of mUserBean.mId; it stays empty when no bean was passed, and both submit
     * methods then stop with an invalid-ID toast.
     */
    private String id = "";

    private UserBean mUserBean;

    /**
     * Worker form rows that the phone rebind toggle and the image-code check show and hide.
     */
    private View picVerifycode;
    private  View smsVerifyCode;
    private  View specLine1;
    private View specLine2;

    /**
     * Preview images of the two card pictures; after a pick their tag holds the local file path,
     * which doWorkerRegister reads back to attach the files.
     */
    private ImageView idcardView;
    private ImageView workerView;

    /**
     * Confirm closes the activity; cancel only dismisses the dialog and keeps the form open.
     */
    private  ConfirmDialog.OnDialogSelectListener mSelectListener = new ConfirmDialog.OnDialogSelectListener() {
        @Override
        public void onConfirmed() {
            finish();
        }

        @Override
        public void onCancel() {
            mConfirmDialog.dismiss();
        }
    };

    /**
     * Builds the arc progress dialog once and reuses it, applying a fresh ArcConfiguration on
     * every call; request callbacks dismiss it, and its dismiss listener does nothing.
     */
    public void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new SimpleArcDialog(this, R.style.dialog, new ArcConfiguration());
        }
        mDialog.setConfiguration(new ArcConfiguration(this));
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        mDialog.show();
    }
    /**
     * Stays null until the first showProgressDialog call, so every callback checks for null and
     * isShowing before it dismisses.
     */
    private  SimpleArcDialog mDialog = null;


    /**
     * Handles the buttons of the user layout; initUserView attaches it to the modify, confirm,
     * get-code and register buttons.
     */
    private  View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // Unlocks the fields that initUserView disabled in edit mode; the phone field is
                // unlocked only when isRegisterMode is true.
                case R.id.register_modify_btn:
                    userCompanyEditText.setEnabled(true);
                    userNameEditText.setEnabled(true);
                    if (isRegisterMode) {
                        userPhoneNumberEditText.setEnabled(true);
                    }
                    userDetailsEditText.setEnabled(true);
                    userRecommandText.setEnabled(true);
                    break;

                case R.id.register_confirm_btn:
                    doUserRegister();
                    break;

                // Reveals the code input row, builds the verification address with the typed phone
                // and sends a GET; the body is expected to look like {"result":{"code":...}}.
                case R.id.user_get_code:
                     findViewById(R.id.verfify_content).setVisibility(View.VISIBLE);
                     findViewById(R.id.spec).setVisibility(View.VISIBLE);
                    REQUEST_VERIFYCODE_URL = HttpUtility.getSingle().appendQueryString(
                            REQUEST_VERIFYCODE_URL,
                            REQUEST_VERIFYCODE_PARAM,
                            userPhoneNumberEditText.getText().toString());

                    if (mQueue == null) {
                        mQueue = Volley.newRequestQueue(Register.this);
                    }
                    StringRequest codeRequest = new StringRequest(com.android.volley.Request.Method.GET, REQUEST_VERIFYCODE_URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // A body without a result object or a code throws
                                        // JSONException and shows the same failure toast as a
                                        // network error; mVerifyCode then keeps its previous
                                        // value.
                                        JSONObject jobj = new JSONObject(response);
                                        JSONObject resultJobj = jobj.getJSONObject("result");
                                        mVerifyCode = resultJobj.getString("code");
                                        showToast("验证码获取成功");
                                    }  catch (JSONException e) {
                                        showToast("验证码获取失败");
                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showToast("验证码获取失败");
                        }
                    });
                    mQueue.add(codeRequest);
                    mQueue.start();
                    break;
                // The platform resource chooses the submit path: 0 and 2 run doUserRegister, 1 and
                // 3 run doWorkerRegister, and any other value does nothing.
                case R.id.user_register:

                    int platform =  getResources().getInteger(R.integer.platform);
                    switch (platform) {
                        case 0:
                            doUserRegister();
                            break;

                        case 1:
                            doWorkerRegister();
                            break;

                        case 2:
                            doUserRegister();
                            break;

                        case 3:
                            doWorkerRegister();
                            break;

                        default:break;
                    }

                    break;

                default:break;
            }
        }
    };

    /**
     * Reuses mToast, creating it on the first call, and resets duration and text each time, so two
     * quick messages show only the later one.
     */
    private void showToast(final String content) {
        if(mToast == null) {
            mToast = Toast.makeText(Register.this, content, Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setText(content);
        mToast.show();
    }

    /**
     * Order matters here: the confirm dialog and the bean-derived fields must exist before the
     * init method prefills views and wires listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfirmDialog = new ConfirmDialog(this, mSelectListener);

        // Only platform values 0 and 1 set a layout; for any other value no content view is set
        // and no view field is bound.
        int platform =  getResources().getInteger(R.integer.platform);
        isRegisterMode = getIntent().getBooleanExtra("register", false);
        mUserBean = (UserBean)getIntent().getSerializableExtra("user");
        if (mUserBean != null) {
            // Concatenating with "" turns the long id into text; for example, mId 42 gives id
            // "42".
            id = "" + mUserBean.mId;
            phoneNumber = mUserBean.mMobile;
        }
        switch (platform) {
            case 0:
                initUserView();
                break;

            case 1:
                initWorkerView();
                break;

            default:break;
        }
    }

    /**
     * For either request code it turns the picked content Uri into a file path through the
     * MediaStore DATA column, decodes a bitmap with PhotoCompress and shows it; a cancelled pick
     * or null data leaves the preview and its tag unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an Image is picked
        if (requestCode == RESULT_LOAD_IDCARD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            // Get the Image from data

            Uri selectedImage = data.getData();
            // A one-column projection, so the index looked up below points to the file path
            // column.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();
            Bitmap bmp = PhotoCompress.getBitmapFromFilePath(imgDecodableString);
            // Storing the path in the tag is the only link to doWorkerRegister, which sends the
            // file at this path as cardImageFile.
            idcardView.setTag(imgDecodableString);
            idcardView.setImageBitmap(bmp);
        } else if (requestCode == RESULT_LOAD_WORKERID_IMAGE && resultCode == RESULT_OK
                && null != data) {
            // Same steps as the branch above, but the result goes to workerView and is sent later
            // as certificateImageFile.
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();
            Bitmap bmp = PhotoCompress.getBitmapFromFilePath(imgDecodableString);
            workerView.setTag(imgDecodableString);
            workerView.setImageBitmap(bmp);
        }
    }


    /**
     * Inflates the user layout, binds its fields, wires clickListener and the agreement link, then
     * sets the register or edit state of the views.
     */
    private void initUserView() {
        setContentView(R.layout.register_ywb_user);
        head_left = findViewById(R.id.head_left);
        hean_title = (TextView) findViewById(R.id.hean_title);
        hean_title.setTextColor(0xFFFF7F24);
        hean_title.setText("完善资料");

        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        userCompanyEditText = (EditText) findViewById(R.id.user_company);
        userNameEditText = (EditText) findViewById(R.id.user_name);
        userPhoneNumberEditText = (EditText) findViewById(R.id.user_phonenumber);
        userDetailsEditText = (EditText) findViewById(R.id.user_details);
        userRecommandText = (EditText) findViewById(R.id.user_recomandcode);
        mRegisterBtn = (Button) findViewById(R.id.user_register);
        mReadKnowCb = (CheckBox) findViewById(R.id.user_readknow);
        mContentView = findViewById(R.id.user_register_btn_content);

        findViewById(R.id.register_modify_btn).setOnClickListener(clickListener);
        findViewById(R.id.register_confirm_btn).setOnClickListener(clickListener);
        findViewById(R.id.user_get_code).setOnClickListener(clickListener);

        // Opens the agreement text: it posts a notice type to the server and starts WebActivity
        // with the notice address joined to the returned contentUrl.
        findViewById(R.id.reading).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KJHttp kjh = new KJHttp();
                HttpParams params = new HttpParams();
                // Notice type 0 is sent from this layout; the worker layout sends 4 to the same
                // endpoint.
                params.put("type", 0);

                kjh.post("http://service.example/EMS/service/user/notice", params,
                        new HttpCallBack() {
                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);
                                try {
                                    JSONObject jobj = new JSONObject(t);
                                    JSONObject responseJson = jobj.getJSONObject("result");
                                    String contentUrl = responseJson
                                            .getString("contentUrl");
                                    // An empty contentUrl shows a failure toast; a malformed body
                                    // shows the exception message and a transport failure shows
                                    // the server message.
                                    if (!TextUtils.isEmpty(contentUrl)) {
                                        Intent intent = new Intent(Register.this, WebActivity.class);
                                        intent.putExtra("url", "http://service.example/EMS/service/notice/" + contentUrl);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.show(Register.this, "获取数据失败");
                                    }
                                } catch (JSONException e) {
                                    showToast(e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                                showToast(strMsg);
                            }
                        });
            }
        });


        mRegisterBtn.setOnClickListener(clickListener);
        // Register mode hides the code row and the get-code button, shows the warning, the
        // register button and the agreement checkbox, and prefills only the phone.
        if (isRegisterMode) {
            findViewById(R.id.verfify_content).setVisibility(View.GONE);
            findViewById(R.id.user_get_code).setVisibility(View.INVISIBLE);
            findViewById(R.id.warning).setVisibility(View.VISIBLE);
            findViewById(R.id.spec).setVisibility(View.GONE);
            mContentView.setVisibility(View.GONE);
            mRegisterBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.readkonwLayout).setVisibility(View.VISIBLE);
            if (mUserBean != null) {
                userPhoneNumberEditText.setText(mUserBean.mMobile);
            }
        } else {
            // Edit mode locks every field until the modify button is pressed, shows the
            // modify/confirm row in place of the register button and prefills all fields from the
            // bean.
            findViewById(R.id.verfify_content).setVisibility(View.GONE);
            findViewById(R.id.user_get_code).setVisibility(View.INVISIBLE);
            findViewById(R.id.warning).setVisibility(View.GONE);
            userCompanyEditText.setEnabled(false);
            userNameEditText.setEnabled(false);
            userPhoneNumberEditText.setEnabled(false);
            userDetailsEditText.setEnabled(false);
            userRecommandText.setEnabled(false);
            mContentView.setVisibility(View.VISIBLE);
            mRegisterBtn.setVisibility(View.GONE);
            findViewById(R.id.readkonwLayout).setVisibility(View.INVISIBLE);
            if (mUserBean != null) {
                userCompanyEditText.setText(mUserBean.mCompany);
                userNameEditText.setText(mUserBean.mName);
                userPhoneNumberEditText.setText(mUserBean.mMobile);
                userDetailsEditText.setText(mUserBean.mAddress);
                userRecommandText.setText(mUserBean.mReferralCode);
            }
        }
    }

    /**
     * Handles the worker layout controls; initWorkerView attaches it to the image code, picker,
     * rebind, confirm, cancel and submit buttons.
     */
    private View.OnClickListener workerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The button label acts as the toggle state: with the modify label it unlocks the
                // phone and shows the image-code row, otherwise it locks the phone, restores
                // mUserBean.mMobile and hides both code rows, so that branch needs a non-null
                // mUserBean.
                case R.id.worker_phone_rebind:
                    workerRegisterPhoneEt.setText(phoneNumber);
                    if (workerPhoneGetConfirmBtn.getText().equals("修改绑定")) {
                        workerPhoneGetConfirmBtn.setText("取消修改");
                        workerRegisterPhoneEt.setEnabled(true);
                        picVerifycode.setVisibility(View.VISIBLE);
                        specLine1.setVisibility(View.VISIBLE);
                    } else {
                        workerPhoneGetConfirmBtn.setText("修改绑定");
                        workerRegisterPhoneEt.setEnabled(false);
                        workerRegisterPhoneEt.setText(mUserBean.mMobile);
                        picVerifycode.setVisibility(View.GONE);
                        smsVerifyCode.setVisibility(View.GONE);
                        specLine1.setVisibility(View.GONE);
                        specLine2.setVisibility(View.GONE);
                    }
                    break;
                // Compares the typed image code with the current Code value ignoring case; only on
                // a match does it show the SMS row and request an SMS code, and a mismatch does
                // nothing visible.
                case R.id.worker_verifycode_pic:
                    if (Code.getInstance().getCode().equalsIgnoreCase(workerRegisterPicVerifyCodeEt.getText().toString())) {
                        specLine2.setVisibility(View.VISIBLE);
                        smsVerifyCode.setVisibility(View.VISIBLE);
                        REQUEST_VERIFYCODE_URL = HttpUtility.getSingle().appendQueryString(
                                REQUEST_VERIFYCODE_URL,
                                REQUEST_VERIFYCODE_PARAM,
                                workerRegisterPhoneEt.getText().toString());
                        if (mQueue == null) {
                            mQueue = Volley.newRequestQueue(Register.this);
                        }
                        StringRequest codeRequest = new StringRequest(com.android.volley.Request.Method.GET, REQUEST_VERIFYCODE_URL,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jobj = new JSONObject(response);
                                            JSONObject resultJobj = jobj.getJSONObject("result");
                                            mVerifyCode = resultJobj.getString("code");
                                            showToast("验证码获取成功");
                                        } catch (JSONException e) {
                                            showToast("验证码获取失败");
                                        }
                                    }

                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showToast("验证码获取失败");
                            }
                        });
                        mQueue.add(codeRequest);
                        mQueue.start();
                    }
                    break;
                // Tapping the code image draws a new one, which replaces the code the comparison
                // above checks against.
                case R.id.worker_register_picverifycode:
                    workerRegisterPicVerifyCode.setImageBitmap(Code.getInstance().createBitmap());
                    break;
                case R.id.work_register_cancel:
                    finish();
                    break;
                case R.id.user_register_ok:
                     doWorkerRegister();
                    break;
                // Opens the gallery picker; the result arrives in onActivityResult under the
                // matching request code.
                case R.id.woker_idcard_pic_upload:
                    Intent idcardIdIntent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Start the Intent
                    startActivityForResult(idcardIdIntent, RESULT_LOAD_IDCARD_IMAGE);
                    break;
                case R.id.woker_register_workerid:
                    Intent workerIdCardIntent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Start the Intent
                    startActivityForResult(workerIdCardIntent, RESULT_LOAD_WORKERID_IMAGE);
                    break;
                default:break;
            }
        }
    };

    /**
     * Inflates the worker layout, binds and wires the controls, shows a first image code and
     * prefills the form from the bean depending on isRegisterMode.
     */
    private void initWorkerView() {
        setContentView(R.layout.register_ywb_worker);
        picVerifycode = findViewById(R.id.pic_verifycode);
        smsVerifyCode = findViewById(R.id.sms_verifycode);
        specLine1 = findViewById(R.id.specline1);
        specLine2 = findViewById(R.id.specline2);
        workerRegisterNameEt = (EditText) findViewById(R.id.worker_company);
        workerRegisterIdCardEt = (EditText) findViewById(R.id.worker_idcard);
        workerRegisterPhoneEt = (EditText) findViewById(R.id.worker_phone);
        workerRegisterVerifyCodeEt = (EditText) findViewById(R.id.woker_verifycode);
        workerRegisterPicVerifyCodeEt = (EditText)findViewById(R.id.worker_register_picverifyCodeEt);
        workerRegisterGoodAt = (EditText) findViewById(R.id.worker_register_goodat);
        workerRegisterRecommandCode = (EditText) findViewById(R.id.worker_register_recommand_code);
        workerRegisterAddress = (EditText) findViewById(R.id.worker_address);
        workerRegisterCancel = (Button) findViewById(R.id.work_register_cancel);
        workerRegisterOk = (Button) findViewById(R.id.user_register_ok);
        workerPhoneGetConfirmBtn = (Button)findViewById(R.id.worker_phone_rebind);
        workerConfirmSmsCodeBtn = (Button)findViewById(R.id.worker_verifycode_confirm);
        workerConfirmPicCodeBtn = (Button)findViewById(R.id.worker_verifycode_pic);
        workerRegisterPicVerifyCode = (ImageView)findViewById(R.id.worker_register_picverifycode);
        uploadIdCardBtn = (ImageView) findViewById(R.id.woker_idcard_pic_upload);
        uploadWorkCardBtn = (ImageView) findViewById(R.id.woker_register_workerid);
        mReadKnowCb = (CheckBox) findViewById(R.id.worker_readknow);

        workerRegisterPicVerifyCode.setOnClickListener(workerClickListener);
        uploadWorkCardBtn.setOnClickListener(workerClickListener);
        workerPhoneGetConfirmBtn.setOnClickListener(workerClickListener);
        workerConfirmSmsCodeBtn.setOnClickListener(workerClickListener);
        uploadIdCardBtn.setOnClickListener(workerClickListener);
        workerConfirmPicCodeBtn.setOnClickListener(workerClickListener);

        workerRegisterCancel.setOnClickListener(workerClickListener);
        workerRegisterOk.setOnClickListener(workerClickListener);

        idcardView = (ImageView)findViewById(R.id.icard_1);
        workerView = (ImageView)findViewById(R.id.woker_idcard_pic1);
        // Drawing a code here gives Code a current value before the user first presses the
        // image-code confirm button.
        workerRegisterPicVerifyCode.setImageBitmap(Code.getInstance().createBitmap());
        // Prefilling with phoneNumber keeps the phone equal to it, so doWorkerRegister needs no
        // SMS code unless the user edits the number.
        workerRegisterPhoneEt.setText(phoneNumber);

        findViewById(R.id.reading).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KJHttp kjh = new KJHttp();
                HttpParams params = new HttpParams();
                // Notice type 4 is requested here, whereas the user layout asks for type 0 with
                // the same handling of the response.
                params.put("type", 4);

                kjh.post("http://service.example/EMS/service/user/notice", params,
                        new HttpCallBack() {
                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);
                                try {
                                    JSONObject jobj = new JSONObject(t);
                                    JSONObject responseJson = jobj.getJSONObject("result");
                                    String contentUrl = responseJson
                                            .getString("contentUrl");
                                    if (!TextUtils.isEmpty(contentUrl)) {
                                        Intent intent = new Intent(Register.this, WebActivity.class);
                                        intent.putExtra("url", "http://service.example/EMS/service/notice/" + contentUrl);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.show(Register.this, "获取数据失败");
                                    }
                                } catch (JSONException e) {
                                    showToast(e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                                showToast(strMsg);
                            }
                        });
            }});

        // Register mode prefills only the phone and shows the agreement row, and both happen only
        // when a bean was passed.
        if (isRegisterMode) {
            if (mUserBean != null) {
                workerRegisterPhoneEt.setText("" + mUserBean.mMobile);
                findViewById(R.id.readkonwLayout).setVisibility(View.VISIBLE);
            }
        } else {
            // Edit mode hides the agreement view, fills every field from the bean and loads any
            // stored card images.
            findViewById(R.id.readknow_view).setVisibility(View.GONE);
            if (mUserBean != null) {
                workerRegisterNameEt.setText("" + mUserBean.mName);
                workerRegisterIdCardEt.setText("" + mUserBean.idCard);
                workerRegisterPhoneEt.setText("" + mUserBean.mMobile);
                workerRegisterAddress.setText("" + mUserBean.mAddress);
                workerRegisterGoodAt.setText(mUserBean.mDescription);
                workerRegisterRecommandCode.setText(mUserBean.mReferralCode);

                findViewById(R.id.readkonwLayout).setVisibility(View.INVISIBLE);
                // The stored name is appended to CARD_IMG_URL and loaded behind a placeholder; a
                // null or empty name skips the load, so the layout image stays.
                if (mUserBean.idcardUrl != null && !mUserBean.idcardUrl.isEmpty()) {
                    Picasso.with(this)
                            .load(CARD_IMG_URL + mUserBean.idcardUrl)
                            .placeholder(R.drawable.default_pic)
                            .into(idcardView);
                }

                if (mUserBean.workerCardUrl != null && !mUserBean.workerCardUrl.isEmpty()) {
                    Picasso.with(this)
                            .load(CARD_IMG_URL + mUserBean.workerCardUrl)
                            .placeholder(R.drawable.default_pic)
                            .into(workerView);
                }
            }
        }
    }

    /**
     * Checks the agreement, the SMS code, the required fields and the id in that order, showing a
     * toast at the first failure; if all pass it posts the form with any picked images.
     */
    private void doWorkerRegister() {
        // The agreement is enforced only while the checkbox is on screen; isShown is false when
        // the view or any ancestor is hidden, as happens once edit mode hides readknow_view.
        if (mReadKnowCb.isShown() && !mReadKnowCb.isChecked()) {
            showToast("请阅读相关注册协议");
        } else {
            String workerName = workerRegisterNameEt.getText().toString();
            String workerIdCard = workerRegisterIdCardEt.getText().toString();
            String workerAddress = workerRegisterAddress.getText().toString();
            String workerPhone = workerRegisterPhoneEt.getText().toString();
            String workerGoodAt = workerRegisterGoodAt.getText().toString();
            String workerRecommandCode = workerRegisterRecommandCode.getText().toString();
            String workerVerifyCode = workerRegisterVerifyCodeEt.getText().toString();
            // The SMS code is required only when the phone differs from phoneNumber: with
            // phoneNumber "13800000000" and the field unchanged the check is skipped, but after an
            // edit an empty mVerifyCode or a different typed code fails.
            if (!workerPhone.equals(phoneNumber) && (mVerifyCode.isEmpty() || !workerVerifyCode.equals(mVerifyCode))) {
                showToast("短信验证码不正确");
            } else if (TextUtils.isEmpty(workerName) || TextUtils.isEmpty(workerIdCard) || TextUtils.isEmpty(workerPhone) ) {
                showToast("信息不完整");
            } else {
                if (id.isEmpty()) {
                    showToast("无效ID");
                } else {

                    // Each list holds at most one path, read from a preview tag; the tag is null
                    // until a picture has been picked.
                    final List<String> idCardPaths = new ArrayList<>();
                    final List<String> workerCardPaths = new ArrayList<>();
                     String idcardPath = (String)idcardView.getTag();
                    if (idcardPath != null) {
                        idCardPaths.add(idcardPath);
                    }
                     String workerCardPath = (String)workerView.getTag();
                    if (workerCardPath != null) {
                        workerCardPaths.add(workerCardPath);
                    }

                    // The progress dialog is shown before the post, and every success, parse-error
                    // and failure branch below dismisses it.
                    showProgressDialog();
                    KJHttp kjh = new KJHttp();
                    HttpParams params = new HttpParams();
                    params.put("id", id);
                    if (!TextUtils.isEmpty(workerPhone)) {

                        params.put(WORKER_REGISTER_PARAMS_MOBILE, workerPhone);
                    }
                    if (!TextUtils.isEmpty(workerName)) {
                        params.put(WORKER_REGISTER_PARAMS_NAME, workerName);
                    }
                    if (!TextUtils.isEmpty(workerAddress)) {
                        params.put(WORKER_REGISTER_PARAMS_ADDRESS, workerAddress);
                    }
                    if (!TextUtils.isEmpty(workerGoodAt)) {
                        params.put(WORKER_REGISTER_PARAMS_DISCRIPTION, workerGoodAt);
                    }
                    if (!TextUtils.isEmpty(workerIdCard)) {
                        params.put(WORKER_REGISTER_PARAMS_USERCARD, workerIdCard);
                    }
                    if (idCardPaths.size() > 0) {
                        for (String path : idCardPaths) {
                            // The file goes under cardImageFile; the picker result of
                            // RESULT_LOAD_WORKERID_IMAGE goes under certificateImageFile below.
                            params.put("cardImageFile", new File(path));
                        }
                    }
                    if (workerCardPaths.size() > 0) {
                        for (String path : workerCardPaths) {
                            params.put("certificateImageFile", new File(path));
                        }
                    }

                    kjh.post(REGISTER_URL_WORKER, params,
                            new HttpCallBack() {
                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    // An empty body is reported in the confirm dialog, whose
                                    // confirm button closes the activity, so a failed submit can
                                    // also end the screen.
                                    if (t == null || t.isEmpty()) {
                                        if (mDialog != null && mDialog.isShowing()) {
                                            mDialog.dismiss();
                                        }
                                        mConfirmDialog.setText("注册失败");
                                        mConfirmDialog.show();
                                        return;
                                    }

                                    // All fields are read before anything is saved, so a single
                                    // missing key throws, shows the failure dialog and leaves the
                                    // stored login info unchanged.
                                    try {
                                        JSONObject jobj = new JSONObject(t);
                                        JSONObject resultJobj = jobj.getJSONObject("result");

                                        UserBean userBean = new UserBean();
                                        userBean.workerCardUrl = resultJobj.getString("certificateImage");
                                        userBean.mDescription = resultJobj.getString("discription");
                                        userBean.mMobile = resultJobj.getString("mobile");
                                        userBean.mLoginCount = resultJobj.getLong("loginCount");
                                        userBean.idCard =  resultJobj.getString("userCard");
                                        userBean.mToken = resultJobj.getString("token");
                                        userBean.mScore = resultJobj.getLong("score");
                                        userBean.mCreateTime = resultJobj.getLong("createTime");
                                        userBean.mName = resultJobj.getString("name");
                                        userBean.mId = resultJobj.getLong("id");
                                        userBean.mState = resultJobj.getInt("state");
                                        userBean.mUserType = resultJobj.getInt("userType");
                                        userBean.idcardUrl = resultJobj.getString("userCardImage");
                                        userBean.mReferralCode= resultJobj.getString("referralCode");
                                        userBean.mAddress = resultJobj.getString("address");

                                        // The raw result JSON is persisted and the shared
                                        // in-memory bean is replaced, so other screens see the
                                        // updated worker data.
                                        SpUtils.saveLoginInfoToSp(Register.this, resultJobj.toString());
                                        MyEsb.mUserBean = userBean;

                                        if (mDialog != null && mDialog.isShowing()) {
                                            mDialog.dismiss();
                                        }
                                        mConfirmDialog.setText("提交成功");
                                        mConfirmDialog.show();
                                    } catch (JSONException e) {
                                        if (mDialog != null && mDialog.isShowing()) {
                                            mDialog.dismiss();
                                        }

                                        mConfirmDialog.setText("注册失败");
                                        mConfirmDialog.show();
                                    }
                                }

                                // A transport failure only shows a toast with the server message,
                                // and the activity stays open for another try.
                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    super.onFailure(errorNo, strMsg);
                                    if (mDialog != null && mDialog.isShowing()) {
                                        mDialog.dismiss();
                                    }
                                    showToast("注册失败:"+strMsg);
                                }
                            });
                }
            }
        }
    }
    /**
     * In register mode the agreement must be checked and the user_verify field must match
     * mVerifyCode; edit mode skips both checks.
     */
    private void doUserRegister() {
        if (isRegisterMode) {
            if (!mReadKnowCb.isChecked()) {
                showToast("请阅读相关注册协议");
                return;
            } else {
                String code = ((EditText)findViewById(R.id.user_verify)).getText().toString();
                if (!code.equals(mVerifyCode)) {
                    showToast("验证码错误");
                    return;
                }
            }
        }

        // Company, name, phone and address are all required, while the recommend code is optional.
        String usercompany = userCompanyEditText.getText().toString();
        String username = userNameEditText.getText().toString();
        String userphonenumber = userPhoneNumberEditText.getText().toString();
        String userdetails = userDetailsEditText.getText().toString();
        String userrecommand = userRecommandText.getText().toString();

        if (TextUtils.isEmpty(usercompany) || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(userphonenumber) || TextUtils.isEmpty(userdetails)) {
            showToast("信息不完整");
        } else {
            if (id.isEmpty()) {
                showToast("无效ID");
            } else {
                // The register button is disabled while the request runs and is re-enabled in both
                // the success and the failure callbacks.
                showProgressDialog();
                mRegisterBtn.setClickable(false);
                mRegisterBtn.setEnabled(false);
                String REGISTER_URL_USER = "http://service.example/EMS/service/user/update";
                KJHttp kjh = new KJHttp();
                HttpParams params = new HttpParams();

                params.put("id", id);
                // Name, address and company are trimmed before sending; the phone is sent as
                // typed.
                params.put(USER_REGISTER_PARAMS_NAME, username.trim());
                params.put(USER_REGISTER_PARAMS_MOBILE, userphonenumber);
                params.put(USER_REGISTER_PARAMS_ADDRESS, userdetails.trim());
                params.put(USER_REGISTER_PARAMS_COMPANY, usercompany.trim());
                if (!TextUtils.isEmpty(userrecommand)) {
                    // the referral code is not submitted
                }

                mRegisterBtn.setClickable(false);
                mRegisterBtn.setEnabled(false);
                  kjh.post(REGISTER_URL_USER, params,
                          new HttpCallBack() {
                              @Override
                              public void onSuccess(String response) {
                                  super.onSuccess(response);
                                  mRegisterBtn.setClickable(true);
                                  mRegisterBtn.setEnabled(true);
                                  // An empty body shows a failure toast but leaves the progress
                                  // dialog open, because only the parse branches below dismiss it.
                                  if (response == null || response.isEmpty()) {
                                      showToast("注册失败");
                                  } else {
                                      try {
                                          JSONObject jobj = new JSONObject(response);
                                          final JSONObject resultJobj = jobj.getJSONObject("result");

                                          // Reads the user fields from the result object; any
                                          // missing key jumps to the catch block before anything
                                          // is saved.
                                          UserBean userBean = new UserBean();
                                          userBean.mAddress = resultJobj.getString("address");
                                          userBean.mMobile = resultJobj.getString("mobile");
                                          userBean.mLoginCount = resultJobj.getLong("loginCount");
                                          userBean.mScore = resultJobj.getLong("score");
                                          userBean.mCreateTime = resultJobj.getLong("createTime");
                                          userBean.mReferralCode= resultJobj.getString("referralCode");
                                          userBean.mName = resultJobj.getString("name");
                                          userBean.mCompany = resultJobj.getString("company");
                                          userBean.mId = resultJobj.getLong("id");
                                          userBean.mState = resultJobj.getInt("state");
                                          userBean.mUserType = resultJobj.getInt("userType");

                                          MyEsb.mUserBean = userBean;
                                          SpUtils.saveLoginInfoToSp(Register.this, resultJobj.toString());

                                          if (mDialog != null && mDialog.isShowing()) {
                                              mDialog.dismiss();
                                          }

                                          // The isShowing check prevents showing the success
                                          // dialog a second time when it is already up.
                                          if (!mConfirmDialog.isShowing()) {
                                              mConfirmDialog.setText("提交成功");
                                              mConfirmDialog.show();
                                          }
                                      } catch (JSONException e) {
                                          // A parse error shows the exception message in a toast
                                          // and dismisses the progress dialog; the register button
                                          // was already re-enabled above.
                                          showToast("注册失败:"+e.getLocalizedMessage());
                                          if (mDialog != null && mDialog.isShowing()) {
                                              mDialog.dismiss();
                                          }
                                      }
                                  }
                              }

                              @Override
                              public void onFailure(int errorNo, String strMsg) {
                                  super.onFailure(errorNo, strMsg);
                                  mRegisterBtn.setClickable(true);
                                  mRegisterBtn.setEnabled(true);
                                  String s= strMsg;
                                  // A failure message starting with "no value" is replaced by a
                                  // fixed notice that the phone number is already in use.
                                  if (strMsg.startsWith("no value")) {
                                      s = "该手机号已使用，请退出使用新手机号登录！";
                                  }
                                  showToast("注册失败:"+s);
                                  if (mDialog != null && mDialog.isShowing()) {
                                      mDialog.dismiss();
                                  }
                              }
                          });
            }
        }
    }
}
