/*
 * Shows a long toast on MainActivity.instance that asks the user to free memory on the phone.
 */
package cn.garmevio.puzzle;

import android.widget.Toast;

import cn.garmevio.jane.MainActivity;

class LowMemoryToast implements Runnable {
	
	final PolygonPuzzlesView view;
	
	LowMemoryToast(PolygonPuzzlesView polygonPuzzlesView) {
		view = polygonPuzzlesView;
	}
	
	public void run()
	{
		// This must run on a Looper thread.
		Toast.makeText(MainActivity.instance, "手机内存不足,请释放内存", Toast.LENGTH_LONG).show();
	}
}
