/*
 * A page for choosing male or female. The constructor keeps the background bitmap and the starting
 * value, builds a top bar and two tappable rows, and reports the page start to statistics. A tap
 * on a row moves the check mark and stores the localized label text in selectedSex, so values are
 * compared as display strings. When going back, the choice goes to GetSexCallback with a flag
 * telling whether it still equals the starting value. onClose recycles the bitmap and reports the
 * page end.
 */
package cn.garmevio.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.ThirdStatistics;

public class ChooseSexPage extends SimpleAnimFrameLayoutPage {
	private Context context;
	private Bitmap bitmap;

	private RelativeLayout maleRow;
	private RelativeLayout femaleRow;

	private ImageView backButton;
	private ImageView maleCheck;
	private ImageView femaleCheck;

	private String initialSex;
	private String selectedSex;

	/**
	 * initialSex must not be null, because it is compared with equals while the rows are built and
	 * again in handleBack.
	 */
	public ChooseSexPage(Context context, Bitmap b, String initialSex) {
		super(context);
		this.context = context;
		this.bitmap = b;
		this.initialSex = initialSex;
		// Starting from initialSex means that leaving without a tap reports the starting value
		// with isSame true.
		selectedSex = this.initialSex;  //选择的性别

		// Builds the whole view tree and assigns backButton and the row and check fields that the
		// click listener compares against.
		playExitAnimation();

		// The page name must match the one passed to onPageEnd in onClose.
		ThirdStatistics.onPageStart(this.context,"修改性别");
	}

	private void playExitAnimation() {
		// Uses the passed bitmap as the background when there is one, and otherwise falls back to
		// a drawable resource.
		if (bitmap != null) {
			this.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			this.setBackgroundResource(R.drawable.puzzle_bg);
		}

		int topBarHeight = Utils.scalePx(85);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
		flp.gravity = Gravity.TOP;
		FrameLayout topBar = new FrameLayout(getContext());
		addView(topBar, flp);
		topBar.setBackgroundColor(0x33000000);

		flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.LEFT;
		backButton = new ImageView(getContext());
		topBar.addView(backButton, flp);
		backButton.setImageDrawable(Utils.createStateDrawable(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
		backButton.setOnClickListener(clickListener);

		flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		TextView title = new TextView(getContext());
		topBar.addView(title, flp);
		title.setTextSize(17);
		title.setTextColor(0xffffffff);
		title.setText(R.string.choosesexpage_edit_gender);

		flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The white list starts 35 scaled pixels below the 85-pixel top bar.
		flp.topMargin = topBarHeight + Utils.scalePx(35);
		LinearLayout layout = new LinearLayout(getContext());
		addView(layout, flp);
		layout.setBackgroundColor(0xffffffff);
		layout.setOrientation(LinearLayout.VERTICAL);

		int itemHeight = Utils.scalePx(88);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
		// The 60-pixel left margin indents the whole row, so its bottom divider is indented too.
		llp.leftMargin = Utils.scalePx(60);
		maleRow = new RelativeLayout(getContext());
		layout.addView(maleRow, llp);
		maleRow.setOnClickListener(clickListener);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView male = new TextView(getContext());
		maleRow.addView(male, rlp);
		male.setText(R.string.choosesexpage_male);
		male.setTextSize(17);

		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.rightMargin = Utils.scalePx(30);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		maleCheck = new ImageView(getContext());
		maleRow.addView(maleCheck, rlp);
		maleCheck.setImageResource(R.drawable.userinfo_area_edit_ok);
		// INVISIBLE keeps the icon's space, so the row layout does not shift when the check mark
		// moves.
		maleCheck.setVisibility(View.INVISIBLE);
		// The check mark shows only when initialSex exactly equals the localized male label. Any
		// other value leaves both rows unchecked until a tap.
		if (initialSex.equals(ChangeLanguageHelper.getString(R.string.choosesexpage_male))) {
			maleCheck.setVisibility(View.VISIBLE);
		}

		rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View split = new View(getContext());
		maleRow.addView(split, rlp);
		split.setBackgroundColor(0xffc2cbc3);

		llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
		llp.leftMargin = Utils.scalePx(60);
		femaleRow = new RelativeLayout(getContext());
		layout.addView(femaleRow, llp);
		femaleRow.setOnClickListener(clickListener);

		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView female = new TextView(getContext());
		femaleRow.addView(female, rlp);
		female.setText(R.string.choosesexpage_female);
		female.setTextSize(17);

		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.rightMargin = Utils.scalePx(30);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		femaleCheck = new ImageView(getContext());
		femaleRow.addView(femaleCheck, rlp);
		femaleCheck.setImageResource(R.drawable.userinfo_area_edit_ok);
		femaleCheck.setVisibility(View.INVISIBLE);
		if (initialSex.equals(ChangeLanguageHelper.getString(R.string.choosesexpage_female))) {
			femaleCheck.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One listener serves the back button and both rows, and it tells them apart by comparing view
	 * identity.
	 */
	private View.OnClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			//返回
			if (v == backButton) {
				MainActivity.instance.onBackPressed();
			}
			//点击男
			else if (v == maleRow) {
				maleCheck.setVisibility(View.VISIBLE);
				femaleCheck.setVisibility(View.INVISIBLE);
				// Stores the label text, not a code, so the value depends on the current language
				// strings.
				selectedSex = ChangeLanguageHelper.getString(R.string.choosesexpage_male);
			}
			//点击女
			else if (v == femaleRow) {
				femaleCheck.setVisibility(View.VISIBLE);
				maleCheck.setVisibility(View.INVISIBLE);
				selectedSex = ChangeLanguageHelper.getString(R.string.choosesexpage_female);
			}
		}
	};

	private GetSexCallback callback;
	public void setGetSexCallbackListener(GetSexCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean handleBack() {
		// The callback runs only when tryStartExit() returns false, and that same result is
		// returned. For example, starting from the male label and tapping the female row gives
		// onSexChosen(femaleLabel, false).
		boolean b = tryStartExit();
		if (callback != null && !b) {
			callback.onSexChosen(selectedSex, initialSex.equals(selectedSex));
		}
		return b;
	}

	@Override
	public void onClose() {
		// Recycles the bitmap only if that has not already happened, then drops the reference so a
		// later close skips it.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		ThirdStatistics.onPageEnd(context,"修改性别");
	}

	/**
	 * Receives the chosen label and whether it equals the label the page was opened with.
	 */
	public interface GetSexCallback {
		void onSexChosen(String sex, boolean isSame);
	}
}
