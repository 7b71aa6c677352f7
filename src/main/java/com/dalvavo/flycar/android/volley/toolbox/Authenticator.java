package com.dalvavo.flycar.android.volley.toolbox;

import com.dalvavo.flycar.android.volley.AuthFailureError;

/**
 *认证器负责添加任何必要的身份验证头
 */
public interface Authenticator {
    /**
     * 同步检索一个缓存的令牌或向用户询问一个。
     *
     * @throws AuthFailureError If authentication did not succeed
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * 使提供的身份验证令牌无效
     */
    public void invalidateAuthToken(String token);
}
