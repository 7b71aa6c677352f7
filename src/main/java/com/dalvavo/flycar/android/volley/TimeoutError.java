package com.dalvavo.flycar.android.volley;

/**
 * 表明错误是由于请求过时而导致的。
 */
public class TimeoutError extends VolleyError {

}
