package com.dalvavo.flycar.android.volley;

/**
 * 包含存在于请求中的响应数据和元数据。
 *
 * @param <T> 此响应中请求类型结果。
 */
public class Response<T> {

    /**
     * 成功响应的回调接口。
     *
     * @param <T> Parsed type of this response
     */
    public interface Listener<T> {
        /**
         * 从服务端返回成功的响应。
         */
        public void onResponse(T response);
    }

    /**
     * 失败回调的接口。
     */
    public interface ErrorListener {
        /**
         * 出错时回调，附带错误详情。
         */
        public void onErrorResponse(VolleyError error);
    }

    /**
     * 创建一个成功的响应。
     *
     * @param result Parsed result from the response
     * @param cacheEntry Cache metadata for this response, or null in the case of no caching
     * @param <T> Type of the response
     * @return The new success response
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
     * 返回异常响应.
     *
     * @param error Error details
     * @param <T> Type of the response
     * @return 异常响应
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /** 要返回的解析结果. */
    public final T result;

    /** 此响应的缓存元数据，出错时为null。*/
    public final Cache.Entry cacheEntry;

    /** 客户端返回的详细错误信息。*/
    public final VolleyError error;

    /** 这是一个中间响应的标志。如果为真，则表明将包括一个另一个响应*/
    public boolean intermediate = false;

    /**
     * 检查响应是否成功。
     * @return 成功时返回真
     */
    public boolean isSuccess() {
        // Success depends only on error being null, so a success built with a null result still
        // counts as successful.
        return error == null;
    }

    /**
     * The success form always leaves error null. cacheEntry may be null when the response is not
     * to be cached.
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /**
     * Error responses never carry a result or cache entry. Passing a null error here would make
     * isSuccess() return true.
     */
    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
