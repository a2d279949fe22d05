/*
 * Callback reporting an item's new like state; NewStaggerGridView sends 1 for liked and 0 for
 * unliked.
 */
package com.velrivex.common.friendpage;

public interface OnZanClickListener{
    void onZanChanged(Object info,int newState);
}
