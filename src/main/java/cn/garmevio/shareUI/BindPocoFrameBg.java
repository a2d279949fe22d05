/*
 * Card view for the bind prompt, built top to bottom as a title box, a 1 px spacer, an info box
 * holding the avatar, account name and hint, another 1 px spacer, and a row of two image buttons
 * with text laid over them. The constructor scales the avatar and then builds the parts in order,
 * because each later part is placed BELOW an id set by an earlier one. Both buttons share one
 * click listener, which is given this frame.
 */
package cn.garmevio.shareUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.shareWeibo.Share;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

public class BindPocoFrameBg extends RelativeLayout {
	private Context context;
	private String nickname;
	private String hint;
	protected TextView titleView;
	private Bitmap avatar;
	private String logTag = "Share";
	/**
	 * These are static, so the real-pixel sizes are computed once, when the class is first loaded.
	 */
	private static final int sectionGap = UtilsIni.getRealPixel(33);
	private static final int smallGap = UtilsIni.getRealPixel(22);
	private Share.ShareListener shareListener = null;
	Share.DialogListener dialogListener;
	/**
	 * The title box, the spacers, the info box and the button row all use this width.
	 */
	private int frameWidth = UtilsIni.getRealPixel(540);
	private RelativeLayout.LayoutParams layoutParams = null;
	private LinearLayout.LayoutParams linearParams = null;
	private RelativeLayout.LayoutParams relParams = null;

	ImageButton cancelButton = null;
	ImageButton confirmButton = null;

	public BindPocoFrameBg(Context context, String text, Bitmap bitmap, String nickName,
			Share.DialogListener dialogListener, Share.ShareListener shareListener) {
		super(context);
		this.context = context;
		// A null bitmap leaves avatar null, so the icon shows nothing. Otherwise scaleBitmap
		// recycles the caller's bitmap, so the caller must not use it afterwards.
		avatar = bitmap == null ? null : scaleBitmap(bitmap);
		this.nickname = nickName;
		this.hint = text;
		this.dialogListener = dialogListener;
		this.shareListener = shareListener;
		PLog.out(logTag, "BindPocoFrameBg");
		init();
	}

	// Scales the bitmap to a width of 130 (real pixels) and recycles the source
	private Bitmap scaleBitmap(Bitmap bitmap) {
		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();
		// The scale fits the width to the 130 real-pixel avatar size and is applied to both axes,
		// which keeps the aspect ratio. If getRealPixel(130) is 195 and the source is 390x300, the
		// scale is 0.5 and the result is 195x150. The compound assignments truncate to int.
		float scale = ((float) UtilsIni.getRealPixel(130)) / imgWidth;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		imgWidth *= scale;
		imgHeight *= scale;

		Bitmap scaled = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(scaled);
		// Turns on antialiasing and bitmap filtering so the downscaled image is smooth.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(bitmap, matrix, null);
		// The source is recycled only after it has been drawn into the new bitmap.
		bitmap.recycle();
		return scaled;
	}

	private void init() {
		buildTitleView();
		buildInfoSection();
		buildButtons();
	}

	private void buildTitleView() {
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
		// The spacer in buildInfoSection uses this sibling id for its BELOW rule.
		titleLayout.setId(1048583);

		layoutParams = new RelativeLayout.LayoutParams(frameWidth, UtilsIni.getRealPixel(126));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(titleLayout, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Equal top and bottom margins pad the title text inside its box.
		layoutParams.topMargin = sectionGap;
		layoutParams.bottomMargin = sectionGap;

		titleView = new TextView(context);
		titleLayout.addView(titleView, layoutParams);
		titleView.setTextColor(0xFFFFB6C1);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleView.setText("登录POCO");
		titleView.setId(1 << 16 | 1);
	}

	private void buildInfoSection() {
		// gap
		relParams = new RelativeLayout.LayoutParams(frameWidth, 1);
		relParams.addRule(RelativeLayout.BELOW, 1048583);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView gap = new ImageView(context);
		gap.setId(1 << 16 | 4);
		gap.setBackgroundColor(Color.TRANSPARENT);
		addView(gap, relParams);

		// The inner row takes 91% of the card width: a frameWidth of 540 gives 491.
		int relWidth = (int) (frameWidth * 0.91f);

		RelativeLayout infoLayout = new RelativeLayout(context);
		infoLayout.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
		// The spacer in buildButtons uses this id for its BELOW rule.
		infoLayout.setId(1048584);
		layoutParams = new RelativeLayout.LayoutParams(frameWidth, UtilsIni.getRealPixel(196));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW, 1 << 16 | 4);
		addView(infoLayout, layoutParams);

		// The height is the 130 real-pixel avatar plus sectionGap above and below. That matches
		// the padding set on the row, so the avatar fits exactly.
		relParams = new RelativeLayout.LayoutParams(relWidth, sectionGap * 2 + UtilsIni.getRealPixel(130));
		relParams.addRule(RelativeLayout.BELOW, 1 << 16 | 4);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout infoDetails = new LinearLayout(context);
		infoDetails.setOrientation(LinearLayout.HORIZONTAL);
		infoDetails.setPadding(0, sectionGap, 0, sectionGap);
		infoLayout.addView(infoDetails, relParams);

		ImageView icon = new ImageView(context);
		icon.setImageBitmap(avatar);
		linearParams = new LinearLayout.LayoutParams(UtilsIni.getRealPixel(130), UtilsIni.getRealPixel(130));
		linearParams.gravity = Gravity.CENTER_VERTICAL;
		// Weight 0 keeps the avatar at its fixed size, while the text column, with weight 1, takes
		// the remaining width.
		linearParams.weight = 0;
		infoDetails.addView(icon, linearParams);

		LinearLayout infoSet = new LinearLayout(context);
		infoSet.setOrientation(LinearLayout.VERTICAL);
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.gravity = Gravity.CENTER_VERTICAL;
		linearParams.leftMargin = UtilsIni.getRealPixel(15);
		linearParams.weight = 1;
		infoDetails.addView(infoSet, linearParams);

		TextView accountNameView = new TextView(context);
		accountNameView.setTextColor(Color.WHITE);
		accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		accountNameView.setText(nickname);
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.gravity = Gravity.LEFT | Gravity.TOP;
		infoSet.addView(accountNameView, linearParams);

		TextView showHint = new TextView(context);
		showHint.setTextColor(Color.WHITE);
		showHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		// A null or empty hint falls back to the built-in message.
		if (hint != null && hint.length() > 0) {
			showHint.setText(hint);
		} else {
			showHint.setText("检测到你已绑定其他微博账号,点击确认用该账号直接登录!");
		}

		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		linearParams.topMargin = UtilsIni.getRealPixel(9);
		infoSet.addView(showHint, linearParams);
	}

