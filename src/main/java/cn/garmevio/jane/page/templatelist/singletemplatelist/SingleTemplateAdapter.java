/*
 * Binds a list of template previews to grid cells. Each cell shows a thumbnail sized to the
 * preview's height, an optional video label and a download-state icon. The download state combines
 * the preview's own downloaded flag with two id lists that the caller updates through
 * markDownloading, markDownloaded and the clear methods, and getView reads both on every bind.
 * When a positive style id is given, getThumbUrl swaps the default thumbnail for a style-specific
 * one looked up by preview id. Recycled cells keep their child views in a ViewHolder stored as the
 * view's tag.
 */
package cn.garmevio.jane.page.templatelist.singletemplatelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingleTemplateAdapter extends BaseAdapter
{
	private List<TemplatePreview> previews;
	/**
	 * Ids whose download is in progress; each id appears at most once because markDownloading
	 * checks before adding.
	 */
	private List<String> downloadingIds = new ArrayList<>();
	/**
	 * Ids moved here by markDownloaded, so a just-finished download keeps its success icon until
	 * clearDownloaded runs.
	 */
	private List<String> downloadedIds = new ArrayList<>();
	/**
	 * Stays null unless the constructor got a value above zero; together with styleBeans it turns
	 * on the style thumbnail lookup.
	 */
	private Integer styleId;
	private Map<String, StyleBean> styleBeans;
	/**
	 * One rotation shared by every downloading cell, created the first time getView needs it.
	 */
	private RotateAnimation downloadAnimation;

	//style: 为空或者<=0,则表示原始模板模式
	public SingleTemplateAdapter(List<TemplatePreview> previews, Integer styleId, Map<String, StyleBean> styleBeans) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.previews = previews == null ? new ArrayList<TemplatePreview>() : previews;
		// A null, zero or negative style leaves both styleId and styleBeans null, so any beans
		// passed are dropped and only the thumb_120 URL is used.
		if (styleId != null && styleId > 0) {
			this.styleId = styleId;
			this.styleBeans = styleBeans;
		}
	}

	public SingleTemplateAdapter(List<TemplatePreview> previews) {
		this(previews, null, null);
	}

	@Override
	public int getCount() {
		return previews.size();
	}

	public TemplatePreview getPreview(int position) {
		return previews.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPreview(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so an id does not follow its item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder holder;
		// A fresh cell is inflated and its children are looked up once; a recycled cell reuses the
		// holder from its tag.
		if(convertView == null)
		{
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_single_template, parent, false);
			holder = new ViewHolder();
			holder.dlIndicator = (ImageView) v.findViewById(R.id.single_template_item_iv_dl_ind);
			holder.image = (SimpleDraweeView) v.findViewById(R.id.single_template_item_iv);
			holder.downloadingIcon = (ImageView) v.findViewById(R.id.single_template_item_iv_downloading);
			holder.mask = (RelativeLayout) v.findViewById(R.id.single_template_item_rl_mask);
			holder.deleteButton = (ImageButton) v.findViewById(R.id.single_template_item_ib_del);
			holder.videoLabel = (ImageView) v.findViewById(R.id.single_template_item_iv_video_label);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		TemplatePreview item = getPreview(position);
		if(item != null)
		{
			//调整图片的高度
			int height = item.getHeight();
			ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
			// Layout params are written back only when the height differs, since setLayoutParams
			// requests a new layout; the mask gets the same height so it covers the image exactly.
			if(layoutParams.height != height)
			{
				layoutParams.height = height;
				holder.image.setLayoutParams(layoutParams);
			}
			layoutParams = holder.mask.getLayoutParams();
			if(layoutParams.height != height)
			{
				layoutParams.height = height;
				holder.mask.setLayoutParams(layoutParams);
			}

			holder.videoLabel.setVisibility(item.isVideoTemplate() ? View.VISIBLE : View.GONE);

			// A cell is in one of three states: downloaded, with no indicator and a success icon
			// only if recently finished; not downloaded and idle, with the download indicator; or
			// not downloaded but in downloadingIds, with a rotating downloading icon.
			if(item.isDownloaded())
			{
				holder.dlIndicator.setVisibility(View.GONE);
				// The success icon is shown only while the preview id is in downloadedIds.
				// clearDownloaded() removes it again on the next bind.
				if (downloadedIds.contains(item.getPreviewId())) {
					holder.downloadingIcon.setVisibility(View.VISIBLE);
					holder.downloadingIcon.setImageResource(R.drawable.ic_download_success);
					holder.downloadingIcon.clearAnimation();
				} else {
					// A recycled cell may still carry the rotation from another item, so the
					// animation is cleared before the icon is hidden.
					holder.downloadingIcon.clearAnimation();
					holder.downloadingIcon.setVisibility(View.GONE);
				}
			}
			else
			{
				if (!downloadingIds.contains(item.getPreviewId())) {
					// 不在下载中，且未下载，显示下载图标
					holder.dlIndicator.setVisibility(View.VISIBLE);
					holder.downloadingIcon.clearAnimation();
					holder.downloadingIcon.setVisibility(View.GONE);
				} else {
					// 该模板在下载中，显示下载中图标及旋转动画
					holder.dlIndicator.setVisibility(View.GONE);
					holder.downloadingIcon.setVisibility(View.VISIBLE);
					holder.downloadingIcon.setImageResource(R.drawable.ic_downloading);
					if (downloadAnimation == null) {
						// Turns from 0 to 359 degrees around the icon's centre, one turn every 800
						// ms, repeating until cleared.
						downloadAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						downloadAnimation.setDuration(800);
						downloadAnimation.setRepeatCount(Animation.INFINITE);
					}
					holder.downloadingIcon.startAnimation(downloadAnimation);
				}
			}

			//动态设置fresco选项
			holder.image.setHierarchy(FrescoConfig.buildDefaultHierarchy(v.getResources()));

			FrescoConfig.setImageFromScheme(holder.image, getThumbUrl(item), null);
		}
		return v;
	}

	private String getThumbUrl(TemplatePreview item) {
		String ret = item.getThumb_120();
		// Example: styleId 3 and a bean whose thumbs map holds "3" -> "t.png" give
		// getStyleJsonPath() + "t.png". A missing bean, map or key keeps thumb_120. The map is
		// keyed by the string form of the style id.
		if (styleId != null && styleId > 0 && styleBeans != null) {
			StyleBean bean = styleBeans.get(item.getPreviewId());
			if (bean != null && bean.thumbs != null) {
				String path = bean.thumbs.get("" + styleId);
				if (path != null) {
					ret = item.getStyleJsonPath() + path;
				}
			}
		}
		return ret;
	}

	public void markDownloading(String previewId) {
		if (!downloadingIds.contains(previewId)) {
			downloadingIds.add(previewId);
		}
	}

	public void markDownloaded(String previewId) {
		// Only ids currently downloading are moved; an id never passed to markDownloading is
		// ignored and never gets a success icon.
		if (downloadingIds.contains(previewId)) {
			downloadingIds.remove(previewId);
			downloadedIds.add(previewId);
		}
	}

	public void clearDownloading() {
		downloadingIds.clear();
	}

	public void clearDownloaded() {
		downloadedIds.clear();
	}

	/**
	 * Filled once when a cell is inflated and kept as that cell's tag.
	 */
	private static final class ViewHolder
	{
		SimpleDraweeView image;
		ImageView dlIndicator;
		RelativeLayout mask;
		ImageButton deleteButton;
		ImageView videoLabel;
		ImageView downloadingIcon;
	}
}
