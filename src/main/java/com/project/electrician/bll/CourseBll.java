/*
 * Fetches news pages from the backend with Volley and parses each body with Gson into an
 * AppResponseData of the callback's result type. getInfoList builds the URL and get wraps it in a
 * MyHttpRequest. The request's success listener parses the body and its error listener reports the
 * failure, while getQueue supplies one shared queue tied to MyEsb.Ctx. Parse errors, empty answers
 * and network errors all reach onLoadNetException with a null response.
 */
package com.project.electrician.bll;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.project.electrician.bizentity.AppResponseData;
import com.project.electrician.bizentity.InfoPojo;
import com.project.electrician.fw.MyEsb;
import com.project.electrician.fw.MyHttpRequest;
import com.project.electrician.fw.MyHttpRequestCallback;

public class CourseBll {
    private static CourseBll single;
    private RequestQueue mQueue;
    private Context mQueueCtx;

    /**
     * The singleton is created lazily. The method is synchronized so two threads cannot each build
     * an instance.
     */
    public static synchronized CourseBll getSingle() {
        if (single == null) {
            single = new CourseBll();
        }
        return single;
    }

    // One queue, rebuilt only when the application context changes.
    private RequestQueue getQueue() {
        // Contexts are compared by identity. If MyEsb.Ctx has been replaced, the old queue is
        // stopped and a new one is built on the new context.
        if (mQueue == null || mQueueCtx != MyEsb.Ctx) {
            if (mQueue != null) {
                mQueue.stop();
            }
            mQueueCtx = MyEsb.Ctx;
            mQueue = Volley.newRequestQueue(mQueueCtx);
        }
        return mQueue;
    }

    /**
     * Example: pageNum 2 and pageSize 10 request EMS/service/info/list?pageNum=2&pageSize=10,
     * which getAbsUrl makes absolute.
     */
    public void getInfoList(int pageNum, int pageSize, MyHttpRequestCallback<InfoPojo[]> cb) {
        get(MyHttpRequest.getAbsUrl("EMS/service/info/list?pageNum=" + pageNum + "&pageSize=" + pageSize), cb);
    }

    private <T> void get(String url, final MyHttpRequestCallback<T> cb) {
        MyHttpRequest req = new MyHttpRequest(Request.Method.GET, url, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        AppResponseData<T> resp;
                        try {
                            // For a MyHttpRequestCallback<InfoPojo[]>, the body is read as
                            // AppResponseData<InfoPojo[]>. getResultType needs cb to be a subclass
                            // with a concrete type argument, or its cast fails.
                            resp = new Gson().fromJson(body,
                                    TypeToken.getParameterized(AppResponseData.class, cb.getResultType()).getType());
                        } catch (JsonParseException e) {
                            cb.onLoadNetException(e, null);
                            return;
                        }
                        // Gson returns null for an empty body, so that case is reported as an
                        // exception too.
                        if (resp == null) {
                            cb.onLoadNetException(new JsonParseException("empty answer"), null);
                        } else {
                            cb.onLoadResponse(resp);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cb.onLoadNetException(error, null);
                    }
                });
        getQueue().add(req);
    }
}
