package cn.garmevio.pageShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.pageframework.IPage;


/**
 * Share text page. Its fields are package-visible so the click handler in ShareEditTextPage$2 can
 * read and write them directly.
 */
public class ShareEditTextPage extends RelativeLayout implements IPage {
	
	/**
	 * Passes a null Context to the superclass. Only subclasses and this package can call it.
	 */
	protected ShareEditTextPage(){super(null);}

	Context context;
	ImageView backButton;
	LinearLayout extraButton;
	TextView confirmButton;
	EditText editText;

	View.OnClickListener clickListener;
	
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

	/**
	 * Every result goes to both the Sina and Qzone blog clients. Each is skipped when shareManager
	 * or that blog is null. The method returns false either way.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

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
