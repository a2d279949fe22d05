/*
 * A full-screen page, built in code, for editing one summary text: a top bar with back, title and
 * done controls, a 60-character EditText kept to three lines, and a hint row below it. The
 * constructors prepare the dialogs and views through loadPids. setParams then supplies quanId and
 * the starting text. Tapping done with changed, non-empty text calls submitSummary, which runs the
 * request on a worker thread and posts the result to handler, where setReuslt shows a tip and, on
 * success, dispatches REFRESH_CIRCLE_SUMMARY. onClose drops result posts that are still queued.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import org.json.JSONObject;

public class EditDescriPage extends BasePage
{
    /**
     * Shown for the whole submit round trip and dismissed on the handler thread just before
     * setReuslt runs.
     */
    private ProgressDialog progressDialog;
    private String quanId;
    /**
     * Reused for every back tap; its two button listeners are replaced each time the dialog is set
     * up.
     */
    private CustomAlertDialog alertDialog;
    private EditText editText;
    private ImageView backButton;
    private TextView doneButton;
    /**
     * Holds the exact string passed to setParams, untrimmed, and done compares the field against
     * it. If setParams gets null, this becomes null and the comparison never matches. If the text
     * has outer spaces, as in " abc ", the field shows the trimmed "abc", so done sends a request.
     */
    private String originalSummary = "";
    /**
     * These hold the same values as ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2).
     */
    private static final int MATCH_PARENT = -1;
	private static final int WRAP_CONTENT = -2;
    /**
     * Created on the thread that constructs the page, so runnables posted from the submit thread
     * run on that thread.
     */
    private Handler handler = new Handler();
    
    /**
     * Every constructor ends in loadPids, so each creation path builds the same dialogs and views.
     */
    public EditDescriPage(Context context) {
        super(context);
        loadPids(context);
    }

    public EditDescriPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    public EditDescriPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    /**
     * Sets the grey page background and creates a cancelable progress dialog and a confirm-mode
     * alert dialog, then builds the view tree.
     */
    private void loadPids(Context context){

        setBackgroundColor(0xfff0f0f0);
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍后.....");
        alertDialog = new CustomAlertDialog(context, null);
        alertDialog.setBoldMessage(false);
        alertDialog.setConfirmMode(true);
        buildLayout(context);
    }
    
    /**
     * Shared by the back and done controls and told apart by identity against the stored
     * backButton and doneButton references.
     */
    private OnClickListener clickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if(v == backButton)
			{
				alertDialog.setMessage("","是否取消修改？");
				// The ensure button calls closePopupPage with this page and then onBack; the
				// cancel button calls only closePopupPage.
				alertDialog.setEnsureButton("是", new OnClickListener()
				{
					public void onClick(View v)
					{
						CommunityLayout.instance.closePopupPage(EditDescriPage.this);
						CommunityLayout.instance.onBack();
					}
				});
				alertDialog.setCancelButton("否", new OnClickListener()
				{
					public void onClick(View v)
					{
						CommunityLayout.instance.closePopupPage(EditDescriPage.this);
					}
				});
				alertDialog.show();
			}
			else if(v == doneButton)
			{
				// Unchanged text calls onBack with no request. Empty text does nothing here, and
				// updateDoneButton also makes the button unclickable in that case.
				String summary = editText.getText().toString();
				if(summary.equals(originalSummary))
				{
					CommunityLayout.instance.onBack();
				}
				else if(!TextUtils.isEmpty(summary))
				{
					// The cast requires the page's context to be an Activity.
					Utils.hideKeyboard((Activity)getContext());
					submitSummary(summary);
				}
			}
		}
	};
	
    private void buildLayout(Context context)
    {
    	// Returning true consumes every touch on the page's own area, so the touch is not passed
    	// on to views behind it.
    	setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
    	RelativeLayout.LayoutParams params;
    	LinearLayout linear;
    	// Root column that stacks, in order, the top bar, the edit box and the hint row.
    	params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
    	linear = new LinearLayout(context);
    	linear.setOrientation(LinearLayout.VERTICAL);
    	addView(linear, params);
    	
    	{
    		LinearLayout.LayoutParams p;
    		RelativeLayout topBarLayout;
    		
    		p = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    		topBarLayout = new RelativeLayout(context);
    		topBarLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
    		linear.addView(topBarLayout, p);
    		{
    			RelativeLayout.LayoutParams lp;
    			lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    			lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
    			ImageView img = new ImageView(context);
    			img.setImageResource(R.drawable.framework_back_btn);
    			img.setOnClickListener(clickListener);
    			topBarLayout.addView(img, lp);
    			// The stored reference is what the click listener compares against.
    			backButton = img;
    		}
			{
				RelativeLayout.LayoutParams lp;
    			lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    			TextView textView = new TextView(context);
    			textView.setText("圈子简介");
				textView.setTextColor(0xff666666);
    			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    			topBarLayout.addView(textView, lp);
			}
			{
				RelativeLayout.LayoutParams lp;
		    	lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		    	// Right-aligned and vertically centred; updateDoneButton later switches its
		    	// colour, alpha and clickability.
		    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
		    	TextView tv = new TextView(context);
		    	tv.setText("完成");
		    	tv.setOnClickListener(clickListener);
		    	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		    	tv.setTextColor(getResources().getColorStateList(R.color.cupid_edit_text_color_selector));
		    	tv.setPadding(Utils.scaleWidthPx(30), Utils.scaleWidthPx(5), Utils.scaleWidthPx(30), Utils.scaleWidthPx(5));
		    	tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		    	tv.setGravity(Gravity.CENTER);
		    	topBarLayout.addView(tv, lp);
		    	doneButton = tv;
		    }
    	}
    	
    	{
    		LinearLayout.LayoutParams llp;
    		// The edit box is a fixed 164 scaled dp tall, with 20 scaled dp above it.
    		llp = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(164));
    		llp.topMargin = Utils.scaleDp(20);
    		
    		// After a paste, the whole text, not only the pasted part, goes through
    		// Utils.removeLineBreaks and is written back, and the cursor moves to the end. The
    		// override reads the editText field, which is assigned as soon as this expression
    		// finishes, before any menu action can run.
    		editText = new EditText(context)
    		{
				@Override
				public boolean onTextContextMenuItem(int id)
				{
					int start=editText.getSelectionEnd();
					boolean result= super.onTextContextMenuItem(id);
					int end=editText.getSelectionEnd();
					if(id==android.R.id.paste)
					{//去除换行符
						if(editText!=null)
						{
							String str=editText.getText().toString();
							str= Utils.removeLineBreaks(str);
							editText.setText(str);
							editText.setSelection(str.length());
						}
					}
					return result;
				}
    			
    		} ;
    		editText.setHint("输入圈子简介");
    		editText.setHintTextColor(0xffc1c1c1);
    		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
    		editText.setGravity(Gravity.TOP);
    		editText.setLineSpacing(Utils.scaleDp(5),1f);
    		// setText also passes through this filter, so text longer than 60 characters from
    		// setParams or a paste is cut to 60.
    		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
    		editText.setPadding(Utils.scaleDp(28), Utils.scaleDp(21), Utils.scaleDp(28), Utils.scaleDp(17));
    		editText.setBackgroundColor(0xffffffff);
    		// setMaxLines only limits the visible height; the TextWatcher below is what rolls back
    		// content that goes past three lines.
    		editText.setMaxLines(3);
    		editText.setFocusable(true);
    		editText.requestFocus();
    		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's state, so it shows the keyboard only when it is
            // hidden at construction.
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    		
    		linear.addView(editText, llp);
    		// lastText is the most recent content that fit in three lines, and it starts empty.
    		// getLineCount returns 0 before layout, so text set before the view is laid out is
    		// always accepted.
    		editText.addTextChangedListener(new TextWatcher(){
    			String lastText = "";
    			
    			public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
					updateDoneButton();
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					updateDoneButton();
				}

				public void afterTextChanged(Editable s)
				{
					int last = editText.getLineCount();
					if(last > 3) 
					{
						// setText here fires the watcher again. That nested pass sees three or
						// fewer lines and stores lastText. For example, typing into a fourth line
						// restores the previous text with the cursor at its end.
						editText.setText(lastText);
						editText.setSelection(lastText.length());
					}
		            else if(last <= 3)
		            {
		            	lastText = s != null ? s.toString() : "";
		            }
					updateDoneButton();
				}});
    		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
    		    @Override
    		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    		        // Reports the action as handled only for an Enter key event; IME action
    		        // buttons arrive without an event and get false, which leaves default
    		        // handling.
    		        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    		    }
    		});
    		}
    	
    	{
    		LinearLayout.LayoutParams p;
    		// Hint row, indented 32 scaled dp, with an icon and a note on the 60-character limit.
    		LinearLayout layout = new LinearLayout(context); 
    		p = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    		layout.setPadding(Utils.scaleDp(32), 0, 0, 0);
    		layout.setOrientation(LinearLayout.HORIZONTAL);
    		p.topMargin = Utils.scaleDp(8);
    		linear.addView(layout, p);
    		
    		ImageView tv = new ImageView(context);
    		tv.setImageResource(R.drawable.circle_manager_tipicon);
    		p = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    		p.gravity = Gravity.CENTER_VERTICAL;
    		p.topMargin = Utils.scaleDp(1);
    		layout.addView(tv, p);
    		
    		TextView tv1 = new TextView(context);
    		tv1.setText(" 字数请控制在60字以内");
    		tv1.setTextColor(0xffc1c1c1);
    		tv1.setGravity(Gravity.CENTER_VERTICAL);
    		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
    		layout.addView(tv1, new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT));
    		
    		
    	}
    }
    
    /**
     * Shows the progress dialog, then on a new thread builds the JSON body and calls
     * ServiceUtils.editQuan synchronously. It posts the dismissal and setReuslt back through
     * handler.
     */
    private void submitSummary(final String summary)
    {
    	progressDialog.show();
    	new Thread(new Runnable()
    	{
			public void run()
			{
				JSONObject requestJson = new JSONObject();
				try
				{
					requestJson.put("user_id", Configure.getUid());
					// JSONObject.put with a null value removes the key, so quan_id is left out
					// when setParams has not supplied an id.
					requestJson.put("quan_id", quanId);
					requestJson.put("summary", summary);
				}
				catch(Exception e)
				{
					// A failure here is only printed; the request is still sent with whatever
					// fields were added.
					e.printStackTrace();
				}
				final CircleInfo.YONSuccessInfo result = ServiceUtils.editQuan(requestJson);
				handler.post(new Runnable()
				{
					public void run()
					{
						progressDialog.dismiss();
						setReuslt(result, summary);
					}
				});

		    	
			}
		}).start();
    }
    
    /**
     * Runs from all three watcher callbacks. beforeTextChanged sees the old text, so the later
     * calls settle the final state. When the field is empty the button is dimmed to 0.6 alpha and
     * cannot be clicked.
     */
    private void updateDoneButton()
	{
		String val = editText.getText().toString();
		if(val.equals(null) || val.equals(""))
		{
			doneButton.setTextColor(0xff809fd8);
			doneButton.setAlpha(0.6f);
			doneButton.setClickable(false);
		}
		else
		{
			doneButton.setTextColor(getResources().getColorStateList(R.color.cupid_edit_text_color_selector));
			doneButton.setAlpha(1f);
			doneButton.setClickable(true);
		}
	}
    
    /**
     * A non-null result with code 0 rewrites the field, shows a success tip and dispatches the new
     * summary. Another code shows the server's msg. A null result shows a network-error tip.
     * originalSummary is not updated, so tapping done again sends the same text again.
     */
    public void setReuslt(CircleInfo.YONSuccessInfo result,String summary)
    {
    	if(result != null)
    	{
    		if(result.code == 0)
    		{
    			editText.setText(summary);
    			DialogUtils.showTips(getContext(),"更改圈子简介成功",Toast.LENGTH_SHORT,1);
    			Event.dispatch(EventId.REFRESH_CIRCLE_SUMMARY, summary);
    		}
    		else
    		{
    			DialogUtils.showTips(getContext(),result.msg,Toast.LENGTH_SHORT,0);
    		}
    	}
    	else
		{
			DialogUtils.showTips(getContext(),"网络错误",Toast.LENGTH_SHORT,0);
		}
		
    	
    }
    
    /**
     * Must run before done is tapped for quanId to be set. The trimmed text goes through the
     * TextWatcher, which refreshes the done button. A null summary leaves the field as it is.
     */
    public void setParams(String quanId, String summary)
	{
		this.quanId = quanId;
		originalSummary = summary;
		
		if(summary != null)
		{
			editText.setText(summary.trim());
			editText.setSelection(editText.getText().length());
		}
	}

	@Override
	public void onClose()
	{
		// Clears queued posts before super.onClose. A result posted after this point is still
		// delivered.
		handler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}
