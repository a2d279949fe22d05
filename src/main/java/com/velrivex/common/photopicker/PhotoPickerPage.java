/*
 * Lets the user pick photos from the device's image store and hands the chosen file paths to an
 * OnChooseImageListener. The title bar switches between a flat list of recent photos and a list of
 * folders, and tapping a folder opens that folder's photos. Every page is built by createPage into
 * mPageContainer, which closes the previous page and records the page type in pageHistory so that
 * onBack can reopen the earlier page. Taps on the grid pass first through preChooseListener, which
 * enforces the mode rules, the count limit and the aspect-ratio limit, and then through
 * imageSelectListener, which mirrors the grid state into selectedImages. The bottom ImageList
 * shows one thumbnail per entry in selectedImages, and its buttons deliver the result.
 */
package com.velrivex.common.photopicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.JniUtils;

import com.velrivex.common.photopicker.GroupItemView.GroupInfo;
import com.velrivex.common.photopicker.GroupItemView.OnItemClickListener;
import com.velrivex.common.photopicker.ImagePage.OnImageSelectListener;
import com.velrivex.common.photopicker.ImagePage.OnPreChooseImageListener;
import com.velrivex.common.photopicker.ImageStore.FolderInfo;
import com.velrivex.common.photopicker.ImageStore.ImageInfo;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Page for choosing images from the photo store, in single, multi, puzzle or
 * repeat mode. Chosen image paths are passed to the choose listener.
 */

