/*
 * Lets a user rename a circle from a single-line text field, checking edits against the server
 * before allowing submission. setCircleId supplies the id and current name and fills the field.
 * The text watcher then checks the trimmed length, skips the server check when the name is
 * unchanged, and otherwise runs checkNameExists on a worker thread whose reply comes back through
 * handler. The confirm button submits only a non-empty name of at most 15 characters that is not
 * marked taken; submitName posts the server reply to setReuslt, which reports the outcome and
 * dispatches MODIFY_CIRCLE_NAME.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.ThirdPartyStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import org.json.JSONObject;

public class ModifyCircleName extends BasePage {

	private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;
	private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

	private ImageView backButton;
	private TextView confirmButton;
	private EditText nameInput;
	private ImageView tipIcon;
	private TextView tipText;

	private String circleId;
	private String originalName;

	private ProgressDialog progressDialog;
	/**
	 * Created on the constructing thread. Every worker-thread result is posted through it before
	 * any view is touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by onClose and checked by the delayed keyboard request.
	 */
	private boolean closed = false;

	/**
	 * True when the latest reply accepted for the current text said the name exists. While it is
	 * true, the confirm button does not submit.
	 */
	private boolean nameTaken = false;

	/**
	 * Set by setCircleId just before it fills the field, so the watcher ignores that one
	 * programmatic change and sends no check for the original name.
	 */
	private boolean skipNextTextChange = false;
	private CustomTextWatcher nameWatcher = new CustomTextWatcher();


	public ModifyCircleName(Context context) {
		super(context);
		loadPids(context);
	}

	public ModifyCircleName(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public ModifyCircleName(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	private void loadPids(Context context) {
		setBackgroundColor(0xfff0f0f0);
		// The dialog is cancelable, so the user can dismiss the wait indicator with back. The
		// submit reply is still handled by setReuslt when it arrives.
		progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(R.drawable.progressbar_anim_dark);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("请稍后.....");
		buildLayout(context);
	}

	// 创建界面layout
	private void buildLayout(Context context) {
		// Returning true consumes touches that reach this page itself, so they do not pass to
		// views beneath it.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		LinearLayout contentWrapper = new LinearLayout(context);
		{
			contentWrapper.setOrientation(LinearLayout.VERTICAL);
		}
		this.addView(contentWrapper, params);

		// top bar
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		RelativeLayout topBarWrapper = new RelativeLayout(context);
		{
			topBarWrapper.setBackgroundResource(R.drawable.framework_top_bar_bg);

			params = new RelativeLayout.LayoutParams(WRAP_CONTENT,
					WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backButton = new ImageView(context);
			backButton.setImageResource(R.drawable.framework_back_btn);
			backButton.setOnClickListener(clickListener);
			topBarWrapper.addView(backButton, params);

			params = new RelativeLayout.LayoutParams(WRAP_CONTENT,
					WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView title = new TextView(context);
			title.setText("圈子名称");
			title.setTextColor(0xff666666);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			topBarWrapper.addView(title, params);

			params = new RelativeLayout.LayoutParams(WRAP_CONTENT,
					WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			confirmButton = new TextView(context);
			confirmButton.setText("完成");
			confirmButton.setOnClickListener(clickListener);
			confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			// Full-alpha blue shows the button as usable. The watcher switches it to the same
			// colour at alpha 0x99 to show it as unavailable. The colour alone blocks nothing; the
			// checks in clickListener do.
			confirmButton.setTextColor(0xff96a8d0);
			confirmButton.setPadding(Utils.scaleWidthPx(30),
					Utils.scaleWidthPx(5), Utils.scaleWidthPx(30), Utils.scaleWidthPx(5));
			confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 字体加粗
			confirmButton.setGravity(Gravity.CENTER);
			topBarWrapper.addView(confirmButton, params);
		}
		contentWrapper.addView(topBarWrapper, linearParams);

		// circle name input
		linearParams = new LinearLayout.LayoutParams(MATCH_PARENT,
				Utils.scaleWidthPx(88));
		linearParams.topMargin = Utils.scaleWidthPx(20);
		nameInput = (EditText) LayoutInflater.from(context).inflate(
				R.layout.circle__editext, null);
		{
			nameInput.setBackgroundColor(0xffffffff);
			nameInput.setTextColor(0xff000000);
			nameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			nameInput.setPadding(Utils.scaleWidthPx(32), 0, 0, 0);
			nameInput.setSingleLine();

			// 设置最大16个字符
			nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });

			// The filter allows 16 characters, one more than the accepted limit of 15. Typing past
			// the limit therefore reaches the watcher's len > 15 branch and shows the warning.
			nameInput.addTextChangedListener(nameWatcher);
		}
		contentWrapper.addView(nameInput, linearParams);

		// 显示下面tips的icon和text
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		params1.setMargins(Utils.scaleWidthPx(32), Utils.scaleWidthPx(8), 0, 0);
		LinearLayout iconAndText = new LinearLayout(context);
		{
			iconAndText.setOrientation(LinearLayout.HORIZONTAL);
			iconAndText.setGravity(Gravity.CENTER_VERTICAL);

			linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			tipIcon = new ImageView(context);
			tipIcon.setImageResource(R.drawable.tips_icon);
			iconAndText.addView(tipIcon, linearParams);

			linearParams = new LinearLayout.LayoutParams(WRAP_CONTENT,
					WRAP_CONTENT);
			linearParams.leftMargin = Utils.scaleWidthPx(6);
			tipText = new TextView(context);
			tipText.setText("圈子名称只能修改一次，且改且珍惜。");
			tipText.setTextColor(0xffc1c1c1);
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			iconAndText.addView(tipText, linearParams);
		}
		contentWrapper.addView(iconAndText, params1);

		// The keyboard is requested 400 ms after the layout is built. The request is posted back
		// through handler so the view is touched on the UI thread, and it is skipped once onClose
		// has run.
		new Thread(new Runnable() {
			public void run() {

				try {
					Thread.sleep(400);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 打开键盘
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!closed) {
							Utils.showKeyboard(nameInput);
						}
					}
				});
			}

		}).start();

		// Runs on each edit and first resets the tip to its default. Empty text dims the button
		// and leaves nameTaken as it was. A trimmed name of 1 to 15 characters that equals
		// originalName keeps the button active and clears nameTaken without a request; any other
		// name of that length is checked on the server. Over 15 characters dims the button and
		// shows the length warning. For example, with originalName "ab", typing "abc" sends a
		// check, while deleting back to "ab" does not.
		nameWatcher.setListener(new CustomTextWatcher.TextWatcherListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Consumes the flag set by setCircleId, so only the first change after it is
				// skipped.
				if (skipNextTextChange) {
					skipNextTextChange = false;
				} else {
					int len = s.toString().trim().length();
					tipIcon.setImageResource(R.drawable.tips_icon);
					tipText.setTextColor(0xffc1c1c1);
					tipText.setText("圈子名称只能修改一次，且改且珍惜。");

					if (len == 0) {// 没有输入字符
						confirmButton.setTextColor(0x9996a8d0);
					}
					if (len <= 15 && len > 0) {
						if (originalName.equals(s.toString().trim())) {
							confirmButton.setTextColor(0xff96a8d0);
							tipIcon.setImageResource(R.drawable.tips_icon);
							tipText.setTextColor(0xffc1c1c1);
							tipText.setText("圈子名称只能修改一次，且改且珍惜。");
							nameTaken = false;
						} else {
							// One request is sent per qualifying edit and none are cancelled, so
							// only a reply for the current trimmed text updates nameTaken.
							checkNameExists(s.toString().trim());
						}
					} else if (len > 15) {
						confirmButton.setTextColor(0x9996a8d0);
						tipIcon.setImageResource(R.drawable.circle_create_title_worm);
						tipText.setText("字数控制在15个字以内");
						tipText.setTextColor(0xffff6666);
					}
				}
			}
		});

	}

	// 检测圈子名称是否占用
	private void checkNameExists(final String name) {
		// Sends the name as quan_name on a new thread and posts the reply to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("quan_name", name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final CircleInfo.YONSuccessInfo info = ServiceUtils
						.existQuanName(jsonObject);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Drops the reply when the field no longer holds this name, so an earlier,
						// slower reply cannot overwrite the state for newer text.
						if (!name.equals(nameInput.getText().toString().trim())) {
							return;
						}
						// A null reply changes nothing, leaving nameTaken and the tip as the
						// watcher left them.
						if (info != null) {
							// Only code 0 together with status "notExit" marks the name as free.
							// Any other non-null reply marks it taken.
							if (info.code == 0
									&& "notExit".equals(info.status)) {
								confirmButton.setTextColor(0xff96a8d0);
								tipIcon.setImageResource(R.drawable.tips_icon);
								tipText.setTextColor(0xffc1c1c1);
								tipText.setText("圈子名称只能修改一次，且改且珍惜。");
								nameTaken = false;
							} else {
								confirmButton.setTextColor(0x9996a8d0);
								tipIcon.setImageResource(R.drawable.circle_create_title_worm);
								tipText.setText("圈子名字已存在，请换一个试试");
								tipText.setTextColor(0xffff6666);
								nameTaken = true;
							}
						}
					}
				});
			}
		}).start();
	}

	private void submitName(final String name) {
        // Submitting the unchanged name skips the server and dispatches MODIFY_CIRCLE_NAME with an
        // empty string instead of the name.
        if(name.equals(originalName)){
			Event.dispatch(EventId.MODIFY_CIRCLE_NAME, "");
        }else {
			// 提交圈子名称，
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("user_id", Configure.getUid());
						jsonObject.put("quan_id", circleId);
						jsonObject.put("name", name);
					} catch (Exception e) {
						e.printStackTrace();
					}
					final CircleInfo.YONSuccessInfo info = ServiceUtils
							.editQuan(jsonObject);
					// Dismissal and result handling run on the handler's thread because both touch
					// views.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							setReuslt(info, name);
						}
					});
				}
			}).start();
		}
	}

	// 提交信息后的处理
	public void setReuslt(CircleInfo.YONSuccessInfo info, String name) {
		// Code 0 counts as success: it records the statistics event, clears the field, shows a
		// success tip and dispatches the new name. Other codes show the server's msg, and a null
		// reply shows a network error.
		if (info != null) {
			if (info.code == 0) {
				TongJi.trackEventById(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子名称修改);
				// Clearing the field runs the watcher with empty text, which dims the confirm
				// button.
				nameInput.setText("");
				DialogUtils.showTips(getContext(), "更改圈子名字成功", 0, 1);
				Event.dispatch(EventId.MODIFY_CIRCLE_NAME, name);
			} else {
				DialogUtils.showTips(getContext(), info.msg, 0, 0);
			}
		} else {
			DialogUtils.showTips(getContext(), "网络错误", 0, 0);
		}
	}

	/**
	 * Called after construction. The id is used by submitName, and orgName becomes the baseline
	 * that edits are compared against. setSelection places the cursor after the last character,
	 * for example at index 4 for a four-character name.
	 */
	public void setCircleId(String id, String orgName) {
		this.circleId = id;

        skipNextTextChange = true;
		this.originalName = orgName;
        if (nameInput != null) {
            nameInput.setText(originalName);
            nameInput.setSelection(originalName.length());
        }

	}

	// 触发的监听事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {// 返回
				CommunityLayout.instance.onBack();
			} else if (v == confirmButton) {
				String name = nameInput.getText().toString().trim();
				// nameTaken reflects the latest reply for the current name, so a check still in
				// flight does not block submission.
				if (!nameTaken && !TextUtils.isEmpty(name) && name.length() <= 15) {
					// The cast assumes the page's context is an Activity.
					Utils.hideKeyboard((Activity) getContext());// 隐藏键盘
					submitName(name);
				}
			}
		}
	};

	@Override
	public void onClose() {
		ThirdPartyStat.endPage(getContext(), String.valueOf(1280270));
		closed = true;

		// Removes queued runnables, such as a pending keyboard request or a posted reply, so they
		// do not run after the page closes.
		handler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}
