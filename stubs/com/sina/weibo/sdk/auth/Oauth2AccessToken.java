// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken). The stand-in never
// signs in, so it never hands one out.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token;
    private long expiresTime;

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }
}
