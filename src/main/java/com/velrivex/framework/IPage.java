/*
 * Hooks a page receives from its host: lifecycle steps, back presses, activity results, key events
 * and results passed back from another page.
 */
package com.velrivex.framework;

import android.content.Intent;
import android.view.KeyEvent;

import com.velrivex.framework.module.IModule;

import java.util.HashMap;

public interface IPage extends IModule {
	boolean onBack();
	void onPause();
	void onStop();
	void onStart();
	void onResume();
	void onClose();
	void onRestore();
	boolean onActivityResult_2(int requestCode, int resultCode, Intent data);
	boolean onActivityKeyDown(int keyCode, KeyEvent event);
	boolean onActivityKeyUp(int keyCode, KeyEvent event);
	void onPageResult(int siteID, String[] result, HashMap<String, Object> params);
	void onInitialize();
}
