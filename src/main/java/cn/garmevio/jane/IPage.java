package cn.garmevio.jane;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Implementations must also be Views: PageActivity casts each page to View and adds it.
 */
public interface IPage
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
}
