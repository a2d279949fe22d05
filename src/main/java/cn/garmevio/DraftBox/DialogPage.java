/*
 * Implements IPage as a RelativeLayout with no behavior: the void hooks do nothing and every
 * boolean hook returns false.
 */
package cn.garmevio.DraftBox;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import cn.garmevio.jane.IPage;

public class DialogPage extends RelativeLayout implements IPage{

	protected DialogPage(){
		// Always passes a null Context to RelativeLayout; the protected constructor lets only
		// subclasses and package classes create it.
		super(null);
	}
	@Override
	public void onClose() {

	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onStart() {
		return false;
	}

	@Override
	public boolean onStop() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	/**
	 * Returns false, matching the other boolean hooks.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

}
