/*
 * Sends form-encoded POST requests through the shared Volley queue and parses the string reply
 * into a JSONObject for the success callback. Unparsable replies and network failures both reach
 * the error callback, the former wrapped in ParseError. Callbacks are fixed at construction, so
 * one instance serves one pair of handlers across every getData call.
 */
package com.dalvavo.flycar.utils;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyPost {
	private RequestQueue mQueue;
	private StringRequest strRequest;
	private CallbackVolleyPost cbvp;
	private Context mCtx;
	private postErrorCallBack<VolleyError> postErrorCallBack;

	public VolleyPost(Context ctx, CallbackVolleyPost callbackVolleyPost,
			postErrorCallBack<VolleyError> postErrorcallBack) {
		mCtx = ctx;
		cbvp = callbackVolleyPost;
		postErrorCallBack = postErrorcallBack;
	}

	public interface CallbackVolleyPost {
		void postResponse(JSONObject json);
	}

	public interface postErrorCallBack<VolleyError> {
		void postErrorResponse(VolleyError error);
	}

	public void getData(String url, final HashMap<String, String> params) {
		// The queue is fetched on each call rather than held from the constructor.
		this.mQueue = VolleySingleton.getInstance(mCtx).getRuquestQueue();
		strRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							JSONObject jsobj = new JSONObject(response);
							cbvp.postResponse(jsobj);
						} catch (JSONException e) {
							e.printStackTrace();
							// Wrapping as ParseError lets the caller handle bad JSON through the
							// same path as network errors.
							postErrorCallBack.postErrorResponse(new ParseError(e));
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						postErrorCallBack.postErrorResponse(error);
					}
				}) {
			// Volley calls this when building the request body and form-encodes the returned map.
			protected HashMap<String, String> getParams() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				// An empty map adds no headers beyond Volley's defaults.
				HashMap<String, String> headers = new HashMap<String, String>();
				return headers;
			}

		};
		mQueue.add(strRequest);
	}
}
