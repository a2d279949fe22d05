/*
 * Builds a full-screen photo picker with a title bar that holds photo/album tabs, a content area
 * that hosts either a folder list or an image grid, a black full-size image pager over that area,
 * a bottom selection list or upload counter, and a loading mask. switchPage closes the old child
 * page, builds the new one and records its type in pageStack, and onBack pops that stack to
 * rebuild the previous child with its listeners. The static functionType and displayMode are
 * shared by all instances and decide what selecting an image does. Chosen paths reach the host
 * through OnChooseImageListener: from a single-click pre-choose, from the pager, or in upload mode
 * only after a cloud volume check. Lifecycle calls are forwarded to the current child page.
 */
package cn.garmevio.pagePhotoPicker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.cloudAlbum.CloudAlbumConfig;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.apiManage.utils.log.PLog;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageStore.ImageInfo;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.VolumeInfo;
import cn.garmevio.tianutils.ShareData;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.DebugUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerPage extends RelativeLayout implements IPage
{
	/**
	 * Page type values serve both as switch labels in switchPage and as the entries stored in
	 * pageStack.
	 */
	final private int folderPageType = 1;
	final private int imagePageType = 2;
	//保存页面类型的堆栈
	final private ArrayList<Integer> pageStack = new ArrayList<Integer>();
	/**
	 * Static, so it is shared by every instance; the constructor resets it to 1 and setFunction
	 * changes it.
	 */
	public static int functionType = 1;//1选图，0多图上传(我的云相册)
	/**
	 * Static display mode: 0 hides imageList and makes a pager selection confirm a single path at
	 * once, and 4 makes setSelImgs add images unselected.
	 */
	public static int displayMode = 0;
	float ratio = (float)5 / 16;
	/**
	 * Created only by setFunction(0); while it is null, selections made in the pager in upload
	 * mode are not counted.
	 */
	List<ImageInfo> selectedImages;//选中的图片
	/**
	 * Upload-mode limit, checked before each add: with 3 set and 3 already chosen, a fourth pick
	 * is refused with a toast. It stays 0 until setChooseMaxNumber runs, which refuses every
	 * upload pick.
	 */
	int chooseMaxNumber;

	private IPage currentPage;//当前界面 分组界面或图片界面
	private int pageType;//当前显示的界面 1分组界面、 2图片界面

	private RelativeLayout pageContainer;//分组界面或图片界面父布局
	private RelativeLayout listContainer;//底部选图列表父布局
	private RelativeLayout bottomLayout;
	RelativeLayout viewPagerLayout;
	private ViewPager viewPager;
	List<ImageInfo> imageInfos;
	private MyViewPagerAdapter pagerAdapter;
	/**
	 * Set by browseListener before the pager opens and updated by onPageSelected while swiping.
	 */
	int currentIndex;//大图当前下标
	ImageButton backBtn;//返回按钮
	TextView titleText;//标题
	ImageList imageList;
	CountUploadLayout countUploadLayout;

    LinearLayout tabLayout;
    TextView photoTab;
    TextView albumTab;
    LinearLayout indicatorLayout;
    ImageViewX leftIndicator;
    ImageViewX rightIndicator;
	RelativeLayout loadingMask;
	private TextView tipText;
	Context context;
	String tag = "PhotoPickerPage";
	/**
	 * Assigned twice in init, so after construction it refers to the page-container texture;
	 * recycleBackground recycles only the bitmap it holds at that moment.
	 */
	BitmapDrawable bgDrawable = null;

	public PhotoPickerPage(Context context)
	{
		super(context);
		// Resets the shared static so a new page starts in choose mode whatever an earlier
		// instance left behind.
		functionType = 1;
		init(context);
	}

	//切换子界面
	private IPage switchPage(int pageType)
	{
		this.pageType = pageType;
		pageContainer.removeAllViews();
		RelativeLayout page = null;

		// The old child is closed and dropped before the new one is built, so pageContainer only
		// ever holds one child page.
		if(currentPage != null)
		{
			currentPage.onClose();
			currentPage = null;
		}
		// The type is recorded before the page is built, so pageStack changes even for a type with
		// no matching case.
		recordPage(pageType);
		//创建子界面
		switch(pageType)
		{
			case folderPageType:
				page = new FolderPage(getContext());
				break;

			case imagePageType:
				page = new ImagePage(getContext());
				break;
		}
		// Only the two known types build a page; for any other type currentPage stays null and
		// null is returned.
		if(page != null)
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			pageContainer.addView(page, lp);
			currentPage = (IPage)page;
		}

		return currentPage;
	}
	private void init(Context context)
	{
		this.context = context;

		// The memory figure is divided by 1024 twice and labelled "M" for the debug message sent
		// when the page opens.
		String log = Utils.getMemorySize(context) / 1024 / 1024 + " M ";
		DebugUtils.sendMemoryMessage(context, Configure.isDebugMode(), "打开相册页时 " + log);

		TongJi.trackPageKey("选图界面");

		setBackgroundResource(R.drawable.photopicker_bg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.toPixel(74));
		RelativeLayoutX titleBar = new RelativeLayoutX(context);
		addView(titleBar, params);
		// The title bar bitmap repeats horizontally only, so it stretches across any screen width
		// at a fixed height.
		bgDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.photopicker_title_bar));
		bgDrawable.setTileModeX(Shader.TileMode.REPEAT);
		titleBar.setBackgroundDrawable(bgDrawable);
		// Id 6 is the anchor for the tip layout's BELOW rule further down.
		titleBar.setId(6);
		{//返回按钮
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(ALIGN_PARENT_LEFT, TRUE);
			params2.addRule(CENTER_VERTICAL, TRUE);
			params2.leftMargin = Utils.scalePixel(5);

			backBtn = new ImageButton(context);
			backBtn.setButtonImage(R.drawable.back_btn_up, R.drawable.back_btn_down);
			titleBar.addView(backBtn, params2);
			backBtn.setOnClickListener(clickListener);
			// Starts hidden through setBackBtnVisibility, which overrides the request on some
			// device models.
			setBackBtnVisibility(View.GONE);
		}
		{//标题 照片、相册
			// The tab strip is two scaled 150-unit slots wide, and each tab has weight 1 so it
			// takes exactly half.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ShareData.toPixel(150) * 2, ShareData.toPixel(74));
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			tabLayout = new LinearLayout(context);
			tabLayout.setOrientation(LinearLayout.HORIZONTAL);
			titleBar.addView(tabLayout, lParams);

			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			photoTab = new TextView(context);
			photoTab.setText("照片");
			photoTab.setGravity(Gravity.CENTER);
			// Pink marks the active tab and the album tab starts white, so the photo tab shows as
			// selected first.
			photoTab.setTextColor(0xfff5808e);
			photoTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tabLayout.addView(photoTab, llParams);
			photoTab.setOnClickListener(clickListener);

			llParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

			albumTab = new TextView(context);
			albumTab.setText("相册");
			albumTab.setGravity(Gravity.CENTER);
			albumTab.setTextColor(0xffffffff);
			albumTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tabLayout.addView(albumTab, llParams);
			albumTab.setOnClickListener(clickListener);
		}
		{//标题文字
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ShareData.toPixel(250), LayoutParams.WRAP_CONTENT);
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			titleText = new TextView(context);
			titleText.setGravity(Gravity.CENTER);
			titleText.setTextColor(0xffffffff);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			titleText.setSingleLine();
			titleText.setEllipsize(TextUtils.TruncateAt.END);
			titleText.setText("选择相册");
			titleBar.addView(titleText, lParams);
			// The title text shares the centred slot with the tab strip; the click and back
			// handlers show one of them and hide the other.
			titleText.setVisibility(View.GONE);
		}
		{//标题下方的两个小横线
			indicatorLayout = new LinearLayout(context);
			// Same width as the tab strip, so each indicator line sits under its own tab.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ShareData.toPixel(150) * 2, ShareData.toPixel(2));
			lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			titleBar.addView(indicatorLayout, lParams);

			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
			leftIndicator = new ImageViewX(context);
			leftIndicator.setImageResource(R.drawable.photopicker_indicator);
			indicatorLayout.addView(leftIndicator, llParams);

			llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
			rightIndicator = new ImageViewX(context);
			rightIndicator.setImageResource(R.drawable.photopicker_indicator);
			// INVISIBLE rather than GONE keeps the right half reserved, so the left indicator
			// stays under the left tab only.
			rightIndicator.setVisibility(View.INVISIBLE);
			indicatorLayout.addView(rightIndicator, llParams);
		}
		RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rLParams.addRule(RelativeLayout.BELOW, 6);

		RelativeLayout tipLayout = new RelativeLayout(context);
		// Id 4612 is the anchor for bottomLayout's BELOW rule.
		tipLayout.setId(4612);//tipLayout内会有tipText
		addView(tipLayout, rLParams);
		{//其他TIP
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.toPixel(60));
			lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tipText = new TextView(context);
			tipText.setText("将照片添加到 闺蜜二人组");
			tipText.setTextColor(0xffffffff);
			tipText.setBackgroundColor(0x4c000000);
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tipText.setGravity(Gravity.CENTER);
			tipText.setVisibility(View.GONE);
			tipText.setSingleLine();

			tipLayout.addView(tipText, lParams);
		}

		{//底部选图列表
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			listContainer = new RelativeLayout(context);
			addView(listContainer, lParams);
			// Id 7 is the anchor for bottomLayout's ABOVE rule.
			listContainer.setId(7);
			{
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                imageList = new ImageList(context);
                listContainer.addView(imageList, llp);
                // displayMode is static and may already be set by an earlier setMode call, so the
                // initial list visibility follows it.
                if(displayMode == 0)
                {
                    imageList.setVisibility(View.GONE);
                }
            }
			{
				RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				countUploadLayout = new CountUploadLayout(context);
				countUploadLayout.setVisibility(View.GONE);
				listContainer.addView(countUploadLayout, llp);
			}
		}

		{
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lParams.addRule(RelativeLayout.BELOW, 4612);//tipLayout id
			lParams.addRule(RelativeLayout.ABOVE, 7);//listContainer id

			bottomLayout = new RelativeLayout(context);
			// Added at index 0, so the content area fills the space between the tip bar and the
			// bottom list and draws under the title bar, the tips, the list and the mask added
			// later.
			addView(bottomLayout, 0, lParams);

			{//子界面的父布局
				RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				pageContainer = new RelativeLayout(context);
				bottomLayout.addView(pageContainer, rParams);
				// Reuses the bgDrawable field, replacing the reference to the title bar drawable;
				// this page texture repeats in both directions.
				bgDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.face_texture_bg));
				bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				pageContainer.setBackgroundDrawable(bgDrawable);
			}

			{//原图默认界面
				// Must run after bottomLayout exists; the pager layer is added after pageContainer
				// so it covers the child page when shown.
				initViewPager();
			}

		}
		{//遮罩页
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			loadingMask = new RelativeLayout(context);
			loadingMask.setBackgroundResource(R.drawable.cloudalbum_mask);
			loadingMask.setVisibility(View.GONE);
			// Added last so it covers the whole picker while the upload volume check is in
			// progress.
			addView(loadingMask, lParams);
		}
	}

	//记录历史界面类型
	private void recordPage(int pageType)
	{
		//存在相同的 就移除
		for(int i = 0; i < pageStack.size(); i++)
		{
			// The Integer entry is unboxed, so values are compared. Example: with stack [1, 2],
			// recording 1 removes the old 1 and appends it, giving [2, 1].
			if(pageStack.get(i) == pageType)
			{
				pageStack.remove(i);
				break;
			}
		}
		// The new type always ends on top, so popPage treats the last entry as the page now
		// showing.
		pageStack.add(pageType);
	}

	//跳转到图片页
	private void openImagePage(String folderPath)
	{
		IPage page;
		page = switchPage(imagePageType);
		if(page != null)
		{
			ImagePage imagePage = (ImagePage)page;
			// A null path comes from showAllImages; otherwise the folder name from the folder list
			// is passed.
			imagePage.loadImages(folderPath);//加载对应路径下的图片
			// In choose mode a single click pre-chooses and is reported at once through
			// preChooseListener; in upload mode the pre-choose listener is cleared.
			if(functionType == 1)
			{
				imagePage.setOnPreChooseImageListener(preChooseListener);//单击进入图片编辑预览
			}
			else if(functionType == 0)
			{
				imagePage.setOnPreChooseImageListener(null);
			}
			imagePage.setOnImageSelectListener(imageSelectListener);//多选添加图片
			imagePage.setOnBrowseImageListener(browseListener);//查看大图
		}
	}

	/**
	 * Builds the hidden black layer that holds the full-size pager; clicks on images reach it
	 * through browseListener.
	 */
	private void initViewPager()
	{
		{
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			viewPagerLayout = new RelativeLayout(context);
			viewPagerLayout.setBackgroundColor(0xff000000);
			viewPagerLayout.setVisibility(View.GONE);
			bottomLayout.addView(viewPagerLayout, lParams);
		}
		{
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			viewPager = new ViewPager(context);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{

				}

				@Override
				public void onPageSelected(int position)
				{
					currentIndex = position;
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{

				}
			});

			viewPagerLayout.addView(viewPager, lParams);
		}
	}

	//判断是否是有效图片 包括jpg gif png等
	final boolean isValidImage(String path)
	{
		boolean isValid = false;
		if(path != null && !path.trim().equals(""))
		{
			File file = new File(path);
			if(!file.isDirectory() && file.exists() && file.length()!= 0)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding bounds only reads the width and height without allocating pixels; a
				// failed decode leaves them at -1.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(path, options);
				if(!options.mCancel && options.outWidth != -1 && options.outHeight != -1)
				{
					isValid = true;
				}
			}
		}

		return isValid;
	}
	/**
	 * Reuses a single lazily created adapter, hands it the image list, a selection callback and
	 * the checkable flag, then shows the layer at currentIndex.
	 */
	final void showViewPager()
	{
		viewPager.removeAllViews();
		if(imageInfos != null && imageInfos.size() >= 0)
		{
			if(pagerAdapter == null)
			{
				pagerAdapter = new MyViewPagerAdapter(context);
			}
			pagerAdapter.setData(imageInfos, new FrameViewPage.Listener()
			{
				@Override
				public boolean onImageSelected(ImageInfo imageInfo)
				{
					// Choose mode: with displayMode 0 the picked path is confirmed straight away
					// as a one-element array; other modes add it to the bottom list only while
					// that list is visible.
					if(functionType == 1)
					{
						if(displayMode == 0)
						{
							//单选
							if(imageList != null)
							{
								imageList.confirmSelection(new String[]{imageInfo.path});
							}
						}
						else
						{
							if(imageList != null && imageList.getVisibility() != View.GONE)
							{
								imageList.addImage(imageInfo);
							}
						}
					}
					else if(functionType == 0)
					{
						// Upload mode: the image's selected flag tells add from remove, and
						// returning false refuses a selection once the list holds chooseMaxNumber
						// items.
						if(selectedImages != null)
						{
							if(imageInfo.selected)
							{
								if(selectedImages.size() >= chooseMaxNumber)
								{
									ToastUtils.showToast(getContext(), "最多只能上传" + chooseMaxNumber + "张");
									return false;
								}
								selectedImages.add(imageInfo);
							}
							else
							{
								selectedImages.remove(imageInfo);
							}

							if(countUploadLayout != null)
							{
								// The counter is refreshed after every accepted change, so it
								// always equals the list size.
								countUploadLayout.setCountText(selectedImages == null ? 0 : selectedImages.size());
							}
						}
					}
					return true;
				}
			}, checkable);
			// The adapter is attached and refreshed before setCurrentItem, so the requested index
			// exists when the pager jumps to it.
			viewPager.setAdapter(pagerAdapter);
			pagerAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(currentIndex);
			viewPagerLayout.setVisibility(View.VISIBLE);
		}
	}
	//跳转到分组页
	final void showFolderPage()
	{
		FolderPage page ;
		page = (FolderPage)switchPage(folderPageType);
		page.reloadFolders();//重新搜索符合条件的文件
		page.setOnItemClickListener(folderClickListener);
	}
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(view == backBtn)
			{
				onBack();
			}
			else if(view == photoTab)
			{
				// The photo tab hides the tab strip and shows the back button and title. Only when
				// at least two pages are recorded does it close the child and rebuild the stack as
				// [1, 2] with all images.
				rightIndicator.setVisibility(View.INVISIBLE);
				backBtn.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				tabLayout.setVisibility(View.GONE);
                int s = pageStack.size();
				if(s>=2)
				{
					currentPage.onClose();
					pageStack.clear();
					showFolderPage();
					showAllImages();
				}
			}
			else if(view == albumTab)
			{
				// switchPage runs here and again inside showFolderPage, so a folder page is built
				// twice; recordPage still leaves a single 1 on top.
				rightIndicator.setVisibility(View.VISIBLE);
				switchPage(folderPageType);
				showFolderPage();
				titleText.setVisibility(View.VISIBLE);
				tabLayout.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Returns the type just below the top and removes the top entry. Example: [1, 2] returns 1 and
	 * leaves [1]; with one entry or none it returns -1 and leaves the stack unchanged.
	 */
	private int popPage()
	{
		int n = -1;
		if(pageStack.size() > 1)
		{
			n = pageStack.get(pageStack.size() - 2);
			pageStack.remove(pageStack.size() - 1);//移除top
		}
		return n;
	}
	final void setBackBtnVisibility(final int sh)
	{
		int visible = sh;
		// On devices whose lowercase model name starts with "m", the back button is always shown,
		// whatever was requested.
		if(Build.MODEL.toLowerCase().startsWith("m"))
		{
			visible = View.VISIBLE;
		}
		backBtn.setVisibility(visible);
	}
	public void showAllImages()
	{
		openImagePage(null);
	}

	public void setStyle(StyleBean style)
	{
		if(imageList != null)
		{
			imageList.setStyleBean(style);
		}
	}
	public void setListChooseListener(OnChooseImageListener listener)
	{
		if(imageList != null)
		{
			imageList.setChooseListener(listener);
		}
	}
	/**
	 * Passed to the pager adapter in showViewPager and never reassigned in this class, so it stays
	 * true.
	 */
	private boolean checkable = true;
	public void setTip(String tip)
	{
		// Any call reveals the tip bar below the title, which init creates hidden.
		tipText.setVisibility(View.VISIBLE);
		tipText.setText(tip);
	}
	/**
	 * Clears the page's own background, then recycles the bgDrawable bitmap unless it is already
	 * recycled, and drops the reference so a second call does nothing.
	 */
	public void recycleBackground()
	{
		setBackgroundDrawable(null);
		if(bgDrawable != null)
		{
			Bitmap b = bgDrawable.getBitmap();
			if(b != null && !b.isRecycled())
			{
				b.recycle();
			}
			PLog.debug("recycleBmb", " 回收相册背景mDrawable");
			bgDrawable = null;
		}
	}

	public interface OnChooseImageListener
	{
		/**
		 * The calls in this class pass an empty album name and a null style.
		 */
		void onChooseImages(String albumName, String[] filePaths, StyleBean styleBean);
	}

	OnChooseImageListener chooseListener = null;
	public void setChooseImageListener(OnChooseImageListener chooseListener)
	{
		this.chooseListener = chooseListener;
	}
	public ImageInfo[] getSelImgs()
	{
		if (imageList != null)
			return imageList.getSelImgs();
		return null;
	}


	private OnItemClickListener folderClickListener = new OnItemClickListener()
	{
		@Override
		public void onFolderClick(ImageStore.FolderInfo folder)
		{
			// A non-null folder opens an image page for that folder's name and swaps the tab strip
			// for the title.
			if(folder == null)
			{
				setBackBtnVisibility(View.GONE);
				tabLayout.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
				backBtn.setVisibility(View.GONE);
				// No folder (all pictures) returns to the tab header. It rebuilds the stack as [1,
				// 2], with the image page showing all pictures (null folder path).
				pageStack.clear();
			    showFolderPage();
			    showAllImages();
			}
			else
			{
				openImagePage(folder.name);
				titleText.setVisibility(View.VISIBLE);
				tabLayout.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Key events are not consumed, so the activity handles them.
	 */
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		// Returns false when there is no child page to take the result.
		return currentPage != null && currentPage.onActivityResult_2(requestCode, resultCode, data);

	}

	@Override
	public boolean onBack()
	{
		PLog.debug("back", " onBack()");
		boolean b = true;
		// The open pager takes the back press first: it is hidden, its adapter detached, and the
		// image page confirms what was picked while browsing; true is returned.
		if(viewPagerLayout != null && viewPagerLayout.getVisibility() == View.VISIBLE)
		{
			viewPagerLayout.setVisibility(View.GONE);
			if(viewPager != null)
			{
				viewPager.setAdapter(null);
				viewPager.destroyDrawingCache();
			}
			//确定原图选择结果
			if(currentPage != null && currentPage instanceof ImagePage)
			{
				ImagePage page = (ImagePage)currentPage;
				page.confirmChoose();
			}
		}
		else
		{
			if(currentPage != null)
			{
				// The child page gets the back press first; only if it declines while the tabs are
				// hidden does the stack pop to the previous page.
				b = currentPage.onBack();

				if(!b && tabLayout.getVisibility() == GONE)
				{
					int page = popPage();
					// Going back to the folder list restores the tab header and hides the title,
					// then rebuilds the folder page and restores it.
					if(page == folderPageType)//分组界面
					{
						tabLayout.setVisibility(View.VISIBLE);
						indicatorLayout.setVisibility(View.VISIBLE);
						setBackBtnVisibility(View.GONE);
						titleText.setVisibility(View.GONE);
						FolderPage folderPage = (FolderPage)switchPage(folderPageType);
						folderPage.setOnItemClickListener(folderClickListener);
						folderPage.onRestore();
						b = true;
					}
					else if(page == imagePageType)
					{
						// switchPage builds a new ImagePage, so its listeners have to be attached
						// again, using the same rule as openImagePage for the pre-choose listener.
						ImagePage p = (ImagePage)switchPage(imagePageType);
						p.onRestore();
						//初始化当前page的Listener
						p.setOnImageSelectListener(imageSelectListener);//多选添加图片
						p.setOnPreChooseImageListener(functionType == 1 ? preChooseListener : null);//单击进入图片编辑预览
						p.setOnBrowseImageListener(browseListener);//查看大图
						b = true;
					}
				}
			}
			else
			{
				// With no child page, false lets the host handle the back press.
				b = false;
			}
			// Whenever the pager was not open, shared text-template and draft state is reset, even
			// when the child page handled the press.
			TextTempInfo.savedTexts.clear();
			TextTempInfo.curIndex = -1;
			TextTempInfo.lastIndex = -1;
			TextTempInfo.editIndex = -1;
			TextTempInfo.currentInfo = null;
			TextTempInfo.edited = false;
			TextTempInfo.isFirst = true;
			DraftBoxDatas.fromDraft = false;
			DraftBoxDatas.editingDraftId = null;

			// A non-empty temporary draft file under the app's draft directory is deleted on the
			// same path.
			String dirPath = FileUtils.getSdcardPath() + "PhotoApp/appdata/DraftBox";// 草稿目录
			String tempPath = dirPath + File.separator + "tempDraft";// 草稿暂存目录

			File tempFile = new File(tempPath);
			if(tempFile.exists() && tempFile.length() > 0)
			{
				if(DraftBoxDatas.drafts.size() > 0)
				{

				}
				FileUtils.deleteFile(tempPath);// 删除草稿缓存文件
			}
		}

		return b;
	}
	@Override
	public void onClose()
	{
		// Closes the child, hides and detaches the pager, empties the bottom list and recycles the
		// background before clearing the shared caches. The memory log and leak watch come last,
		// after those references are dropped.
		PLog.debug("recycleBmb", "onClose()");
		if(currentPage != null)
		{
			PLog.debug("recycleBmb", "mPage != null");
			currentPage.onClose();
		}
		if(viewPagerLayout != null && viewPagerLayout.getVisibility() == View.VISIBLE)
		{
			viewPagerLayout.setVisibility(View.GONE);
			if(viewPager != null)
			{
				viewPager.setAdapter(null);
				viewPager.destroyDrawingCache();
			}
			PLog.debug("recycleBmb", "mViewPager.setAdapter(null);");
		}
		imageList.clearList();
		recycleBackground();
		if(currentPage != null)
		{
			currentPage.onClose();
			currentPage = null;
		}

		FolderPage.clearFolders();

		// Clears the shared folder list and image cache and asks for a garbage collection so the
		// memory figure logged next reflects the release.
		ImageStore.clearCache(true);
		System.gc();

		String log = Utils.getMemorySize(context) / 1024 / 1024 + " M ";
		DebugUtils.sendMemoryMessage(context, Configure.isDebugMode(), "关闭相册页时 " + log);
		LeakWatcher.getInstance(getContext()).watch(this);//检测内存泄漏
	}

	@Override
	public boolean onDestroy()
	{
		// Clears the shared caches before forwarding; returns false when there is no child page.
		PLog.debug("recycleBmb", "onDestroy()");
		ImageStore.clearCache(true);
		FolderPage.clearFolders();
		return currentPage != null && currentPage.onDestroy();
	}
	@Override
	public boolean onPause()
	{
		// Lifecycle calls from here on are forwarded to the child page and return false when none
		// exists.
		return currentPage != null && currentPage.onPause();
	}
	@Override
	public void onRestore()
	{
		PLog.debug(tag, " onRestore()");
		if(currentPage != null)
		{
			currentPage.onRestore();
		}
	}
	@Override
	public boolean onResume()
	{
		return currentPage != null && currentPage.onResume();
	}
	@Override
	public boolean onStart()
	{
		return currentPage != null && currentPage.onStart();
	}
	@Override
	public boolean onStop()
	{
		return currentPage != null && currentPage.onStop();
	}
	//以下是相册接口
	public void setBusinessVideo(boolean b)
	{
		// Unlike the setters below, this does not check for a null list.
		imageList.setBusinessVideo(b);
	}
	public void setChooseMaxNumber(int num)
	{
		// Kept here for the upload-mode limit and also forwarded to the bottom list for choose
		// mode.
		chooseMaxNumber = num;
		if(imageList != null)
		{
			imageList.setChooseMaxNumber(num);
		}
	}
	public void setChooseMinNumber(int num)
	{
		if(imageList != null)
		{
			imageList.setChooseMinNumber(num);
		}
	}
	public void setFunction(int type)
	{
		// Mode 0 starts an empty selection, swaps the bottom list for the upload counter and wires
		// the upload button; any other value restores the list and hides the counter.
		functionType = type;
		if(functionType == 0)
		{
			selectedImages = new ArrayList<>();
			imageList.setVisibility(GONE);
			countUploadLayout.setVisibility(VISIBLE);
			countUploadLayout.uploadPanel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Requests the cloud album's used and maximum volume in "MB" for the current
					// account before anything is handed on.
					AlbumRequest.getVolumeInfoAsync(Configure.getPocoUid(), Configure.getPocoAccessToken(), "MB", new Handler(), new RequestCallback()
					{
						public void handleResult(VolumeInfo object)
						{
							if(object != null)
							{
								if(object.mCode == 0)
								{
									// Both volumes arrive as text in megabytes and are parsed to
									// int.
									int used = Integer.valueOf(object.usedVolume);
									int capacity = Integer.valueOf(object.maxVolume);
									PLog.debug(tag, "mCouldAlbumImageInfos.size() " + selectedImages.size());
									// Collects the chosen paths and adds up their file sizes in
									// bytes for the capacity check.
									String[] paths = new String[selectedImages.size()];
									long sizes = 0;
									for(int i = 0; i < paths.length; i++)
									{
										paths[i] = selectedImages.get(i).path;
										sizes += selectedImages.get(i).fileSize;
									}
									loadingMask.setVisibility(VISIBLE);
									// 已用容量加上待传大小超过总容量(以字节比较)
									if(sizes > 0 && used * 1048576L + sizes > capacity * 1048576L)
									{
										final Dialog alertDialog = new Dialog(context , CloudAlbumConfig.DIALOG_THEME);
										alertDialog.setContentView(CloudAlbumConfig.DIALOG_LAYOUT);
										TextView positiveTV = (TextView)alertDialog.findViewById(CloudAlbumConfig.DIALOG_POSITIVE_ID);
										positiveTV.setVisibility(View.GONE);
										RelativeLayout mLine = (RelativeLayout)alertDialog.findViewById(CloudAlbumConfig.DIALOG_LINE_ID);
										mLine.setVisibility(View.GONE);
										TextView negativeTV = (TextView)alertDialog.findViewById(CloudAlbumConfig.DIALOG_MESSAGE_ID);
										negativeTV.setText("所剩空间容量不足,无法上传新照片");
										Window dialogWindow = alertDialog.getWindow();
										WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
										WindowManager.LayoutParams p = dialogWindow.getAttributes();
										// The dialog is 70 percent of the display width.
										p.width = m.getDefaultDisplay().getWidth() * 70 / 100;
										dialogWindow.setAttributes(p);
										// The dialog cannot be cancelled, so only its OK button
										// dismisses it and removes the loading mask.
										alertDialog.setCancelable(false);
										alertDialog.show();
										TextView okTV = (TextView)alertDialog.findViewById(CloudAlbumConfig.DIALOG_OK_ID);
										okTV.setOnClickListener(new OnClickListener()
										{

											@Override
											public void onClick(View v)
											{
												alertDialog.dismiss();
												loadingMask.setVisibility(GONE);
											}
										});
									}
									else
									{
										// When there is enough space, the paths go to the host
										// with an empty album name and no style, and the mask is
										// removed.
										if(chooseListener != null)
										{
											chooseListener.onChooseImages("", paths, null);
										}
										loadingMask.setVisibility(GONE);
									}

								}
								else if(object.mCode == 205)
								{
									ToastUtils.showToast(context, "删除失败");
								}
								else
								{
									Toast.makeText(getContext(), "数据解析失败,请返回上一页重新进入", Toast.LENGTH_LONG).show();
								}
							}
							else
							{
								Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void callback(Object object)
						{
							handleResult((VolumeInfo)object);
						}
					});
				}
			});
		}
		else
		{
			imageList.setVisibility(VISIBLE);
			countUploadLayout.setVisibility(View.GONE);
		}
	}

	public void setMode(int mode)
	{
		displayMode = mode;

		// Mode 0 hides the bottom list and every other mode shows it; the value is also stored in
		// the shared static.
		if(displayMode == 0)
		{
			if(imageList != null)
			{
				imageList.setVisibility(View.GONE);
			}
		}
		else
		{
			if(imageList != null)
			{
				imageList.setVisibility(View.VISIBLE);
			}
		}
		switch(displayMode)
		{
			default:
				break;
		}
	}

	public void setSelImgs(ImageInfo[] sels)
	{
		if(sels != null)
		{
			for(int i = 0; i < sels.length; ++i)
			{
				ImageInfo info = sels[i];
				// Mutates the caller's objects: each is marked selected unless displayMode is 4,
				// then added to the bottom list.
				info.selected = displayMode != 4;
				imageList.addImage(info);
			}
		}
	}

	private ImagePage.OnImageSelectListener imageSelectListener = new ImagePage.OnImageSelectListener()
	{
		@Override
		public void onStack()
		{
			// Shows the back button and title when the image page reports onStack.
			setBackBtnVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdd()
		{
		}

		@Override
		public void onRemove()
		{
		}
	};

	private ImagePage.OnPreChooseImageListener preChooseListener = new ImagePage.OnPreChooseImageListener()
	{
		@Override
		public boolean onPreChoose(ImageInfo[] imgs)
		{
			// Paths are passed in the order given; true is returned even when no host listener is
			// set.
			if(chooseListener != null)
			{
				String[] paths = new String[imgs.length];
				for(int i = 0; i < imgs.length; i++)
				{
					paths[i] = imgs[i].path;
				}
				chooseListener.onChooseImages("", paths, null);
			}
			return true;
		}
	};

	public ImagePage.OnBrowseImageListener browseListener = new ImagePage.OnBrowseImageListener()
	{

		@Override
		public void onBrowse(int page, List<ImageInfo> images)
		{
			// Stores the list and start index that showViewPager reads, then opens the pager on
			// that image.
			imageInfos = images;
			currentIndex = page;
			showViewPager();
		}
	};

}
