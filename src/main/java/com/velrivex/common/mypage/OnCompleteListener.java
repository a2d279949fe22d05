/*
 * A callback that a page invokes once its work is done; it carries no result.
 */
package com.velrivex.common.mypage;

public interface OnCompleteListener
{
	void onComplete();
}
