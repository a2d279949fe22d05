/*
 * Ends a timed selection state: clears view.isSelecting, redraws from any thread, and cancels
 * view.timerId so the tick fires only once.
 */
package cn.garmevio.puzzle;

import cn.garmevio.jane.common.util.TimerFactory;

class TimerTickListener implements TimerFactory.OnTimerListener
{
	
	final PolygonPuzzlesView view;
	
	TimerTickListener(PolygonPuzzlesView polygonPuzzlesView) {
		view = polygonPuzzlesView;
	}
	
	@Override
	public void onTimer()
	{
		view.isSelecting = false;
		view.postInvalidate();
		TimerFactory.cancelTimer(view.timerId);
	}
}
