/*
 * Gson target for an Alipay order answer, of which only result.sign is exposed.
 */
package com.project.electrician.bean;

public class AlipayBean {
    private Result result;

    public Result getResult() { return result; }

    public static class Result {
        private String sign;

        public String getSign() { return sign; }
    }
}
