/*
 * Converts UBB-style markup such as [b]text[/b] or [color=red]text[/color] into a list of
 * RichObject text segments, then applies each recognized tag's formatting to the segments it
 * covers. parse walks the source once and splits it at every recognized tag into plain-content
 * segments. For each opening tag it records the segment index where the tag starts and, once the
 * matching closing tag appears, where it ends. applyTags then replays the recorded tags in source
 * order and sets alignment, image, size, style, link and color fields on the segments in each
 * tag's range. Call parse before applyTags or getPlainText; all three share the parser's lists,
 * and parse clears them first.
 */
package com.velrivex.common.richtextview;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ubb解析器，自定义的tag，如果要对其做解析，需要加到validTags中来。
 */
public class UBBParser {

	/**
	 * Content segments produced by parse; tag ranges index into this list, and applyTags changes
	 * its elements in place.
	 */
	private ArrayList<RichObject> richObjects = new ArrayList<RichObject>();

	/**
	 * Every opening tag parse recognized, in source order; applyTags applies them in this order,
	 * so a later tag overwrites a field an earlier one set on the same segment.
	 */
	private ArrayList<UBBTag> allTags = new ArrayList<UBBParser.UBBTag>();
	/**
	 * Tags opened but not yet closed; a closing tag removes the innermost entry with the same
	 * name. Entries still here at the end keep end 0 and so cover no segments.
	 */
	private ArrayList<UBBTag> openTags = new ArrayList<UBBTag>();
	/**
	 * Tag names are accepted by a substring search in this string, so a name passes if it occurs
	 * anywhere in it; applyTags does nothing for names it has no branch for.
	 */
	private String validTags = "[size|[img|[u|[i|[b|[strike|[url|[align|[color|[backcolor";

	/**
	 * Named colors for parseColor, looked up by exact, case-sensitive key; filled once by the
	 * constructor.
	 */
	private HashMap<String, Integer> colorMap = new HashMap<String, Integer>();

	public UBBParser() {
		initColorMap();
	}

	/**
	 * Called at the start of parse, so one parser can be reused for several sources; this also
	 * empties any list applyTags returned earlier, since it is the same object.
	 */
	public void reset() {
		richObjects.clear();
		allTags.clear();
		openTags.clear();
	}

