package cn.garmevio.puzzle;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.puzzle.signature.SignatureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user set while editing a template that carries over to the next template: the chosen
 * colours, texture, names, head and QR-code pictures, selected card options and typed texts.
 * reset() forgets the edits when a new template is opened, init() when the app's main page
 * starts, clear() also drops the cached texts when the app leaves.
 */
public class TextTempInfo {
	public static int colorIndex = -1;
	public static int bgColorIndex = -1;
	public static int textureIndex = -1;
	public static String bgColorHex;
	public static String bgColorString;
	public static String fontColor;
	public static boolean fontColorChanged;
	public static String waterColor;
	public static String userName;
	public static String nickName;
	public static String draftUserName;
	public static String draftNickName;
	public static String customText;
	public static String headPic;
	public static String headImagePath;
	public static String qrcodePic;
	public static String qrCodeText;
	public static String signaturePath;
	public static ArrayList<List<CardInfo>> selCardInfos;
	public static int cardCheckCount = -1;
	public static int cardSelCount = -1;
	public static int checkCount = -1;
	public static boolean useTemplateDefaults;
	public static boolean resetStyle;
	public static boolean keepText;
	public static boolean fromDraft;
	public static boolean restoredFromDraft;
	public static boolean businessPageShown;
	public static boolean isFirst;
	public static boolean edited;
	public static int curIndex = -1;
	public static int editIndex = -1;
	public static int lastIndex = -1;
	public static final ArrayList<String> savedTexts = new ArrayList<>();
	public static final ArrayList<String> uploadTexts = new ArrayList<>();
	/** The texts edited in the last template, carried to the next one's texts in the same place. */
	public static final ArrayList<MemoryTextInfo> memoryTexts = new ArrayList<>();
	/** Inspiration texts sent along with the long puzzle's text when it is uploaded. */
	public static final ArrayList<cn.garmevio.textPage.TextInfo> inspirationTexts = new ArrayList<>();
	/** Puzzles kept while the collage editor runs; cleared when its work is done. */
	public static final ArrayList<PuzzleData> cachedPuzzles = new ArrayList<>();
	/** The signature kept from the last long puzzle. */
	public static SignatureInfo signature;
	/** The texts added over the last long puzzle, kept when its editor goes back. */
	public static cn.garmevio.puzzle.info.drawAddTextInfo waterConfig;
	/** Texts, styles and the text info cached for text templates; the home page clears them. */
	public static final ArrayList<String> cachedTexts = new ArrayList<>();
	public static final ArrayList<String> cachedStyles = new ArrayList<>();
	public static Object currentInfo;

	public static void reset() {
		colorIndex = -1;
		bgColorIndex = -1;
		textureIndex = -1;
		bgColorHex = null;
		bgColorString = null;
		fontColor = null;
		fontColorChanged = false;
		waterColor = null;
		waterConfig = null;
		customText = null;
		qrCodeText = null;
		selCardInfos = null;
		cardCheckCount = -1;
		cardSelCount = -1;
		checkCount = -1;
		useTemplateDefaults = false;
		fromDraft = false;
		restoredFromDraft = false;
		edited = false;
		curIndex = -1;
		editIndex = -1;
		lastIndex = -1;
		savedTexts.clear();
		uploadTexts.clear();
	}

	public static void init() {
		reset();
		isFirst = true;
		resetStyle = true;
	}

	public static void clear() {
		reset();
		userName = null;
		nickName = null;
		draftUserName = null;
		draftNickName = null;
		headPic = null;
		headImagePath = null;
		qrcodePic = null;
		signaturePath = null;
		businessPageShown = false;
	}
}
