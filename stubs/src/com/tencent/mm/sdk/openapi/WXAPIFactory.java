// Stand-in for the WeChat app and WeChat Pay: shares go to package com.tencent.mm as an Intent,
// a PayReq is answered unpaid (user cancelled) to this app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
    static final String WX_PACKAGE = "com.tencent.mm";
    static final String EXTRA_TYPE = "_wxapi_command_type", EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * The checkSignature flag is ignored here, unlike the SDK, which then verifies the installed
     * WeChat app's signature.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mAppId = appId;

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                mAppId = id;
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                // No payment happens in this stub: unlike WeChat Pay, a pay request at once opens
                // this app's WXPayEntryActivity with errCode -2, user cancelled.
                if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    String pkg = context.getPackageName();
                    intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
                    intent.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                    intent.putExtra(EXTRA_ERRCODE, -2);
                } else if (req instanceof SendMessageToWX.Req && isWXAppInstalled()) {
                    SendMessageToWX.Req r = (SendMessageToWX.Req) req;
                    // Shares leave as a plain ACTION_SEND text Intent, not through the SDK's own
                    // protocol with WeChat.
                    intent.setAction(Intent.ACTION_SEND).setPackage(WX_PACKAGE).setType("text/plain");
                    intent.putExtra("appId", mAppId).putExtra("transaction", r.transaction).putExtra("scene", r.scene);
                    intent.putExtra("title", r.message.title).putExtra("description", r.message.description);
                    intent.putExtra("url", r.message.mediaObject == null ? null : r.message.mediaObject.webpageUrl);
                    intent.putExtra("thumbData", r.message.thumbData);
                    intent.putExtra(Intent.EXTRA_TEXT, r.message.title + " " + intent.getStringExtra("url"));
                } else {
                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX
                        || !intent.hasExtra(EXTRA_ERRCODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
