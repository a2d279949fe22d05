/*
 * Callback contract reporting whether a login attempt succeeded or failed.
 */
package com.velrivex.common.login;

public interface OnLoginListener {
	void onLoginSuccess();
	void onLoginFailure();
}
