/*
 * Serializable, cloneable bean for one template: fields filled from server data, fields the app
 * writes itself (last-use time, unzip path, download and display flags), and transient download
 * and draft helpers that serialization skips. clone copies the res_arr map one level deep, and
 * isVetical reads that map's "proportion" entry.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.DraftBox.Draft;
import cn.garmevio.download.FontsResDonLoad;
import cn.garmevio.jane.download.StyleResDownLoad;

import java.io.Serializable;
import java.util.HashMap;

public class ThemeData implements Serializable, Cloneable{
    
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;
	
	public static transient long ORDER_FACTOR = 1436150904877l;
	public static transient String TAGS_CMD_LOADTEMPLATES = "loadThemeTemplates";
	public static final transient int TYPE_RECOMMEND = -1;
	public static final transient int TYPE_BUSINESS = -2;
	public int id;
	public String file_tracking_id = null;
	public String name = null;
	public int type = 0 ;
	public String restype = null;
	public int restype_id;
	public long order;
	public int tracking_code;
	public String tags;
	public String thumb_80;
	public String thumb_120;
	/**
	 * Holds per-template resource values; isVetical reads its "proportion" key, and clone gives
	 * each copy its own map while the values inside stay shared.
	 */
	public HashMap<String, Object> res_arr = null;
	public int size;//模板文件(zip)的大小
	public String needFontId = "";//模板需要的字体id集合
	
	
	// 程序写入的字段
	// 使用的时间
	public long history = -1;
	// 模板对应文件的路径
	public String styleJsonPath = null;
	// 记录模板的主题
	public int theme;
	// 是否未下载
	public boolean needDown = false;
	// 是否下载成功
	public boolean downedSuccess = false;
	// 是否是最新模板
	public boolean isNewMustTip = false;
	// 是否是隐藏模板
	public boolean isHide = false;
	// 图片的宽度权重
	public int bmpWeight = 0;
	// 标示是否是资产模板
	public boolean isAssert = false;
	
	/**
	 * Transient, so these three references come back null on a deserialized instance.
	 */
	public transient StyleResDownLoad mStyleResDownLoad =  null;
	public transient FontsResDonLoad mFontsResDonLoad = null;
	
	public transient Draft draft = null;
	
	@Override
	public Object clone()  {
		ThemeData temp = null;
		try{
			// Copies every field by reference, including the download helpers and the draft.
			temp = (ThemeData) super.clone();
		}catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if(this.res_arr != null)
			temp.res_arr = (HashMap)this.res_arr.clone();
		return temp;
	}
	public boolean isVetical(){
		// 判断图片模板是否为竖图：vertical、vertical3_4 为竖图，square、Horizontal 不是
		String tempStr = (String)res_arr.get("proportion");
		// Any other value, including a missing key that yields null, falls through to the final
		// check and counts as vertical.
		if("vertical".equals(tempStr) || "vertical3_4".equals(tempStr))
			return true ;
		else return !"square".equals(tempStr) && !"Horizontal".equals(tempStr) ;
	}
	@Override
	public String toString() {
		// Leaves out the transient helpers and the draft; ThemeDataRedownloadTask logs this
		// string.
		return "ThemeData [id=" + id + ", file_tracking_id="
				+ file_tracking_id + ", name=" + name + ", type=" + type
				+ ", restype=" + restype + ", restype_id=" + restype_id
				+ ", order=" + order + ", tracking_code=" + tracking_code
				+ ", tags=" + tags + ", thumb_80=" + thumb_80
				+ ", thumb_120=" + thumb_120 + ", res_arr=" + res_arr
				+ ", size=" + size + ", needFontId=" + needFontId
				+ ", history=" + history + ", styleJsonPath=" + styleJsonPath
				+ ", theme=" + theme + ", needDown=" + needDown
				+ ", downedSuccess=" + downedSuccess + ", isNewMustTip="
				+ isNewMustTip + ", isHide=" + isHide + ", bmpWeight="
				+ bmpWeight + ", isAssert=" + isAssert + "]";
	}
	
}
