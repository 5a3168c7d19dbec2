/*
 * Shows a full-screen share popup and sends a web page link, with its title and thumbnail, to
 * WeChat. The constructor stores the link data and registers with WeChat through the
 * WeixinShareOpt instance, before any share can happen. The popup's two share buttons pass a
 * target type to shareToWx, and both the cancel button and the background dismiss it.
 */
package com.project.electrician.fw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.project.electrician.R;
import com.project.electrician.wxapi.WeixinShareOpt;

public class ShareSdkHelper {

	private Activity ctx;
	private WeixinShareOpt mWeixinShareOpt;
	private String mUrl;
	private String mTitle;
	private Bitmap mThumb;

	private boolean mHasBitmap;
	
	public ShareSdkHelper(Activity context,String url,String title,Bitmap bitmap){
		this.ctx=context;
		this.mUrl=url;
		this.mTitle=title;
		this.mThumb=bitmap;
		mWeixinShareOpt = WeixinShareOpt.getInstance(ctx.getApplicationContext());
		mWeixinShareOpt.registerToWeiXin();

	}
	

	
	public PopupWindow showSharePopupWindow(View v) {
		View contentView = LayoutInflater.from(ctx).inflate(R.layout.activity_course_share,null);
		// The last argument makes the popup focusable. Width and height are then set to
		// MATCH_PARENT, so the background view fills the screen and can catch taps outside the
		// panel.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});
		contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.rl_share_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.share_weixin_pyq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 goes with the share_weixin_pyq button and type 0 with share_wechat;
				// WeixinShareOpt decides what each value means.
				shareToWx(1);
			}
		});
		contentView.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWx(0);
			}
		});
		// v must contain a view with the id ll_course_detail; that view supplies the window token,
		// and the popup appears at the bottom centre with no offset.
		popupWindow.showAtLocation((View) v.findViewById(R.id.ll_course_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return popupWindow;
	}

	/**
	 * If WeChat is not installed, nothing is sent and a long toast asks the user to install it.
	 */
	private void shareToWx(int type){
		if(mWeixinShareOpt.isWXInstalled()){
			mWeixinShareOpt.shareWebPageWithWeiXin(mUrl, mTitle, mThumb, type);
		}else{
			Toast.makeText(ctx.getApplicationContext(), "请先安装微信！", Toast.LENGTH_LONG).show();
		}
	}

}
