package com.dalvavo.flycar.android.volley;

/**
 * 重试策略为{@link Request}。
 */
public interface RetryPolicy {

    /**
     * 当前超时持续时间
     */
    public int getCurrentTimeout();

    /**
     * 返回当前的重试尝试计数。
     */
    public int getCurrentRetryCount();

    /**
     * 准备重试(即重试失败)此请求参数将在重试新请求之前更新。
     *
     * @throws VolleyError 如果尝试完成则抛出异常
     */
    public void retry(VolleyError error) throws VolleyError;
}
