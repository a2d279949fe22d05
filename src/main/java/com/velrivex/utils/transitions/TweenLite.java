package com.velrivex.utils.transitions;

/**
 * A value moving from one number to another over a time, read as the clock goes. The type's low
 * byte is the easing power (1 linear, 2 quadratic, ...); EASE_IN, EASE_OUT or both choose the end
 * that eases.
 */
public class TweenLite {

	public static final int EASE_IN = 0x400;
	public static final int EASE_OUT = 0x800;

	private float from;
	private float to;
	private int duration;
	private long startTime;
	private int type = EASE_OUT | 2;
	private boolean stopped = true;

	public void init(float from, float to, int duration) {
		this.from = from;
		this.to = to;
		this.duration = Math.max(1, duration);
		this.startTime = System.currentTimeMillis();
		this.stopped = false;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void stop() {
		stopped = true;
	}

	public boolean isFinished() {
		return stopped || System.currentTimeMillis() - startTime >= duration;
	}

	public float getValue() {
		float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) duration);
		if (stopped) t = 1f;
		int power = Math.max(1, type & 0xff);
		float eased;
		if ((type & EASE_IN) != 0 && (type & EASE_OUT) != 0) {
			eased = t < 0.5f ? (float) Math.pow(t * 2, power) / 2 : 1 - (float) Math.pow((1 - t) * 2, power) / 2;
		} else if ((type & EASE_IN) != 0) {
			eased = (float) Math.pow(t, power);
		} else if ((type & EASE_OUT) != 0) {
			eased = 1 - (float) Math.pow(1 - t, power);
		} else {
			eased = t;
		}
		return from + (to - from) * eased;
	}
}
