/*
 * An abstract FrameLayout base for puzzle pages that builds bottom button rows out of BtnLayout
 * cells and animates a switch between the main row and an edit row. A subclass supplies container
 * and clickListener, then calls addBottomButtons and addEditButtons (or addMusicButtons), which
 * store the created rows and buttons in protected fields. toggleMenu then drives paired animations
 * on those fields, guarded by canToggle and steered by expandNext. Most public hooks here are
 * empty defaults for subclasses to override.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.util.Utils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.HashMap;

public abstract class BasePage extends FrameLayout
{
	/**
	 * button背景资源
	 */
	public int[] oButtonBgs;
	/**
	 * Like oButtonBgs, each array holds three drawable ids in the same slot order, so one index
	 * selects the matching variant for every letter; all six are filled only in loadResources.
	 */
	public int[] wButtonBgs;
	public int[] gButtonBgs;
	public int[] rButtonBgs;
	public int[] mButtonBgs;
	public int[] fButtonBgs;

	/**
	 * Recreated on every loadResources call, so each page instance gets its own TimerFactory.
	 */
	protected TimerFactory timerFactory;

	protected Context context = null;
	/**
	 * Read once by each add*Buttons call when it wires its buttons, so a subclass must assign it
	 * before building rows; left null, the buttons get a null listener.
	 */
	protected NoDoubleClickListener clickListener = null;
	/**
	 * Set only by initState, which every constructor calls.
	 */
	public boolean ready;



	/**
	 * Only this constructor calls initView, and it does so before this.context is assigned, so
	 * code inside initView must use getContext() rather than the context field.
	 */
	public BasePage(Context context)
	{
		super(context);
		initView();
		this.context = context;
		initState();
		loadResources();
	}

	/**
	 * Unlike the one-argument constructor, this one and the next never call initView.
	 */
	public BasePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initState();
		loadResources();
	}

	public BasePage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		initState();
		loadResources();
	}


	/**
	 * Runs after initState in every constructor; because it is public, calling it again replaces
	 * the arrays and the TimerFactory.
	 */
	public void loadResources()
	{
		oButtonBgs = new int[]{R.drawable.choose_effect_button_bg_o, R.drawable.choose_effect_button_o_all_hover, R.drawable.choose_effect_button_o_hover};
		gButtonBgs = new int[]{R.drawable.choose_effect_button_bg_g, R.drawable.choose_effect_button_bg_g_a_hover, R.drawable.choose_effect_button_bg_g_hover};
		fButtonBgs = new int[]{R.drawable.choose_effect_button_bg_f, R.drawable.choose_effect_button_bg_f_a_hover, R.drawable.choose_effect_button_bg_f_hover};
		rButtonBgs = new int[]{R.drawable.choose_effect_button_bg_r, R.drawable.choose_effect_button_bg_r_a_hover, R.drawable.choose_effect_button_bg_r_hover};
		mButtonBgs = new int[]{R.drawable.choose_effect_button_bg_m, R.drawable.choose_effect_button_bg_m_a_hover, R.drawable.choose_effect_button_bg_m_hover};
		wButtonBgs = new int[]{R.drawable.choose_effect_button_bg_w, R.drawable.choose_effect_button_bg_w_a_hover, R.drawable.choose_effect_button_bg_w_hover};

		timerFactory = new TimerFactory();
	}

	protected void initState()
	{
		ready = true;
	}

	/**
	 * Called from the one-argument constructor during super-class construction order, before
	 * subclass field initializers have run.
	 */
	public abstract void initView();

	public abstract boolean hasContent();

	/**
	 * Default does nothing; overriding pages receive a background color plus two bitmaps.
	 */
	public void setColorAndWenli(int bgColor, Bitmap wenli, Bitmap wenli2){}

	public void setColorAndWenli(HashMap<String, Object> colorInfo, Bitmap wenli, float maxSize, Bitmap wenli2){}

	/**
	 * Pages that do not override this report 0, and so does getViewUIHeight.
	 */
	public int getViewUIWidth(){return 0;};

	public int getViewUIHeight(){return 0;};


	public void getTemplate(){}

	public void onShow() {}

	/** Redraws the page after its content changed; pages without content ignore it. */
	public void refresh() {}

	/** Loads the page's pictures again; pages without pictures ignore it. */
	public void reloadPictures() {}

	public void onHide() {}

	/**
	 * The default ignores the listener, so OpenJpETInterface callbacks only fire on pages that
	 * override this.
	 */
	public void setJpOpenETListener(OpenJpETInterface listener){}

	/**
	 * Never assigned here; each add*Buttons method adds its row to it, so a subclass must create
	 * it first.
	 */
	protected FrameLayout container;
	protected LinearLayout bottomRow; //主页面的按钮行
	protected LinearLayout bottomLeftRow; //主按钮
	protected BtnLayout templateBtn; //模板按钮
	protected BtnLayout colorBtn;	 //背景按钮
	protected BtnLayout addBtn;		 //添加按钮
	protected LinearLayout editRow;  //编辑按钮行
	protected LinearLayout editInnerRow; //内置编辑按钮组
	protected BtnLayout textBtn;		 //添加文本
	protected BtnLayout signatureBtn;	 //签名
	protected BtnLayout labelBtn;		 //标签
	protected BtnLayout backBtn;

	protected LinearLayout musicRow; //视频音乐页的编辑按钮行
	protected BtnLayout musicBtn;
	protected BtnLayout previewBtn;

	/**
	 * Cleared when a toggle starts and restored only by the last animation's end listener, so
	 * calls made mid-animation are ignored.
	 */
	protected boolean canToggle = true; //动画防抖动
	protected boolean expandNext = true; //下一次按钮的行为
	/**
	 * Any value of 0 or below makes toggleMenu read the width again, so a 0 read before layout is
	 * retried on the next call.
	 */
	float menuWidth = -1; // -1表示还没获取到宽度，以后就不要再取了

	/**
	 * 添加主页面的按钮
	 */
	protected void addBottomButtons()
	{

		int btn_w = Utils.getRealPixel(62);
		// -1 is MATCH_PARENT, so the row spans the container minus the 102-pixel margins on each
		// side.
		int row_w = -1;
		int rows_h = ShareData.getRealPixel(83);
		int row_left = Utils.getRealPixel(102);
		int row_right = Utils.getRealPixel(102);
		// Used as the left margin of the color button and of the add button, which measures it
		// from the end of the left group.
		int bottom_leftbtns_btnspace = Utils.getRealPixel(165);
		FrameLayout.LayoutParams fllp;

		//底边按钮行
		fllp = new FrameLayout.LayoutParams(row_w, rows_h);
		fllp.leftMargin = row_left;
		fllp.rightMargin = row_right;
		bottomRow = new LinearLayout(getContext());
		bottomRow.setOrientation(LinearLayout.HORIZONTAL);
		container.addView(bottomRow, fllp);

		//底边按钮 左侧按钮组
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Template and color go in this nested group so toggleMenu can slide and hide them as one
		// unit.
		bottomLeftRow = new LinearLayout(getContext());
		bottomLeftRow.setGravity(Gravity.CENTER);
		bottomLeftRow.setOrientation(LinearLayout.HORIZONTAL);
		bottomRow.addView(bottomLeftRow, llp);

		//模板按钮
		templateBtn = new BtnLayout(getContext());
		llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		templateBtn.setIconRes(R.drawable.puzzles_template_btn);
		templateBtn.setLabel("模板");
		templateBtn.setOnClickListener(clickListener);
		bottomLeftRow.addView(templateBtn, llp);

		//背景按钮
		colorBtn = new BtnLayout(getContext());
		llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		llp.leftMargin = bottom_leftbtns_btnspace;
		colorBtn.setIconRes(R.drawable.puzzles_color_btn);
		colorBtn.setLabel("背景");
		colorBtn.setOnClickListener(clickListener);
		bottomLeftRow.addView(colorBtn, llp);

		//添加按钮
		addBtn = new BtnLayout(getContext());
		llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		llp.leftMargin = bottom_leftbtns_btnspace;
		addBtn.setIconRes(R.drawable.puzzle_edit_add_selector);
		addBtn.setLabel("添加");
		addBtn.setOnClickListener(clickListener);
		// Added to bottomRow itself, not bottomLeftRow, so it stays in place while the left group
		// slides away and is faded on its own.
		bottomRow.addView(addBtn, llp);

	}

	/**
	 * 添加录视频页的按钮
	 */
	protected void addMusicButtons()
	{
		int btn_w = Utils.getRealPixel(62);
		int rows_h = ShareData.getRealPixel(83);

		// Same height and side margins as the main bottom row.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rows_h);
		flp.leftMargin = Utils.getRealPixel(102);
		flp.rightMargin = Utils.getRealPixel(102);
		musicRow = new LinearLayout(getContext());
		container.addView(musicRow, flp);

		musicRow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		// Reassigns the same templateBtn field that addBottomButtons sets, so whichever method
		// runs last owns it.
		templateBtn = new BtnLayout(getContext());
		templateBtn.setIconRes(R.drawable.puzzles_template_btn);
		templateBtn.setLabel("模板");
		templateBtn.setOnClickListener(clickListener);
		musicRow.addView(templateBtn, llp);

		musicBtn = new BtnLayout(getContext());
		llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		llp.leftMargin = Utils.getRealPixel(165);
		musicBtn.setIconRes(R.drawable.puzzle_video_music_selector);
		musicBtn.setLabel("音乐");
		musicBtn.setOnClickListener(clickListener);
		musicRow.addView(musicBtn, llp);

		previewBtn = new BtnLayout(getContext());
		llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		llp.leftMargin = Utils.getRealPixel(165);
		previewBtn.setIconRes(R.drawable.puzzle_video_preview_selecor);
		previewBtn.setLabel("预览");
		previewBtn.setOnClickListener(clickListener);
		musicRow.addView(previewBtn, llp);
	}

	/**
	 * 添加编辑按钮组
	 */
	protected void addEditButtons()
	{
		// Edit buttons are square, using the same scaled 83 as the row height.
		int btn_w = ShareData.getRealPixel(83);
		int rows_h = ShareData.getRealPixel(83);

		// The space left after four buttons of btn_w is split 55:48:48:48:55, and 55+48*3+55 =
		// 254, so the outer margins, the three gaps and the buttons fill Utils.getScreenWidth() exactly. With
		// 254 spare pixels, the outer margins are 55 and the gaps 48.
		int rows_bottom = (int) ((Utils.getScreenWidth() - btn_w * 4) / 254.0f * 55.0f);
		// The int casts truncate, so the row can fall a few pixels short: 300 spare pixels give 64
		// (from 64.96) and 56 (from 56.69), totalling 296.
		int rows_btnspace = (int) ((Utils.getScreenWidth() - btn_w * 4) / 254.0f * 48.0f);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, rows_h);

		editRow = new LinearLayout(getContext());
		editRow.setOrientation(LinearLayout.HORIZONTAL);
		container.addView(editRow, flp);

		//编辑按钮内层的Linear的特殊位置
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		editInnerRow = new LinearLayout(getContext());
		editInnerRow.setGravity(Gravity.CENTER);
		editInnerRow.setOrientation(LinearLayout.HORIZONTAL);
		editRow.addView(editInnerRow, llp);

		//添加文本
		textBtn = new BtnLayout(getContext());
		llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		// The outer margin goes on the first button's left and the last button's right (see
		// backBtn), while the three buttons between get rows_btnspace.
		llp.leftMargin = rows_bottom;
		textBtn.setIconRes(R.drawable.puzzle_edit_add_text_selector);
		textBtn.setLabel("文本");
		textBtn.setOnClickListener(clickListener);
		editInnerRow.addView(textBtn, llp);

		//签名
		signatureBtn = new BtnLayout(getContext());
		llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		llp.leftMargin = rows_btnspace;
		signatureBtn.setIconRes(R.drawable.puzzle_edit_add_signature_selector);
		signatureBtn.setLabel("签名");
		signatureBtn.setOnClickListener(clickListener);
		editInnerRow.addView(signatureBtn, llp);

		//标签
		labelBtn = new BtnLayout(getContext());
		llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		llp.leftMargin = rows_btnspace;
		labelBtn.setIconRes(R.drawable.puzzle_edit_add_label_selector);
		labelBtn.setLabel("标签");
		labelBtn.setOnClickListener(clickListener);
		editInnerRow.addView(labelBtn, llp);

		//后退
		backBtn = new BtnLayout(getContext());
		llp = new LinearLayout.LayoutParams(btn_w, LinearLayout.LayoutParams.MATCH_PARENT);
		llp.leftMargin = rows_btnspace;
		llp.rightMargin = rows_bottom;
		backBtn.setIconRes(R.drawable.puzzle_edit_add_back_selector);
		// A null label hides the TextView, leaving this button icon-only.
		backBtn.setLabel(null);
		backBtn.setOnClickListener(clickListener);
		editInnerRow.addView(backBtn, llp);

		// Starts hidden; toggleMenu is the only code shown that makes it visible.
		editRow.setVisibility(GONE);
	}

	/**
	 * Needs addBottomButtons and addEditButtons to have run first, since it touches bottomLeftRow,
	 * bottomRow, editRow, addBtn and backBtn. Each call either expands (left group out, edit
	 * buttons in) or collapses (the reverse), alternating through expandNext. Each direction lasts
	 * 525 ms: a 350 ms animation that starts at once, overlapped by one delayed 175 ms.
	 */
	protected void toggleMenu()
	{
		// The width is read before the canToggle check, so even an ignored call can fill in the
		// cached width.
		if(menuWidth <= 0) menuWidth = bottomLeftRow.getWidth();
		if(canToggle)
		{
			canToggle = false;
			// Both rows are made visible at the start of every toggle; the per-view end listeners
			// then hide whichever pieces should disappear.
			bottomRow.setVisibility(VISIBLE);
			editRow.setVisibility(VISIBLE);

			if(expandNext)
			{
				// Passes a string resource id for the expand click to TongJi before animating.
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_点击添加, context);
				expandNext = false;

				//添加按钮的淡出
				Animation alphaAddBtn = new AlphaAnimation(1,0);
				// Fills after, and its end listener also sets GONE, so the add button stays hidden
				// once the menu is expanded.
				alphaAddBtn.setDuration(350);
				alphaAddBtn.setStartOffset(0);
				alphaAddBtn.setFillAfter(true);
				alphaAddBtn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						addBtn.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						addBtn.setVisibility(GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) { }
				});
				addBtn.startAnimation(alphaAddBtn);

				//返回按钮的淡入
				Animation alphaBackBtn = new AlphaAnimation(0,1);
				alphaBackBtn.setDuration(350);
				// The 175 ms offset starts the back button halfway through the add button's 350 ms
				// fade, so the two cross-fade.
				alphaBackBtn.setStartOffset(175);
				alphaBackBtn.setFillAfter(true);
				alphaBackBtn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						backBtn.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) {
						backBtn.setVisibility(VISIBLE);
					}
				});
				backBtn.startAnimation(alphaBackBtn);

				//左侧按钮组的左移
				TranslateAnimation transLeftRow = new TranslateAnimation(0, -menuWidth, 0, 0);
				// Slides the group left by exactly its own cached width and then sets it GONE;
				// there is no fill-after, so visibility alone keeps it hidden.
				transLeftRow.setDuration(350);
				transLeftRow.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { bottomLeftRow.setVisibility(VISIBLE); }

					@Override
					public void onAnimationRepeat(Animation animation) {  }

					@Override
					public void onAnimationEnd(Animation animation) { bottomLeftRow.setVisibility(GONE); }
				});
				bottomLeftRow.startAnimation(transLeftRow);

				//编辑按钮行的微移和拉开和淡入
				AnimationSet addGroup = new AnimationSet(true);
				Animation alphaEditGroup = new AlphaAnimation(0, 1);
				alphaEditGroup.setDuration(350);
				alphaEditGroup.setFillAfter(true);

				// Starts a quarter of the menu width to the right: with menuWidth 400 the edit
				// group slides in from +100 px to 0.
				TranslateAnimation transEditGroup = new TranslateAnimation(menuWidth / 2.0f / 2, 0, 0, 0);
				transEditGroup.setDuration(350);
				transEditGroup.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { editInnerRow.setVisibility(VISIBLE); }

					@Override
					public void onAnimationEnd(Animation animation) {
						editInnerRow.setVisibility(VISIBLE);
						// This listener ends last (175 + 350 ms), so re-enabling toggling here
						// blocks any new toggle until the expand has fully finished.
						canToggle = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) { }
				});
				addGroup.addAnimation(transEditGroup);
				addGroup.addAnimation(alphaEditGroup);
				// The offset set on the AnimationSet delays both its translate and its alpha child
				// together.
				addGroup.setStartOffset(175);
				editInnerRow.startAnimation(addGroup);


			}
			else
			{
				// Passes the collapse-click string resource id to TongJi.
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加文字_签名_点击添加_收起菜单, context);
				expandNext = true;

				//撤销按钮的淡出
				Animation alphaBackBtn = new AlphaAnimation(1,0);
				alphaBackBtn.setDuration(350);
				alphaBackBtn.setStartOffset(0);
				alphaBackBtn.setFillAfter(true);
				alphaBackBtn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						backBtn.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						backBtn.setVisibility(GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) { }
				});
				backBtn.startAnimation(alphaBackBtn);

				//添加按钮的淡入
				Animation alphaAddBtn = new AlphaAnimation(0,1);
				alphaAddBtn.setDuration(350);
				alphaAddBtn.setStartOffset(175);
				alphaAddBtn.setFillAfter(true);
				alphaAddBtn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						addBtn.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) { addBtn.setVisibility(VISIBLE); }

					@Override
					public void onAnimationRepeat(Animation animation) { }
				});
				addBtn.startAnimation(alphaAddBtn);

				//编辑按钮行的微移和收缩和淡出
				AnimationSet addGroup = new AnimationSet(true);
				Animation alphaEditGroup = new AlphaAnimation(1, 0);
				alphaEditGroup.setDuration(350);
				alphaEditGroup.setFillAfter(true);

				// The collapse moves the edit group right by half the menu width (to +200 px for
				// menuWidth 400), farther than the quarter it entered from, while it fades and
				// then goes GONE.
				TranslateAnimation transEditGroup = new TranslateAnimation(0, menuWidth / 2.0f, 0, 0);
				transEditGroup.setDuration(350);
				transEditGroup.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { editInnerRow.setVisibility(VISIBLE); }

					@Override
					public void onAnimationEnd(Animation animation) { editInnerRow.setVisibility(GONE);	}

					@Override
					public void onAnimationRepeat(Animation animation) { }
				});
				addGroup.addAnimation(transEditGroup);
				addGroup.addAnimation(alphaEditGroup);
				addGroup.setStartOffset(0);
				editInnerRow.startAnimation(addGroup);

				//左侧按钮组的右移
				TranslateAnimation transLeftRow = new TranslateAnimation(-menuWidth, 0, 0, 0);
				transLeftRow.setDuration(350);
				// Delayed 175 ms so the left group slides back in while the edit group is still
				// fading out.
				transLeftRow.setStartOffset(175);
				transLeftRow.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { bottomLeftRow.setVisibility(VISIBLE); }

					@Override
					public void onAnimationRepeat(Animation animation) {  }

					@Override
					public void onAnimationEnd(Animation animation) {
						bottomLeftRow.setVisibility(VISIBLE);
						// The collapse's last-ending animation, so toggling resumes here.
						canToggle = true;
					}
				});
				bottomLeftRow.startAnimation(transLeftRow);
			}
		}
	}

	/**
	 * A non-static inner class, so each button belongs to the page that makes it.
	 */
	public class BtnLayout extends FrameLayout
	{
		/**
		 * The icon image, set through setIconRes; it starts as the add selector from initViews.
		 */
		public ImageViewX icon;

		private LinearLayout content;
		public TextView label;
		public ImageView image;

		/**
		 * Package-private, so only this package can create buttons, and each needs an enclosing
		 * BasePage instance.
		 */
		BtnLayout(Context context)
		{
			super(context);
			initViews();
		}

		/**
		 * Replaces the icon with the drawable from the resource id, looked up through the view's
		 * own context.
		 */
		public void setIconRes(@DrawableRes int resourceID)
		{
			icon.setImageDrawable(getContext().getResources().getDrawable(resourceID));
		}

		/**
		 * Null hides the label entirely instead of showing empty text, so the icon alone is
		 * centered in the vertical stack.
		 */
		public void setLabel(CharSequence text)
		{
			if(text == null)
			{
				label.setVisibility(GONE);
			}
			else
			{
				label.setVisibility(VISIBLE);
				label.setText(text);
			}
		}

		/**
		 * Layers two children centered in the frame: a hidden square background image and a
		 * vertical stack of icon over label.
		 */
		private void initViews()
		{
			int btn_wh = ShareData.getRealPixel(83);

			FrameLayout.LayoutParams flp;

			image = new ImageView(getContext());
			flp = new FrameLayout.LayoutParams(btn_wh, btn_wh);
			image.setImageResource(R.drawable.photosplicechoosebg);
			flp.gravity = Gravity.CENTER;
			// Created GONE and never shown in the code here; the public field lets other code
			// toggle it.
			image.setVisibility(GONE);
			addView(image, flp);

			//图标和文字的竖排容器
			content = new LinearLayout(getContext());
			flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.CENTER;
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(content, flp);

			icon = new ImageViewX(getContext());
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.puzzle_edit_add_selector));
			content.addView(icon, llp);

			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			label = new TextView(getContext());
			// Default text that every caller overwrites through setLabel; it uses a white 10 dip
			// font.
			label.setText("模板");
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			label.setTextColor(0xffffffff);
			content.addView(label, llp);
		}
	}

	/**
	 * Callbacks handed to setJpOpenETListener: readiness, a chosen template with its index and
	 * rectangle, and an edited shape with its TextInfo and index.
	 */
	public interface OpenJpETInterface
	{
		void onReady();
		void onTemplateSelected(int templatePos, PolygonTemplate template, Rect rect);
		void onShapeEdited(TextInfo info, ShapeEx shape, int shapeIndex);
	}

	/**
	 * Image-processing callback: processImage turns a bitmap and an animation name into a String,
	 * onResult receives a path, onFinished reports whether an animation was involved, and
	 * isEnabled reports whether it is active.
	 */
	public interface Callback
	{
		String processImage(Bitmap image, String animName);
		void onResult(String path);
		void onFinished(boolean has_anim);
		boolean isEnabled();
	}
}
