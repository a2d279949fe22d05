package cn.garmevio.puzzle.label;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.jane.R;

/**
 * A photo label: a dot with a line to a bubble holding a type icon and a text. The static half
 * draws such labels; a view of this class lets the user type a label's text and previews it in
 * the chosen type and style. Type indexes 0-5 are brand, location, character, price, weather and
 * custom; style indexes 0-3 are the four bubble styles; anything else is DEFAULT.
 */
public class EditLabeView extends LinearLayout {

	public enum ICON_TYPE { DEFAULT, BRAND, LOCATION, CHARACTER, PRICE, WEATHER, CUSTOMIZE }

	public enum LABEL_TYPE { DEFAULT, LABEL_TYPE_1, LABEL_TYPE_2, LABEL_TYPE_3, LABEL_TYPE_4 }

	private static final int[] ICONS = {R.drawable.puzzle_label_type_brand, R.drawable.puzzle_label_type_location,
			R.drawable.puzzle_label_type_character, R.drawable.puzzle_label_type_price,
			R.drawable.puzzle_label_type_weather, R.drawable.puzzle_label_type_customize};
	private static final int LABEL_HEIGHT = 72;
	private static final float TEXT_SIZE = 34f;

	public static ICON_TYPE getIconType(int index) {
		return index >= 0 && index < ICONS.length ? ICON_TYPE.values()[index + 1] : ICON_TYPE.DEFAULT;
	}

	public static LABEL_TYPE getLabelType(int index) {
		return index >= 0 && index < 4 ? LABEL_TYPE.values()[index + 1] : LABEL_TYPE.DEFAULT;
	}

	/** -1 for DEFAULT. */
	public static int getIconIndex(ICON_TYPE type) {
		return type == null ? -1 : type.ordinal() - 1;
	}

	/** -1 for DEFAULT. */
	public static int getLabelIndex(LABEL_TYPE type) {
		return type == null ? -1 : type.ordinal() - 1;
	}

	/**
	 * The label drawn on a transparent bitmap: dot and line on the left, bubble on the right, or
	 * mirrored with xInvert (the icon and text stay readable).
	 */
	public static Bitmap createLabelBitmap(Resources res, String text, ICON_TYPE icon, LABEL_TYPE style, boolean xInvert) {
		if (text == null) {
			text = "";
		}
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TEXT_SIZE);
		int h = LABEL_HEIGHT;
		int dot = h / 4, line = h / 2, pad = h / 6;
		int iconIndex = getIconIndex(icon);
		Bitmap iconBmp = iconIndex >= 0 ? BitmapFactory.decodeResource(res, ICONS[iconIndex]) : null;
		int iconSize = iconBmp != null ? h - 2 * pad : 0;
		int bubbleW = pad * 2 + iconSize + (iconSize > 0 ? pad : 0) + (int) Math.ceil(textPaint.measureText(text));
		int w = dot + line + bubbleW;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		int index = Math.max(0, getLabelIndex(style));
		int[] fill = {0xaa000000, 0xeeffffff, 0x00000000, 0xcc8a2835};
		int[] ink = {Color.WHITE, 0xff8a2835, Color.WHITE, Color.WHITE};
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		float cy = h / 2f;
		float dotX = xInvert ? w - dot / 2f : dot / 2f;
		canvas.drawCircle(dotX, cy, dot / 2f, paint);
		paint.setStrokeWidth(3f);
		float bubbleLeft = xInvert ? 0 : dot + line;
		canvas.drawLine(xInvert ? bubbleW : dot, cy, xInvert ? w - dot : dot + line, cy, paint);
		RectF bubble = new RectF(bubbleLeft, 0, bubbleLeft + bubbleW, h);
		float radius = index == 3 ? 0 : h / 2f;
		Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bubblePaint.setColor(fill[index]);
		canvas.drawRoundRect(bubble, radius, radius, bubblePaint);
		if (index == 2) {
			bubblePaint.setStyle(Paint.Style.STROKE);
			bubblePaint.setStrokeWidth(3f);
			bubblePaint.setColor(Color.WHITE);
			canvas.drawRoundRect(bubble, radius, radius, bubblePaint);
		}
		float x = bubbleLeft + pad;
		if (iconBmp != null) {
			canvas.drawBitmap(iconBmp, null, new Rect((int) x, pad, (int) x + iconSize, pad + iconSize), null);
			x += iconSize + pad;
			iconBmp.recycle();
		}
		textPaint.setColor(ink[index]);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.drawText(text, x, cy - (fm.ascent + fm.descent) / 2, textPaint);
		return out;
	}

	private final EditText editText;
	private final ImageView preview;
	private ICON_TYPE iconType;
	private LABEL_TYPE labelType;
	private boolean editMode;

	public EditLabeView(Context context, LABEL_TYPE labelType, ICON_TYPE iconType) {
		super(context);
		this.labelType = labelType;
		this.iconType = iconType;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		preview = new ImageView(context);
		preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refresh();
			}
		});
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refresh();
	}

	/** Puts an existing label's text in; the view then edits that label rather than adding one. */
	public void setEditText(String text) {
		editMode = true;
		editText.setText(text);
		editText.setSelection(editText.getText().length());
	}

	public boolean isEditMode() {
		return editMode;
	}

	public String getEditLabelText() {
		return editText.getText().toString().trim();
	}

	public void setIconType(ICON_TYPE type) {
		iconType = type;
		refresh();
	}

	public void setLabelType(LABEL_TYPE type) {
		labelType = type;
		refresh();
	}

	public ICON_TYPE getIcon_type() {
		return iconType;
	}

	public LABEL_TYPE getLabel_type() {
		return labelType;
	}

	public Bitmap createLabelBitmap(boolean xInvert) {
		return createLabelBitmap(getResources(), getEditLabelText(), iconType, labelType, xInvert);
	}

	private void refresh() {
		preview.setImageBitmap(createLabelBitmap(false));
	}
}
