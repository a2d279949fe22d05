// Stand-in for Android-PickerView (com.bigkoo.pickerview.model.IPickerViewData): an item that names itself on a wheel.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    /** The text the wheel shows for this item. */
    String getPickerViewText();
}