	/**
	 * Every value is an opaque ARGB int with alpha 0xff. Keys are case-sensitive, hence both
	 * spellings of fuchsia.
	 */
	private void initColorMap() {
		colorMap.put("darkmagenta", 0xff8b008b);
		colorMap.put("darkred", 0xff8b0000);
		colorMap.put("rosybrown", 0xffbc8f8f);
		colorMap.put("indianred", 0xffcd5c5c);
		colorMap.put("crimson", 0xffdc143c);
		colorMap.put("red", 0xffff0000);
		colorMap.put("hotpink", 0xffff69b4);
		colorMap.put("deeppink", 0xffff1493);
		colorMap.put("lilacred", 0xffff33cc);
		colorMap.put("orangered", 0xffff4500);
		colorMap.put("tomato", 0xffff6347);
		colorMap.put("salmon", 0xfffa8072);// 鲜肉
		colorMap.put("coral", 0xffff7f50);// 珊瑚
		colorMap.put("lightcoral", 0xfff08080);
		colorMap.put("lightsalmon", 0xffffa07a);
		colorMap.put("lightpink", 0xffffb6c1);
		colorMap.put("pink", 0xffffc0cb);
		colorMap.put("mistyrose", 0xffffe4e1);

		colorMap.put("saddlebrown", 0xff8b4513);
		colorMap.put("maroon", 0xff800000);
		colorMap.put("sienna", 0xffa0522d);
		colorMap.put("sienna", 0xffa0522d);
		colorMap.put("firebrick", 0xffb22222);
		colorMap.put("brown", 0xffa52a2a);
		colorMap.put("chocolate", 0xffd2691e);
		colorMap.put("peru", 0xffcd853f);
		colorMap.put("darkgoldenrod", 0xffb8860b);
		colorMap.put("burlywood", 0xffdeb887);
		colorMap.put("palegoldenrod", 0xffeee8aa);
		colorMap.put("tan", 0xffd2b48c);
		colorMap.put("goldenrod", 0xffdaa520);
		colorMap.put("sandybrown", 0xfff4a460);
		colorMap.put("darkorange", 0xffff8c00);
		colorMap.put("orange", 0xffffa500);
		colorMap.put("gold", 0xffffd700);
		colorMap.put("yellow", 0xffffff00);
		colorMap.put("darkkhaki", 0xffbdb76b);
		colorMap.put("khaki", 0xfff0e68c);
		colorMap.put("navajowhite", 0xffffdead);
		colorMap.put("bisque", 0xffffe4c4);
		colorMap.put("moccasin", 0xffffe4b5);
		colorMap.put("peachpuff", 0xffffdab9);

		colorMap.put("darkslategray", 0xff2f4f4f);
		colorMap.put("darkgreen", 0xff006400);
		colorMap.put("darkolivegreen", 0xff556b2f);
		colorMap.put("forestgreen", 0xff228b22);
		colorMap.put("olivedrab", 0xff6b8e23);
		colorMap.put("green", 0xff008000);
		colorMap.put("mediumseagreen", 0xff3cb371);
		colorMap.put("seagreen", 0xff2e8b57);
		colorMap.put("lightseagreen", 0xff20b2aa);
		colorMap.put("teal", 0xff008080);
		colorMap.put("mediumaquamarine", 0xff66cdaa);
		colorMap.put("olive", 0xff808000);
		colorMap.put("darkseagreen", 0xff8fbc8b);
		colorMap.put("yellowgreen", 0xff9acd32);
		colorMap.put("limegreen", 0xff32cd32);
		colorMap.put("lightgreen", 0xff90ee90);
		colorMap.put("lime", 0xff00ff00);
		colorMap.put("greenyellow", 0xffadff2f);
		colorMap.put("chartreuse", 0xff7fff00);
		colorMap.put("lawngreen", 0xff7cfc00);
		colorMap.put("palegreen", 0xff98fb98);
		colorMap.put("springgreen", 0xff00ff7f);
		colorMap.put("mediumspringgreen", 0xff00fa9a);
		colorMap.put("aquamarine", 0xff7fffd4);

		colorMap.put("navyblue", 0xff4b4b4b);// 藏青
		colorMap.put("navy", 0xff000080);
		colorMap.put("mediumturquoise", 0xff48d1cc);
		colorMap.put("darkcyan", 0xff008b8b);
		colorMap.put("darkturquoise", 0xff00ced1);
		colorMap.put("turquoise", 0xff40e0d0);
		colorMap.put("paleturquoise", 0xffafeeee);
		colorMap.put("cyan", 0xff00ffff);
		colorMap.put("darkslateblue", 0xff483d8b);
		colorMap.put("darkblue", 0xff00008b);
		colorMap.put("midnightblue", 0xff191970);
		colorMap.put("indigo", 0xff4b0082);
		colorMap.put("lightslategray", 0xff778899);
		colorMap.put("steelblue", 0xff4682b4);
		colorMap.put("slateblue", 0xff6a5acd);
		colorMap.put("cadetblue", 0xff5f9ea0);
		colorMap.put("mediumblue", 0xff0000cd);
		colorMap.put("royalblue", 0xff4169e1);
		colorMap.put("mediumslateblue", 0xff7b68ee);
		colorMap.put("blue", 0xff0000ff);
		colorMap.put("cornflowerblue", 0xff6495ed);
		colorMap.put("dodgerblue", 0xff1e90ff);
		colorMap.put("deepskyblue", 0xff00bfff);
		colorMap.put("skyblue", 0xff87ceeb);
		colorMap.put("lightskyblue", 0xff87cefa);
		colorMap.put("lightblue", 0xffadd8e6);
		colorMap.put("lightsteelblue", 0xffb0c4de);
		colorMap.put("powderblue", 0xffb0e0e6);

		colorMap.put("mediumvioletred", 0xffc71585);
		colorMap.put("purple", 0xff800080);
		colorMap.put("palevioletred", 0xffdb7093);
		colorMap.put("blueviolet", 0xff8a2be2);
		colorMap.put("violet", 0xffee82ee);
		colorMap.put("darkviolet", 0xff9400d3);
		colorMap.put("Fuchsia", 0xffff00ff);
		colorMap.put("fuchsia", 0xffff00ff);
		colorMap.put("darkorchid", 0xff9932cc);
		colorMap.put("orchid", 0xffda70d6);
		colorMap.put("mediumpurple", 0xff9370db);
		colorMap.put("plum", 0xffdda0dd);
		colorMap.put("mediumorchid", 0xffba55d3);
		colorMap.put("thistle", 0xffd8bfd8);
		colorMap.put("lavender", 0xffe6e6fa);

		colorMap.put("black", 0xff000000);
		colorMap.put("dimgray", 0xff696969);
		colorMap.put("gray", 0xff808080);
		colorMap.put("slategray", 0xff708090);
		colorMap.put("darkgray", 0xffa9a9a9);
		colorMap.put("silver", 0xffc0c0c0);
		colorMap.put("lightgrey", 0xffd3d3d3);
		colorMap.put("gainsboro", 0xffdcdcdc);
		colorMap.put("blanchedalmond", 0xffffebcd);
		colorMap.put("antiquewhite", 0xfffaebd7);
		colorMap.put("papayawhip", 0xffffefd5);
		colorMap.put("linen", 0xfffaf0e6);
		colorMap.put("beige", 0xfff5f5dc);
		colorMap.put("oldlace", 0xfffdf5e6);
		colorMap.put("cornsilk", 0xfffff8dc);
		colorMap.put("lightgoldenrodyellow", 0xfffafad2);
		colorMap.put("lightyellow", 0xffffffe0);
		colorMap.put("lemonchiffon", 0xfffffacd);
		colorMap.put("beige", 0xfff5f5dc);

		colorMap.put("aliceblue", 0xfff0f8ff);
		colorMap.put("lightcyan", 0xffe0ffff);
		colorMap.put("azure", 0xfff0ffff);
		colorMap.put("lavenderblush", 0xfffff0f5);
	}

