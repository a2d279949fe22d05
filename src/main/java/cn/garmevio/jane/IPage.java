package cn.garmevio.jane;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Implementations must also be Views: PageActivity casts each page to View and adds it. The page
 * stack calls the pageframework names, which a page of this kind answers with its own.
 */
public interface IPage extends cn.garmevio.pageframework.IPage
{
	boolean onStart();
	boolean onResume();
	boolean onPause();
	boolean onStop();
	boolean onDestroy();
	void onClose();
	void onRestore();
	boolean onActivityResult_2(int requestCode, int resultCode, Intent data);
	boolean onActivityKeyDown(int keyCode, KeyEvent event);
	boolean onActivityKeyUp(int keyCode, KeyEvent event);
	boolean onBack();

	default boolean handleBack() { return onBack(); }
	default boolean onActivityStarted() { return onStart(); }
	default boolean onActivityResumed() { return onResume(); }
	default boolean onActivityPaused() { return onPause(); }
	default boolean onActivityStopped() { return onStop(); }
	default boolean onActivityDestroyed() { return onDestroy(); }
}
