/*
 * Reports the end of an outside login flow and its account result.
 */
package com.velrivex.framework;

public interface OnOutSiteLoginListener {

	void onFinish();
	void onAccountResult(String msg, String error);

}
