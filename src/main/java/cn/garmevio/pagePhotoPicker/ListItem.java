/*
 * Builds one folder row: a stack of offset thumbnails on the left, the folder name and image count
 * beside it, and an arrow at the right edge. setInfo binds a folder, sets the texts and pulls
 * thumbnails from the owner page's cache, and the owner later pushes loaded bitmaps in through
 * setThumb. Rows are reused by the adapter, so setInfo has to overwrite everything the row shows.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.util.Utils;
import cn.garmevio.jane.common.util.UtilsIni;

class ListItem extends RelativeLayout
{
	private ListItemInfo info;	// 在setInfo之前为null
	private ImageView[] thumbs;
	private RelativeLayout thumbContainer;
	private LinearLayout textContainer;
	private TextView nameText;
	private TextView countText;
	private ImageView arrowIcon;

	private RelativeLayout.LayoutParams params;
	private LinearLayout.LayoutParams textParams;

	final FolderPage owner;
	
	public ListItem(FolderPage owner, Context context)
	{
		super(context);
		this.owner = owner;
		// One view per cache slot; FolderPage mirrors slot indexes onto this array.
		thumbs = new ImageView[FolderPage.thumbCount];
		setupViews(context);
	}
	
	public ListItemInfo getInfo(){
		return this.info;
	}
	
	public void setupViews(Context context)	{
		// Clicks go to the page's shared listener, which reads whatever info this row holds at
		// that moment.
		setOnClickListener(owner.onItemClick);

		// 缩略图
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT);
		RelativeLayout imagePanel = new RelativeLayout(context);
		// The id lets the text panel be placed to the right of the thumbnails.
		imagePanel.setId(0x11001);
		imagePanel.setPadding(Utils.toPixel(20), Utils.toPixel(20), 0, Utils.toPixel(20));
		addView(imagePanel, params);
		thumbContainer = imagePanel;

		int w0 = Utils.toPixel(150), w1 = Utils.toPixel(6);
		// Each later view is larger, drawn on top and shifted down and left: with thumbCount 3,
		// view 0 is 150 units with left margin 12 and top margin 0, and view 2 is 162 units with
		// left margin 0 and top margin 12, in toPixel units.
		for(int i = 0; i < thumbs.length; i++) {
			int size = w0 + i * w1;
			params = new RelativeLayout.LayoutParams(size, size);
			params.topMargin = i * w1;
			params.leftMargin = (thumbs.length - i - 1) * w1;
			params.rightMargin = (thumbs.length - i - 1) * w1;

			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imagePanel.addView(image, params);
			thumbs[i] = image;
		}

		// 文本信息
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = UtilsIni.toScreenPixel(38);
		params.addRule(RelativeLayout.RIGHT_OF, 0x11001);
		LinearLayout textPanel = new LinearLayout(context);
		textPanel.setOrientation(LinearLayout.VERTICAL);
		addView(textPanel, params);
		textContainer = textPanel;
		
		textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.weight = 1;
		nameText = new TextView(context);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
		nameText.setTextColor(0xffdcdcdb);
		textPanel.addView(nameText, textParams);

		textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.weight = 1;
		countText = new TextView(context);
		countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
		countText.setTextColor(0xffdcdcdb);
		textPanel.addView(countText, textParams);

		// 箭头
		params = new RelativeLayout.LayoutParams(Utils.toPixel(20), Utils.toPixel(32));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = Utils.toPixel(34);
		arrowIcon = new ImageView(context);
		arrowIcon.setImageResource(2130838192);
		addView(arrowIcon, params);
	}

	/**
	 * Indexes outside the array are ignored, and a null bitmap clears the view.
	 */
	public void setThumb(Bitmap bitmap, int index)
	{
		if(index >= 0 && index < thumbs.length)
		{
			thumbs[index].setImageBitmap(bitmap);
		}
	}
	
	/**
	 * A null info keeps the previous binding and texts, but the thumbnails are still fetched
	 * again.
	 */
	public void setInfo(ListItemInfo info)
	{
		if(info != null)
		{
			this.info = info; 
			
			// 目录名称
			nameText.setText(info.folder.name);

			// 图片数量
			countText.setText(""+info.folder.images.size());

			//EZShare显示已导入数量
			if(info.folder.name != null && info.folder.name.equalsIgnoreCase("EZShare")){
				// A folder with this exact name, compared ignoring case, shows the count with an
				// imported prefix; both branches set the same colours, so a reused row looks the
				// same either way.
				nameText.setTextColor(0xffdcdcdb);
				countText.setTextColor(0xffdcdcdb);
				countText.setText("已导入"+info.folder.images.size());
			}else{
				nameText.setTextColor(0xffdcdcdb);
				countText.setTextColor(0xffdcdcdb);
			}
		}
		
		// 图片封面
		for(int i = 0; i < thumbs.length; i++)
		{
			// Slot i goes to view length - 1 - i, the same mirroring as FolderPage.setItemBitmap,
			// so slot 0 lands on the top view; cache misses give null and clear stale images.
			setThumb(owner.getCachedBitmap(info, i), thumbs.length - i - 1);
		}
	}
}
