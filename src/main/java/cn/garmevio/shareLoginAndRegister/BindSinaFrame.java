/*
 * Builds the Sina bind dialog's content in code: a background image, title, close button, account
 * and password edits, a bind button and a bottom image, placed with RelativeLayout rules. Ids 4 to
 * 7 chain the layout: the account edit sits below the title (4), the password edit below the
 * account edit (5), the bind button below the password edit (6) and the bottom image below the
 * bind button (7). One click listener serves the close button, bind button and bottom image, and
 * one focus listener serves both edits; the owning dialog sets mDialog after construction.
 */
package cn.garmevio.shareLoginAndRegister;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

/**
 * 绑定新浪帐号对话框内容
 */
public class BindSinaFrame extends RelativeLayout
{
	//控件
	protected ImageButton closeButton;
	protected TextView titleView;
	protected EditText accountEdit;
	protected EditText passwordEdit;
	protected ImageButton bindButton;
	protected ImageView bottomImage;
	//其它
	protected String accountHint = "新浪帐号";
	/**
	 * Like accountHint, this is written into its edit as real text, not as an Android hint, so
	 * getText returns it until the text changes.
	 */
	protected String passwordHint = "密  码";
	/**
	 * Null while buildLayout runs; BindSinaDialog.initialize assigns it right after construction.
	 */
	public BindSinaDialog mDialog = null;
	//事件
	protected View.OnClickListener clickListener = new cn.garmevio.shareLoginAndRegister.BindSinaFrameClickListener(this);
	/**
	 * Field initializers run after the RelativeLayout constructor and before buildLayout, so both
	 * listeners exist when buildLayout attaches them.
	 */
	protected View.OnFocusChangeListener focusListener = new cn.garmevio.shareLoginAndRegister.BindSinaFrameFocusListener(this);

	public BindSinaFrame(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.buildLayout(context);
	}

	public BindSinaFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.buildLayout(context);
	}

	public BindSinaFrame(Context context)
	{
		super(context);
		this.buildLayout(context);
	}

	protected void clear()
	{
		// Only the listeners attached in buildLayout are removed, then all child views; the fields
		// still point at the detached views afterwards.
		closeButton.setOnClickListener(null);
		bottomImage.setOnClickListener(null);
		bindButton.setOnClickListener(null);
		accountEdit.setOnFocusChangeListener(null);
		passwordEdit.setOnFocusChangeListener(null);

		this.removeAllViews();
	}

	protected void buildLayout(Context context)
	{
		//背景
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, UtilsIni.getRealPixel(410));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ImageView imageView = new ImageView(context);
		addView(imageView, params);

		//标题
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = UtilsIni.getRealPixel(40);
		params.topMargin = UtilsIni.getRealPixel(35);
		titleView = new TextView(context);
		addView(titleView, params);
		titleView.setTextColor(0xff48af09);
		titleView.setTextSize(18.0f);
		titleView.setText("绑定新浪帐号");
		// Id 4 is the anchor that the account and password edits align to.
		titleView.setId(4);

		//关闭按钮
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.rightMargin = UtilsIni.getRealPixel(10);
		// The negative top margin lifts the close button above the frame's top edge.
		params.topMargin = UtilsIni.getRealPixel(-10);
		closeButton = new ImageButton(context);
		closeButton.setOnClickListener(clickListener);
		addView(closeButton, params);

		//帐号输入框
		params = new LayoutParams(UtilsIni.getRealPixel(340), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 4);
		params.addRule(RelativeLayout.ALIGN_LEFT, 4);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = UtilsIni.getRealPixel(20);
		accountEdit = new EditText(context);
		addView(accountEdit, params);
		accountEdit.setSingleLine();
		accountEdit.setText(accountHint);
		accountEdit.setTextColor(0xffcccccc);
		accountEdit.setOnFocusChangeListener(focusListener);
		accountEdit.setId(5);

		//密码输入框
		params = new LayoutParams(UtilsIni.getRealPixel(340), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 5);
		params.addRule(RelativeLayout.ALIGN_LEFT, 4);
		params.topMargin = UtilsIni.getRealPixel(10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		passwordEdit = new EditText(context);
		addView(passwordEdit, params);
		passwordEdit.setSingleLine();
		passwordEdit.setTextColor(0xffcccccc);
		passwordEdit.setOnFocusChangeListener(focusListener);
		passwordEdit.setText(passwordHint);
		passwordEdit.setId(6);

		//绑定按钮
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 6);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The negative margin pulls the bind button up, so its top sits the scaled 15 above the
		// password edit's bottom.
		params.topMargin = UtilsIni.getRealPixel(-15);
		bindButton = new ImageButton(context);
		bindButton.setPadding(0, UtilsIni.getRealPixel(14), UtilsIni.getRealPixel(30), 0);
		bindButton.setOnClickListener(clickListener);
		addView(bindButton, params);
		bindButton.setId(7);
		bindButton.setFocusable(true);
		bindButton.setFocusableInTouchMode(true);
		// Giving the bind button focus, and making it focusable in touch mode, keeps both edits
		// from taking focus when the frame first shows.
		bindButton.requestFocus();

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 7);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomImage = new ImageView(context);
		// Carries a Boolean true tag; nothing else in this class reads or changes it.
		bottomImage.setTag(true);
		bottomImage.setPadding(0, UtilsIni.getRealPixel(5), 0, UtilsIni.getRealPixel(10));
		bottomImage.setOnClickListener(clickListener);
		addView(bottomImage, params);
	}
}
