package com.dalvavo.flycar.android.volley.toolbox;

import com.dalvavo.flycar.android.volley.NetworkResponse;
import com.dalvavo.flycar.android.volley.ParseError;
import com.dalvavo.flycar.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 返回JSON数组
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     * @param url URL to fetch the JSON from
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // 0: GET
        super(0, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset from the response headers. An unsupported
            // charset name raises UnsupportedEncodingException, which is returned as a ParseError.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache metadata for the parsed array is built from the same response's headers.
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            // Malformed JSON, or a body that is not an array, is returned as a ParseError and is
            // never thrown.
            return Response.error(new ParseError(je));
        }
    }
}
