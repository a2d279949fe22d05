package com.elnenor.beautymall.bean.placeorder.reauest;

/**
 * Asks for a user's delivery addresses; sent as JSON with the sign made over the same values.
 */
public class UserAddressRequest {
    private final String sign;
    private final String timestamp;
    private final long userId;

    public UserAddressRequest(String sign, String timestamp, long userId) {
        this.sign = sign;
        this.timestamp = timestamp;
        this.userId = userId;
    }
}
