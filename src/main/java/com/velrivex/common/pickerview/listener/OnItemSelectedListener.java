/*
 * Single-method callback interface that receives an int index.
 */
package com.velrivex.common.pickerview.listener;

/**
 * Description:PickerView滚动监听
 */

public interface OnItemSelectedListener {
   void onItemSelected(int index);
}
