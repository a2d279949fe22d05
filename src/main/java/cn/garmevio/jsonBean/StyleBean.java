/*
 * Field-only container for one template style, which its own comment describes as a JSON mapping.
 * Public fields hold file names, colours and counts as strings, and nested string maps carry
 * per-element attributes for text, watermark, signature, QR codes, business cards, variable
 * foregrounds and canvas ratio. Alongside these it keeps file paths, the style file path and a
 * TemplatePreview. There is no logic beyond toString, so any parsing or checking of these values
 * happens in the code that reads them.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.data.entity.TemplatePreview;

import java.util.HashMap;
import java.util.List;

/**
 * json映射模板
 */
public class StyleBean {

    public String coverThumb; //封面文件名
    /**
     * Both counts are kept as strings, so readers must parse them; an empty or non-numeric value
     * is not rejected here.
     */
    public String minPicNum; //最少图片数
    public String maxPicNum; //最大图片数
    public HashMap<String, String> thumbs; //封面文件名
    public String bgcolor; //背景色
    public HashMap<String, String> fgpic; //前景图属性
    public String bgpic; //背景图
    public String bgEffect; //背景图效果
    public String watermarkPic; //水印
    /**
     * Each key maps to a list of attribute maps, so one key can describe several text entries.
     */
    public HashMap<String, List<HashMap<String, String>>> textDic; //文字属性
    public HashMap<String, HashMap<String, String>> watermark; //水印属性
    public HashMap<String, HashMap<String, String>> signature; //签名属性
    public HashMap<String, HashMap<String, String>> QRCodes; //二维码属性
    public String QRCodesPic; //二维码图片
    public HashMap<String, VisitCardBean> visitCardMap; // 名片属性
    public HashMap<String, List<VariableFgBean>> variableFgMap; //可变前景属性
    public HashMap<String, String> sizeRatio; // 画布比例
    public HashMap<String, List<String>> point;
    public UserHeader userHeader;
    public String imgEff;

    public String bgpicPath;
    public String fgpicPath;
    // 模板预览图
    public TemplatePreview templatePreview;
    // 模板样式文件路径
    public String stylePath;
    public HashMap<String, String> subJson;
    //皮肤
    public HashMap<String, String> maskFgPic;

    @Override
    public String toString() {
        // Joins the fields into one line, wrapping string fields in single quotes; null values
        // print as null.
        return "StyleBean{" +
                "coverThumb='" + coverThumb + '\'' +
                ", minPicNum='" + minPicNum + '\'' +
                ", maxPicNum='" + maxPicNum + '\'' +
                ", thumbs=" + thumbs +
                ", bgcolor='" + bgcolor + '\'' +
                ", fgpic=" + fgpic +
                ", bgpic='" + bgpic + '\'' +
                ", bgEffect='" + bgEffect + '\'' +
                ", watermarkPic='" + watermarkPic + '\'' +
                ", textDic=" + textDic +
                ", watermark=" + watermark +
                ", signature=" + signature +
                ", QRCodes=" + QRCodes +
                ", QRCodesPic='" + QRCodesPic + '\'' +
                ", visitCardMap=" + visitCardMap +
                ", variableFgMap=" + variableFgMap +
                ", sizeRatio=" + sizeRatio +
                ", point=" + point +
                ", userHeader=" + userHeader +
                ", imgEff='" + imgEff + '\'' +
                ", bgpicPath='" + bgpicPath + '\'' +
                ", fgpicPath='" + fgpicPath + '\'' +
                ", templatePreview=" + templatePreview +
                ", stylePath='" + stylePath + '\'' +
                ", maskFgPic=" + maskFgPic +
                '}';
    }
}
