package cn.garmevio.puzzle;

import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.utils.TimerFactory$OnTimerListener;

class JionPuzzlesView$7 implements TimerFactory$OnTimerListener {
	final JionPuzzlesView view;

	JionPuzzlesView$7(JionPuzzlesView view) {
		this.view = view;
	}

	@Override
	public void onTimer() {
		this.view.longPressed = false;
		this.view.postInvalidate();
		TimerFactory.stopTimer(this.view.timerId);
	}
}
