// Stand-in for the Alipay client: every payment is answered unpaid (user cancelled),
// unless a test sets another answer with setAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String sStatus = "6001", sMemo = "用户中途取消";

    public PayTask(Activity activity) {
    }

    public static void setAnswer(String resultStatus, String memo) {
        sStatus = resultStatus;
        sMemo = memo;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String result = "9000".equals(sStatus) ? orderInfo : "";
        return "resultStatus={" + sStatus + "};memo={" + sMemo + "};result={" + result + "}";
    }
}
