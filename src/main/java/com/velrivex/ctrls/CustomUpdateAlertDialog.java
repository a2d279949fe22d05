/*
 * Wraps an Android Dialog that shows an update prompt: a logo overlapping the top of a card, a
 * title, a version label between two divider lines, a scrolling list of tip rows or custom views,
 * and two buttons that stay hidden until given text. The outer class owns the Dialog and forwards
 * its setters to the inner ContentView, which builds and holds all the views. A button click runs
 * the caller's listener first and then dismisses, unless auto-dismiss was turned off. The expected
 * order is to construct, configure, then call show from an Activity that is not finishing.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class CustomUpdateAlertDialog
{
	private Dialog dialog;
	
	private ContentView contentView;
	private Context context;
	
	private OnDismissListener dismissListener;
	
	/**
	 * Read once by ContentView while it builds the buttons, so these give only the starting
	 * fake-bold state; setSkipBold and setConfirmBold change it later.
	 */
	private boolean skipButtonBold = true;
	private boolean confirmButtonBold = false;
	
	/**
	 * Title size in dp, used for the first title and as the default in the shortest
	 * setTitleAndTips overload; tipTextSize is the default tip size in the same way.
	 */
	private int titleTextSize = 17;
	private int tipTextSize = 15;
	
	private int defaultSpacing = 30;
	
	public CustomUpdateAlertDialog(Context context, AttributeSet attrs, int defStyle)
	{
		this.initDialog(context);
	}
	
	public CustomUpdateAlertDialog(Context context, AttributeSet attrs)
	{
		this.initDialog(context);
	}
	
	public CustomUpdateAlertDialog(Context context)
	{
		this.initDialog(context);
	}
	
	/**
	 * Creates the dialog with the custom_alter_dialog style and sets the window width and centre
	 * gravity before the content view is attached. The dismiss listener set here forwards to
	 * whatever dismissListener holds at dismiss time, so setOnDismissListener works whether it is
	 * called before or after show.
	 */
	private void initDialog(Context context)
	{
		this.context = context;
		this.dialog = new Dialog(context, R.style.custom_alter_dialog);
		Window dialogWindow = this.dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = Utils.getShortSide(); //宽度 
		dialogWindow.setAttributes(params);
		dialogWindow.setGravity(Gravity.CENTER);
		
		this.contentView = new ContentView(context);
		this.dialog.setContentView(contentView);
		
		this.dialog.setOnDismissListener(new OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				if(CustomUpdateAlertDialog.this.dismissListener != null)
				{
					CustomUpdateAlertDialog.this.dismissListener.onDismiss(dialog);
				}
			}
		});
	}
	
	public void setCancelableOnTouchOutside(boolean cancel)
	{
		this.dialog.setCanceledOnTouchOutside(cancel);
	}
	
	public void setOnDismissListener(OnDismissListener listener)
	{
		this.dismissListener = listener;
	}
	
	public void show()
	{
		// Nothing is shown when context is null or the Activity is finishing; the cast requires
		// the context given to the constructor to be an Activity.
		if(context != null)
		{
			if(!((Activity)context).isFinishing())
			{
				this.dialog.show();
			}
		}
	}

	public void setConfirmBold(boolean bold)
	{
		this.contentView.setConfirmBold(bold);
	}
	
	public void setSkipBold(boolean bold)
	{
		this.contentView.setSkipBold(bold);
	}
	
	public void dismiss()
	{
		this.dialog.dismiss();
	}
	
	public void setCustomView(View view)
	{
		this.contentView.setCustomView(view);
	}
	
	public void setCustomView(View view, LinearLayout.LayoutParams lp)
	{
		this.contentView.setCustomView(view, lp);
	}
	
	public void addCustomView(View view, LinearLayout.LayoutParams lp)
	{
		this.contentView.addCustomView(view, lp);
	}
	
	public void setSkipButton(String text, View.OnClickListener listener)
	{
		this.contentView.setSkipButton(text, listener);
	}
	
	public void setConfirmButton(String text, View.OnClickListener listener)
	{
		this.contentView.setConfirmButton(text, listener);
	}
	
	public void setConfirmTextColor(int color)
	{
		this.contentView.setConfirmTextColor(color);
	}
	
	public void setSkipTextColor(int color)
	{
		this.contentView.setSkipTextColor(color);
	}
	
	/**
	 * When false, button clicks only run the listeners, and the caller must call dismiss itself.
	 */
	public void setAutoDismiss(boolean autoDismiss)
	{
		this.contentView.setAutoDismiss(autoDismiss);
	}
	
	public void setConfirmEnabled(boolean enable)
	{
		this.contentView.setConfirmEnabled(enable);
	}
	
	public void setSkipEnabled(boolean enable)
	{
		this.contentView.setSkipEnabled(enable);
	}
	
	/**
	 * The overload chain fills in defaults step by step: titleTextSize and tipTextSize, then
	 * Gravity.LEFT for both, then defaultSpacing, and ends in ContentView.setTitleAndTips.
	 */
	public void setTitleAndTips(String title, String[] tips)
	{
		this.setTitleAndTips(title, this.titleTextSize, tips, tipTextSize);
	}
	
	public void setVersion(String version)
	{
		this.contentView.setVersion(version);
	}
	
	public void setTitleAndTips(String title, int titleSize, String[] tips, int tipSize)
	{
		this.setTitleAndTips(title, titleSize, Gravity.LEFT, tips, tipSize, Gravity.LEFT);
	}
	
	public void setTitleAndTips(String title, int titleSize, int titleGravity, String[] tips, int tipSize, int tipGravity)
	{
		this.setTitleAndTips(title, titleSize, titleGravity, tips, tipSize, tipGravity, this.defaultSpacing);
	}
	
	public void setTitleAndTips(String title, int titleSize, int titleGravity, String[] tips, int tipSize, int tipGravity, int spacing)
	{
		this.contentView.setTitleAndTips(title, titleSize, titleGravity, tips, tipSize, tipGravity, spacing);
	}

	/**
	 * Builds and holds the whole dialog layout; it is a RelativeLayout so the logo can sit over
	 * the card's top edge.
	 */
	private class ContentView extends RelativeLayout
	{
		//content_container
		private LinearLayout contentContainer;
		
		//skipButton
		private TextView skipButton;
		//confirmButton
		private TextView confirmButton;
		// title
		private TextView titleView;
		
		private TextView versionView;
		
		private ScrollView scrollView;
		
		private LinearLayout dialogBody;
		
		// 自动dismiss
		private boolean autoDismiss = true;
		
		//listener
		private View.OnClickListener skipListener;
		private View.OnClickListener confirmListener;
		//buttonClickListener
		private OnClickListener buttonClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				if(v == ContentView.this.skipButton)
				{
					// skipButton
					if(skipListener != null)
					{
						skipListener.onClick(ContentView.this);
					}
					if(CustomUpdateAlertDialog.ContentView.this.autoDismiss)
					{
						CustomUpdateAlertDialog.this.dismiss();
					}
				}
				else if(v == ContentView.this.confirmButton)
				{
					// confirmButton
					if(confirmListener != null)
					{
						confirmListener.onClick(ContentView.this);
					}
					if(CustomUpdateAlertDialog.ContentView.this.autoDismiss)
					{
						CustomUpdateAlertDialog.this.dismiss();
					}
				}
			}
		};
		
		public void setAutoDismiss(boolean autoDismiss)
		{
			this.autoDismiss = autoDismiss;
		}
		
		public ContentView(Context context)
		{
			super(context);
			this.initLayout(context);
		}
		
		/**
		 * Builds in this order: a 572 dp wide centred holder, the card body pushed down by a top
		 * margin, the title, the version row, the scroll area, the confirm button, the skip
		 * button, and finally the logo. The logo is added to the holder last so it is drawn over
		 * the card, and the body's top margin leaves room for its upper part.
		 */
		private void initLayout(Context context)
		{
			/**
			 * 整个内容区域
			 */
			LayoutParams rlp = new RelativeLayout.LayoutParams(Utils.scaleDp(572), LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout rl = new RelativeLayout(context);
			this.addView(rl, rlp);
			
			/** 
			 * 对话框内容
			 */
			rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlp.topMargin = Utils.scaleWidthPx(76);
			
			
			this.dialogBody = new LinearLayout(context);
			this.dialogBody.setOrientation(LinearLayout.VERTICAL);
			this.dialogBody.setBackgroundResource(R.drawable.custom_dialog_bg);
			// 水平居中
			this.dialogBody.setGravity(Gravity.CENTER_HORIZONTAL);
			this.dialogBody.setPadding(Utils.scaleDp(40), 0, Utils.scaleDp(40), 0);
			
			rl.addView(this.dialogBody, rlp);
			
			LinearLayout.LayoutParams llpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The title's top margin keeps it clear of the part of the logo that overlaps the
			// card.
			llpTitle.topMargin = Utils.scaleWidthPx(100);
			
			this.titleView = new TextView(context);
			this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
			this.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			this.titleView.setTextColor(0xFF333333);
			this.titleView.setText("发现新版本");
			this.dialogBody.addView(this.titleView, llpTitle);
			
			LinearLayout.LayoutParams search = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			search.topMargin = Utils.scaleWidthPx(26);
			
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			
			// In the version row, two 1 px lines with weight 1 split the leftover width equally,
			// so the version label stays centred between them whatever its length.
			this.dialogBody.addView(layout, search);
			
			//左侧分隔线
			search = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			search.weight = 1;
			View linLeft = new View(context);
			linLeft.setBackgroundColor(0xFFCCCCCC);
			layout.addView(linLeft, search);
			
			LinearLayout.LayoutParams search2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.versionView = new TextView(context);
			this.versionView.setBackgroundResource(R.drawable.custom_dialog_circle_version_bg);
			this.versionView.setText("");
			this.versionView.setTextColor(0xFF000000);
			this.versionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
			layout.addView(this.versionView, search2);
			
			//右侧分隔线
			search = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			search.weight = 1;
			View linRight = new View(context);
			linRight.setBackgroundColor(0xFFCCCCCC);
			layout.addView(linRight, search);
			
			
			//滚动区域
			llpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Added before the buttons, so in the vertical body the scroll area sits between the
			// version row and the buttons, and the buttons stay below the tips.
			this.scrollView = new ScrollView(context);
			this.dialogBody.addView(this.scrollView, llpTitle);
			// 隐藏上下的滑动提醒
			this.scrollView.setVerticalFadingEdgeEnabled(false);

			LinearLayout.LayoutParams llpConfirmBtn = new LinearLayout.LayoutParams(Utils.scaleWidthPx(420), Utils.scaleDp(84));
			// The bottom margin spaces the confirm button from the card's bottom while it is the
			// last visible child; setSkipButton sets it to 0 once the skip button is shown beneath
			// it.
			llpConfirmBtn.bottomMargin = Utils.scaleWidthPx(40);
			
			this.confirmButton = new TextView(context);
			this.dialogBody.addView(this.confirmButton, llpConfirmBtn);
			this.confirmButton.setGravity(Gravity.CENTER);
			this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			this.confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 设置加粗样式
			this.confirmButton.setTextColor(Color.WHITE);
			// Starts from the outer class's confirmButtonBold; fake bold is painted on top of the
			// bold typeface set just above.
			this.confirmButton.getPaint().setFakeBoldText(CustomUpdateAlertDialog.this.confirmButtonBold);
			this.confirmButton.setBackgroundResource(R.drawable.custom_dialog_comfirm_selector);
			this.confirmButton.setText("确认");
			this.confirmButton.setOnClickListener(this.buttonClickListener);
			
			// Both buttons start GONE and appear only after setConfirmButton or setSkipButton is
			// given non-empty text.
			this.confirmButton.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams llpSkipBtn = new LinearLayout.LayoutParams(Utils.scaleWidthPx(420), Utils.scaleWidthPx(70));
			
			this.skipButton = new TextView(context);
			this.dialogBody.addView(this.skipButton, llpSkipBtn);
			this.skipButton.setGravity(Gravity.CENTER);
			this.skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			this.skipButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 设置加粗样式
			this.skipButton.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			this.skipButton.getPaint().setFakeBoldText(CustomUpdateAlertDialog.this.skipButtonBold);
			this.skipButton.setText("跳过");
			this.skipButton.setOnClickListener(this.buttonClickListener);
			
			this.skipButton.setVisibility(View.GONE);
			
			// Holds either tip rows or custom views. setTitleAndTips and setCustomView both clear
			// it first, so each replaces what the other added, while addCustomView appends.
			this.contentContainer = new LinearLayout(context);
			// 设置了上下间距
			this.contentContainer.setPadding(0, Utils.scaleDp(38), 0, Utils.scaleDp(50));
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			this.scrollView.addView(this.contentContainer, flp);
			
			// contentContainer默认
			this.contentContainer.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			
			ImageView i = new ImageView(context);
			i.setImageResource(R.drawable.custom_dialog_upload_logo);
			i.setBackgroundResource(R.drawable.custom_circle_logo_bg);
			
			rl.addView(i, layoutParams);
		}
		
		public void setConfirmBold(boolean bold)
		{
			this.confirmButton.getPaint().setFakeBoldText(bold);
		}
		
		public void setSkipBold(boolean bold)
		{
			this.skipButton.getPaint().setFakeBoldText(bold);
		}
		
		/**
		 * The listener is stored even when text is null or empty, but the button is then hidden,
		 * so it cannot be clicked.
		 */
		public void setSkipButton(String text, View.OnClickListener listener)
		{
			this.skipListener = listener;
			if(text != null && text.length() > 0)
			{
				LinearLayout.LayoutParams llpConfirmBtn = (LinearLayout.LayoutParams) this.confirmButton.getLayoutParams();
				llpConfirmBtn.bottomMargin = 0;
				this.confirmButton.setLayoutParams(llpConfirmBtn);
				
				this.skipButton.setVisibility(View.VISIBLE);
				this.skipButton.setText(text);
			}
			else
			{
				this.skipButton.setVisibility(View.GONE);
			}
		}
		
		public void setConfirmButton(String text, View.OnClickListener listener)
		{
			this.confirmListener = listener;
			if(text != null && text.length() > 0)
			{
				this.confirmButton.setVisibility(View.VISIBLE);
				this.confirmButton.setText(text);
			}
			else
			{
				this.confirmButton.setVisibility(View.GONE);
			}
		}
		
		public void setConfirmTextColor(int textColor)
		{
			if(this.confirmButton != null)
			{
				this.confirmButton.setTextColor(textColor);
			}
		}
		
		public void setSkipTextColor(int textColor)
		{
			if(this.skipButton != null)
			{
				this.skipButton.setTextColor(textColor);
			}
		}
		
		/**
		 * Also recolours the text, 0xFF333333 when enabled and 0xFFAAAAAA when disabled, which
		 * replaces the white from initLayout and any colour from setConfirmTextColor; calling
		 * setConfirmTextColor afterwards puts a custom colour back.
		 */
		public void setConfirmEnabled(boolean enable)
		{
			if(this.confirmButton != null)
			{
				this.confirmButton.setEnabled(enable);
				if(enable)
				{
					this.confirmButton.setTextColor(0xFF333333);
				}
				else
				{
					this.confirmButton.setTextColor(0xFFAAAAAA);
				}
			}
		}
		
		/**
		 * Same pattern as setConfirmEnabled; the colour state list the skip button got in
		 * initLayout is replaced by a plain colour.
		 */
		public void setSkipEnabled(boolean enable)
		{
			if(this.skipButton != null)
			{
				this.skipButton.setEnabled(enable);
				if(enable)
				{
					this.skipButton.setTextColor(0xFF333333);
				}
				else
				{
					this.skipButton.setTextColor(0xFFAAAAAA);
				}
			}
		}
		
		/**
		 * Gravity and size are applied even when the title is empty. A null or empty title is made
		 * INVISIBLE rather than GONE, so its space in the card stays. Sizes are in dp.
		 */
		public void setTitleAndTips(String title, int titleSize, int titleGravity, String[] tips, int tipSize, int tipGravity, int spacing)
		{
			this.titleView.setGravity(titleGravity);
			this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
			if(title != null && title.length() > 0)
			{
				this.titleView.setVisibility(View.VISIBLE);
				this.titleView.setText(title);
			}
			else
			{
				this.titleView.setVisibility(View.INVISIBLE);
			}
			
			// Tip rows replace everything in the container, including custom views; null or empty
			// tips leave it empty.
			this.contentContainer.removeAllViews();
			
			if(tips != null && tips.length > 0)
			{
				// Each tip becomes a horizontal row: a tip icon with a 16 dp top margin, then the
				// text 12 dp to its right, and each row sits 8 dp below the one before. For
				// example, three tips give three rows, each with its own icon.
				for(int i = 0, l = tips.length; i < l; i++)
				{
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llp.topMargin = Utils.scaleDp(8);
					
					LinearLayout l2 = new LinearLayout(this.getContext());
					l2.setOrientation(LinearLayout.HORIZONTAL);
					
					this.contentContainer.addView(l2, llp);
					
					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llp.topMargin = Utils.scaleDp(16);
					
					ImageView iv = new ImageView(this.getContext());
					iv.setImageResource(R.drawable.custom_dialog_tip);
					l2.addView(iv, llp);
					
					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llp.leftMargin = Utils.scaleDp(12);
					
					TextView tv = new TextView(this.getContext());
					tv.setTextColor(0xFF666666);
					tv.setGravity(tipGravity);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tipSize);
					tv.setText(tips[i]);
					l2.addView(tv, llp);
				}
			}
		}
		
		public void setCustomView(View v)
		{
			this.setCustomView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		/**
		 * The container is cleared first, so this view is the only one left in it.
		 */
		public void setCustomView(View v, LinearLayout.LayoutParams llp)
		{
			this.contentContainer.removeAllViews();
			this.contentContainer.addView(v, llp);
		}
		
		public void addCustomView(View v, LinearLayout.LayoutParams llp)
		{
			this.contentContainer.addView(v, llp);
		}
		
		/**
		 * The version label stays visible; a null or empty version only clears its text, and its
		 * background still shows.
		 */
		public void setVersion(String version)
		{
			if(version != null && version.length() > 0)
			{
				this.versionView.setVisibility(View.VISIBLE);
				this.versionView.setText(version);
			}
			else
			{
				this.versionView.setText("");
			}
		}
	}

	/**
	 * Called by the key handler set in setOnBackKeyListener when Back is released.
	 */
	public static interface onBackKeyListener
	{
		void onBackKey();
	}
	
	public void setOnBackKeyListener(final onBackKeyListener listener)
	{
		// Replaces any earlier key listener. Back is consumed, so the dialog does not cancel
		// itself. onBackKey runs on the release of Back only.
		this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				boolean flag = false;
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					flag = true;
					if(event.getAction() == KeyEvent.ACTION_UP)
						listener.onBackKey();
				}
				return flag;
			}
		});
	}
}
