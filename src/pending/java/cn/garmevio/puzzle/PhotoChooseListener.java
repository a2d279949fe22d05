package cn.garmevio.puzzle;

import android.app.Activity;

import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage$OnChooseImageListener;
import cn.garmevio.jane.util.Utils;

import java.util.Calendar;

class PhotoChooseListener implements PhotoPickerPage$OnChooseImageListener
{
	
	final PolygonPuzzlesView view;
	
	PhotoChooseListener(PolygonPuzzlesView puzzlesView) {
		view = puzzlesView;
	}
	
	@Override
	public void onChoose(String path, String[] paths, StyleBean styleBean)
	{
		// A choice within 1000 ms of the last accepted one is ignored, so a double tap opens one
		// clip page.
		long now = Calendar.getInstance().getTimeInMillis();
		if (now - view.lastClickTime > 1000L)
		{
			view.lastClickTime = now;
			// Only the first path is used. Null or empty paths do nothing.
			if ((paths != null) && (paths.length > 0))
			{
				RotationImg pTemp = new RotationImg();
				pTemp.path = paths[0];
				pTemp.rotation = Utils.getRotation(paths[0]);
				
				ClipPage pPage = new ClipPage(view.getContext());
				
				// The view's context must be an Activity for this cast.
				pPage.setData(Utils.takeScreenShot((Activity)view.getContext()), pTemp, view.clipCallback);
				MainActivity.instance.showOverlay(pPage);
			}
		}
	}
}