	private void buildButtons() {
		relParams = new RelativeLayout.LayoutParams(frameWidth, 1);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relParams.addRule(RelativeLayout.BELOW, 1048584);
		View gap = new View(context);
		gap.setId(1 << 16 | 5);
		gap.setBackgroundColor(Color.TRANSPARENT);
		addView(gap, relParams);

		relParams = new RelativeLayout.LayoutParams(frameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.BELOW, 1 << 16 | 5);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout linearLayout = new LinearLayout(context);
		addView(linearLayout, relParams);

		// Each image button and the text laid over it share this height.
		int height = UtilsIni.getRealPixel(47 * 2);
		// Each half starts at frameWidth / 2 with weight 1, and a 1 px transparent line sits
		// between them, so the two halves split the row equally.
		linearParams = new LinearLayout.LayoutParams(frameWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.weight = 1;
		RelativeLayout leftButton = new RelativeLayout(context);
		linearLayout.addView(leftButton, linearParams);
		cancelButton = new ImageButton(context);
		cancelButton.setOnClickListener(clickListener);
		cancelButton.setButtonImage(R.drawable.choosepreviewsharealertviewcancelbg,
				R.drawable.choosepreviewsharealertviewcancelbghover);
		cancelButton.setMyScaleType(ScaleType.FIT_XY);
		relParams = new RelativeLayout.LayoutParams(frameWidth / 2, height);
		leftButton.addView(cancelButton, relParams);
		// The text is added after the image button, so within leftButton it is drawn on top of the
		// button.
		TextView btnText = new TextView(context);
		relParams = new RelativeLayout.LayoutParams(frameWidth / 2, height);
		btnText.setText("其他账号登录");
		btnText.setTextSize(14);
		btnText.setTextColor(Color.WHITE);
		btnText.setGravity(Gravity.CENTER);
		leftButton.addView(btnText, relParams);

		linearParams = new LinearLayout.LayoutParams(1, height);
		View gapLine = new View(context);
		gapLine.setBackgroundColor(Color.TRANSPARENT);
		linearLayout.addView(gapLine, linearParams);

		linearParams = new LinearLayout.LayoutParams(frameWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.weight = 1;
		RelativeLayout rightButton = new RelativeLayout(context);
		linearLayout.addView(rightButton, linearParams);
		confirmButton = new ImageButton(context);
		confirmButton.setButtonImage(R.drawable.choosepreviewsharealertviewsurebg,
				R.drawable.choosepreviewsharealertviewsurebghover);
		confirmButton.setMyScaleType(ScaleType.FIT_XY);
		confirmButton.setOnClickListener(clickListener);
		relParams = new RelativeLayout.LayoutParams(frameWidth / 2, height);
		rightButton.addView(confirmButton, relParams);
		TextView textView = new TextView(context);
		relParams = new RelativeLayout.LayoutParams(frameWidth / 2, height);
		textView.setText("确认");
		textView.setTextSize(14);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		rightButton.addView(textView, relParams);
	}

	/**
	 * Field initializers run before the constructor body, so this listener is non-null when
	 * buildButtons attaches it to both buttons.
	 */
	private OnClickListener clickListener = new BindPocoFrameClickListener(this);
	public static final int ID_DETERMINE = 0;
	public static final int ID_OTHER = 1;

}