	/**
	 * Returns the same list parse built, with fields set from each recorded tag over segment
	 * indices start (inclusive) to end (exclusive). Every branch skips indices outside the list,
	 * and a tag that was never closed has end 0, so its loop doesn't run. Example: after parsing
	 * "[b]hi[/b]" the bold tag has start 0 and end 1, so segment 0 ("hi") gets bold = true.
	 */
	public ArrayList<RichObject> applyTags() {
		ArrayList<RichObject> richObjects = getRichObjects();
		ArrayList<UBBTag> tags = getTags();

		if (tags != null) {
			int tagCount = tags.size();

			for (int i = 0; i < tagCount; i++) {
				UBBTag tag = tags.get(i);

				if (tag.name.equals("align")) {
					if (tag.value != null) {
						// 1 = left, 2 = center, 3 = right
						int align = 1;
						// Unrecognized alignment words keep the default 1 (left); a tag with no
						// value changes nothing.
						if (tag.value.equals("left")) {
							align = 1;
						} else if (tag.value.equals("center")) {
							align = 2;
						} else if (tag.value.equals("right")) {
							align = 3;
						}
						for (int j = tag.start; j < tag.end; j++) {
							if (j < 0 || j >= richObjects.size()) {
								continue;
							}
							RichObject richObject = richObjects.get(j);
							richObject.align = align;
						}
					}

				} else if (tag.name.equals("img")) {
					int width = 0, height = 0;
					// The value is read as "width,height"; for example "120,80" gives width 120
					// and height 80. Fewer than two parts, or non-numeric parts, leave both at 0.
					if (tag.value != null && tag.value.length() > 0) {
						String[] datas = tag.value.split(",");
						if (datas.length > 1) {
							try {
								width = Integer.parseInt(datas[0]);
								height = Integer.parseInt(datas[1]);
							} catch (Exception e) {
								// malformed size: keep defaults
							}
						}
					}

					for (int j = tag.start; j < tag.end; j++) {

						if (j < 0 || j >= richObjects.size()) {
							continue;
						}

						RichObject richObject = richObjects.get(j);
						// type 1 = image
						richObject.type = 1;
						// The size is stored only when both are positive, so a missing or partial
						// size keeps what the segment already had.
						if (width > 0 && height > 0) {
							richObject.imageWidth = width;
							richObject.imageHeight = height;
						}
					}

				} else if (tag.name.equals("size")) {
					// Only digit strings are accepted, so negative or named sizes are ignored
					// entirely.
					if (tag.value != null && tag.value.length() > 0
							&& TextUtils.isDigitsOnly(tag.value)) {
						int size = Integer.parseInt(tag.value);
						// Values above 7 are capped; for example "9" becomes 7 and then 34.
						if (size > 7) {
							size = 7;
						}

						// Maps the 1..7 scale to font sizes 8, 10, 12, 14, 16, 24 and 34; 0 has no
						// case and is stored as 0.
						switch (size) {
						case 1: {
							size = 8;
							break;
						}
						case 2: {
							size = 10;
							break;
						}
						case 3: {
							size = 12;
							break;
						}
						case 4: {
							size = 14;
							break;
						}
						case 5: {
							size = 16;
							break;
						}
						case 6: {
							size = 24;
							break;
						}
						case 7: {
							size = 34;
							break;
						}
						}

						for (int j = tag.start; j < tag.end; j++) {
							if (j < 0 || j >= richObjects.size()) {
								continue;
							}
							RichObject richObject = richObjects.get(j);
							richObject.fontSize = size;
						}
					}

				} else if (tag.name.equals("u")) {
					for (int j = tag.start; j < tag.end; j++) {
						if (j < 0 || j >= richObjects.size()) {
							continue;
						}
						RichObject richObject = richObjects.get(j);
						richObject.underline = true;
					}

				} else if (tag.name.equals("i")) {
					for (int j = tag.start; j < tag.end; j++) {
						if (j < 0 || j >= richObjects.size()) {
							continue;
						}
						RichObject richObject = richObjects.get(j);
						richObject.italic = true;
					}
				} else if (tag.name.equals("strike")) {
					for (int j = tag.start; j < tag.end; j++) {
						if (j < 0 || j >= richObjects.size()) {
							continue;
						}
						RichObject richObject = richObjects.get(j);
						richObject.strikethrough = true;
					}
				} else if (tag.name.equals("b")) {
					for (int j = tag.start; j < tag.end; j++) {
						if (j < 0 || j >= richObjects.size()) {
							continue;
						}
						RichObject richObject = richObjects.get(j);
						richObject.bold = true;
					}

				} else if (tag.name.equals("url")) {
					for (int j = tag.start; j < tag.end; j++) {
						if (j < 0 || j >= richObjects.size()) {
							continue;
						}
						RichObject richObject = richObjects.get(j);
						// The tag value becomes the link; for "[url]" without '=' it is null.
						richObject.url = tag.value;
					}

				} else if (tag.name.equals("color")) {
					for (int j = tag.start; j < tag.end; j++) {
						if (j < 0 || j >= richObjects.size()) {
							continue;
						}
						RichObject richObject = richObjects.get(j);
						// parseColor returns 0 for a missing or unparseable value, and that 0 is
						// stored as well.
						richObject.textColor = parseColor(tag.value);
					}

				} else if (tag.name.equals("backcolor")) {// 背景色

					for (int j = tag.start; j < tag.end; j++) {
						if (j < 0 || j >= richObjects.size()) {
							continue;
						}
						RichObject richObject = richObjects.get(j);
						richObject.backgroundColor = parseColor(tag.value);
					}
				}

			}

		}

		return richObjects;

	}

