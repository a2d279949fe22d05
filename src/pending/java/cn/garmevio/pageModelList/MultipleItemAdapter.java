/*
 * Feeds a RecyclerView of template thumbnails and handles per-row downloading, selection and copy,
 * favourite and delete actions. The adapter keeps mThumbs and mLabels as parallel lists. The label
 * list's size sets the item count, with one row kept for an empty list, and each thumb's data
 * decides between an entry row and a thumbnail row. Thumbnail rows go through bindThumb, which
 * picks the image path, load scheme and height and then hands the preview to
 * ThumbViewHolder.bindPreview. The holder owns the download state shown on its row. It starts
 * downloads on click through StyleResDownLoad and reports results through mDownCallback and the
 * ThumbItem listener.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.api.jane.req.RelationReq;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.entity.PreviewDic;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.pageShare.UnlockSharePage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Fixed display width of every thumbnail image; bindThumb scales a local image's height
	 * against it when the style is 2.
	 */
	private static final int THUMB_WIDTH = Utils.scalePixel(333);
	/**
	 * The ordinals of these constants are the view type ids returned by getItemViewType and
	 * compared in onCreateViewHolder, so reordering them changes which id means which row.
	 */
	public enum ITEM_TYPE{ITEM_TYPE_ENTER, ITEM_TYPE_THUMB, ITEM_TYPE_EMPTY_TIP}
	private ThumbShow mThumbShow;
	/**
	 * Parallel to mThumbs, one entry per thumb. In this class only its size is read, by
	 * getItemCount, so every add and remove must keep both lists in step.
	 */
	public List<String> mLabels;
	private int mSceneId;
	/**
	 * Passed to each ThumbViewHolder as its view type and to the empty-tip item. In the holder, 0
	 * and 1 select different download indicators and 2 enables a cache lookup on click.
	 */
	private int mStyle;
	private CallBack mCallBack;
	/**
	 * Handed to bindPreview as the holder's theme id, which OnLongClick looks up in
	 * ModelTheme.themeTypes.
	 */
	private int mLayoutMode;
	private ThumbItem.Listener mItemListener;
	List<ThumbInfo> mThumbs = new ArrayList<>();
	private Context mContext;
	private boolean mPending = false;

	public void setLayoutMode(int layoutMode)
	{
		mLayoutMode = layoutMode;
	}

	/**
	 * Replaces all rows, labelling them " 0", " 1" and so on, one per thumb; a null list leaves
	 * both lists empty. When the result is empty and a callback is set, onListEmpty is called
	 * instead of notifyDataSetChanged.
	 */
	public synchronized void setThumbs(List<ThumbInfo> thumbs)
	{
		mLabels.clear();
		mThumbs.clear();
		if(thumbs != null)
		{
			for(int i = 0; i < thumbs.size(); i++)
			{
				mLabels.add(" " + i);
			}
			mThumbs.addAll(thumbs);
		}
		if(mLabels.size() == 0 && mCallBack != null)
		{
			mCallBack.onListEmpty();
		}else{
			notifyDataSetChanged();
		}
		mPending = false;
	}

	public List<ThumbInfo> getThumbs()
	{
		return mThumbs;
	}

	/**
	 * Inserts at index in both lists and notifies only that position; index must lie between 0 and
	 * the current size or List.add throws. The new label is the index as text, and existing labels
	 * keep their old text.
	 */
	public synchronized void insertThumb(int index, ThumbInfo info)
	{
		mThumbs.add(index, info);
		mLabels.add(index, index+"");
		notifyItemInserted(index);
	}

	/**
	 * Out-of-range indexes, including -1, are ignored. When the last row is removed the callback
	 * is told, and getItemCount then reports 1 for the empty tip.
	 */
	public synchronized void removeThumbAt(int index)
	{
		if(index >= 0 && index < mThumbs.size() && index < mLabels.size())
		{
			mThumbs.remove(index);
			mLabels.remove(index);
			notifyItemRemoved(index);
			if(mLabels.size() == 0)
			{
				if(mCallBack != null)
				{
					mCallBack.onListEmpty();
				}
			}
		}
	}

	/**
	 * indexOf uses equals and returns -1 for a thumb not in the list, which removeThumbAt ignores.
	 */
	public synchronized void removeThumb(ThumbInfo info)
	{
		int index = mThumbs.indexOf(info);
		removeThumbAt(index);
	}

	public void reset()
	{

	}

	/**
	 * Both lists start empty, so getItemCount is 1 and the only row is the empty tip until thumbs
	 * are set.
	 */
	public MultipleItemAdapter(Context context, int style, int sceneId, ThumbShow thumbShow, ThumbItem.Listener listener)
	{
		mContext = context;
		mStyle = style;
		mSceneId = sceneId;
		mThumbShow = thumbShow;
		mItemListener = listener;
		mThumbs = new ArrayList<ThumbInfo>();
		mLabels = new ArrayList<String>();
	}

	/**
	 * A thumb with null data is an entry row and any other thumb a thumbnail row; with no thumbs,
	 * position 0 is the empty tip.
	 */
	@Override
	public int getItemViewType(int position)
	{
		if(mThumbs != null && mThumbs.size() != 0)
		{
			ThumbInfo thumb = mThumbs.get(position);
			if(thumb.data == null)
			{
				return ITEM_TYPE.ITEM_TYPE_ENTER.ordinal();
			}
			return ITEM_TYPE.ITEM_TYPE_THUMB.ordinal();
		}
		return ITEM_TYPE.ITEM_TYPE_EMPTY_TIP.ordinal();
	}

	/**
	 * Thumbnail rows inflate a layout and pass mStyle as the holder's view type. The entry row
	 * wraps the single mThumbShow view, so no holder is made when mThumbShow is null. The empty
	 * tip builds a TipItem set up from style, layout mode and scene id.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder = null;
		if(viewType == ITEM_TYPE.ITEM_TYPE_THUMB.ordinal())
		{
			View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_recyclerview_item2, parent, false);
			ThumbViewHolder thumbViewHolder = new ThumbViewHolder(root, mStyle, mItemListener);
			holder = thumbViewHolder;
		}else if(viewType == ITEM_TYPE.ITEM_TYPE_ENTER.ordinal()){
			if(mThumbShow != null)
			{
				EnterViewHolder enterViewHolder = new EnterViewHolder(mThumbShow);
				holder = enterViewHolder;
			}
		}else if(viewType == ITEM_TYPE.ITEM_TYPE_EMPTY_TIP.ordinal()){
			TipItem tipItem = new TipItem(mContext);
			tipItem.setType(mStyle, mLayoutMode, mSceneId);
			EmptyTipViewHolder emptyTipViewHolder = new EmptyTipViewHolder(tipItem);
			holder = emptyTipViewHolder;
		}
		return holder;
	}

	/**
	 * Only thumbnail rows carry data. The entry row is stretched to the parent's width, and the
	 * empty tip to its width and height so it fills an empty list.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if(holder instanceof ThumbViewHolder){
			ThumbInfo info = mThumbs.get(position);
			bindThumb((ThumbViewHolder)holder, info);
		}else if(holder instanceof EnterViewHolder){
			EnterViewHolder enterViewHolder = (EnterViewHolder) holder;
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)enterViewHolder.itemView.getLayoutParams();
			params.width = RecyclerView.LayoutParams.MATCH_PARENT;
			enterViewHolder.itemView.setLayoutParams(params);
		}else if(holder instanceof EmptyTipViewHolder){
			EmptyTipViewHolder emptyTipViewHolder = (EmptyTipViewHolder) holder;
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)emptyTipViewHolder.itemView.getLayoutParams();
			params.width = RecyclerView.LayoutParams.MATCH_PARENT;
			params.height = RecyclerView.LayoutParams.MATCH_PARENT;
			emptyTipViewHolder.itemView.setLayoutParams(params);
		}
	}

	/**
	 * Example: three thumbs give 3, and no thumbs give 1 so the empty tip still has a row.
	 */
	@Override
	public int getItemCount()
	{
		if(mLabels != null && mLabels.size() != 0)
		{
			return mLabels.size();
		}
		return 1;
	}

	/**
	 * Works out the image path and height for one thumbnail, then binds the preview and loads the
	 * image with Fresco. A TemplatePreview uses its 120 thumb. A StyleBean uses the per-scene
	 * thumb under its style JSON path when one exists for mSceneId, else its preview's 120 thumb.
	 */
	private void bindThumb(ThumbViewHolder holder, ThumbInfo info)
	{
		if(info.data != null || mStyle != 0)
		{
			TemplatePreview templatePreview = null;
			String imgPath = null;
			if(info.data instanceof TemplatePreview)
			{
				templatePreview = (TemplatePreview)info.data;
				imgPath = templatePreview.getThumb_120();
			}
			else if(info.data instanceof StyleBean)
			{
				StyleBean styleBean = (StyleBean) info.data;
				templatePreview = styleBean.templatePreview;
				// Thumbs are keyed by the scene id as text, so scene 3 looks up "3".
				if(templatePreview == null || styleBean.thumbs == null || styleBean.thumbs.get(mSceneId+"") == null)
				{
					imgPath = templatePreview.getThumb_120();
				}else{
					imgPath = templatePreview.getStyleJsonPath() + (String) styleBean.thumbs.get(mSceneId+"");
				}
			}
			// The layout mode goes in as the holder's theme id.
			holder.bindPreview(mLayoutMode, info, templatePreview);
			int height = templatePreview.getHeight();
			if(imgPath != null)
			{
				// An http or https path loads over the network, a path starting with the file
				// separator loads from disk, and anything else loads from assets.
				FrescoLoader.Scheme scheme = FrescoLoader.Scheme.HTTP;
				if(FrescoLoader.Scheme.HTTP.matches(imgPath) || FrescoLoader.Scheme.HTTPS.matches(imgPath))
				{
					scheme = FrescoLoader.Scheme.HTTP;
				}else{
					if(imgPath.startsWith(File.separator))
					{
						scheme = FrescoLoader.Scheme.FILE;
						if(mStyle == 2)
						{
							// Scale the local image's height to the thumbnail width
							BitmapFactory.Options options = new BitmapFactory.Options();
							// inJustDecodeBounds reads only the image size, not its pixels.
							// Example: with a thumb width of 333 and a 666 by 1000 image, the
							// scale is 0.5 and the height 500.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imgPath, options);
							float scale = ((float)THUMB_WIDTH)/((float)options.outWidth);
							height = (int) ((float)options.outHeight * scale);
						}
					}else{
						scheme = FrescoLoader.Scheme.ASSETS;
					}
				}
				ViewGroup.LayoutParams params = holder.mImage.getLayoutParams();
				params.height = height;
				params.width = THUMB_WIDTH;
				FrescoConfig.loadImage(holder.mImage, scheme, imgPath, true);
				// In debug builds the text view shows the template id, the tracking id and each
				// non-null resource info, one per line.
				if(Configure.isDebugMode())
				{
					String id_str = "id:" + templatePreview.getId();
					String id_tracking_str = "file_tracking_id: " + templatePreview.getFile_tracking_id();
					String text = id_str + "\n" + id_tracking_str;
					List<ResArr> res_arrList = templatePreview.getRes_arrList();
					if(res_arrList != null) {
						for(ResArr arr : res_arrList)
						{
							if(arr != null)
							{
								String info_str = arr.getInfo();
								if(info_str != null)
								{
									text += "\n" + "info:" + info_str;
								}
							}
						}
					}
					if(!TextUtils.isEmpty(text))
					{
						holder.mText.setText(text);
					}
				}
			}
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder)
	{
		super.onViewRecycled(holder);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		super.onViewAttachedToWindow(holder);
	}

	/**
	 * Empties the shown header and the thumb list without notifying the RecyclerView.
	 */
	public void clear()
	{
		clearShow();
		if(mThumbs != null)
		{
			mThumbs.clear();
		}
	}

	public void clearShow()
	{
		if(mThumbShow != null)
		{
			mThumbShow.clear();
		}
	}

	public void setCallBack(CallBack callBack)
	{
		mCallBack = callBack;
	}

	/**
	 * Holder for one thumbnail row. It tracks the preview it shows, that preview's download
	 * indicators, and whether its copy and delete overlay is open; clicks and long presses arrive
	 * through the generated binding.
	 */
	public class ThumbViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.container)
		RelativeLayout mContainer = null;
		@BindView(R.id.image)
		SimpleDraweeView mImage;
		@BindView(R.id.text)
		TextView mText;

		@BindView(R.id.down_tip)
		public ImageView mDownTip;
		@BindView(R.id.down_loader)
		public ImageView mDownLoader;
		@BindView(R.id.copy_delelte_btns_layout)
		public RelativeLayout mCopyDelelteBtns = null;
		@BindView(R.id.template_list_copy_btn)
		ImageView mCopy;
		@BindView(R.id.template_list_delete_btn)
		ImageView mDelete;
		/**
		 * Copied from the adapter's style; 0 and 1 choose different download indicator layouts,
		 * and 2 enables the cache lookup in onClick.
		 */
		public int mViewType;
		private ThumbInfo mInfo;
		private TemplatePreview mPreview;
		/**
		 * Only ever null or this holder. OnLongClick sets it when it opens the overlay, and
		 * onClick or a long press on the image clears it.
		 */
		private ThumbViewHolder mSelected;
		private ThumbItem.Listener mListener = null;
		private int mThemeId = 0;
		/**
		 * bindPreview is the only writer and always uses this holder as the key, so the map holds
		 * at most one entry.
		 */
		private Map<ThumbViewHolder, TemplatePreview> mKeyPreviews = new HashMap<>();
		/**
		 * Main-thread handler used to release mClickLocked after a delay.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper());
		private boolean mClickLocked = false;

		/**
		 * Receives download progress for the bound preview. onDownloading checks the reported
		 * preview against mPreview, while onSuccess and onFail act on mPreview itself.
		 */
		private StyleResDownLoad.TemplatePreviewCallback mDownCallback = new StyleResDownLoad.TemplatePreviewCallback()
		{
			@Override
			public void onDownloading(TemplatePreview preview)
			{
				// 正在下载
				if(preview == mPreview)
				{
					mDownTip.setVisibility(View.GONE);
					mDownLoader.setVisibility(View.VISIBLE);
					mDownLoader.setImageResource(R.drawable.loading_image);
					// Spins the loader image about its own centre, one turn per 800 ms, until
					// clearAnimation is called.
					RotateAnimation animation = new RotateAnimation(0f,359f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
					animation.setDuration(800);
					animation.setRepeatCount(Animation.INFINITE);
					mDownLoader.startAnimation(animation);
				}
			}

			@Override
			public void onSuccess(TemplatePreview preview)
			{
				// Finds the entry whose preview is the one this holder shows and updates that
				// row's indicators; break stops after the first match.
				for(Iterator it = mKeyPreviews.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry map_entry = (Map.Entry)it.next();
					ThumbViewHolder viewHolder = (ThumbViewHolder)map_entry.getKey();
					TemplatePreview viewHolderPreview = (TemplatePreview)map_entry.getValue();
					if(viewHolderPreview != mPreview)
					{
						continue;
					}
					viewHolder.mDownLoader.clearAnimation();
					viewHolder.mDownLoader.setAnimation(null);
					viewHolder.mDownLoader.setImageDrawable(null);
					viewHolder.mDownLoader.setVisibility(View.INVISIBLE);
					viewHolder.mDownTip.setVisibility(View.GONE);

					// 下载成功
					if(mPreview != null)
					{
						mPreview.setDownedSuccess(true);

						// View type 1 shows the success mark in the loader slot. It also flags a
						// new download when the preview's theme equals ModelListPage.sCurThemeId.
						if(viewHolder.mViewType == 1)
						{
							viewHolder.mDownTip.setVisibility(View.GONE);
							viewHolder.mDownLoader.clearAnimation();
							viewHolder.mDownLoader.setVisibility(View.GONE);
							viewHolder.mDownLoader.setImageResource(R.drawable.materail_downed_success);
							viewHolder.mDownLoader.setVisibility(View.VISIBLE);

							if(mPreview.getTheme().intValue() == ModelListPage.sCurThemeId)
							{
								ModelListPage.sHasNewDownload = true;
							}
							// Both view types credit points for using new material and, when
							// logged in, record a download relation for the tracking id.
							UserIntegralManager.getInstance(MainActivity.instance).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", mPreview.getFile_tracking_id());

							if(Configure.isLoggedIn())
							{
								UserInfo userInfo = UserInfoManager.getUserInfo();
								RelationReq.addRelation(userInfo.mUserId, userInfo.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, mPreview.getFile_tracking_id(), null);
							}
						}else if(viewHolder.mViewType == 0)
						{
							// View type 0 moves the tip to the top-right corner at its natural
							// size and shows the success badge there.
							RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)viewHolder.mDownTip.getLayoutParams();
							param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
							param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
							param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							viewHolder.mDownTip.setLayoutParams(param);
							viewHolder.mDownTip.setImageResource(R.drawable.materail_downed_success_new);
							viewHolder.mDownTip.setVisibility(View.VISIBLE);
							viewHolder.mDownLoader.setVisibility(View.INVISIBLE);

							// 积分账号对接 模板下载
							UserIntegralManager.getInstance(MainActivity.instance).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", mPreview.getFile_tracking_id());

							if(Configure.isLoggedIn())
							{
								UserInfo userInfo = UserInfoManager.getUserInfo();
								RelationReq.addRelation(userInfo.mUserId, userInfo.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, mPreview.getFile_tracking_id(), null);
							}
						}

						// Detaching the callback and clearing the field ends the download state,
						// so bindPreview no longer shows the spinner for this preview.
						if(mPreview.mStyleResDownLoad != null)
						{
							mPreview.mStyleResDownLoad.setCallback((StyleResDownLoad.Callback)null);
							mPreview.mStyleResDownLoad = null;
						}
					}
					break;
				}
			}

			@Override
			public void onFail(TemplatePreview preview)
			{
				// 下载失败
				Toast.makeText(MainActivity.instance, "下载失败!", Toast.LENGTH_SHORT).show();
				if(mPreview != null)
				{
					// Marking the preview as needing download again makes the next tap retry.
					mPreview.setNeedDown(true);
					mPreview.setDownedSuccess(false);
					if(mPreview.mStyleResDownLoad != null)
					{
						mPreview.mStyleResDownLoad.setCallback((StyleResDownLoad.Callback)null);
						mPreview.mStyleResDownLoad = null;
					}
				}
				// Only the first map entry is checked; the map holds at most this holder.
				Iterator it = mKeyPreviews.entrySet().iterator();
				if(it.hasNext())
				{
					Map.Entry map_entry = (Map.Entry)it.next();
					ThumbViewHolder viewHolder = (ThumbViewHolder)map_entry.getKey();
					TemplatePreview viewHolderPreview = (TemplatePreview)map_entry.getValue();
					if(viewHolderPreview == mPreview)
					{
						// Type 1 returns to the material download prompt. Type 0 shows the lock
						// icon when locking is on and the first resource's preview lock is set and
						// is not "none"; otherwise it shows the plain download icon.
						if(viewHolder.mViewType == 1)
						{
							RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)viewHolder.mDownTip.getLayoutParams();
							param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
							param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
							param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							viewHolder.mDownTip.setImageResource(R.drawable.downloader_yindao_material);
							viewHolder.mDownTip.setVisibility(View.VISIBLE);
							viewHolder.mDownLoader.clearAnimation();
							viewHolder.mDownLoader.setVisibility(View.GONE);
						}else if(viewHolder.mViewType == 0)
						{
							viewHolder.mDownTip.setVisibility(View.GONE);
							viewHolder.mDownLoader.clearAnimation();

							PreviewDic resPreviewDic = null;
							List<ResArr> resArrList = mPreview.getRes_arrList();
							if(resArrList != null && resArrList.size() > 0 && resArrList.get(0).getPreviewDic() != null)
							{
								resPreviewDic = resArrList.get(0).getPreviewDic();
							}
							if(Configure.isLockEnabled() && resPreviewDic != null &&
									resPreviewDic.getPreviewLock() != null && !resPreviewDic.getPreviewLock().isEmpty()
									&& !resPreviewDic.getPreviewLock().equals("none"))
							{
								viewHolder.mDownLoader.setImageResource(R.drawable.downloader_lock);
							}else{
								viewHolder.mDownLoader.setImageResource(R.drawable.downloader_yindao);
							}
							viewHolder.mDownLoader.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		};

		/**
		 * ButterKnife.bind fills the annotated fields and wires onClick and OnLongClick, so it
		 * must run before mImage is used below.
		 */
		public ThumbViewHolder(View itemView, int viewType, ThumbItem.Listener listener)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);
			mViewType = viewType;
			mListener = listener;
			mImage.setHierarchy(FrescoConfig.createHierarchy(itemView.getContext().getResources()));
		}

		/**
		 * Resets this reused row for a new preview and sets the download indicators from the
		 * preview's state. Nothing happens when either argument is null.
		 */
		public void bindPreview(int themeId, ThumbInfo res, TemplatePreview preview)
		{
			if(res != null && preview != null)
			{
				mKeyPreviews.put(this, preview);
				// A reused row may still show the overlay from an earlier long press, so it is
				// hidden here.
				if(mCopyDelelteBtns.getVisibility() == View.VISIBLE)
				{
					mCopyDelelteBtns.setBackgroundDrawable(null);
					mCopyDelelteBtns.setVisibility(View.GONE);
				}
				mInfo = res;
				mPreview = preview;
				mThemeId = themeId;

				mDownLoader.clearAnimation();
				mDownLoader.setAnimation(null);
				mDownLoader.setImageDrawable(null);
				mDownLoader.setVisibility(View.GONE);
				mDownTip.setVisibility(View.INVISIBLE);
				int height = preview.getHeight();
				// A preview that needs download shows a prompt only when its first resource has
				// info. If a download is already attached to the preview, the spinner shows
				// instead, so a rebound row keeps showing progress.
				if(mPreview.getNeedDown())
				{
					List<ResArr> interestResArr = mPreview.getRes_arrList();
					String imgJson = null;
					if (interestResArr != null && interestResArr.size() > 0)
					{
						imgJson = interestResArr.get(0).getInfo();
					}
					if(imgJson != null)
					{
						if(mPreview.mStyleResDownLoad != null)
						{
							// 正在下载...
							showLoading();
						}else{
							if(mViewType == 0)
							{
								mDownTip.setVisibility(View.GONE);
								mDownLoader.clearAnimation();

								PreviewDic resPreviewDic = null;
								List<ResArr> resArrList = mPreview.getRes_arrList();
								if(resArrList != null && resArrList.size() > 0 && resArrList.get(0).getPreviewDic() != null)
								{
									resPreviewDic = resArrList.get(0).getPreviewDic();
								}
								if(Configure.isLockEnabled() && resPreviewDic != null &&
										resPreviewDic.getPreviewLock() != null && !resPreviewDic.getPreviewLock().isEmpty()
										&& !resPreviewDic.getPreviewLock().equals("none"))
								{
									mDownLoader.setImageResource(R.drawable.downloader_lock);
								}else{
									mDownLoader.setImageResource(R.drawable.downloader_yindao);
								}
								mDownLoader.setVisibility(View.VISIBLE);
							}else if(mViewType == 1){
								// 材质模板
								mDownTip.setImageResource(R.drawable.downloader_yindao_material);
								mDownTip.setVisibility(View.VISIBLE);
								mDownLoader.clearAnimation();
								mDownLoader.setVisibility(View.GONE);
							}
						}
					}
				}else{
					// A downloaded preview shows a success mark only after a download here has
					// recorded success. The mark goes in the loader for type 1 and in the tip for
					// type 0.
					mDownLoader.clearAnimation();
					mDownLoader.setVisibility(View.GONE);
					mDownTip.setVisibility(View.GONE);
					// 已经下载成功了!
					if(mPreview.getDownedSuccess())
					{
						if(mViewType == 1)
						{
							mDownTip.setVisibility(View.GONE);
							mDownLoader.setVisibility(View.VISIBLE);
							mDownLoader.setImageResource(R.drawable.materail_downed_success);
						}else if(mViewType == 0){
							mDownTip.setVisibility(View.VISIBLE);
							mDownLoader.setImageBitmap(null);
							mDownLoader.setVisibility(View.GONE);
							mDownTip.setImageResource(R.drawable.materail_downed_success_new);
						}
					}
				}
			}
		}

		/**
		 * With isDown true, starts a download when none is attached and the network is up, storing
		 * it on the preview so bindPreview and later taps see it as running. With isDown false and
		 * a download attached, it reattaches this holder's callback and runs a CallbackAction for
		 * the preview.
		 */
		public void toggleDownload(TemplatePreview preview, boolean isDown)
		{
			StyleResDownLoad.Callback callback = new CallbackAction(MainActivity.instance, null, preview, null);
			if(isDown && preview.mStyleResDownLoad == null)
			{
				if(!NetWorkUtils.isConnected(MainActivity.instance))
				{
					Toast.makeText(MainActivity.instance, "无网络连接, 无法下载！", Toast.LENGTH_LONG).show();
				}else{
					preview.mStyleResDownLoad = new StyleResDownLoad(MainActivity.instance, preview, mDownCallback);
				}
			}else if(!isDown && preview.mStyleResDownLoad != null)
			{
				preview.mStyleResDownLoad.setCallback(mDownCallback);
				callback.perform();
			}
		}

		public void showLoading()
		{
			mDownTip.setVisibility(View.GONE);
			mDownLoader.setVisibility(View.VISIBLE);
			mDownLoader.setImageResource(R.drawable.loading_image);
			RotateAnimation animation = new RotateAnimation(0f,359f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			animation.setDuration(800);
			animation.setRepeatCount(Animation.INFINITE);
			mDownLoader.startAnimation(animation);
		}

		/**
		 * If this holder's overlay is open, the tap is read as an overlay action: delete, copy for
		 * drafts, or favourite otherwise. The overlay then closes whatever was tapped. Otherwise a
		 * tap on the image, container or loader starts or unlocks a download, or opens the
		 * template.
		 */
		@OnClick
		public void onClick(View v)
		{
			if(mSelected != null && mSelected.mCopyDelelteBtns.getVisibility() == View.VISIBLE)
			{
				if(mListener != null && mPreview != null)
				{
					if(v == mSelected.mDelete && mInfo != null)
					{
						mCopyDelelteBtns.setVisibility(View.GONE);
						mCopy.setVisibility(View.GONE);
						mDelete.setVisibility(View.GONE);
						mListener.onDelete(mPreview, mInfo);
					}else if(v == mSelected.mCopy){
						if(mPreview.draft != null)
						{
							mListener.onCopy(mPreview);
						}else{
							mListener.onFavourite(mPreview);
						}
					}
				}
				mSelected.mCopyDelelteBtns.setBackgroundDrawable(null);
				mSelected.mCopyDelelteBtns.setVisibility(View.GONE);
				mSelected = null;
			}else{
				if(v == mImage || v == mContainer || v == mDownLoader)
				{
					if(mPreview != null)
					{
						// For view type 2, the preview is swapped for the cached record with the
						// same tracking id, keeping the current draft, so the checks below read
						// the cached record.
						if(mViewType == 2 && mPreview.getNeedDown())
						{
							TemplatePreview cache_prev = TemplatePreviewUtils.findByTrackingId(mPreview.getFile_tracking_id());
							if(cache_prev != null)
							{
								cache_prev.draft = mPreview.draft;
								mPreview = cache_prev;
							}
						}
						// A statistics URL, when present, is reported on every tap before the
						// action runs.
						String url = mPreview.getTj_url();
						if(!TextUtils.isEmpty(url))
						{
							PLog.tag("Mark").log("Template statistic url is %s", url);
							TongJi.sendUrl(url);
						}
						if(mPreview.getNeedDown())
						{
							List<ResArr> interestResArr = mPreview.getRes_arrList();
							if (interestResArr != null && interestResArr.size() > 0 && interestResArr.get(0).getPreviewDic() != null)
							{
								PreviewDic resPreviewDic = interestResArr.get(0).getPreviewDic();

								// Locked templates open the unlock share page instead of
								// downloading.
								if(Configure.isLockEnabled() && resPreviewDic != null &&
										resPreviewDic.getPreviewLock() != null && !resPreviewDic.getPreviewLock().isEmpty()
										&& !resPreviewDic.getPreviewLock().equals("none"))
								{
									showUnlockShare(mPreview);
								}else{
									toggleDownload(mPreview, true);
								}
							}else{
								toggleDownload(mPreview, true);
							}
						}else{
							if(mListener != null)
							{
								mListener.onItemClick(mPreview, (StyleBean)null);
							}
						}
					}
				}
			}
		}

		/**
		 * Opens the copy and delete overlay over the image of a downloaded template. A long press
		 * while the overlay is open closes it, and if the press is on that image the method
		 * returns false with the selection cleared. View type 1 never opens the overlay. The
		 * reserved tracking id is consumed without an overlay unless the theme type is 7 or the
		 * view type is 2.
		 */
		@OnLongClick
		public boolean OnLongClick(View view)
		{
			if(mSelected != null && mSelected.mCopyDelelteBtns.getVisibility() == View.VISIBLE)
			{
				mSelected.mCopyDelelteBtns.setBackgroundDrawable(null);
				mSelected.mCopyDelelteBtns.setVisibility(View.GONE);
				if(mSelected.mImage == view)
				{
					mSelected = null;
					return false;
				}
			}
			if(mContainer == view || mImage == view)
			{
				if(mViewType != 1)
				{
					if(mPreview != null)
					{
						if(mPreview.getFile_tracking_id().equals(ModelManageUtils.reservedTrackingId)
								&& ModelTheme.themeTypes.get(mThemeId) != 7 && mViewType != 2)
						{
							return true;
						}
						if(!mPreview.getNeedDown() && mPreview.getType() != -2)
						{
							if(mPreview.getTheme().equals(11))
							{
								TongJi.onEvent("长按视频模板");
							}

							// The overlay background is a filtered copy of the image's drawing
							// cache, sized to the image.
							mImage.setDrawingCacheEnabled(true);
							Bitmap bmp = Bitmap.createBitmap(mImage.getDrawingCache());
							mImage.setDrawingCacheEnabled(false);
							Bitmap copyBitmap = filter.applyFilter(bmp, 0);
							BitmapDrawable drawable = new BitmapDrawable(copyBitmap);
							if (drawable != null)
							{
								mCopyDelelteBtns.setVisibility(View.VISIBLE);
								ViewGroup.LayoutParams param = mCopyDelelteBtns.getLayoutParams();
                                param.width = mImage.getWidth();
                                param.height = mImage.getHeight();
                                mCopyDelelteBtns.setBackgroundDrawable(drawable);
                                mSelected = this;
                            }

							// Drafts get copy and delete, theme type 6 gets delete only, and other
							// templates get favourite and delete, except theme 11, which gets
							// delete only.
							if(mPreview.draft != null)
							{
								mCopy.setImageResource(R.drawable.template_list_copy_btn);
								mCopyDelelteBtns.setVisibility(View.VISIBLE);
								mCopy.setVisibility(View.VISIBLE);
								mDelete.setVisibility(View.VISIBLE);
							}else if(ModelTheme.themeTypes.get(mThemeId) == 6){
								mCopyDelelteBtns.setVisibility(View.VISIBLE);
								mCopy.setVisibility(View.GONE);
								mDelete.setVisibility(View.VISIBLE);
							}else{
								mCopyDelelteBtns.setVisibility(View.VISIBLE);
								if(mPreview.getTheme().equals(11))
								{
									// 视频模板不加入收藏
									mCopy.setVisibility(View.GONE);
								}else{
									mCopy.setImageResource(R.drawable.template_list_favourite_btn);
									mCopy.setVisibility(View.VISIBLE);
								}
								mDelete.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			// Every other path consumes the long press.
			return true;
		}

		/**
		 * Opens the unlock share page, at most once every 3 seconds.
		 * @param preview
		 */
		private void showUnlockShare(TemplatePreview preview)
		{
			// The handler runs on the main looper, so the flag is reset on the UI thread 3000 ms
			// later. mDownCallback is passed so a download started from the share page updates
			// this row.
			if(!mClickLocked)
			{
				mClickLocked = true;
				UnlockSharePage sharePage = new UnlockSharePage(MainActivity.instance, preview,null,mDownCallback,null);
				if(sharePage != null)
				{
					MainActivity.instance.showOverlay(sharePage);
				}
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mClickLocked = false;
					}
				}, 3000);
			}
		}
	}

	/**
	 * Holds the mThumbShow view as the entry row.
	 */
	public class EnterViewHolder extends RecyclerView.ViewHolder
	{
		public EnterViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	/**
	 * Holds the TipItem shown when the list is empty.
	 */
	public class EmptyTipViewHolder extends RecyclerView.ViewHolder
	{
		public EmptyTipViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	/**
	 * Called by setThumbs and removeThumbAt when no thumbs remain.
	 */
	public interface CallBack
	{
		void onListEmpty();
    }
}
