/*
 * A selectable item list built on FastHSVCore that draws each item as a background, an image and
 * optional text. It reports selection, taps and long presses to its own typed callback.
 * initWithCallback must run before the list is drawn or released: it builds the default and
 * background bitmaps and creates the image loader that drawItem and release use. Item images are
 * requested on first draw, scaled to the item size, and trigger a redraw when ready. The selected
 * index keeps pointing at the same item across list edits.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;

/**
 * 可选择项列表，可处理长按和点击事件
 * 选中项使用选中背景和选中文字颜色绘制
 */
public class FastItemList extends FastHSVCore
{
	public static interface ControlCallback
	{
		public void onSelected(FastItemList uiv, final ItemInfo item, final int index);
		public void onTapped(FastItemList uiv, final ItemInfo item, final int index);
		public void onLongPressed(FastItemList uiv, final ItemInfo item, final int index);
	}
	
	/*
	 * 列表项信息
	 */
	public static class ItemInfo extends FastHSVCore.ItemInfo
	{
		public String text; // 文本内容
		public Object tag; // 图片来源，资源id或文件路径
		public Object extra; // 用户附加的数据
		public long expireTime = 0; // 图片加载完成时设置为当前时间加上highlightDuration
	}
	protected ControlCallback controlCallback;
	/**
	 * Created only in initWithCallback.
	 */
	protected AsynImgLoader imageLoader; // 用于加载item图片
	public int imageResId = 0; // 图像资源id（默认图像）
	public int imageRawId = 0;
	public int unselectedBackgroundResId = 0; // item未选中时的背景
	public int selectedBackgroundResId = 0; // item选中时的背景
	public int unselectedBackgroundRawId = 0;
	public int selectedBackgroundRawId = 0;

	public int selectedBackgroundX = 0; // 背景的位置
	public int selectedBackgroundY = 0;
	public int backgroundWidth = 0; // 背景图宽度
	public int backgroundHeight = 0; // 背景图高度

	public int imageX = 0; // 封面图片位置
	public int imageY = 0;
	public int itemWidth = 0; // 封面图片宽度
	public int itemHeight = 0; // 封面图片高度
	/**
	 * Passed, together with the target size, to each bitmap built or scaled here.
	 */
	public float imageScale = 0; // 图片缩放参数

	public boolean textEnabled = false; // 是否开启文本
	public int textColor = 0xff606060; // 通用文本颜色
	public int selectedTextColor = 0xff606060; // 选中状态文本颜色
	public float textSize = 0; // 文字大小
	public int textOffsetY; // 文字从下边算起的偏移

