/*
 * Splits an Alipay result string into its resultStatus, result and memo values. Parts without a
 * key={ opener are skipped, and unknown keys are ignored.
 */
package com.project.electrician.bean;

// Alipay's answer: resultStatus={9000};memo={...};result={...}
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String raw) {
        // A null input leaves all three fields null.
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            int start = part.indexOf("={");
            if (start < 0) {
                continue;
            }
            String key = part.substring(0, start).trim();
            int end = part.lastIndexOf('}');
            // Example: for the part resultStatus={9000}, start is 12 and end is 18, so the value
            // is 9000. If no closing brace follows the opener, the value runs to the end of the
            // part.
            String value = end > start ? part.substring(start + 2, end) : part.substring(start + 2);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            } else if (key.equals("memo")) {
                memo = value;
            }
        }
    }

    public String getResultStatus() { return resultStatus; }
    public String getResult() { return result; }
    public String getMemo() { return memo; }
}
