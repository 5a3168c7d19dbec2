/*
 * Keeps one app-wide WeChat API client for sharing web pages. getInstance returns a single
 * instance bound to the application context, and registerToWeiXin must run first because it
 * creates mApi, which isWXInstalled reads directly. shareWebPageWithWeiXin wraps a URL with a
 * title, a fixed description and an optional thumbnail, then sends it to the scene given by a Type
 * constant.
 */
package com.project.electrician.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 微信分享操作类
 */
public class WeixinShareOpt {
    private Context mContext;
    private IWXAPI mApi;
    private static WeixinShareOpt mInstance;

    // 类型
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {
    }

    /**
     * Scene values for the type argument of shareWebPageWithWeiXin; each is copied straight into
     * req.scene.
     */
    public static final class Type {
        public static final int FRIEND = SendMessageToWX.Req.WXSceneSession; // 微信好友
        public static final int TIME_LINE = SendMessageToWX.Req.WXSceneTimeline; // 微信朋友圈
        public static final int FAVORITE = SendMessageToWX.Req.WXSceneFavorite; // 微信收藏
    }

    /**
     * Package-private so WXPayEntryActivity can create its API client with the same app id.
     */
    static final class Key {
        // 正式
        public static final String PRD_APP_ID = "YOUR_WECHAT_APP_ID";
        public static final String PRD_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    }

    private WeixinShareOpt(Context context) {
        super();
        mContext = context;
    }

    /**
     * The first call stores the application context, so no activity is held; later calls return
     * that instance and ignore their argument.
     */
    public static WeixinShareOpt getInstance(Context context) {
        if (mInstance == null) {
            synchronized (WeixinShareOpt.class) {
                mInstance = new WeixinShareOpt(context.getApplicationContext());

            }
        }
        return mInstance;
    }

    /**
     * 注册到微信
     */
    public void registerToWeiXin() {
        String appId = Key.PRD_APP_ID;

        mApi = WXAPIFactory.createWXAPI(mContext, appId, true); // 重要
        // mApi is assigned even when WeChat is missing, but the app is registered only when it is
        // installed.
        if (mApi.isWXAppInstalled()) {
            mApi.registerApp(appId);
        }
    }

    /**
     * 微信是否已安装
     *
     * @return true - 已安装
     */
    public boolean isWXInstalled() {
        return mApi.isWXAppInstalled();
    }


    public void shareWebPageWithWeiXin(String url, String title, Bitmap image, @WeixinShareOpt.ShareType int type) {
        // 初始化一个WXWebpageObject对象，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // A null or empty title becomes a default text.
        msg.title = TextUtils.isEmpty(title) ? "无标题" : title;
        msg.description = "我正在使用e电修App观看，分享给你，快来观看！";
        if (image != null) {
            // With a null image the message is sent without a thumbnail.
            msg.thumbData = ShareUtils.bitmap2BytesLess32K(image);
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = type;
        // If registerToWeiXin was never called, mApi is null and the share is dropped without any
        // error.
        if (mApi != null) {
            mApi.sendReq(req);
        }
    }
}