	/**
	 * Resolves a color string to an ARGB int: first as a key in colorMap, otherwise as hex digits
	 * with an optional leading '#'. Null, empty or unparseable input gives 0.
	 */
	private int parseColor(String color) {
		if (color == null || color.length() == 0) {
			return 0;
		}
		int result = 0;
		Integer cacheColor = colorMap.get(color);
		if (cacheColor != null) {
			result = cacheColor.intValue();
		} else {
			int startIndex = color.startsWith("#") ? 1 : 0;
			try {
				// Example: "#33cc99" parses to 0x33cc99, and the OR below makes it 0xff33cc99,
				// fully opaque. Text that isn't hex, or that exceeds the int range, throws here
				// and leaves 0.
				result = Integer.parseInt(color.substring(startIndex), 16);
				result |= 0xff000000;
			} catch (Exception e) {
				// not a hex color: keep 0
			}
		}
		return result;
	}

	private ArrayList<UBBTag> getTags() {
		return allTags;
	}

	private ArrayList<RichObject> getRichObjects() {
		return richObjects;
	}

	/**
	 * Splits source into content segments and records tags; returns false only for an empty
	 * source. Trace for "[b]hi[/b]": the '[' at 0 opens b with start 0, and content begins at 3.
	 * The '[' at 5 is a closing b, so "hi" (3..5) becomes segment 0 and b gets end 1. Because its
	 * ']' is the last character, content_start becomes -1 and no trailing segment is added.
	 */
	public boolean parse(String source) {
		reset();
		int sLen = source.length();
		if (sLen <= 0) {
			return false;
		}
		source = new String(source);
		int content_start = 0;
		int i = 0;

		while (i != -1) {

			i = source.indexOf('[', i);
			if (i == -1) {
				break;
			}
			boolean[] boolbuf = new boolean[1];
			// boolbuf is an out-parameter: findTagName sets it true for an opening tag and false
			// for a closing one.
			String tag = findTagName(source, i, boolbuf);
			// A '[' that starts no recognized tag stays part of the surrounding text, and the
			// search resumes one character later.
			if (tag == null) {
				i++;
				continue;
			}
			boolean isOpenTag = boolbuf[0];

			// + save prev content, if present
			String filler = null;
			// Text from the end of the previous tag up to this '[' becomes a segment before the
			// tag's start or end index is taken, so those indices count it.
			if (i > content_start) {
				filler = source.substring(content_start, i);
			}
			if (filler != null) {
				RichObject richObject = new RichObject();
				richObject.content = filler;
				richObjects.add(richObject);
			}

			// + calculate next content start

			content_start = source.indexOf(']', i);

			// Content resumes after this tag's first ']'; if that ']' is the last character, -1
			// marks that nothing follows.
			if (content_start != -1) {
				content_start++;

				// tag ends the source: no content follows
				if (content_start == sLen) {
					content_start = -1;
				}
			}

			// + closing tag: close the innermost open tag with the same name
			UBBTag parent = null;
			int parentPos;
			if (!isOpenTag) {// 关闭
				// Searches from the newest open tag backwards, so with nested tags of the same
				// name the innermost one is closed. A closing tag with no open match has no effect
				// beyond consuming its own text.
				parentPos = openTags.size() - 1;
				for (; parentPos >= 0; --parentPos) {
					parent = openTags.get(parentPos);

					if (parent.name.equals(tag)) {
						break;
					}
				}

				if (parentPos >= 0) {
					// end is the current segment count, so the range covers exactly the segments
					// added since the tag opened; selfClosing is set here to mark the tag as
					// closed.
					parent.end = richObjects.size();
					parent.selfClosing = true;
					openTags.remove(parentPos);
				}
			} else {
				UBBTag newTag = new UBBTag();
				// UBBTag.parse reads the name, the value and the '/]' self-closing mark from the
				// text starting at this '['.
				newTag.parse(source.substring(i));

				// Only tags that need a closing tag go on the open stack; start is the index the
				// next segment will get.
				if (!newTag.selfClosing) {
					newTag.start = richObjects.size();
					openTags.add(newTag);
					allTags.add(newTag);
				} else {
					// Self-closing tags keep start and end at 0, so applyTags finds an empty range
					// for them.
					allTags.add(newTag);
				}
			}

			// Moves past this '[' so the next search finds a later one; the tag's own text is
			// skipped because content_start already points past its ']'.
			i++;
		}

		// Text after the last tag becomes the final segment; with no tags at all content_start is
		// still 0, so the whole source becomes one segment.
		if (i == -1 && content_start != -1) {
			String endString = source.substring(content_start);
			if (endString != null) {
				RichObject richObject = new RichObject();
				richObject.content = endString;
				richObjects.add(richObject);
			}
		}

		return true;
	}

