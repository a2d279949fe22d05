package cn.garmevio.puzzle.utils;

/** The largest and smallest of a set of coordinates. */
public class MaxMinUtils {

	public static float max(float[] values) {
		float m = values[0];
		for (float v : values) {
			m = Math.max(m, v);
		}
		return m;
	}

	public static float min(float[] values) {
		float m = values[0];
		for (float v : values) {
			m = Math.min(m, v);
		}
		return m;
	}
}