	// 容器状态变量
	public int highlightDuration = 500; // 图片加载完成后用于计算expireTime的时长
	/**
	 * Drawn in place of an item image that has not loaded yet.
	 */
	protected Bitmap itemImage; // 默认填补图像
	protected Bitmap unselectedBackground; // item未选中时的背景
	protected Bitmap selectedBackground; // item选中时的背景
	protected int selectedIndex = -1; // 当前选中项索引
	/**
	 * Turns on anti-aliasing and bitmap filtering for the whole canvas while items are drawn.
	 */
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected Paint paint = new Paint();
	protected Matrix matrix = new Matrix();
	
	
	/*
	 * 构造函数
	 */
	public FastItemList(Context context) {
		super(context);
	}
	public FastItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FastItemList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/*
	 * 初始化函数，必须首先调用
	 * 指定回调对象
	 * cb 回调对象
	 */
	public void initWithCallback(ControlCallback cb)
	{
		controlCallback = cb;
		// 默认图像
		if ( imageResId != 0 ) {
			itemImage = ImageUtils.makeResBitmap(getContext(), imageResId, itemWidth, itemHeight, imageScale);
		} else if ( imageRawId != 0 ) {
			itemImage = ImageUtils.makeRawBitmap(imageRawId, itemWidth, itemHeight, imageScale);
		}
		// 未选中的背景
		if ( unselectedBackgroundResId != 0 ) {
			unselectedBackground = ImageUtils.makeResBitmap(getContext(), unselectedBackgroundResId, backgroundWidth, backgroundHeight, imageScale);
		} else if ( unselectedBackgroundRawId != 0 ) {
			unselectedBackground = ImageUtils.makeRawBitmap(unselectedBackgroundRawId, backgroundWidth, backgroundHeight, imageScale);
		}
		// 选中状态的背景
		if ( selectedBackgroundResId != 0 ) {
			selectedBackground = ImageUtils.makeResBitmap(getContext(), selectedBackgroundResId,backgroundWidth, backgroundHeight, imageScale);
		} else if ( selectedBackgroundRawId != 0 ) {
			selectedBackground = ImageUtils.makeRawBitmap(selectedBackgroundRawId, backgroundWidth, backgroundHeight, imageScale);
		}
		// item图片异步加载
		imageLoader = new AsynImgLoader(new AsynImgLoader.ControlCallback(){
			@Override
			public void onLoadComplete(int id) // 加载完成
			{
				ItemInfo item = findItemById(id);
				if ( item == null ) return;
				// expireTime is stamped and a redraw is requested so the new image appears.
				item.expireTime = System.currentTimeMillis() + highlightDuration;
				invalidate();
			}
			@Override
			public Bitmap loadBitmap(AsynImgLoader.Item item) // 加载图片
			{
				Bitmap b = null;
				Bitmap bmp = null;
				if ( item != null )
				{
					// The item's source decides the decoder: an Integer is decoded as a resource,
					// a String as a file path. Anything else yields null.
					if ( item.source instanceof Integer ) // 作为资源id
					{
						bmp = BitmapFactory.decodeResource(getResources(), (Integer)item.source);
					}
					else if ( item.source instanceof String ) // 作为文件路径
					{
						bmp = BitmapFactory.decodeFile((String) item.source);
					}
					if ( bmp != null ) // 只有加载到图像时才按指定尺寸处理
					{
						// 加载的图按item尺寸缩放
						b = ImageUtils.makeScaledBitmap(bmp, itemWidth, itemHeight, imageScale);
						// The unscaled bitmap is recycled only when scaling produced a different
						// object.
						if(b!=bmp) {
							bmp.recycle();
						}
						bmp=null;
					}
				}
				return b == null ? bmp : b;
			}
		});
		// The cache size is derived from the screen width and the width of one item slot including
		// its spacing.
		imageLoader.setCacheSize(calcVisibleCount(ShareData.screenWidth, itemSpacingLeft + defItemWidth + itemSpacingRight));
	}
	/*
	 * 设置列表数据
	 */
	@Override
	public void setItemList(ArrayList<?> itemList)
	{
		super.setItemList(itemList);
		// New data makes the old index meaningless, so the selection is cleared.
		selectedIndex = -1;
	}
	/*
	 * 释放资源
	 */
	@Override
	public void release()
	{
		super.release();
		// Needs initWithCallback to have run, since imageLoader is otherwise null.
		imageLoader.release();
		if ( itemImage != null )
		{
			itemImage.recycle();
			// Fields are set to null after recycling, so a second release skips them.
			itemImage = null;
		}
		if ( unselectedBackground != null )
		{
			unselectedBackground.recycle();
			unselectedBackground = null;
		}
		if ( selectedBackground != null )
		{
			selectedBackground.recycle();
			selectedBackground = null;
		}
	}
	/*
	 * 绘制内容到容器中
	 * index item索引
	 * item item自身信息
	 */
	@Override
	protected void drawItem(Canvas canvas, int index, FastHSVCore.ItemInfo item)
	{
		canvas.setDrawFilter(drawFilter);	
		// 背景
		Bitmap bitmap = null;
		// Selected and unselected items differ only in background bitmap and text color.
		if ( selectedIndex == index ) // 选中的项目
		{
			bitmap = selectedBackground;
		}
		else // 未选中项目
		{
			bitmap = unselectedBackground;
		}						
		if ( bitmap != null ) // 如果有背景，首先绘制背景	
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// The background is drawn at a fixed position within the item, before the image, so
			// the image covers it.
			canvas.drawBitmap(bitmap, selectedBackgroundX, selectedBackgroundY, paint);
		}
		// 图像
		bitmap = imageLoader.getBitmap(((ItemInfo)item).id, true); // 异步加载，可能为null
		// A miss queues a load keyed by the item id, with its tag as source; the completion
		// callback invalidates, so a later draw picks the image up.
		if ( bitmap == null ) // 图像未加载，开始加载
		{
			imageLoader.requestLoad(((ItemInfo)item).id, ((ItemInfo)item).tag);
			bitmap = itemImage; // 未加载到则使用默认图像
		}
		if ( bitmap != null ) // 如果有图像，绘制图像
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmap, imageX, imageY, paint);
		}
		// 绘制文字
		if ( textEnabled )
		{
			if(((ItemInfo) item).text!=null){
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setTextSize(textSize);
				if ( selectedIndex == index ) // 选中的项目
				{
					paint.setColor(selectedTextColor);
				}
				else // 未选中项目
				{
					paint.setColor(textColor);
				}
				float textWidth = paint.measureText(((ItemInfo) item).text);
				// Text is centred over the image width, and its baseline sits textOffsetY above
				// the item height. Example: imageX 10, itemWidth 100, text 40 wide gives x = 10 +
				// 30 = 40.
				canvas.drawText(((ItemInfo) item).text, imageX+(itemWidth-textWidth)/2f, defItemHeight-textOffsetY, paint);
			}
	    }
	}
	/*
	 * 事件响应
	 * index item索引
	 */
	@Override
	protected void notifySelected(int index)
	{
		// The item is cast to this class's ItemInfo, so the list must hold only those.
		if ( controlCallback != null ) controlCallback.onSelected(this, (ItemInfo)itemList.get(index), index);
	}
	@Override
	protected void notifyTapped(int index)
	{
		if ( controlCallback != null ) controlCallback.onTapped(this, (ItemInfo)itemList.get(index), index);
	}
	@Override
	protected void notifyLongPressed(int index)
	{
		if ( controlCallback != null ) controlCallback.onLongPressed(this, (ItemInfo)itemList.get(index), index);
	}
	
	
	/*
	 * 根据id查找item，无数据返回null
	 */
	public ItemInfo findItemById(int id)
	{
		ItemInfo item = null;
		int index = FastItemList.indexOfId(itemList, id);
		if ( index >= 0 ) item = (ItemInfo)itemList.get(index);
		return item;
	}
	/*
	 * 设置选中索引，返回选中索引结果
	 * 超出存储空间返回-1
	 */
	public int setSelectedIndex(int index)
	{
		// Clears first, so a failed call leaves no selection.
		clearSelection();
		if ( itemList != null && itemList.size() > index && index >= 0 )
		{
			selectedIndex = index;
			invalidate();
		}
		else
		{
			index = -1; // 失败返回
		}
		return index;
	}
	/*
	 * 选中id对应项，返回索引
	 * 无数据返回-1
	 */
	public int selectItemById(int id)
	{
		clearSelection();
		int index = indexOfId(itemList, id);
		if ( index >= 0 ) // 有对应数据
		{
			selectedIndex = index;
			invalidate();
		}
		return index;
	}
	/*
	 * 在存储数据中插入新的数据项
	 * index 插入的目标index
	 * item 插入的数据项
	 */
	public void insertItem(int index, ItemInfo item)
	{
		// Rejected when an item with the same id is already present.
		if ( itemList != null && item != null && findItemById(item.id) == null )
		{
			if ( index <= 0 ) // 插入到列表最前面
			{
				itemList.add(0, item);
				if ( selectedIndex >= 0 ) selectedIndex++;
			}
			else if ( index < itemList.size() ) // 插入到列表中间
			{
				itemList.add(index, item);
				// Example: selection 2, insert at 1, and the same item is now at 3; an insert
				// after the selection leaves it unchanged.
				if ( selectedIndex >= index ) selectedIndex++;
			}
			else // 插入到列表最后面
			{
				itemList.add(item);
			}			
			requestLayout();
		}
	}
	/*
	 * 移除item数据列表中的指定index项目
	 * index 要移除的目标索引
	 * 超出存储范围返回-1
	 */
	public int removeItemAt(int index)
	{
		if ( itemList != null && itemList.size() > index && index >= 0 )
		{
			if ( selectedIndex > index ) // 删除项在选中项之前，选中索引前移
			{
				selectedIndex--;
			}
			else if ( selectedIndex == index )
			{
				// Removing the selected item clears the selection.
				selectedIndex = -1;
			}
			itemList.remove(index);
			requestLayout();
		}
		else
		{
			index = -1; // 失败返回
		}
		return index;
	}
	/*
	 * 根据id移除item数据列表中的项目
	 * id 要移除的目标id
	 */
	public int removeItemById(int id)
	{
		int index = FastItemList.indexOfId(itemList, id);
		// An unknown id gives -1, which removeItemAt rejects and returns.
		return removeItemAt(index);
	}
	/*
	 * 返回列表中对应id的索引
	 * 无数据返回-1
	 */
	public static <T extends FastHSVCore.ItemInfo> int indexOfId(ArrayList<T> list, int id)
	{
		int index = -1;
		if ( list != null )
		{
			int count = list.size();
			for ( int i = 0; i < count; i++ )
			{
				// The first match wins if ids repeat.
				if ( list.get(i).id == id )
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}
	/*
	 * 置顶指定条目到前面
	 */
	public void moveToFront(int[] ids)
	{
		if ( itemList != null && ids != null && ids.length > 0)
		{
			// 记录要选择的item
			Integer itemid = null;
			// The selection is remembered by id because the moves change indices.
			if ( selectedIndex > -1 ) itemid = itemList.get(selectedIndex).id;
			// 获取要置顶的列表
			ArrayList<FastHSVCore.ItemInfo> items = new ArrayList<FastHSVCore.ItemInfo>();
			for ( int i = 0; i < ids.length; i++ )
			{
				int index = indexOfId(itemList, ids[i]);
				// Ids are moved in the order given; an id that is absent or already moved is
				// skipped.
				if ( index >= 0 ) items.add(itemList.remove(index));
			}
			// 置顶
			itemList.addAll(0, items);
			// 设置选择的item
			if ( itemid != null ) selectedIndex = indexOfId(itemList, itemid);
		}
	}
	/*
	 * 清除选择
	 */
	public void clearSelection()
	{
		// Invalidates so the old highlight is redrawn.
		selectedIndex = -1;
		invalidate();
	}
	/*
	 * 获取选中索引
	 */
	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	/*
	 * 获取列表
	 */
	public ArrayList<?> getItemList()
	{
		ArrayList<?> list = null;
		// Shallow copy: reordering it does not affect the view, but the items are shared.
		if ( itemList != null ) list = (ArrayList<?>)itemList.clone();
		return list;
	}
}
