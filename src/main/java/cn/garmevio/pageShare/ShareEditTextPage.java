/*
 * A page for editing the text of a share and passing it on. clickListener handles the back,
 * confirm and extra buttons: back reports onCancel, and extra goes to MainActivity. Confirm hides
 * the keyboard and trims the text, then either hands the text to operatorListener or opens a
 * ShareStatePage overlay with the stored share fields. Activity results are forwarded to the Sina
 * and Qzone blogs of shareManager. Every other IPage hook returns false or does nothing.
 */
package cn.garmevio.pageShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.pageframework.IPage;


/**
 * Share text page.
 */
public class ShareEditTextPage extends RelativeLayout implements IPage {
	
	protected ShareEditTextPage(){super(null);}

	Context context;
	ImageView backButton;
	LinearLayout extraButton;
	TextView confirmButton;
	EditText editText;

	/**
	 * Click handler for the back, confirm and extra buttons.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		boolean enabled = true;

		@Override
		public void onClick(View view) {

			// After an accepted click, further clicks are ignored for 4000 ms (400 * 10). The flag
			// lives in this listener instance.
			if(enabled) {
				enabled = false;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						enabled = true;
					}
				}, 400 * 10);
			} else {
				return;
			}

			if(view == backButton) {

				// Clears the field only; views already holding this listener keep it.
				clickListener = null;

				if (operatorListener != null) {
					operatorListener.onCancel();
				}
			} else if (view == confirmButton) {
				((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
				text = editText.getText().toString().trim();
				// In share mode 1005 the trimmed text gets a fixed tag appended and goes to
				// operatorListener, and no state page opens.
				if(1005 == shareMode) {
					text = text + "  #简拼#  ";
					if (operatorListener != null) {
						operatorListener.onConfirm(text);
					}
				} else {
					// Other modes pass null to onConfirm and deliver the text through
					// ShareStatePage.setData, together with the screenshot and the share fields.
					if (operatorListener != null) {
						operatorListener.onConfirm(null);
					}
					ShareStatePage statePage = new ShareStatePage(context);
					if(statePage != null) {
						statePage.setScreen(screenshot);
						statePage.setData(title, requestId, shareMode, content, text, extra);
						MainActivity.instance.showOverlay(statePage);
					}
				}
			} else if(view == extraButton) {
				MainActivity.instance.handleExtraClick();
			}
		}
	};
	
	String title;
	int requestId;
	int shareMode;
	String content;
	String text;
	String hint;

	String extra;
	Bitmap screenshot;
	OperatorListener operatorListener;
	Handler handler;
	private ShareManager shareManager;
	
	public interface OperatorListener{
		void onCancel();
		void onConfirm(String text);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

		// Each blog is forwarded the result only when shareManager and that blog exist. The result
		// is never consumed, since false is always returned.
		if(shareManager != null&&shareManager.getSinaBlog() != null) {

			shareManager.getSinaBlog().onActivityResult(requestCode, resultCode, data, -1);
		}
		if(shareManager != null&&shareManager.getQzoneBlog() != null) {

			shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
		}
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

	@Override
	public boolean onActivityResumed() {
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public boolean handleBack() {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onRestore() {

	}
}
