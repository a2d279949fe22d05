/*
 * Single-method callback interface that takes one untyped Object argument.
 */
package com.velrivex.common.pickerview.listener;

/**
 * Description:PickerView关闭时回调
 */

public interface OnDismissListener {
    void onDismiss(Object o);
}
