/*
 * Gson target for a WeChat Pay order answer: a code plus the app id, partner id, prepay id, nonce,
 * timestamp and signature that a payment request is built from.
 */
package com.project.electrician.bean;

public class WechatPay {
    private String code;
    private Result result;

    public String getCode() { return code; }
    public Result getResult() { return result; }

    public static class Result {
        private String appId, partnerId, prepayId, nonceStr, timeStamp, sign;

        public String getAppId() { return appId; }
        public String getPartnerId() { return partnerId; }
        public String getPrepayId() { return prepayId; }
        public String getNonceStr() { return nonceStr; }
        public String getTimeStamp() { return timeStamp; }
        public String getSign() { return sign; }

        /**
         * Prints every field on one line, sign included. Any field missing from the answer shows
         * as null.
         */
        @Override
        public String toString() {
            return "appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId
                    + ", nonceStr=" + nonceStr + ", timeStamp=" + timeStamp + ", sign=" + sign;
        }
    }
}
