/*
 * Shows a centred tip overlay for one of two template actions and closes it through the activity's
 * back handling, on a tap or when a timer runs out. The constructor inflates the tip views and
 * prepares a handler and runnable without posting anything. showTips resizes and fills the views
 * for the chosen type, restarts the timer with that type's duration, then asks the activity to
 * show this page. handleBack drops any pending timer.
 */
package cn.garmevio.jane.page.templatelist;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;

public class TemplateOperateTipsPage extends SimpleRelativeLayoutPage {
	/**
	 * Milliseconds the tip stays up; showTips sets it per type, and an unmatched type keeps the
	 * last value.
	 */
	private int displayDuration = 2000;
	public enum Type{
		LONG_CLICK_TEMPLATE_TIPS,
		ADD_TEMPLATE_SUCCESS_TIPS,
	}
	private Context context;
	private RelativeLayout tipsLayout;
	private ImageView tipsIcon;
	private TextView tipsText;
	private Handler dismissHandler;
	private Runnable dismissRunnable;

	public TemplateOperateTipsPage(Context context) {
		super(context);
		this.context = context;
		initViews();
		// Only prepares the timer; showTips posts it with the duration for its tip.
		scheduleAutoDismiss();
		// Tapping anywhere on the page closes it through the same back path the timer uses.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.instance.onBackPressed();
			}
		});
	}

	public void showTips(Type type) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsLayout.getLayoutParams();
		// The params object is changed in place; each size is scaled the same way, e.g. (int)(430
		// * 1.100000023841858) gives 473 before scalePixel.
		layoutParams.width = Utils.scalePixel((int) (430 * 1.100000023841858));
		switch (type) {
			case LONG_CLICK_TEMPLATE_TIPS:
				displayDuration = 4000;
				// The cast truncates, so 115 becomes 126 here, against 300 for the success tip.
				layoutParams.height = Utils.scalePixel((int) (115 * 1.100000023841858));
				tipsLayout.setBackgroundResource(R.drawable.tip_onlongclick_template_bg);
				tipsIcon.setVisibility(View.GONE);
				tipsText.setText(R.string.tip_long_click_template);
				break;
			case ADD_TEMPLATE_SUCCESS_TIPS:
				displayDuration = 2000;
				layoutParams.height = Utils.scalePixel((int) (273 * 1.100000023841858));
				tipsLayout.setBackgroundResource(R.drawable.tip_has_added_bg);
				tipsIcon.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) tipsIcon.getLayoutParams();
				imgParams.width = Utils.scalePixel((int) (94 * 1.100000023841858));
				imgParams.height = Utils.scalePixel((int) (68 * 1.100000023841858));
				tipsIcon.setLayoutParams(imgParams);
				tipsIcon.setImageResource(R.drawable.tip_right);
				tipsText.setText(R.string.tip_add_template_success);
				break;
			default:
				break;
		}
		// restart the auto-dismiss timer with the duration chosen for this tip
		dismissHandler.removeCallbacks(dismissRunnable);
		dismissHandler.postDelayed(dismissRunnable, displayDuration);
		MainActivity.instance.showOverlay(this);
	}

	private void initViews() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Inflated with no parent, so the wrap-content centring params built above decide its size
		// and position.
		tipsLayout = (RelativeLayout) View.inflate(context, R.layout.page_template_operate_tips, null);
		this.addView(tipsLayout, params);

		tipsIcon = (ImageView) tipsLayout.findViewById(R.id.imageview);
		tipsText = (TextView) tipsLayout.findViewById(R.id.textview);
	}

	private void scheduleAutoDismiss() {
		// The handler posts to the looper of the thread that runs the constructor.
		dismissHandler = new Handler();
		dismissRunnable = new Runnable() {
			@Override
			public void run() {
				MainActivity.instance.onBackPressed();
			}
		};
	}

	@Override
	public boolean handleBack() {
		// A timer still pending would call onBackPressed again after this back press, so it is
		// cancelled first.
		dismissHandler.removeCallbacks(dismissRunnable);
		return false;
	}
}
