/*
 * Handles the photo picker's next button. It ignores clicks within one second of the last accepted
 * click, then opens a clip overlay for the first chosen photo with its rotation and a screenshot,
 * and sends the result to view.clipCallBack.
 */
package cn.garmevio.puzzle;

import android.app.Activity;

import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.jane.util.Utils;

import java.util.Calendar;
import java.util.List;

class PhotoChooseListener implements OnNextBtnClickListener
{
	
	final PolygonPuzzlesView view;
	
	PhotoChooseListener(PolygonPuzzlesView puzzlesView) {
		view = puzzlesView;
	}
	
	@Override
	public void onNextBtnClick(int mode, List<CameraInfo> paths)
	{
		long now = Calendar.getInstance().getTimeInMillis();
		// For example, clicks at 0 ms and 600 ms leave only the first accepted, while a click at
		// 1200 ms is accepted. Only accepted clicks update lastClickTime.
		if (now - view.lastClickTime > 1000L)
		{
			view.lastClickTime = now;
			// Only the first path is used. A null or empty list still counts as a click for the
			// debounce.
			if ((paths != null) && (paths.size() > 0))
			{
				RotationImg pTemp = new RotationImg();
				pTemp.pic = paths.get(0).getPath();
				pTemp.rotation = Utils.getRotation(pTemp.pic);
				
				ClipPage pPage = new ClipPage(view.getContext());
				
				// The cast requires the view's context to be an Activity.
				pPage.setEffect(Utils.takeScreenShot((Activity)view.getContext()), pTemp, view.clipCallBack);
				MainActivity.instance.showOverlay(pPage);
			}
		}
	}
}
