package cn.garmevio.puzzle;

import android.graphics.PointF;

import cn.garmevio.jane.pagepuzzle.info.TextDataInfo;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A collage template: where the photos, texts, watermark, QR code, header, card and signature
 * sit (points are fractions of the picture's width and height), and the background colour,
 * texture, foreground and mask pictures laid under and over them. Pictures are a resource id
 * (Integer) or a file path (String); resType 0 means resource ids.
 */
public class PolygonTemplate implements Serializable, Cloneable {
	public int id;
	public int type;
	/** Width over height of the picture. */
	public float pic_Size;
	public float ratio;
	public int resType;
	public int restype;

	public int bgColor = 0xffffffff;
	public int clrBackground = 0xffffffff;
	public String colorHex;
	public Object backgroud;
	public Object background;
	public Object foreground;
	public Object bgSource;
	public Object fgSource;
	public Object pic3_4;
	public String mask;
	public String maskPath;
	public String maskFgPic;
	public String tintColor;

	/** Texture (wenli) resource and how it is blended over the background colour. */
	public int wenliIndex = -1;
	public String mixStr;
	public int mixAlpha = -1;
	public int textureRes = -1;
	public int textureIndex = -1;
	public String textureEffect;
	public float textureAlpha = -1f;
	public int tileRes = -1;
	public String tileMix;
	public float tileAlpha = -1f;

	/** Photo effect given by the template. */
	public boolean isEffDefault;
	public int effDefaultIndex = -1;
	public int effAlph;
	public int effectIndex = -1;
	public int effectPercent;
	public String effectStr;
	public boolean isOrgAll;
	public boolean orig;
	public boolean isMark;
	public int markEffectIndex = -1;
	public int markEffectAlpha;
	public boolean reloadImages;

	public ArrayList<PointF[]> polygons = new ArrayList<>();
	public ArrayList<PointF[]> shapes = new ArrayList<>();
	public ArrayList<PolygonTextInfo> textInfos = new ArrayList<>();
	public boolean hasTextType;
	public boolean memoryTextAlign;
	public String waterColor;
	public ArrayList<Object> pic_water = new ArrayList<>();
	public ArrayList<PointF[]> water_point = new ArrayList<>();
	public ArrayList<Object> waterRes = new ArrayList<>();
	public ArrayList<PointF[]> waterShapes = new ArrayList<>();
	public ArrayList<Object> qrcode_pic = new ArrayList<>();
	public ArrayList<PointF[]> qrcode_point = new ArrayList<>();
	public ArrayList<Object> qrCodeRes = new ArrayList<>();
	public ArrayList<PointF[]> qrCodeShapes = new ArrayList<>();
	public ArrayList<PolygonCardData> cardDatas = new ArrayList<>();
	public ArrayList<PolygonVariableFgData> variableFgData = new ArrayList<>();
	public ArrayList<PolygonVariableFgData> varFgs = new ArrayList<>();
	/** The header (user head) picture and its area. */
	public String header_pic;
	public PointF[] header_point;
	public String headPath;
	/** A drawable id (Integer) or a file path. */
	public Object headImage;
	public PointF[] signaturePointF;
	public PointF[] signatureArea;
	public String signaturePath;

	private String bgPic;
	private String fgPic;
	private String maskPic;
	private String qrcodePic;
	private PointF[] qcodePoint;
	private String signPic;
	private String waterPic;
	private PointF[] waterPoint;
	private List<PointF[]> imgPoints;
	private PolygonCardData cardData;
	private List<TextDataInfo> textData = new ArrayList<>();
	private TepFilterInfo tepFilterInfo;
	private boolean automation;
	private String texture;
	private String effect;
	private float alpha;

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int color) {
		bgColor = color;
		clrBackground = color;
	}

	public String getBgPic() {
		return bgPic;
	}

	public void setBgPic(String bgPic) {
		this.bgPic = bgPic;
	}

	public String getFgPic() {
		return fgPic;
	}

	public void setFgPic(String fgPic) {
		this.fgPic = fgPic;
	}

	public String getMaskPic() {
		return maskPic;
	}

	public void setMaskPic(String maskPic) {
		this.maskPic = maskPic;
	}

	public String getHeadPic() {
		return header_pic;
	}

	public void setHeadPic(String headPic) {
		header_pic = headPic;
	}

	public PointF[] getHeadPoint() {
		return header_point;
	}

	public void setHeadPoint(PointF[] headPoint) {
		header_point = headPoint;
	}

	public String getQrcodePic() {
		return qrcodePic;
	}

	public void setQrcodePic(String qrcodePic) {
		this.qrcodePic = qrcodePic;
	}

	public PointF[] getQcodePoint() {
		return qcodePoint;
	}

	public void setQcodePoint(PointF[] qcodePoint) {
		this.qcodePoint = qcodePoint;
	}

	public String getSignPic() {
		return signPic;
	}

	public void setSignPic(String signPic) {
		this.signPic = signPic;
	}

	public PointF[] getSignPoint() {
		return signaturePointF;
	}

	public void setSignPoint(PointF[] signPoint) {
		signaturePointF = signPoint;
	}

	public String getWaterPic() {
		return waterPic;
	}

	public void setWaterPic(String waterPic) {
		this.waterPic = waterPic;
	}

	public PointF[] getWaterPoint() {
		return waterPoint;
	}

	public void setWaterPoint(PointF[] waterPoint) {
		this.waterPoint = waterPoint;
	}

	public float getPic_Size() {
		return pic_Size;
	}

	public void setPic_Size(float pic_Size) {
		this.pic_Size = pic_Size;
	}

	public List<PointF[]> getImgPoints() {
		return imgPoints;
	}

	public void setImgPoints(List<PointF[]> imgPoints) {
		this.imgPoints = imgPoints;
	}

	public ArrayList<PolygonVariableFgData> getFgDatas() {
		return variableFgData;
	}

	public void setFgDatas(ArrayList<PolygonVariableFgData> fgDatas) {
		variableFgData = fgDatas;
	}

	public PolygonCardData getCardData() {
		return cardData;
	}

	public void setCardData(PolygonCardData cardData) {
		this.cardData = cardData;
	}

	public List<TextDataInfo> getTextData() {
		return textData;
	}

	public void setTextData(List<TextDataInfo> textData) {
		this.textData = textData;
	}

	public TepFilterInfo getTepFilterInfo() {
		return tepFilterInfo;
	}

	public void setTepFilterInfo(TepFilterInfo tepFilterInfo) {
		this.tepFilterInfo = tepFilterInfo;
	}

	public boolean isAutomation() {
		return automation;
	}

	public void setAutomation(boolean automation) {
		this.automation = automation;
	}

	/** The background texture, its blend name and opacity; unset, the background is the colour alone. */
	public String getTexture() {
		return texture;
	}

	public String getEffect() {
		return effect;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setTexture(String texture) {
		this.texture = texture;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public PolygonTemplate clone() {
		try {
			return (PolygonTemplate) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