public class PhotoPickerPage extends BasePage
{
	public static final int MODE_SINGLE = 0;//单张选择
	public static final int MODE_MULTI = 1;//多张选择
	public static final int MODE_PUZZLES = 2;
	public static final int MODE_REPEAT = 4;//只有确定，重复选择
	/**
	 * Page type codes passed to createPage and kept in pageHistory; currentPageType holds one of
	 * them.
	 */
	private final int folderPageType = 1;
	private final int myPhotoPageType = 2;
	private final int imageListPageType = 3;
	private OnChooseImageListener chooseListener;
	private RelativeLayout mBottomContainer;
	private RelativeLayout mPageContainer;
	/**
	 * Starts as MODE_SINGLE, so initViews hides the bottom list until setMode picks another mode.
	 */
	private int mode = MODE_SINGLE;
	private IPage currentPage;
	private int currentPageType;
	/**
	 * A value of -1 turns off the upper limit, both in preChooseListener's checks and in the
	 * ImageList label.
	 */
	private int maxChoose = 1;
	private int minChoose = 1;
	/**
	 * Passed unchanged to ImagePage.loadImages on every page load.
	 */
	private int sortType = 1;
	private OnCancelListener cancelListener;
	/**
	 * Ordered list of chosen images in the order they were added; in MODE_REPEAT the same image
	 * may appear more than once. The ImageList thumbnails are kept in step with it.
	 */
	private ArrayList<ImageStore.ImageInfo> selectedImages = new ArrayList<ImageStore.ImageInfo>();
	private ImageList imageList;
	/**
	 * Each page type appears at most once, and the most recently opened type is last.
	 */
	private ArrayList<Integer> pageHistory = new ArrayList<Integer>();
	private String[] folders = null;
	private boolean ratioRestrict = false; //比例限制
	/**
	 * Shorter side divided by longer side; 5/16 is 0.3125, so a 1000x4000 image (0.25) is rejected
	 * when ratioRestrict is on.
	 */
	private float ratioMin = 5.0f / 16.0f; //最小比例
	private boolean clearOnBack = false;
	private RelativeLayout titleBar;
	private ImageButton backButton;
	private ImageButton defaultFolderButton;
	private ImageButton allFolderButton;
	private RelativeLayout popupLayer;

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) {
			// Reports the cancel before closing the popup, so the listener sees the page while it
			// is still shown.
			if (view == backButton) {
				if (cancelListener != null) {
					cancelListener.onCancel(PhotoPickerPage.this);
				}
				CommunityLayout.main.closePopupPage(PhotoPickerPage.this);
			}
			else if (view == allFolderButton) {
				openFolderList();
			}
			else if (view == defaultFolderButton) {
				openMyPhoto();
			}
		}
	};

	public PhotoPickerPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);

	}

	public PhotoPickerPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PhotoPickerPage(Context context, String[] folders) {
		super(context);
		this.folders = folders;
		initViews(context);
	}

	public PhotoPickerPage(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		// Whatever folders a constructor passed in is replaced here by the configured main folder.
		folders = new String[1];
		folders[0] = Configure.getMainFolder();
		this.setBackgroundColor(0xffebebeb);

		titleBar = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(titleBar, params);
		titleBar.setId(R.id.photopickerpage_topBar_id);

		// The title bar's height comes from this 100-unit background view, because titleBar itself
		// wraps its content.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(100));
		View tiBar = new View(context);
		tiBar.setBackgroundResource(R.drawable.photo_picker_page_topbar);
		titleBar.addView(tiBar, params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout centerLayout = new LinearLayout(context);
		titleBar.addView(centerLayout, params2);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		defaultFolderButton = new ImageButton(context);
		defaultFolderButton.setScaleType(ImageView.ScaleType.FIT_END);
		defaultFolderButton.setButtonImage(R.drawable.photo_picker_page_default_folder_normal,
				R.drawable.photo_picker_page_default_folder_hover);
		centerLayout.addView(defaultFolderButton, params3);
		defaultFolderButton.setOnClickListener(clickListener);

		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		allFolderButton = new ImageButton(context);
		allFolderButton.setScaleType(ImageView.ScaleType.FIT_START);
		allFolderButton.setButtonImage(R.drawable.photo_picker_page_all_folder_normal,
				R.drawable.photo_picker_page_all_folder_hover);
		centerLayout.addView(allFolderButton, params4);
		allFolderButton.setOnClickListener(clickListener);

		// The popup layer sits just below the title bar and starts hidden; setPopupVisible toggles
		// it.
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params5.addRule(RelativeLayout.BELOW, titleBar.getId());
		popupLayer = new RelativeLayout(context);
		this.addView(popupLayer, params5);
		popupLayer.setOnClickListener(clickListener);
		popupLayer.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		popupLayer.addView(menuLayout, params6);
		menuLayout.setId(R.id.photopickerpage_popumen_id);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params7.addRule(RelativeLayout.ALIGN_LEFT, menuLayout.getId());
		params7.addRule(RelativeLayout.ALIGN_RIGHT, menuLayout.getId());
		params7.addRule(RelativeLayout.ALIGN_TOP, menuLayout.getId());
		params7.addRule(RelativeLayout.ALIGN_BOTTOM, menuLayout.getId());
		View bgLayout = new View(context);
		bgLayout.setBackgroundResource(R.drawable.main_popmenu_groupby_bg);
		// Index 0 places the background under the menu, and the four ALIGN rules stretch it to the
		// menu's bounds.
		popupLayer.addView(bgLayout, 0, params7);

		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomContainer = new RelativeLayout(context);
		this.addView(mBottomContainer, params8);
		mBottomContainer.setId(R.id.photopickerpage_mBottomContainer_id);
		// add image list
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imageList = new ImageList(context);
		mBottomContainer.addView(imageList, params9);
		if(mode == MODE_SINGLE) {
			imageList.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params10.addRule(RelativeLayout.BELOW, titleBar.getId());
		params10.addRule(RelativeLayout.ABOVE, mBottomContainer.getId());
		mPageContainer = new RelativeLayout(context);
		// Inserted at index 0 so it draws beneath the title bar and bottom bar. Its BELOW and
		// ABOVE rules need both ids, which were set earlier.
		this.addView(mPageContainer, 0, params10);
		mPageContainer.setBackgroundColor(0xffebebeb);
		// Clears cached bitmaps before the first page is filled by openMyPhoto.
		ImageStore.clearMemoryCache();
		openMyPhoto();
	}

	public void setOnChooseListener(OnChooseImageListener listener) {
		chooseListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		cancelListener = listener;
	}

	/**
	 * Also refreshes the "at most" label; -1 makes the label show only the unit with no maximum.
	 */
	public void setChooseMaxNumber(int number) {
		this.maxChoose = number;
		if (imageList != null) {
			imageList.setMaxCount(number);
		}
	}

	/**
	 * 设置 是否限制 图片比例
	 */
	public void setRatioRestrict(boolean ratioRestrict) {
		this.ratioRestrict = ratioRestrict;
	}

	public void setChooseMinNumber(int number) {
		this.minChoose = number;
	}

	public void setFolders(String[] folders) {
		this.folders = folders;
	}

	public interface OnChooseImageListener {
		public void onChoose(String[] images);
	}

	public void setMode(int mode) {
		// Shows the bottom bar only for the modes that collect several images, and sets the
		// confirm button text to match. An unknown mode value changes neither the visibility nor
		// the text.
		this.mode = mode;
		if (this.mode == MODE_SINGLE) {
			mBottomContainer.setVisibility(View.GONE);
			if (imageList != null)
				imageList.setVisibility(View.GONE);
		}
		else if (this.mode == MODE_MULTI || this.mode == MODE_PUZZLES || this.mode == MODE_REPEAT) {
			mBottomContainer.setVisibility(View.VISIBLE);
			if (imageList != null)
				imageList.setVisibility(View.VISIBLE);
		}

		switch (mode) {
			case MODE_SINGLE:
				break;
			case MODE_MULTI:
				imageList.setOkText(this.getContext().getString(R.string.ensure));
				break;
			case MODE_PUZZLES:
				imageList.setOkText("开始拼图");
				break;
			case MODE_REPEAT:
				imageList.setOkText(this.getContext().getString(R.string.ensure));
				break;
		}
	}

	public void setOkBtnText(String str) {
		imageList.setOkText(str);
	}

	public void setPreViewVisibility(int visibility) {
		imageList.setPreviewVisibility(visibility);
	}

	/**
	 * Returns the chosen images, or null if none are chosen.
	 */
	public ImageStore.ImageInfo[] getSelImgs() {
		return (selectedImages.size() > 0) ? selectedImages.toArray(new ImageStore.ImageInfo[selectedImages.size()]) : null;
	}

	/**
	 * Preloads a selection by adding each image to selectedImages and to the thumbnail strip. A
	 * null array does nothing.
	 */
	public void setSelImgs(ImageInfo[] selImgs) {
		if (null == selImgs)
			return;
		for (int i = 0; i < selImgs.length; i++) {
			ImageInfo imageInfo = selImgs[i];
			// In repeat mode the grid is left unticked, because preChooseListener handles repeat
			// picks itself and adds the same image again on each tap.
			if (this.mode != PhotoPickerPage.MODE_REPEAT) {
				imageInfo.selected = true;
			}
			else {
				// if mode is mode_repeat, selected is always false.
				imageInfo.selected = false;
			}

			selectedImages.add(imageInfo);
			imageList.addThumb(imageInfo);
		}
	}

	//选择一个文件夹
	public void openFolderList() {
		defaultFolderButton.setButtonImage(R.drawable.photo_picker_page_default_folder_normal,
				R.drawable.photo_picker_page_default_folder_hover);
		allFolderButton.setButtonImage(R.drawable.photo_picker_page_all_folder_choose_normal,
				R.drawable.photo_picker_page_all_folder_choose_hover);
		FolderListView page = (FolderListView) createPage(folderPageType);
		page.reload();
		page.setOnItemClickListener(folderClickListener);
	}

	//选择一个文件夹下面的照片
	public void openImageList(String folderPath) {
		// Builds a grid of one folder's images, leaving out cloud and video items. No native
		// filter is applied here, unlike in openMyPhoto.
		IPage page = createPage(imageListPageType);
		if (page != null) {
			ArrayList<ImageStore.ImageInfo> sets = new ArrayList<ImageStore.ImageInfo>();
			ArrayList<ImageStore.ImageInfo> list = ImageStore.getMultiFolderImages(this.getContext(), new String[] { folderPath }, false);
			int count = list.size();
			for (int i = 0; i < count; i++) {
				ImageStore.ImageInfo data = list.get(i);
				if (!data.isCloud && !data.isVideo) {
					sets.add(data);
				}
			}
			ImagePage iPage = (ImagePage) page;
			iPage.loadImages(sets, false, sortType);
			iPage.setOnImageSelectListener(imageSelectListener);
			iPage.setOnPreChooseImageListener(preChooseListener);
		}
	}

	/**
	 * Takes effect at once by rebuilding the my-photo page with the new order.
	 */
	public void setSortType(int type) {
		sortType = type;
		openMyPhoto();
	}

	/**
	 * Highlights the default-folder button and loads images from ImageStore.getFolderImagesSince.
	 * The result may be null, which leaves the grid empty.
	 */
	public void openMyPhoto() {
		allFolderButton.setButtonImage(R.drawable.photo_picker_page_all_folder_normal,
				R.drawable.photo_picker_page_all_folder_hover);
		defaultFolderButton.setButtonImage(R.drawable.photo_picker_page_default_folder_choose_normal,
				R.drawable.photo_picker_page_default_folder_choose_hover);
		IPage page = createPage(myPhotoPageType);
		if (page != null) {
			ArrayList<ImageStore.ImageInfo> sets = new ArrayList<ImageStore.ImageInfo>();
			ArrayList<ImageStore.ImageInfo> list = ImageStore.getFolderImagesSince(getContext(),null,false,10240);	
			if(list != null){
				int count = list.size();
				for(int i = 0;i < count;i++){
					ImageStore.ImageInfo data = list.get(i);
					// skip cloud and video items and images rejected by the native filter
					if(!data.isCloud && !data.isVideo
							&& !JniUtils.imgFilter(data.path)){
						sets.add(data);
					}
				}
			}
			ImagePage iPage = (ImagePage) page;
			iPage.loadImages(sets, false, sortType);
			iPage.setOnImageSelectListener(imageSelectListener);
			iPage.setOnPreChooseImageListener(preChooseListener);
		}
	}

	/**
	 * Opens the tapped folder by its name, which openImageList passes to ImageStore as a folder
	 * path.
	 */
	private OnItemClickListener folderClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(GroupInfo group) {
			if (group != null) {
				openImageList(group.name);
			}
		}
	};

	/**
	 * 创建 相应页面
	 * @param pageType --- 页面类型
	 * @return 页面, 若创建失败 返回 null
	 */
	private IPage createPage(int pageType) {
		// The order matters here: the old views are removed and the old page is closed before the
		// history is updated and the new page is added. A type that matches no case leaves
		// currentPage null and returns null.
		IPage page = null;
		currentPageType = pageType;
		mPageContainer.removeAllViews();
		if (currentPage != null) {
			currentPage.onClose();
			currentPage = null;
		}
		recordPage(pageType);
		switch (pageType) {
			case folderPageType:
				page = new FolderListView(this.getContext());
				break;
			case myPhotoPageType:
				page = new ImagePage(getContext());
				break;
			case imageListPageType:
				page = new ImagePage(getContext());
				break;
		}
		if (page != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPageContainer.addView((View) page, params);
			currentPage = page;
		}
		return currentPage;
	}

	/**
	 * Fires after the grid has changed the images' selected flags; syncSelection copies those
	 * flags into selectedImages.
	 */
	private OnImageSelectListener imageSelectListener = new OnImageSelectListener()
	{
		@Override
		public void onImageSelect(ImageInfo[] images) {
			if (null == images || images.length <= 0)
				return;
			syncSelection(images);
		}
	};

	/**
	 * Returning true reports the tap as handled here, while false lets ImagePage go on with its
	 * own selection. Each early return below is a refusal shown with a toast.
	 */
	private OnPreChooseImageListener preChooseListener = new OnPreChooseImageListener()
			//一张一张的选择图片时
	{
		@Override
		public boolean onPreChoose(ImageInfo[] images) {
			boolean handle = false;
			if (images == null) {
				return false;
			}
			//mode_repeat为重复模式，选择的图片直接显示在下面一栏
			if (mode == MODE_REPEAT) {
				handle = true;
				if (images.length > 0) {
					final ImageInfo image = images[0];

					// The limit is checked before duplicates, so a full list rejects a repeated
					// image without asking.
					if (selectedImages.size() >= maxChoose && maxChoose != -1) {
						Toast.makeText(PhotoPickerPage.this.getContext(), "当前已选择了" + maxChoose + "张图片", Toast.LENGTH_SHORT).show();
					}
					else {
						// An image already in the list goes through a dialog, and it is added
						// again only if the positive button is pressed.
						if (!selectedImages.contains(image)) {
							selectedImages.add(image);
							if (imageList != null) {
								imageList.addThumb(image);
							}
						}
						else {
							AlertDialog m_Dialog = new AlertDialog.Builder(PhotoPickerPage.this.getContext()).create();
							m_Dialog.setTitle("确实添加");
							m_Dialog.setMessage("这张图刚才已经选过了，是否继续添加？");
							m_Dialog.setCanceledOnTouchOutside(false);
							m_Dialog.setButton(AlertDialog.BUTTON_POSITIVE, "添加", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									selectedImages.add(image);
									if (imageList != null) {
										imageList.addThumb(image);
									}
								}
							});
							m_Dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (android.content.DialogInterface.OnClickListener) null);
							m_Dialog.show();
						}
					}
				}
			}//end if mode_repeat
			else {
				if (mode == MODE_PUZZLES || mode == MODE_SINGLE || mode == MODE_MULTI) {
					for (int i = 0; i < images.length; i++) {
						ImageInfo image = images[i];
						// Only images that are not yet ticked are checked, so unticking an image
						// is never blocked by the size or ratio tests.
						if (!image.selected && image.path != null) {
							BitmapFactory.Options opts = new BitmapFactory.Options();
                        	opts.inJustDecodeBounds = true;
							// With inJustDecodeBounds set, only the width and height are read and
							// no pixels are decoded. A file that cannot be decoded leaves both at
							// zero or below.
							BitmapFactory.decodeFile(image.path,opts);
							if(opts.outWidth > 0 && opts.outHeight > 0){
								float ratio = (float)opts.outWidth / (float)opts.outHeight;
								// Turns the ratio into short side over long side, so 4000x1000 and
								// 1000x4000 both give 0.25.
								if(ratio > 1){
									ratio = 1/ratio;
								}
								if(ratio < ratioMin && ratioRestrict){
									Toast toast = Toast.makeText(getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
	                                toast.show();
	                                toast.setGravity(Gravity.CENTER, 0, 0);
	                                return true;
								}
							}else{
								// Bounds that cannot be read count as an error only when the file
								// is gone; an existing file that cannot be decoded still passes.
								File file = new File(image.path); 
		                        if(!file.exists()){
		                        	Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
		                            toast.show();
		                            toast.setGravity(Gravity.CENTER, 0, 0);
		                            return true;
		                        }
							}
						}
					}
				}
				if (mode == MODE_SINGLE) {//选择一张图片
                	// Single mode reports the first image's path at once and never uses
                	// selectedImages.
                	String imgPath = images[0].path;
                	
					notifyChoose(new String[] { imgPath });
					handle = true;
				}
				//MODE_MULTI是多张选择
				else if (mode == MODE_PUZZLES || mode == MODE_MULTI) {
					handle = false;
					// Counts the selection as it will stand without images that this tap unticks.
					// Example: maxChoose 3 with 3 chosen; tapping a chosen image gives 2 and is
					// allowed, while tapping a new one gives 3 and is refused.
					int cnt = selectedImages.size();
					for (int i = 0; i < images.length; i++) {
						ImageInfo image = images[i];
						if (selectedImages.contains(image) && image.selected)
							cnt--;
					}
					if ((mode == MODE_MULTI || mode == MODE_PUZZLES) && cnt >= maxChoose && maxChoose != -1) {//超过最大选择数
						Toast.makeText(PhotoPickerPage.this.getContext(), "当前已选择了" + maxChoose + "张图片", Toast.LENGTH_SHORT).show();
						handle = true;
					}
				}
			}
			return handle;
		}

	};

	/**
	 * Bottom bar with a count label, preview and confirm buttons, and a scrolling strip of
	 * thumbnails that follows selectedImages.
	 */
	private class ImageList extends RelativeLayout {
		private HorizontalScrollView scrollView;
		private TextView countText;
		private TextView maxText;
		private Button ensureButton;
		private ImageView previewButton;

		/**
		 * Only stored by setMaxCount; the limit is enforced through the outer maxChoose.
		 */
		private int maxCount = 0;
		private LinearLayout thumbContainer;
		private ArrayList<ThumbItem> thumbItems = new ArrayList<ThumbItem>();

		public ImageList(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			layoutViews(context);
		}

		public ImageList(Context context, AttributeSet attrs) {
			super(context, attrs);
			layoutViews(context);
		}

		public ImageList(Context context) {
			super(context);
			layoutViews(context);
		}

		private void layoutViews(Context context) {
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(90));
			RelativeLayout viewBar = new RelativeLayout(context);
			this.addView(viewBar, params1);
			viewBar.setBackgroundResource(R.drawable.photo_pick_sel_bar_bg);
			viewBar.setId(R.id.photopickerpage_topbar_id);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.BELOW, viewBar.getId());
			scrollView = new HorizontalScrollView(context);
			scrollView.setHorizontalScrollBarEnabled(false);
			this.addView(scrollView, params2);
			scrollView.setId(R.id.photopickerpage_mScrollContainer_id);
			scrollView.setBackgroundColor(0xffF2F2F2);

			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(200));
			thumbContainer = new LinearLayout(context);
			thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
			scrollView.addView(thumbContainer, params3);

			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleWidthPx(55));
			params4.addRule(CENTER_VERTICAL);
			params4.leftMargin = Utils.scaleWidthPx(15);
			previewButton = new ImageView(context);
			previewButton.setBackgroundDrawable(Utils.createStateDrawable3(context, R.drawable.photo_picker_page_preview_normal, R.drawable.photo_picker_page_preview_hover));
			viewBar.addView(previewButton, params4);
			previewButton.setId(R.id.photopickerpage_mBtnPreView_id);
			previewButton.setOnClickListener(clickListener);
			previewButton.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params6.addRule(RelativeLayout.CENTER_VERTICAL);
			params6.addRule(RelativeLayout.RIGHT_OF, previewButton.getId());
			params6.leftMargin = Utils.scaleWidthPx(15);
			TextView textView = new TextView(context);
			textView.setText("当前选中  ");
			textView.setTextColor(0xff666666);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			viewBar.addView(textView, params6);
			textView.setId(R.id.photopickerpage_tx1_id);

			RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params7.addRule(RelativeLayout.CENTER_VERTICAL);
			params7.addRule(RelativeLayout.RIGHT_OF, textView.getId());
			countText = new TextView(context);
			countText.setText("0");
			countText.setTextColor(0xff666666);
			countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			viewBar.addView(countText, params7);
			countText.setId(R.id.photopickerpage_mTxNumber_id);

			RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params8.addRule(RelativeLayout.CENTER_VERTICAL);
			params8.addRule(RelativeLayout.RIGHT_OF, countText.getId());
			maxText = new TextView(context);
			// Built from maxChoose as it is at construction, which is 1; setChooseMaxNumber
			// rewrites it later.
			maxText.setText(" 张  ( 最多" + maxChoose + "张 )");
			maxText.setTextColor(0xff666666);
			maxText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			viewBar.addView(maxText, params8);

			RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params9.addRule(RelativeLayout.CENTER_VERTICAL);
			params9.rightMargin = Utils.scaleWidthPx(20);
			ensureButton = new Button(context);
			ensureButton.setBackgroundDrawable(Utils.createStateDrawable3(context, R.drawable.framework_btn_bg_normal, R.drawable.framework_btn_bg_hover));
			ensureButton.setText(this.getContext().getString(R.string.ensure));
			ensureButton.setGravity(Gravity.CENTER);
			ensureButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			ensureButton.setTextColor(0xffffffff);
			viewBar.addView(ensureButton, params9);
			ensureButton.setOnClickListener(clickListener);

		}

		public void setMaxCount(int count) {
			maxCount = count;
			if (maxCount != -1) {
				maxText.setText(" 张  ( 最多" + maxCount + "张 )");
			}
			else {
				maxText.setText(" 张");
			}
		}

		public void setOkText(String str) {
			ensureButton.setText(str);
		}

		public void setPreviewVisibility(int visibility) {
			previewButton.setVisibility(visibility);
		}

		/**
		 * Appends a thumbnail and updates the count. A null image adds nothing.
		 */
		public void addThumb(final ImageInfo image) {
			if (image != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(8);
				params.rightMargin = Utils.scaleWidthPx(8);
				params.gravity = Gravity.CENTER_VERTICAL;
				ThumbItem item = new ThumbItem(getContext());//this is a Framelayout
				thumbContainer.addView(item, params);
				thumbItems.add(item);
				item.setImage(image);//set thumbnail
				// Posted so that it runs after layout has measured the new thumbnail, and then
				// scrolls to the end. Example: strip 1200 wide, view 720 gives a scroll to x=480.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (thumbContainer.getWidth() >= scrollView.getWidth()) {
							scrollView.smoothScrollTo(thumbContainer.getWidth() - scrollView.getWidth(), 0);
						}
					}
				});
				countText.setText("" + thumbItems.size());
			}
		}

		/**
		 * Matches by reference and removes only the first matching thumbnail, so a repeated image
		 * loses one copy per call.
		 */
		public void removeThumb(ImageInfo image) {
			int count = thumbItems.size();
			for (int i = 0; i < count; i++) {
				ThumbItem item = thumbItems.get(i);
				if (item.getImage() == image) {
					thumbContainer.removeView(item);
					thumbItems.remove(item);
					break;
				}
			}
			countText.setText("" + thumbItems.size());
		}

		public void clearThumbs() {
			thumbContainer.removeAllViews();
			thumbItems.clear();
			countText.setText("" + thumbItems.size());
		}

		private View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				if (view == previewButton) {
					// The browser is given a copy of the selection via getSelImgs, starting at
					// index 0. Changes made inside it are merged back through syncSelection.
					if (selectedImages != null && selectedImages.size() > 0) {
						final ImageBrowser browser = new ImageBrowser(getContext());
						browser.setBtnBarVisible(true);
						browser.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in));
						CommunityLayout.main.showPopupPage(browser);

						browser.setImages(getSelImgs(), 0);
						browser.setOnChooseChangeListener(new ImageBrowser.OnChooseChangeListener()
						{
							@Override
							public void onChooseChange(ImageInfo[] images) {
								syncSelection(images);
							}
						});
						browser.setOnSendClickListener(new ImageBrowser.OnSendClickListener()
						{
							@Override
							public void onSendClick() {
								CommunityLayout.main.closePopupPage(browser);

								// Same minimum check as the confirm button, run on the selection
								// after any changes made in the browser.
								String[] imgs = new String[selectedImages.size()];
								for (int i = 0; i < imgs.length; i++) {
									imgs[i] = selectedImages.get(i).path;
								}
								if (imgs.length < minChoose) {
									Toast.makeText(getContext(), "至少选择" + minChoose + "张图片", Toast.LENGTH_SHORT).show();
								}
								else {
									notifyChoose(imgs);
								}
							}
						});
					}
				}
				else if (view == ensureButton) {
					// Paths are collected in selection order. With minChoose 2 and one image
					// chosen, a toast is shown and the listener is not called.
					String[] images = new String[selectedImages.size()];
					for (int i = 0; i < images.length; i++) {
						images[i] = selectedImages.get(i).path;

					}
					if (images.length < minChoose) {
						Toast.makeText(getContext(), "至少选择" + minChoose + "张图片", Toast.LENGTH_SHORT).show();
					}
					else {
						notifyChoose(images);
					}
				}
			}
		};

		/**
		 * One thumbnail: a framed, center-cropped image with a close button at the top-right.
		 */
		class ThumbItem extends FrameLayout {
			public ImageView thumbView;
			public ImageButton closeButton;
			public ImageInfo image;

			public ThumbItem(Context context) {
				super(context);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.scaleWidthPx(180), Utils.scaleWidthPx(180));
				params.gravity = Gravity.CENTER;
				RelativeLayout thumbLayout = new RelativeLayout(context);
				ThumbItem.this.addView(thumbLayout, params);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(172), Utils.scaleWidthPx(172));
				FrameLayout thumbFrame = new FrameLayout(getContext());
				thumbFrame.setBackgroundResource(R.drawable.photo_pick_sel_bg);
				params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				thumbFrame.setPadding(Utils.scaleWidthPx(4), Utils.scaleWidthPx(4), Utils.scaleWidthPx(4), Utils.scaleWidthPx(4));
				thumbLayout.addView(thumbFrame, params2);
				FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(Utils.scaleWidthPx(160), Utils.scaleWidthPx(160));
				thumbView = new ImageView(context);
				thumbView.setScaleType(ScaleType.CENTER_CROP);
				params3.gravity = Gravity.CENTER;
				thumbFrame.addView(thumbView, params3);
				RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeButton = new ImageButton(context);
				closeButton.setScaleType(ScaleType.CENTER_INSIDE);
				closeButton.setBackgroundResource(R.drawable.thumbitem_choose_close);
				thumbLayout.addView(closeButton, params4);
				closeButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view) {
						// Posted so the thumbnail is removed after this click callback returns
						// rather than from inside its own listener.
						new Handler().post(new Runnable()
						{
							@Override
							public void run() {
								deselectImage(image);
							}
						});
					}
				});
			}

			/**
			 * Loads the thumbnail bitmap at once through ImageStore.loadThumbnail; a null image
			 * clears the view.
			 */
			public void setImage(ImageInfo image) {
				this.image = image;
				if (this.image != null) {
					Bitmap thumb = ImageStore.loadThumbnail(getContext(), this.image);//得到小图
					thumbView.setImageBitmap(thumb);
				}
				else {
					thumbView.setImageBitmap(null);
				}
			}

			public ImageInfo getImage() {
				return image;
			}
		}
	}

	public interface OnCancelListener {

		public void onCancel(View view);
	}

	/**
	 * Clears the image's flag, updates the visible grid if it is an image page, and drops the
	 * image from selectedImages and the thumbnail strip.
	 */
	private void deselectImage(ImageInfo image) {
		if (image != null) {
			image.selected = false;
		}
		// The cast is only valid for the two page types that createPage builds as ImagePage.
		if (currentPageType == myPhotoPageType || currentPageType == imageListPageType) {
			((ImagePage) currentPage).setSelected(image, image.selected);
		}
		if (selectedImages.contains(image)) {
			selectedImages.remove(image);
		}

		if (imageList != null) {
			imageList.removeThumb(image);
		}
	}

	private void notifyChoose(String[] images) {
		if (chooseListener != null) {
			chooseListener.onChoose(images);
		}
	}

	/**
	 * Moves pageType to the end of the history. Example: [2,1] then type 3 gives [2,1,3], and type
	 * 1 again gives [2,3,1].
	 */
	private void recordPage(int pageType) {
		for (int i = 0; i < pageHistory.size(); i++) {
			int type = pageHistory.get(i);
			if (type == pageType) {
				pageHistory.remove(i);
				break;
			}
		}
		pageHistory.add(pageType);
	}

	/**
	 * Drops the current entry and returns the one before it, or -1 if the history holds one entry
	 * or none. Example: [2,1,3] returns 1 and leaves [2,1].
	 */
	private int popPageHistory() {
		int historyType = -1;
		if (pageHistory.size() > 1) {
			historyType = pageHistory.get(pageHistory.size() - 2);
			pageHistory.remove(pageHistory.size() - 1);
		}
		return historyType;
	}

	@Override
	public boolean onBack() {
		boolean handle = false;
		//位于myPhoto页面, 并且要求清空选择 则处理
		if (clearOnBack && currentPageType == myPhotoPageType) {
			clearOnBack = false;
			// Unticks every image that ImageStore.loadImages returns, then empties this page's own
			// selection and thumbnails.
			ArrayList<ImageStore.ImageInfo> selectedImages = ImageStore.loadImages(getContext());
			if (selectedImages != null) {
				ImageStore.ImageInfo[] selArray = selectedImages
						.toArray(new ImageStore.ImageInfo[selectedImages.size()]);
				for (int i = 0; i < selArray.length; i++) {
					selArray[i].selected = false;
				}

			}
			this.selectedImages.clear();
			imageList.clearThumbs();
			handle = true;
		}
		else {
			if (currentPage != null) {
				// The child page gets the first chance to use back. After that the previous page
				// is reopened, but only the folder list and my-photo types can be rebuilt; an
				// image-list entry falls through to cancel.
				handle = currentPage.onBack();
				if (!handle) {
					int historyType = popPageHistory();
					if (historyType == folderPageType) {
						openFolderList();
						handle = true;
					}
					else if (historyType == myPhotoPageType) {
						openMyPhoto();
						handle = true;
					}
				}
			}
			if (!handle) {
				if (cancelListener != null) {
					cancelListener.onCancel(PhotoPickerPage.this);
				}
			}
		}
		return handle;
	}

	@Override
	public void onPause() {
		if (currentPage != null) {
			currentPage.onPause();
		}
	}

	@Override
	public void onResume() {
		if (currentPage != null) {
			currentPage.onResume();
		}
	}

	@Override
	public void onStart() {
		if (currentPage != null) {
			currentPage.onStart();
		}
	}

	@Override
	public void onStop() {
		if (currentPage != null) {
			currentPage.onStop();
		}
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
		boolean handle = false;
		if (currentPage != null) {
			handle = currentPage.onActivityResult_2(requestCode, resultCode, intent);
		}
		return handle;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onRestore() {
		if (currentPage != null) {
			currentPage.onRestore();
		}
	}

	@Override
	public void onClose() {
		super.onClose();
		if (currentPage != null) {
			currentPage.onClose();
		}
		// Runs after the child page is closed, so cached images are cleared last.
		ImageStore.clearCache(true);
	}

	/**
	 * Turns ImageStore folders into GroupInfo entries for the folder grid. Its IPage lifecycle
	 * methods do nothing, and onBack returns false so the outer page handles navigation.
	 */
	private class FolderListView extends GroupItemView implements IPage
	{

		public FolderListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public FolderListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public FolderListView(Context context) {
			super(context);
		}

		@Override
		public ArrayList<GroupInfo> loadGroups() {
			ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
			// A null folder list gives an empty group list rather than null.
			ArrayList<FolderInfo> folders = ImageStore.getFolders(getContext());
			if (folders != null) {
				int count = folders.size();
				for (int i = 0; i < count; i++) {
					GroupInfo info = new GroupInfo();
					info.images = folders.get(i).images;
					info.name = folders.get(i).name;
					groups.add(info);
				}
			}
			return groups;
		}

		@Override
		public void onClose() {

		}

		@Override
		public boolean onBack() {
			return false;
		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {

		}

		@Override
		public void onStart() {

		}

		@Override
		public void onStop() {

		}

		@Override
		public void onRestore() {
		}

		@Override
		public void onPageResult(int arg0, String[] arg1, HashMap<String, Object> arg2) {
		}

		@Override
		public Object callMethod(String method, Object... params) {
			return null;
		}

		@Override
		public boolean onActivityKeyDown(int arg0, KeyEvent arg1) {
			return false;
		}

		@Override
		public boolean onActivityKeyUp(int arg0, KeyEvent arg1) {
			return false;
		}

		@Override
		public void onInitialize() {

		}

		@Override
		public boolean onActivityResult_2(int arg0, int arg1, Intent arg2) {
			return false;
		}

	}

	/**
	 * Merges the selected flags of the given images into selectedImages. A newly ticked image is
	 * added with a thumbnail, and an image that was unticked is removed, after which deselectImage
	 * updates the grid. Single mode is skipped because it never keeps a selection.
	 */
	private void syncSelection(ImageInfo[] images) {
		if (images != null && images.length > 0 && mode != MODE_SINGLE) {
			for (int i = 0; i < images.length; i++) {
				ImageInfo image = images[i];
				if (!selectedImages.contains(image)) {
					if (image.selected) {
						selectedImages.add(image);
						if (imageList != null) {
							imageList.addThumb(image);
						}
					}
				}
				else {
					if (!image.selected) {
						// Once removed here, deselectImage finds the image already gone and only
						// clears the flag and updates the grid. removeThumb runs again but finds
						// no thumbnail left to remove.
						selectedImages.remove(image);
						if (imageList != null) {
							imageList.removeThumb(image);
						}
						deselectImage(image);
					}
				}
			}
		}
	}

	private void setPopupVisible(boolean visible) {
		if (visible) {
			this.popupLayer.setVisibility(View.VISIBLE);
		}
		else {
			this.popupLayer.setVisibility(View.GONE);
		}
	}

	public interface AlbumEventListener {

		public void onPath(String path);

		public void onPaths(String[] paths);

		public void onPathsChosen(String[] paths);

		public void onClose();
	}

}