	/**
	 * Joins segment text for display, with a placeholder for image segments. Type is set to 1 only
	 * by applyTags, so the result depends on whether that ran first; segments of other types add
	 * nothing.
	 */
	public String getPlainText() {
		String result = "";
		int size = richObjects.size();
		for (int i = 0; i < size; i++) {
			RichObject object = richObjects.get(i);
			// type 0 = text, 1 = image
			if (object.type == 0) {
				if (object != null) {
					if (object.content != null)
						result += object.content;
				}
			} else if (object.type == 1) {
				result += "[图片]";
			}

		}
		return result;
	}

	/**
	 * Opening names are tried first. isOpenTag must have at least one element and reports which
	 * kind matched; returns null for a null source or when neither form matches.
	 */
	String findTagName(String source, int pos, boolean[] isOpenTag) {
		String tag;

		if (source != null) {
			isOpenTag[0] = true;// 操作开始标签
			tag = readOpenTagName(source, pos);
			if (tag != null) {
				return tag;
			}

			isOpenTag[0] = false; // 关闭标签

			tag = readCloseTagName(source, pos);
			if (tag != null) {
				return tag;
			}
		}

		return null;
	}

	/**
	 * Returns the name of an opening tag "[name]" or "[name=value]" at pos, or null.
	 */
	String readOpenTagName(String source, int pos) {
		if (pos == -1 || pos + 1 >= source.length()) {
			return null;
		}

		char tagStartCandidate = source.charAt(pos + 1);
		// The first name character must lie between 'A' and 'z'; this also rejects '/', which
		// leaves closing tags to readCloseTagName.
		if (tagStartCandidate < 'A' || tagStartCandidate > 'z') {
			return null;
		}

		int posGT = source.indexOf(']', pos);

		if (posGT != -1) {// 找到]
			int posEQ = source.indexOf('=', pos);

			// An '=' after the first ']' belongs to later text, so the name then ends at the ']'.
			if (posEQ == -1 || posEQ >= posGT) {
				posEQ = posGT; // no attr name
			}

			// posEQ - pos between 2 and 19 means a name of 1 to 18 characters; for example "[b]"
			// at pos 0 gives posEQ 2 and the name "b".
			if (posEQ - pos <= 1 || posEQ - pos >= 20) { // name must
				// present and
				// less than 20
				// chars

				return null;
			}

			String candidate = source.substring(pos + 1, posEQ);
			// With no '=', a self-closing "[name/]" keeps the '/' in the candidate, so that whole
			// text must occur in validTags to match.
			if (validTags.indexOf(candidate) != -1) {
				return candidate;
			}
		}

		return null;
	}

