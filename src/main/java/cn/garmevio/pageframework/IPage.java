package cn.garmevio.pageframework;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * A page shown by PageActivity. Implementations must also be Views: PageActivity casts each page
 * to View and adds it to its container. Only the active page receives the activity's events.
 */
public interface IPage
{
	void onRestore();
	void onClose();
	boolean handleBack();
	boolean onActivityStarted();
	boolean onActivityResumed();
	boolean onActivityPaused();
	boolean onActivityStopped();
	boolean onActivityDestroyed();
	boolean onActivityResult_2(int requestCode, int resultCode, Intent data);
	boolean onActivityKeyDown(int keyCode, KeyEvent event);
	boolean onActivityKeyUp(int keyCode, KeyEvent event);
}
