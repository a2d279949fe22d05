package com.velrivex.common.pickerview.adapter;

/** The numbers from min to max, each shown with a label after it ("2000年"). */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String label;

	public NumericWheelAdapter(int minValue, int maxValue, String label) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.label = label == null ? "" : label;
	}

	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	public int getItem(int index) {
		return minValue + index;
	}

	public String getLabel(int index) {
		return getItem(index) + label;
	}

	/** The index of the value, -1 when outside. */
	public int indexOf(int value) {
		return value < minValue || value > maxValue ? -1 : value - minValue;
	}
}
