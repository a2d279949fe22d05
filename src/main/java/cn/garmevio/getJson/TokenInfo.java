/*
 * Plain mutable holder for a token reply (result code and message, access and refresh tokens,
 * expiry), which the parsers fill field by field; toString prints every field except userId.
 */
package cn.garmevio.getJson;

public class TokenInfo {
    public String token;
    public String tokenExp;
    public int code;
    public String msg;
    public String accessToken;
    public String refreshToken;
    public String userId;

    public TokenInfo() {
    }

    @Override
    public String toString() {
        return "TokenInfo{code=" + this.code + ", msg=\'" + this.msg + '\'' + ", accessToken=\'" + this.accessToken + '\'' + ", tokenExp=\'" + this.tokenExp + '\'' + ", refreshToken=\'" + this.refreshToken + '\'' + ", token=\'" + this.token + '}';
    }
}
