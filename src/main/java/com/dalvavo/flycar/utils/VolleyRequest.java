/*
 * Issues JSON requests on a caller-supplied queue and relays each parsed JSONObject or VolleyError
 * to callbacks given at construction.
 */
package com.dalvavo.flycar.utils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class VolleyRequest {
	private RequestQueue queue;
	private JsonCallBack<JSONObject> jCallBack;
	private JsonErrorCallBack<VolleyError> errorCallBack;

	public VolleyRequest(RequestQueue queue,
			JsonCallBack<JSONObject> jsonCallBack,
			JsonErrorCallBack<VolleyError> jsonErrorCallBack) {
		this.jCallBack = jsonCallBack;
		this.errorCallBack = jsonErrorCallBack;
		this.queue = queue;
	}

	public void getDatas(String url) {
		// With a null body JsonObjectRequest uses GET, and a reply that is not valid JSON reaches
		// the error listener as a parse error.
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A null response is dropped, so neither callback fires for it.
						if (response != null)
							jCallBack.response(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						errorCallBack.errorResponse(error);
					}

				});
		// Tagged with its callback, so queue.cancelAll(callback) drops the replies still due to it.
		request.setTag(jCallBack);
		// Volley delivers both listeners on the main thread by default.
		queue.add(request);
	}

	public interface JsonCallBack<JSONObject> {
		void response(JSONObject json);
	}

	public interface JsonErrorCallBack<VolleyError> {
		void errorResponse(VolleyError error);
	}
}
