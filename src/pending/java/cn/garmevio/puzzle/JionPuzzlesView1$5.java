package cn.garmevio.puzzle;

import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.utils.TimerFactory$OnTimerListener;

class JionPuzzlesView1$5 implements TimerFactory$OnTimerListener {
	JionPuzzlesView1 view;

	@Override
	public void onTimer() {
		// One-shot: clears tapPending, repaints, then stops its own timer.
		this.view.tapPending = false;
		this.view.postInvalidate();
		TimerFactory.stopTimer(this.view.timerId);
	}
}