	/**
	 * Returns the name of a closing tag "[/name]" at pos, or null; the name is everything between
	 * the '/' and the first ']'.
	 */
	String readCloseTagName(String source, int pos) {
		if (pos == -1 || pos + 1 >= source.length() || source.charAt(pos + 1) != '/') {
			return null;
		}

		int posTagName = source.indexOf(']', pos);

		if (posTagName == -1 || pos == -1) {
			return null;
		}

		String candidate = source.substring(pos + 2, posTagName);

		char tagStartCandidate;

		if (candidate != null) {
			int iLen = candidate.length();
			// Every character must lie between 'A' and 'z', so spaces, digits or '=' inside the
			// brackets reject the tag.
			for (int i = 0; i < iLen; i++) {
				tagStartCandidate = candidate.charAt(i);

				if (tagStartCandidate < 'A' || tagStartCandidate > 'z') {
					candidate = null;
					break;
				}
			}
			if (candidate != null
					&& validTags.indexOf((candidate)) != -1) {
				return candidate;
			}
		}

		return null;
	}

	// 自定义tag
	public static class UBBTag {
		public String name;
		public String value;
		public int start;
		public int end;

		public boolean selfClosing;

		public String getValue() {
			return value;
		}

		/**
		 * Fills name, value and selfClosing from text that starts at a tag's '[', using only the
		 * first ']' and the first '=' before it. Example: "[color=red]hi" gives name "color" and
		 * value "red"; "[b]x" gives name "b" and value null.
		 */
		public void parse(String content) {
			if (content == null || content.length() == 0) {
				return;
			}

			int posGT = content.indexOf(']');// ]在字符串中第一次出现的位置

			if (posGT != -1) {

				// self closing tag: '[name=value/]' or '[name/]'

				if (content.charAt(posGT - 1) == '/') {
					// A '/' right before ']' marks a tag that takes no closing tag; parse then
					// keeps it off the open stack.
					selfClosing = true;
				}

				int posStartTag = content.indexOf('[', 0);// [在字符串中第一次出现的位置
				int posEQ = content.indexOf('=', 0);// =在字符串中第一次出现的位置
				if (posEQ == -1 || posEQ >= posGT) {
					posEQ = posGT; // no attr value

				}

				if (posStartTag != -1 && posEQ > posStartTag) {
					this.name = content.substring(posStartTag + 1, posEQ);
					int value_pos;// value的起始位置
					value_pos = content.indexOf('=', 0);// []=value
					// The value is the text between '=' and ']', which is empty for "[url=]".
					if (value_pos != -1 && value_pos < posGT) { // has attr value,
																// possibly empty
						value_pos++;
						this.value = content.substring(value_pos, posGT);
					}
				}
			}
		}
	}

}
