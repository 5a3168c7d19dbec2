// Stand-in for the KJFrame HTTP callback: answers of KJHttp, delivered on the main thread.
package org.kymjs.kjframe.http;

public class HttpCallBack {
    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onLoading(long count, long current) {
    }
}
