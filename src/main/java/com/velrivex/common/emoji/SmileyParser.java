package com.velrivex.common.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji of the messages and comments. The emoji are the Unicode faces, which the system font
 * draws, so a message carries them as its own characters; no sticker set ships with the app, so
 * the sticker lists are empty and their pictures 0.
 */
public class SmileyParser {

	private static final int FIRST_FACE = 0x1F600;
	private static final int FACE_COUNT = 0x1F64F - FIRST_FACE + 1;

	private final Context context;

	public SmileyParser(Context context) {
		this.context = context;
	}

	private static EmojiInfo[] faces() {
		EmojiInfo[] out = new EmojiInfo[FACE_COUNT];
		for (int i = 0; i < FACE_COUNT; i++) {
			EmojiInfo e = new EmojiInfo();
			e.text = e.code = new String(Character.toChars(FIRST_FACE + i));
			out[i] = e;
		}
		return out;
	}

	private static boolean isFace(int cp) {
		return cp >= FIRST_FACE && cp < FIRST_FACE + FACE_COUNT;
	}

	public EmojiInfo[] getEmojiInfos() { return faces(); }
	public EmojiInfo[] getEmojis() { return faces(); }
	public EmojiInfo[] getTmEmojis() { return faces(); }
	public EmojiInfo[] getTmSmileys() { return faces(); }

	public ArrayList<EmojiInfo> getBmEmojis() {
		ArrayList<EmojiInfo> list = new ArrayList<EmojiInfo>();
		for (EmojiInfo e : faces()) list.add(e);
		return list;
	}

	public EmojiInfo[] getGifEmojiInfos() { return new EmojiInfo[0]; }
	public List<EmojiInfo> getFdSmileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getCatSmileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getBmSmileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getQtSmileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getQrSmileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getRbSmileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getRen1Smileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getRen2Smileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getNdSmileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getPzSmileys() { return new ArrayList<EmojiInfo>(); }
	public List<EmojiInfo> getXmSmileys() { return new ArrayList<EmojiInfo>(); }

	/** The picture of a sticker message; 0 as no stickers ship. */
	public int getResId(String text) { return 0; }
	public int getGifResId(String text) { return 0; }
	public int getSmileyResId(String text) { return 0; }

	public boolean containsSmiley(String text) {
		if (text == null) return false;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (isFace(cp)) return true;
			i += Character.charCount(cp);
		}
		return false;
	}

	/** Shows each emoji of the text at the size (pixels), beside text of its own size. */
	public <T extends Spannable> T addSmileySpans(T text, int size) {
		String s = text.toString();
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			int n = Character.charCount(cp);
			if (isFace(cp) && size > 0) {
				text.setSpan(new AbsoluteSizeSpan(size), i, i + n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i += n;
		}
		return text;
	}

	public CharSequence parse(CharSequence text, int size) {
		return addSmileySpans(new SpannableString(text == null ? "" : text), size);
	}

	public CharSequence parse(CharSequence text) {
		return parse(text, 0);
	}

	public CharSequence parseSmiley(String text, int size) {
		return parse(text, size);
	}

	/** The text's first emoji drawn into a bitmap of the text size of 40 pixels, null without one. */
	public Bitmap getSmileyBitmap(String text) {
		if (text == null) return null;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (isFace(cp)) {
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setTextSize(40);
				String face = new String(Character.toChars(cp));
				int w = Math.max(1, (int) Math.ceil(p.measureText(face)));
				Paint.FontMetricsInt fm = p.getFontMetricsInt();
				Bitmap bmp = Bitmap.createBitmap(w, Math.max(1, fm.bottom - fm.top), Bitmap.Config.ARGB_8888);
				new Canvas(bmp).drawText(face, 0, -fm.top, p);
				return bmp;
			}
			i += Character.charCount(cp);
		}
		return null;
	}

	/** As getSmileyBitmap, the footer aside. */
	public Bitmap getSmileyBitmap(String text, String footer) {
		return getSmileyBitmap(text);
	}
}
