/*
 * A Volley request that sends a string body and returns the raw response body as a String, decoded
 * with the charset named in the response headers. Optional extra headers are copied into the map
 * that getHeaders returns on each call. Each request has a 10-second initial timeout and one
 * retry. getAbsUrl turns relative paths into full URLs against a fixed host.
 */
package com.project.electrician.fw;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MyHttpRequest extends JsonRequest<String> 
{ 
	private Map<String, String> _mapHeader = null;
	public MyHttpRequest(int method, String url, Map<String, String> mapHeader, String requestData, 
			Response.Listener<String> listener, Response.ErrorListener errorListener ) { 
		super(method, url, requestData, listener, 
				errorListener);

		_mapHeader = mapHeader;
		// Volley grows the timeout by the multiplier on each retry, so with 1f the single retry
		// waits 10000 + 10000 × 1 = 20000 ms.
		setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
	} 

	public MyHttpRequest(int method, String url, String requestData, 
			Response.Listener<String> listener, Response.ErrorListener errorListener ) { 
		this(method, url, null, requestData, listener, 
				errorListener);
	} 

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A new map is built on each call, so changes to the returned map do not reach _mapHeader;
		// with no headers it is empty.
		Map<String, String> headers = new HashMap<String, String>();
		if (_mapHeader != null) {
			Set<String> keySet =  _mapHeader.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String strKey = it.next();
				headers.put(strKey, _mapHeader.get(strKey));
			}
		}
		return headers;
	} 

	@Override 
	protected Response<String> parseNetworkResponse(NetworkResponse response) { 
		Response<String> result;
		// HttpHeaderParser falls back to ISO-8859-1 when no charset is given. Any failure here,
		// such as an unknown charset name, is delivered to the error listener as a ParseError
		// rather than thrown.
		try { 
			String jsonString = new String(response.data, 
					HttpHeaderParser.parseCharset(response.headers)); 

			// The cache entry comes from the response's own cache headers.
			result = Response.success(
					jsonString, 
					HttpHeaderParser.parseCacheHeaders(response)); 

		} catch (Exception e) { 
			result = Response.error(new ParseError(e)); 
		} 

		return result; 
	} 
	
	public static String getAbsUrl(String strRelativeUrl)
	{
		return StringUtility.CombinePath("http://www.electrician.example", strRelativeUrl);
	}
}
