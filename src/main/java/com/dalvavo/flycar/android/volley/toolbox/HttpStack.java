package com.dalvavo.flycar.android.volley.toolbox;

import com.dalvavo.flycar.android.volley.AuthFailureError;
import com.dalvavo.flycar.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Transport contract: implementations return an Apache HttpResponse and may throw IOException or
 * AuthFailureError.
 */
public interface HttpStack {
    /**
     * 执行指定的请求。
     *
     * @param request 要执行的请求
     * @param additionalHeaders 要包含在请求中的额外标头
     * @return HTTP response
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;

}
