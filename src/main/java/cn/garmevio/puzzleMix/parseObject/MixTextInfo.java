/*
 * Holds one text item's layout. It records its polygon, saved and auto strings, font, colour,
 * several alignment strings, layout width and height, line spacing, and font size bounds plus an
 * edited default size. All fields are public and also exposed through getters and setters on the
 * same field, so direct access and accessor calls do the same thing. No method here clamps
 * DefaultSize between MinFontSize and MaxFontSize or relates the alignment strings to each other.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.graphics.PointF;

import java.io.Serializable;

public class MixTextInfo implements Serializable {

	    /**
	     * Stored by reference, so editing an element of the returned array moves this text area
	     * for every holder.
	     */
	    public PointF[] polygons;
	    public String saveStr;

	    public String FontColor;//getFontColor
	    /**
	     * 字体对齐方式
	     */
	    public String fontAlign;
	    
     	public String Font;//getFont

	  	public int LayoutWidth;
	  	public int LayoutHeight;
	  	
	  	/**
	  	 * saveTextAlign, fontAlign and alignment are three separate strings; setting one leaves
	  	 * the others unchanged.
	  	 */
	  	public String saveTextAlign;
	  	public String autoStr;
	  	public int lineSpace;
	  	
	  	/*
	  	 * 字体大小是否已改变
	  	 * */
	    public boolean isSizeChenged;
	  	
	    
	   /*
	    * 	预先设置字体的大小
	    * */
		public int MaxFontSize;
		/**
		 * MinFontSize, MaxFontSize and DefaultSize all start at 0 until a setter runs. No accessor
		 * checks that the minimum does not exceed the maximum.
		 */
		public int MinFontSize;
		public String alignment; //对齐方式
		public boolean downFont; //是否从上往下调整
		/**
		 * A float while the size bounds are ints, so comparing them widens the int to float.
		 */
		public float DefaultSize; //设置编辑后的字体大小
	    
	    
		public String getFontColor() {
			return FontColor;
		}
		public void setFontColor(String fontColor) {
			FontColor = fontColor;
		}
		public int getLayoutHeight() {
			return LayoutHeight;
		}
		public void setLayoutHeight(int LayoutHeight) {
			this.LayoutHeight=LayoutHeight;
		}
		public int getLayoutWidth() {
			return LayoutWidth;
		}
		public void setLayoutWidth(int LayoutWidth) {
			this.LayoutWidth=LayoutWidth;
		}
		
		public PointF[] getPolygons() {
			return polygons;
		}

		public void setPolygons(PointF[] polygons) {
			this.polygons = polygons;
		}

		public String getFont() {
			return Font;
		}

		public void setFont(String font) {
			Font = font;
		}
	    public String getFontAlign() {
	      return fontAlign;
	    }
	    
	    public void setFontAlign(String fontAlign) {
	      this.fontAlign = fontAlign;
	    }
	    
		public String getSaveStr() {
			return saveStr;
		}
		public void setSaveStr(String saveStr) {
			this.saveStr = saveStr;
		}
		public String getSaveTextAlign() {
			return saveTextAlign;
		}
		public void setSaveTextAlign(String saveTextAlign) {
			this.saveTextAlign = saveTextAlign;
		}
		public String getAutoStr() {
			return autoStr;
		}
		public void setAutoStr(String autoStr) {
			this.autoStr = autoStr;
		}
		public int getLineSpace() {
			return lineSpace;
		}
		public void setLineSpace(int lineSpace) {
			this.lineSpace = lineSpace;
		}
		/**
		 * The accessor keeps the field's spelling isSizeChenged, so code that looks up accessors
		 * by name must use it as written.
		 */
		public boolean isSizeChenged() {
			return isSizeChenged;
		}
		public void setSizeChenged(boolean isSizeChenged) {
			this.isSizeChenged = isSizeChenged;
		}
		
		public int getMaxFontSize() {
			return MaxFontSize;
		}
		public void setMaxFontSize(int maxFontSize) {
			this.MaxFontSize = maxFontSize;
		}
		public int getMinFontSize() {
			return MinFontSize;
		}
		public void setMinFontSize(int minFontSize) {
			this.MinFontSize = minFontSize;
		}
		public String getAlignment() {
			return alignment;
		}
		public void setAlignment(String alignment) {
			this.alignment = alignment;
		}
		public boolean isDownFont() {
			return downFont;
		}
		public void setDownFont(boolean downFont) {
			this.downFont = downFont;
		}
		public float getDefaultSize() {
			return DefaultSize;
		}
		public void setDefaultSize(float defaultSize) {
			this.DefaultSize = defaultSize;
		}

}
