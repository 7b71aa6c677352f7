package com.dalvavo.flycar.android.volley;

/**
 * 这个接口是用来发送一个{@link Request}到远程服务器的接口
 * 返回{@link NetworkResponse}对象.
 */
public interface Network {
    /**
     * 同步地执行这个命令。
     *
     * @param request Request to process
     * @return A {@link NetworkResponse} with data and caching metadata; will never be null
     * @throws VolleyError on errors
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
