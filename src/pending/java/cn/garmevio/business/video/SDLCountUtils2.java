/*
 * Builds a per-frame timeline of render decks from a JSON scene description. loadDecks reads
 * final.json from a directory, sets the static totalLength and frameRate, assigns the supplied
 * picture paths to numbered slots and creates one SDLDeckData per frame in the static decks list.
 * It then parses each numbered layer entry's type, resource and action list and hands them to
 * applyActions. applyActions uses tweenValues to turn each animated property into per-frame
 * values, then writes them into the deck of every frame in the layer's range. Picture layers get
 * ActionData objects; text, effect, mask, foreground and background get image-sequence file names.
 * All state is static and shared across calls, and applyActions can only index decks that
 * loadDecks has already created.
 */
package cn.garmevio.business.video;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.transitions.TweenLite;
import cn.garmevio.jane.common.util.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDLCountUtils2
{
	public static boolean enabled = true;
	/**
	 * Scratch reference to the deck applyActions is writing, reassigned on every frame it visits;
	 * with setFrames true it ends pointing at the deck for startFrames - 1.
	 */
	public static SDLDeckData currentDeck;

	/**
	 * Scratch holder for picPath's layer data inside currentDeck; set only for picture layers and
	 * replaced on every frame.
	 */
	public static SDLDatas2 currentDatas;

	/**
	 * Pads sequence frame numbers to four digits, so index 7 becomes 0007 in names such as
	 * textPath + 0007 + textExt.
	 */
	static NumberFormat numberFormat = new DecimalFormat("0000");
	/**
	 * One deck per video frame, indexed by frame number. loadDecks inserts totalLength fresh decks
	 * and applyActions fills them in place; loadDecks does not clear the list first.
	 */
	public static ArrayList<SDLDeckData> decks = new ArrayList();

	/**
	 * Holds the last formatted frame number, used only between the format call and the string
	 * concatenation that follows it.
	 */
	static String formatBuffer;

	/**
	 * Both stay -1 until loadDecks finds their keys, and they keep the previous value when a later
	 * file lacks the key; frameRate becomes the divisor in tweenValues.
	 */
	public static int frameRate = -1;
	public static int totalLength = -1;

	/**
	 * Returns the static decks list whether or not the file exists or parses; with no file nothing
	 * is added. picPaths supplies the pictures that plain layers pick by a one-digit slot number.
	 */
	public static ArrayList<SDLDeckData> loadDecks(String jsonPath, String[] picPaths) {
		// jsonPath is a directory here, but resource strings below are appended to it with no
		// separator, so they must carry their own leading one.
		String fullPath = jsonPath + File.separator + "final.json";

		File readFile = new File(fullPath);
		if (readFile.exists()) {
			String s = FileUtils.readFileText(fullPath);
			try {
				// Declared outside the layer loop, so a mask-picture layer's index carries over to
				// every later layer entry passed to applyActions.
				int maskLayerIndex = -1;
				JSONObject jo = new JSONObject(s);
				if (jo.has("总长")) {
					String str = jo.getString("总长");
					// Frame count, which decides how many decks are created below. A non-numeric
					// value makes Integer.parseInt throw NumberFormatException, which the
					// JSONException handler does not catch.
					totalLength = Integer.parseInt(str);
				}
				int pics;
				// Number of picture slots to fill, or -1 when the key is absent.
				if (jo.has("图张")) {
					String str = jo.getString("图张");
					pics = Integer.parseInt(str);
				} else {
					pics = -1;
				}
				if (jo.has("帧率")) {
					String str = jo.getString("帧率");
					// Drops everything from the first non-digit on, so 25fps and 25.00 both parse
					// as 25; a value that starts with a non-digit becomes empty and parseInt
					// throws.
					str = str.replaceAll("\\D.*$", "");
					frameRate = Integer.parseInt(str);
				}

				int length = picPaths.length;
				ArrayList<String> datas = new ArrayList();

				// The first pass copies picPaths in order and stops once pics entries exist. With
				// pics at -1 the size check passes after the first add, so only one picture is
				// kept.
				int i = 0;
				for (; i < length; i++) {
					datas.add(picPaths[i]);
					if (datas.size() >= pics) {
						break;
					}
				}
				// repeat the pictures until the requested count is reached
				i = 0; for (; (i < pics) && (datas.size() < pics); i++) {
					// Cycles through picPaths again: 3 paths with pics 7 give p0 p1 p2 p0 p1 p2
					// p0. The outer bound i < pics ends the loop even when picPaths is empty.
					for (int j = 0; j < length; j++) {
						datas.add(picPaths[j]);
						if (datas.size() >= pics) {
							break;
						}
					}

				}
				// Creates one empty deck per frame, or none when totalLength is -1. add(k, ...)
				// inserts at index k, so decks left from an earlier call move behind the new ones.
				for (int k = 0; k < totalLength; k++) {
					SDLDeckData deckData = new SDLDeckData();

					decks.add(k, deckData);
				}
				// Declared outside the loop, so a layer with no picture resource of its own reuses
				// the picture of the last layer that set one.
				String layerPath = null;
				int t = 0;
				// Layer entries are the keys 0, 1, 2 and so on, read in order until the first
				// missing number; each becomes one applyActions call.
				while (jo.has("" + t)) {
					JSONObject object = jo.getJSONObject("" + t);
					int picLayerIndex = -1;
					int startFrames = -1;
					int endFrames = -1;
					boolean needMaskPic = false;
					boolean needEffect = false;
					boolean needText = false;
					boolean needForeground = false;
					boolean needBackground = false;
					float pointFromX = -1.0F;
					float pointFromY = -1.0F;
					float pointToX = -1.0F;
					float pointToY = -1.0F;
					float scaleFrom = -1.0F;
					float scaleTo = -1.0F;
					float blurFrom = -1.0F;
					float blurTo = -1.0F;
					String colorName = null;
					float changeFrom = -1.0F;
					float changeTo = -1.0F;
					float alphaFrom = -1.0F;
					float alphaTo = -1.0F;
					float rotationFrom = -1.0F;
					float rotationTo = -1.0F;
					boolean needBlur = false;
					boolean needMovement = false;
					boolean needRotation = false;
					boolean needAlpha = false;
					boolean needScale = false;
					boolean needChange = false;
					float textFrom = -1.0F;
					float textTo = -1.0F;
					float effectFrom = -1.0F;
					float effectTo = -1.0F;
					float maskFrom = -1.0F;
					float maskTo = -1.0F;
					float backgroundFrom = -1.0F;
					float backgroundTo = -1.0F;
					float foregroundFrom = -1.0F;
					float foregroundTo = -1.0F;
					int blurEase = 0;
					int moveEase = 0;
					int rotationEase = 0;
					int alphaEase = 0;
					int scaleEase = 0;
					int changeEase = 0;
					String textPath = null;
					String textExt = null;
					String effectPath = null;
					String effectExt = null;
					String maskPath = null;
					String maskExt = null;
					String foregroundPath = null;
					String foregroundExt = null;
					String backgroundPath = null;
					String backgroundExt = null;
					if (object.has("图层")) {
						String str = object.getString("图层");
						picLayerIndex = Integer.parseInt(str);
					}
					if (object.has("开始")) {
						String str = object.getString("开始");
						startFrames = Integer.parseInt(str);
					}
					if (object.has("结束")) {
						String str = object.getString("结束");
						endFrames = Integer.parseInt(str);
					}
					// Kept as an int; it reaches applyActions as needMask (maskFlag != 0), while
					// needMaskPic is passed as isMask.
					int maskFlag = 0;
					if (object.has("类型")) {
						String str = object.getString("类型");
						if (str.equals("遮罩")) {
							maskFlag = 1;
						} else if (str.equals("光效")) {
							needEffect = true;
						} else if (str.equals("文字")) {
							needText = true;
						} else if (str.equals("遮罩图")) {
							needMaskPic = true;
							// picLayerIndex was parsed above, so this holds the entry's layer
							// index only when the layer key is present, and -1 otherwise.
							maskLayerIndex = picLayerIndex;
						} else if (str.equals("背景")) {
							needBackground = true;
						} else if (str.equals("前景")) {
							needForeground = true;
						}
					}
					if (object.has("资源")) {
						String str = object.getString("资源");
						File file = null;
						// Sequence types use the resource's directory, the text before the last
						// slash, to count their frames.
						if ((needText) || (needEffect) || (maskFlag != 0) || (needBackground) || (needForeground))
						{
							String path = jsonPath + str.substring(0, str.lastIndexOf("/"));
							file = new File(path);
						}
						if ((!needText) && (!needEffect) && (maskFlag == 0) && (!needBackground) && (!needForeground))
						{
							// Plain and mask-picture layers pick a picture by the resource's last
							// character, read as a 1-based digit: a resource ending in 3 takes
							// datas.get(2). Only one digit is read, so slots above 9 cannot be
							// addressed, and a non-digit throws NumberFormatException.
							int posIndex = Integer.parseInt(str.substring(str.length() - 1, str.length())) - 1;

							layerPath = (String)datas.get(posIndex);
						}
						// The frame range runs from 1 to the number of files in the directory, and
						// the extension comes from the first listed file. If the directory holds
						// 12 files named a0001.png onward, textTo is 12 and textExt is .png. The
						// full resource text is kept as the file-name prefix, and a missing
						// directory leaves the path null.
						if ((needText) &&
							(file.exists())) {
							textFrom = 1.0F;
							textTo = file.listFiles().length;
							String f = file.listFiles()[0].getName();
							textExt = f.substring(f.lastIndexOf("."), f.length());
							textPath = jsonPath + str;
						}

						// Same derivation as for text, repeated below for each of the other
						// sequence kinds.
						if ((needEffect) &&
							(file.exists())) {
							effectFrom = 1.0F;
							effectTo = file.listFiles().length;
							String f = file.listFiles()[0].getName();
							effectExt = f.substring(f.lastIndexOf("."), f.length());
							effectPath = jsonPath + str;
						}

						if ((maskFlag != 0) &&
							(file.exists())) {
							maskFrom = 1.0F;
							maskTo = file.listFiles().length;
							String f = file.listFiles()[0].getName();
							maskExt = f.substring(f.lastIndexOf("."), f.length());
							maskPath = jsonPath + str;
						}

						if ((needBackground) &&
							(file.exists())) {
							backgroundFrom = 1.0F;
							backgroundTo = file.listFiles().length;
							String f = file.listFiles()[0].getName();
							backgroundExt = f.substring(f.lastIndexOf("."), f.length());
							backgroundPath = jsonPath + str;
						}

						if ((needForeground) &&
							(file.exists())) {
							foregroundFrom = 1.0F;
							foregroundTo = file.listFiles().length;
							String f = file.listFiles()[0].getName();
							foregroundExt = f.substring(f.lastIndexOf("."), f.length());
							foregroundPath = jsonPath + str;
						}
					}
					// Every action value is reset first, so only the actions listed in this entry
					// take effect.
					if (object.has("动作")) {
						JSONArray array = object.getJSONArray("动作");
						scaleEase = 0;
						alphaEase = 0;
						needChange = false;
						needScale = false;
						blurTo = -1.0F;
						blurFrom = -1.0F;
						scaleTo = -1.0F;
						moveEase = 0;
						blurEase = 0;
						pointFromY = -1.0F;
						pointFromX = -1.0F;
						needMovement = false;
						rotationTo = -1.0F;
						alphaTo = -1.0F;
						needAlpha = false;
						changeFrom = -1.0F;
						scaleFrom = -1.0F;
						pointToX = -1.0F;
						needRotation = false;
						alphaFrom = -1.0F;
						needBlur = false;
						changeEase = 0;
						rotationEase = 0;
						pointToY = -1.0F;
						rotationFrom = -1.0F;
						colorName = null;
						changeTo = -1.0F;
						// each action is "name&from~to[~color]&ease"
						for (int p = 0; p < array.length(); p++) {
							String str = array.getString(p);
							// strs[1] must exist: an action string with no ampersand throws
							// ArrayIndexOutOfBoundsException, which nothing here catches.
							String[] strs = str.split("&");
							str = strs[0];
							String[] values = strs[1].split("~");
							// Names are matched with contains, in this order, so the first
							// matching branch wins; a name that matches none is ignored.
							if (str.contains("移动")) {
								String startD = values[0];
								String endD = values[1];
								needMovement = true;
								// Movement endpoints are x,y pairs in the coordinate space that
								// mapToNegativeUnit and mapToUnit centre at 320.
								pointFromX = Float.parseFloat(startD.split(",")[0]);
								pointFromY = Float.parseFloat(startD.split(",")[1]);
								pointToX = Float.parseFloat(endD.split(",")[0]);
								pointToY = Float.parseFloat(endD.split(",")[1]);
								if (strs.length >= 3) {
									moveEase = Integer.parseInt(strs[2]);
								}
							} else if (str.contains("缩放")) {
								String startD = values[0];
								String endD = values[1];
								needScale = true;
								// Scale, color change and alpha are given in percent, so 150
								// becomes 1.5.
								scaleFrom = Float.parseFloat(startD) / 100.0F;
								scaleTo = Float.parseFloat(endD) / 100.0F;
								if (strs.length >= 3) {
									scaleEase = Integer.parseInt(strs[2]);
								}
							} else if (str.contains("模糊")) {
								String startD = values[0];
								String endD = values[1];
								needBlur = true;
								// Blur is divided by ten, so 25 becomes 2.5.
								blurFrom = Float.parseFloat(startD) / 10.0F;
								blurTo = Float.parseFloat(endD) / 10.0F;
								if (strs.length >= 3) {
									blurEase = Integer.parseInt(strs[2]);
								}
							} else if (str.contains("变色")) {
								String startD = values[0];
								String endD = values[1];
								needChange = true;
								String colorStr = values[2];
								// Drops the first character of the color and prefixes 0xff, so
								// #12ab34 becomes 0xff12ab34, an opaque ARGB string.
								colorStr = colorStr.substring(1, colorStr.length());
								colorStr = "0xff" + colorStr;
								colorName = colorStr;
								changeFrom = Float.parseFloat(startD) / 100.0F;
								changeTo = Float.parseFloat(endD) / 100.0F;
								if (strs.length >= 3) {
									changeEase = Integer.parseInt(strs[2]);
								}
							} else if (str.contains("透明")) {
								String startD = values[0];
								String endD = values[1];
								needAlpha = true;
								alphaFrom = Float.parseFloat(startD) / 100.0F;
								alphaTo = Float.parseFloat(endD) / 100.0F;
								if (strs.length >= 3) {
									alphaEase = Integer.parseInt(strs[2]);
								}
							} else if (str.contains("旋转")) {
								String startD = values[0];
								String endD = values[1];
								needRotation = true;
								// Angles are negated, so 90 in the file is stored as -90.
								rotationFrom = (-Float.parseFloat(startD));
								rotationTo = (-Float.parseFloat(endD));
								if (strs.length >= 3) {
									rotationEase = Integer.parseInt(strs[2]);
								}
							}
						}
					}

					// Blur values are passed twice, as both blur and blur2. setFrames is true, so
					// the frame before startFrames gets the from values, and the rotation axis is
					// (0, 0, 1). Effects always get alpha 1 and the screen blend mode, and text
					// frames are tweened with easeType2, passed here as 0.
					applyActions(layerPath, picLayerIndex, frameRate, startFrames, endFrames, true, false, needBlur, blurFrom, blurTo, blurFrom, blurTo, blurEase, needMovement, pointFromX, pointToX, pointFromY, pointToY, moveEase, needRotation, rotationFrom, rotationTo, rotationEase, 0.0F, 0.0F, 1.0F, needAlpha, alphaFrom, alphaTo, alphaEase, needScale, scaleFrom, scaleTo, scaleEase, needChange, changeFrom, changeTo, changeEase, colorName, false, -1.0F, -1.0F, 0, null, -1.0F, null, -1, -1, -1, needText, textFrom, textTo, 0, textPath, textExt, needEffect, effectFrom, effectTo, 1.0F, 0, effectPath, "screen", effectExt, needMaskPic, maskLayerIndex, maskFlag != 0, maskFrom, maskTo, 0, maskPath, maskExt, needForeground, foregroundFrom, foregroundTo, 0, foregroundPath, foregroundExt, needBackground, backgroundFrom, backgroundTo, 0, backgroundPath, backgroundExt);

					t++;
				}
			}
			catch (JSONException e) {
				// JSON errors only print the stack trace; decks created before the error are kept
				// and returned.
				e.printStackTrace();
			}
		}
		return decks;
	}

	/**
	 * Turns one layer entry into per-frame values and writes them into decks. Picture layers go
	 * into deck.layerDatas under picPath, while sequence parts set file names on the deck itself.
	 * Frames startFrames to endFrames - 1 get tweened values and, with setFrames, frame
	 * startFrames - 1 gets the from values. So startFrames must be at least 1 and endFrames at
	 * most decks.size().
	 */
	public static void applyActions(String picPath, int picLayerIndex, int frameRate, int startFrames, int endFrames, boolean setFrames, boolean needColor, boolean needBlur, float blurFrom, float blurTo, float blur2From, float blur2To, int blurEase, boolean needMovement, float pointFromX, float pointToX, float pointFromY, float pointToY, int moveEase, boolean needRotation, float rotationFrom, float rotationTo, int rotationEase, float axisX, float axisY, float axisZ, boolean needAlpha, float alphaFrom, float alphaTo, int alphaEase, boolean needScale, float scaleFrom, float scaleTo, int scaleEase, boolean needChange, float changeFrom, float changeTo, int changeEase, String colorName, boolean needCopy, float copyFrom, float copyTo, int easeType2, String pageName, float pageValue, String code, int city, int province, int pos, boolean needText, float textFrom, float textTo, int textEase, String textPath, String textExt, boolean needEffect, float effectFrom, float effectTo, float effectAlpha, int effectEase, String effectPath, String blendMode, String effectExt, boolean isMask, int maskLayerIndex, boolean needMask, float maskFrom, float maskTo, int maskEase, String maskPath, String maskExt, boolean needForeground, float foregroundFrom, float foregroundTo, int foregroundEase, String foregroundPath, String foregroundExt, boolean needBackground, float backgroundFrom, float backgroundTo, int backgroundEase, String backgroundPath, String backgroundExt)
	{
		float[] pointXs = null;
		float[] pointYs = null;
		float[] alphas = null;
		float[] scales = null;
		float[] rotations = null;
		float[] changeFrames = null;
		float[] textFrames = null;
		float[] effectFrames = null;
		float[] maskFrames = null;
		float[] backgroundFrames = null;

		// Clamped to at least 1, which matches the one-entry array tweenValues builds for ease 0
		// when the bounds are reversed.
		int deltFrames = Math.max(endFrames - startFrames, 1);
		float[] blurs;
		float[] blurs2;
		if (needBlur) {
			// Each array holds one value per frame of the range; tweenValues returns null for ease
			// codes other than 0, 100 and -100.
			blurs = tweenValues(blurFrom, blurTo, startFrames, endFrames, frameRate, blurEase);
			blurs2 = tweenValues(blur2From, blur2To, startFrames, endFrames, frameRate, blurEase);
		} else {
			blurs2 = null;
			blurs = null;
		}

		if (needMovement)
		{
			pointXs = tweenValues(pointFromX, pointToX, startFrames, endFrames, frameRate, moveEase);

			pointYs = tweenValues(pointFromY, pointToY, startFrames, endFrames, frameRate, moveEase);
		}

		if (needRotation) {
			rotations = tweenValues(rotationFrom, rotationTo, startFrames, endFrames, frameRate, rotationEase);
		}

		if (needAlpha) {
			alphas = tweenValues(alphaFrom, alphaTo, startFrames, endFrames, frameRate, alphaEase);
		}

		if (needScale) {
			scales = tweenValues(scaleFrom, scaleTo, startFrames, endFrames, frameRate, scaleEase);
		}

		if (needChange) {
			changeFrames = tweenValues(changeFrom, changeTo, startFrames, endFrames, frameRate, changeEase);
		}

		if (needCopy) {
			tweenValues(copyFrom, copyTo, startFrames, endFrames, frameRate, easeType2);
		}

		if (needText) {
			textFrames = tweenValues(textFrom, textTo, startFrames, endFrames, frameRate, easeType2);
		}

		if (needEffect) {
			effectFrames = tweenValues(effectFrom, effectTo, startFrames, endFrames, frameRate, effectEase);
		}

		if (needMask) {
			maskFrames = tweenValues(maskFrom, maskTo, startFrames, endFrames, frameRate, maskEase);
		}

		if (needBackground) {
			backgroundFrames = tweenValues(backgroundFrom, backgroundTo, startFrames, endFrames, frameRate, backgroundEase);
		}

		float[] foregroundFrames = needForeground ? tweenValues(foregroundFrom, foregroundTo, startFrames, endFrames, frameRate, foregroundEase) : null;

		// With equal bounds the per-frame loop is skipped and only the setFrames block below runs.
		if (startFrames != endFrames) {
			for (int i = 0; i < deltFrames; i++) {
				currentDeck = (SDLDeckData)decks.get(startFrames + i);
				// Picture-layer branch, taken only when no sequence flag is set.
				if ((!needMask) && (!needEffect) && (!needText) && (!needBackground) && (!needForeground))
				{
					if (currentDeck != null) {
						// layerDatas is keyed by picture path, so two layers that use the same
						// picture share one SDLDatas2.
						currentDatas = (SDLDatas2)currentDeck.layerDatas.get(picPath);
						if (currentDatas == null) {
							currentDatas = new SDLDatas2();
						}
						// A new ActionData is appended on every frame visit. Mask-picture layers
						// (isMask) write into this newest entry and tag it with maskLayerIndex;
						// other layers write into actions.get(0), so their later entries stay
						// empty.
						if (!needMask) {
							ActionData actionData = new ActionData();
							currentDatas.actions.add(actionData);
						}
						int length = currentDatas.actions.size();
						if (needBlur) {
							if (isMask) {
								currentDatas.actions.get(length - 1).hasBlur = true;
								currentDatas.actions.get(length - 1).blur = new float[] { blurs[i], blurs2[i] };
								currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
							} else {
								currentDatas.actions.get(0).hasBlur = true;
								currentDatas.actions.get(0).blur = new float[] { blurs[i], blurs2[i] };
							}
						}
						if (needScale) {
							if (isMask) {
								currentDatas.actions.get(length - 1).hasScale = true;
								currentDatas.actions.get(length - 1).scale = new float[] { scales[i], scales[i], 1.0F };
								currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
							} else {
								currentDatas.actions.get(0).hasScale = true;
								currentDatas.actions.get(0).scale = new float[] { scales[i], scales[i], 1.0F };
							}
						}
						if (needMovement) {
							if (isMask) {
								currentDatas.actions.get(length - 1).hasTranslate = true;
								// translate reads this action's scale array, so scale must already
								// be set on the same action, either just above through needScale
								// or by an earlier call.
								currentDatas.actions.get(length - 1).translate = new float[] {mapToNegativeUnit(pointXs[i], currentDatas.actions.get(length - 1).scale[0]), mapToUnit(pointYs[i], currentDatas.actions.get(length - 1).scale[1]), 0.0F };
								currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
							} else {
								currentDatas.actions.get(0).hasTranslate = true;
								currentDatas.actions.get(0).translate = new float[] {mapToNegativeUnit(pointXs[i], currentDatas.actions.get(0).scale[0]), mapToUnit(pointYs[i], currentDatas.actions.get(0).scale[1]), 0.0F };
							}
						}
						if (needRotation) {
							if (isMask) {
								currentDatas.actions.get(length - 1).hasRotate = true;
								currentDatas.actions.get(length - 1).rotate = new float[] {rotations[i], axisX, axisY, axisZ };
								currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
							} else {
								currentDatas.actions.get(0).hasRotate = true;
								currentDatas.actions.get(0).rotate = new float[] {rotations[i], axisX, axisY, axisZ };
							}
						}
						if (needAlpha) {
							if (isMask) {
								currentDatas.actions.get(length - 1).hasAlpha = true;
								currentDatas.actions.get(length - 1).alpha = alphas[i];
								currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
							} else {
								currentDatas.actions.get(0).hasAlpha = true;
								currentDatas.actions.get(0).alpha = alphas[i];
							}
						}

						if (needChange) {
							if (isMask) {
								currentDatas.actions.get(length - 1).colorChange = new SDLColorChangeData();
								currentDatas.actions.get(length - 1).colorChange.color = colorName;
								currentDatas.actions.get(length - 1).colorChange.progress = changeFrames[i];
								currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
							} else {
								currentDatas.actions.get(0).colorChange = new SDLColorChangeData();
								currentDatas.actions.get(0).colorChange.color = colorName;
								currentDatas.actions.get(0).colorChange.progress = changeFrames[i];
							}
						}
					}
					currentDeck.layerDatas.put(picPath, currentDatas);
				}
				// A single-file sequence (to equal to 1) uses path plus extension with no number.
				// Otherwise the tweened frame is truncated and padded, so 12.7 gives textPath +
				// 0012 + textExt.
				if ((needText) && (textPath != null)) {
					currentDeck.hasText = true;
					if (textTo == 1.0F) {
						currentDeck.textPic = (textPath + textExt);
					} else {
						int textIndex = (int)textFrames[i];
						formatBuffer = numberFormat.format(textIndex);
						currentDeck.textPic = (textPath + formatBuffer + textExt);
					}
				}

				if (needEffect) {
					currentDeck.hasEffect = true;
					currentDeck.effectAlpha = effectAlpha;
					currentDeck.effectBlendMode = blendMode;
					if (effectTo == 1.0F) {
						currentDeck.effectPic = (effectPath + effectExt);
					} else {
						int effectIndex = (int)effectFrames[i];
						formatBuffer = numberFormat.format(effectIndex);
						currentDeck.effectPic = (effectPath + formatBuffer + effectExt);
					}
				}

				if (needMask) {
					currentDeck.hasMask = true;
					if (maskTo == 1.0F) {
						currentDeck.maskPic = (maskPath + maskExt);
					} else {
						int maskIndex = (int)maskFrames[i];
						formatBuffer = numberFormat.format(maskIndex);
						currentDeck.maskPic = (maskPath + formatBuffer + maskExt);
					}
				}

				if (needForeground) {
					currentDeck.hasForeground = true;
					if (foregroundTo == 1.0F) {
						currentDeck.foregroundPic = (foregroundPath + foregroundExt);
					} else {
						int foregroundIndex = (int)foregroundFrames[i];
						formatBuffer = numberFormat.format(foregroundIndex);
						currentDeck.foregroundPic = (foregroundPath + formatBuffer + foregroundExt);
					}
				}

				if (needBackground) {
					currentDeck.hasBackground = true;
					if (backgroundTo == 1.0F) {
						currentDeck.backgroundPic = (backgroundPath + backgroundExt);
					} else {
						int backgroundIndex = (int)backgroundFrames[i];
						formatBuffer = numberFormat.format(backgroundIndex);
						currentDeck.backgroundPic = (backgroundPath + formatBuffer + backgroundExt);
					}
				}


				// Adds picPath to the deck's draw list only once, and never for mask-picture
				// layers; a deck whose layerPics is null skips this step.
				if ((currentDeck.layerPics != null) && (!needMask) && (!needEffect) && (!needText) && (!needBackground) && (!needForeground))
				{
					boolean add = true;
					for (int j = 0; j < currentDeck.layerPics.size(); j++) {
						if ((currentDeck.layerPics.get(j) != null) &&
							(((LayerPic)currentDeck.layerPics.get(j)).picPath.equals(picPath))) {
							add = false;
						}
					}
					if ((add) && (!isMask)) {
						LayerPic layerPic = new LayerPic();
						layerPic.layerIndex = picLayerIndex;
						layerPic.picPath = picPath;
						currentDeck.layerPics.add(layerPic);

						int size = currentDeck.layerPics.size();

						// move the new picture in front of the first layer with a higher index
						int tempSize = ((LayerPic)currentDeck.layerPics.get(size - 1)).layerIndex;
						// Keeps layerPics sorted by ascending layerIndex. For [1, 3, 5], adding 4
						// appends it, finds 5 at position 2 and moves the new entry there, giving
						// [1, 3, 4, 5]; entries with equal indices stay in arrival order.
						for (int j = 0; j < size; j++) {
							if (tempSize < ((LayerPic)currentDeck.layerPics.get(j)).layerIndex) {
								currentDeck.layerPics.remove(size - 1);
								currentDeck.layerPics.add(j, layerPic);
								break;
							}
						}
					}
					PLog.log("KKK", "startFrame+i:" + (startFrames + i) + "||startFrame:" + startFrames + "||i:" + i);
					// Stores back the same deck object already held at this index.
					decks.set(startFrames + i, currentDeck);
				}
			}
		}
		// Writes the from values into the frame just before startFrames; with startFrames at 0 or
		// -1 the get throws IndexOutOfBoundsException.
		if (setFrames) {
			currentDeck = (SDLDeckData)decks.get(startFrames - 1);
			if ((!needMask) && (!needEffect) && (!needText) && (!needBackground) && (!needForeground) && (currentDeck != null)) {
				currentDatas = (SDLDatas2)currentDeck.layerDatas.get(picPath);
				if (currentDatas == null) {
					currentDatas = new SDLDatas2();
				}
				if ((!needMask) || (!needEffect) || (!needText) || (!needBackground) || (!needForeground)) {
					ActionData actionData = new ActionData();
					currentDatas.actions.add(actionData);
				}
				int length = currentDatas.actions.size();
				if (needBlur) {
					if (isMask) {
						currentDatas.actions.get(length - 1).hasBlur = true;
						currentDatas.actions.get(length - 1).blur = new float[] { blurFrom, blur2From };
						currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
					} else {
						currentDatas.actions.get(0).hasBlur = true;
						currentDatas.actions.get(0).blur = new float[] { blurFrom, blur2From };
					}
				}
				if (needScale) {
					if (isMask) {
						currentDatas.actions.get(length - 1).hasScale = true;
						currentDatas.actions.get(length - 1).scale = new float[] { scaleFrom, scaleFrom, 1.0F };
						currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
					} else {
						currentDatas.actions.get(0).hasScale = true;
						currentDatas.actions.get(0).scale = new float[] { scaleFrom, scaleFrom, 1.0F };
					}
				}
				if (needMovement) {
					if (isMask) {
						currentDatas.actions.get(length - 1).hasTranslate = true;
						currentDatas.actions.get(length - 1).translate = new float[] {mapToNegativeUnit(pointFromX, currentDatas.actions.get(length - 1).scale[0]), mapToUnit(pointFromY, currentDatas.actions.get(length - 1).scale[1]), 0.0F };
						currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
					} else {
						currentDatas.actions.get(0).hasTranslate = true;
						currentDatas.actions.get(0).translate = new float[] {mapToNegativeUnit(pointFromX, currentDatas.actions.get(0).scale[0]), mapToUnit(pointFromY, currentDatas.actions.get(0).scale[1]), 0.0F };
					}
				}
				if (needRotation) {
					if (isMask) {
						currentDatas.actions.get(length - 1).hasRotate = true;
						currentDatas.actions.get(length - 1).rotate = new float[] {rotationFrom, axisX, axisY, axisZ };
						currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
					} else {
						currentDatas.actions.get(0).hasRotate = true;
						currentDatas.actions.get(0).rotate = new float[] {rotationFrom, axisX, axisY, axisZ };
					}
				}
				if (needAlpha) {
					if (isMask) {
						currentDatas.actions.get(length - 1).hasAlpha = true;
						currentDatas.actions.get(length - 1).alpha = alphaFrom;
						currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
					} else {
						currentDatas.actions.get(0).hasAlpha = true;
						currentDatas.actions.get(0).alpha = alphaFrom;
					}
				}
				if (needChange) {
					if (isMask) {
						currentDatas.actions.get(length - 1).colorChange = new SDLColorChangeData();
						currentDatas.actions.get(length - 1).colorChange.color = colorName;
						currentDatas.actions.get(length - 1).colorChange.progress = changeFrom;
						currentDatas.actions.get(length - 1).maskLayerIndex = maskLayerIndex;
					} else {
						// Unlike the per-frame loop, this keeps an existing colorChange object on
						// actions.get(0) and only updates its color and progress.
						if (currentDatas.actions.get(0).colorChange == null) {
							currentDatas.actions.get(0).colorChange = new SDLColorChangeData();
						}
						currentDatas.actions.get(0).colorChange.color = colorName;
						currentDatas.actions.get(0).colorChange.progress = changeFrom;
					}
				}
				currentDeck.layerDatas.put(picPath, currentDatas);
			}

			if ((needText) && (textPath != null)) {
				currentDeck.hasText = true;
				if (textTo == 1.0F) {
					currentDeck.textPic = (textPath + textExt);
				} else {
					// Uses the start of the range, 1 when set by loadDecks, so this frame shows
					// sequence file 0001.
					formatBuffer = numberFormat.format((int)textFrom);
					currentDeck.textPic = (textPath + formatBuffer + textExt);
				}
			}
			if (needEffect) {
				currentDeck.hasEffect = true;
				currentDeck.effectAlpha = effectAlpha;
				currentDeck.effectBlendMode = blendMode;
				if (effectTo == 1.0F) {
					currentDeck.effectPic = (effectPath + effectExt);
				} else {
					formatBuffer = numberFormat.format((int)effectFrom);
					currentDeck.effectPic = (effectPath + formatBuffer + effectExt);
				}
			}

			if (needMask) {
				currentDeck.hasMask = true;
				if (maskTo == 1.0F) {
					currentDeck.maskPic = (maskPath + maskExt);
				} else {
					formatBuffer = numberFormat.format((int)maskFrom);
					currentDeck.maskPic = (maskPath + formatBuffer + maskExt);
				}
			}

			if (needForeground) {
				currentDeck.hasForeground = true;
				if (foregroundTo == 1.0F) {
					currentDeck.foregroundPic = (foregroundPath + foregroundExt);
				} else {
					formatBuffer = numberFormat.format((int)foregroundFrom);
					currentDeck.foregroundPic = (foregroundPath + formatBuffer + foregroundExt);
				}
			}

			if (needBackground) {
				currentDeck.hasBackground = true;
				if (backgroundTo == 1.0F) {
					currentDeck.backgroundPic = (backgroundPath + backgroundExt);
				} else {
					formatBuffer = numberFormat.format((int)backgroundFrom);
					currentDeck.backgroundPic = (backgroundPath + formatBuffer + backgroundExt);
				}
			}


			// Same once-only, ordered insertion as in the per-frame loop, applied to the frame
			// before startFrames.
			if ((currentDeck.layerPics != null) && (!needMask) && (!needEffect) && (!needText) && (!needBackground) && (!needForeground))
			{
				boolean add = true;
				for (int j = 0; j < currentDeck.layerPics.size(); j++) {
					if ((currentDeck.layerPics.get(j) != null) &&
						(((LayerPic)currentDeck.layerPics.get(j)).picPath.equals(picPath))) {
						add = false;
					}
				}
				if ((add) && (!isMask)) {
					LayerPic layerPic = new LayerPic();
					layerPic.layerIndex = picLayerIndex;
					layerPic.picPath = picPath;
					currentDeck.layerPics.add(layerPic);

					int size = currentDeck.layerPics.size();

					int tempSize = ((LayerPic)currentDeck.layerPics.get(size - 1)).layerIndex;
					for (int x = 0; x < size; x++) {
						if (tempSize < ((LayerPic)currentDeck.layerPics.get(x)).layerIndex) {
							currentDeck.layerPics.remove(size - 1);
							currentDeck.layerPics.add(x, layerPic);
							break;
						}

					}

				}

				PLog.log("KKK", "First->startFrame - 1:" + (startFrames - 1));
				decks.set(startFrames - 1, currentDeck);
			}
		}
	}

	// callEase: 100 and -100 use the TweenLite easings, 0 interpolates linearly
	public static float[] tweenValues(float fromValues, float toValues, int startFrames, int endFrames, int frameRate, int callEase)
	{
		// Returns one value per frame from startFrames to endFrames - 1, or null for any other
		// callEase; only the linear case guarantees at least one entry.
		float[] floatValue = null;
		int needFrames = endFrames - startFrames;
		// Integer division runs first: 50 frames at 25 fps give 2000 ms, but 30 frames give 1000.
		// A frameRate of 0 throws ArithmeticException.
		long needTime = needFrames / frameRate * 1000;
		TweenLite tweenLite; if (callEase == 100) {
			tweenLite = new TweenLite(fromValues, toValues, needTime);
			// The TweenLite output has its own length, which depends on needTime and frameRate, so
			// it is fitted below to exactly endFrames - startFrames entries.
			float[] temp10 = tweenLite.getValues(8194, frameRate);
			floatValue = new float[endFrames - startFrames];
			// If the tween is shorter or equal, every slot is filled with its last value and the
			// front is overwritten with the whole tween, so 48 values for 50 frames end with two
			// copies of value 47. If it is longer, only the last entries are kept, so 52 values
			// for 50 frames drop the first two.
			if (temp10.length <= endFrames - startFrames) {
				for (int i = 0; i < floatValue.length; i++) {
					floatValue[i] = temp10[(temp10.length - 1)];
				}
				for (int i = 0; i < temp10.length; i++) {
					floatValue[i] = temp10[i];
				}
			} else {
				int temp11 = temp10.length - (endFrames - startFrames);
				for (int i = 0; i < floatValue.length; i++) {
					floatValue[i] = temp10[(temp11 + i)];
				}
			}
		}
		// Same fitting as above, using the other TweenLite mode.
		if (callEase == -100) {
			tweenLite = new TweenLite(fromValues, toValues, needTime);
			float[] temp14 = tweenLite.getValues(8193, frameRate);
			floatValue = new float[endFrames - startFrames];
			if (temp14.length <= endFrames - startFrames) {
				for (int i = 0; i < floatValue.length; i++) {
					floatValue[i] = temp14[(temp14.length - 1)];
				}
				for (int i = 0; i < temp14.length; i++) {
					floatValue[i] = temp14[i];
				}
			} else {
				int temp15 = temp14.length - (endFrames - startFrames);
				for (int i = 0; i < floatValue.length; i++) {
					floatValue[i] = temp14[(temp15 + i)];
				}
			}
		}
		if (callEase == 0) {
			int needSize = Math.max(endFrames - startFrames, 1);
			floatValue = new float[needSize];
			float temp17 = toValues - fromValues;
			// Slot i - 1 gets from + (to - from) * i / needSize and the last slot gets to, so the
			// start value itself is never emitted: 0 to 1 over 4 frames gives 0.25, 0.5, 0.75,
			// 1.0, and a single frame gives just to.
			for (int i = 1; i < needSize; i++) {
				floatValue[(i - 1)] = (temp17 / needSize * i + fromValues);
			}
			floatValue[(needSize - 1)] = toValues;
		}
		return floatValue;
	}

	/**
	 * Maps an x coordinate so that 0 gives -1, 320 gives 0 and 640 gives 1; the result depends on
	 * pointFrom alone.
	 */
	public static float mapToNegativeUnit(float pointFrom, float argument) {
		return -(320.0F - pointFrom) / 320.0F;
	}

	/**
	 * Maps a y coordinate the other way round, 0 to 1 and 640 to -1, flipping the axis; the second
	 * argument does not affect the result.
	 */
	public static float mapToUnit(float pointYFrom, float argument) {
		return (320.0F - pointYFrom) / 320.0F;
	}
}
