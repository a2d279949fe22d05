package cn.garmevio.adapter;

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

/**
 * 下载历史记录适配器
 */
public class DownloadHistoryAdapter extends BaseAdapter {

    /**
     * Items are accessed by position, so this list must not be null and must cover every position
     * the view asks for.
     */
    private List<TemplatePreview> previews;
    /**
     * Both lists hold file tracking ids. markDownloaded moves an id from downloadingIds to
     * downloadedIds, and nothing ever removes an id from downloadedIds.
     */
    private List<String> downloadingIds = new ArrayList<String>();
    private List<String> downloadedIds = new ArrayList<String>();
    private Map<String, StyleBean> styleBeans;
    private Integer styleIndex;

    public DownloadHistoryAdapter(List<TemplatePreview> data) {
        previews = data;
    }

    /**
     * Style thumbnails are used only when styleIndex is positive. Otherwise styleIndex and
     * styleBeans stay null and every row shows its thumb_120 image.
     */
    public DownloadHistoryAdapter(List<TemplatePreview> data, Integer styleIndex, Map<String, StyleBean> styleBeans) {
        this.previews = data;
        if (styleIndex != null && styleIndex > 0) {
            this.styleIndex = styleIndex;
            this.styleBeans = styleBeans;
        }
    }

    @Override
    public int getCount() {
        return previews.size();
    }

    @Override
    public Object getItem(int position) {
        return getPreview(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_grid_dowlown_history, parent, false);

            holder = new ViewHolder();
            holder.indicatorIv = (ImageView) convertView.findViewById(R.id.dl_history_item_iv_dl_ind);
            holder.thumbIv = (SimpleDraweeView) convertView.findViewById(R.id.dl_history_item_iv);
            holder.downloadingIv = (ImageView) convertView.findViewById(R.id.dl_history_item_iv_downloading);
            holder.maskLayout = (RelativeLayout) convertView.findViewById(R.id.dl_history_item_rl_mask);
            holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.dl_history_item_ib_del);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 数据绑定
        TemplatePreview memberBean = getPreview(position);
        if (memberBean != null) {
            ViewGroup.LayoutParams params = holder.thumbIv.getLayoutParams();
            params.height = memberBean.getHeight();
            holder.thumbIv.setLayoutParams(params);

            // The mask gets the same LayoutParams object as the thumbnail, so both views share the
            // item height.
            params = holder.thumbIv.getLayoutParams();
            params.height = memberBean.getHeight();
            holder.maskLayout.setLayoutParams(params);
            // The success icon is set only for ids marked downloaded through this adapter.
            if (memberBean.getDownedSuccess()) {
                holder.indicatorIv.setVisibility(View.GONE);
                if (downloadedIds.contains(memberBean.getFile_tracking_id())) {
                    holder.downloadingIv.setVisibility(View.VISIBLE);
                    holder.downloadingIv.setImageResource(R.drawable.materail_downed_success);
                    holder.downloadingIv.clearAnimation();
                } else {
                    holder.downloadingIv.clearAnimation();
                    holder.downloadingIv.setVisibility(View.GONE);
                }
            } else {
                // The row is neither downloaded nor in progress. Clear any spinner left on a
                // recycled view before hiding it.
                if (!downloadingIds.contains(memberBean.getFile_tracking_id())) {
                    holder.indicatorIv.setVisibility(View.VISIBLE);
                    holder.downloadingIv.clearAnimation();
                    holder.downloadingIv.setVisibility(View.GONE);
                } else {
                    holder.indicatorIv.setVisibility(View.GONE);
                    holder.downloadingIv.setVisibility(View.VISIBLE);
                    holder.downloadingIv.setImageResource(R.drawable.loading_image);
                    // Spin from 0 to 359 degrees about the view centre, one turn every 800 ms,
                    // repeating until clearAnimation is called.
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(800);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    holder.downloadingIv.startAnimation(rotateAnimation);
                }
            }
            holder.thumbIv.setHierarchy(FrescoConfig.createHierarchy(convertView.getResources()));

            String thumb = memberBean.getThumb_120();
            // Look up the style thumb by styleIndex as a string key; for example, 2 looks up "2".
            // The path is styleJsonPath followed by that entry. If any piece is missing, the row
            // keeps thumb_120.
            if (styleIndex != null && styleIndex > 0 && styleBeans != null) {
                StyleBean styleBean = styleBeans.get(memberBean.getPreviewId());
                if (styleBean != null && styleBean.thumbs != null && styleBean.thumbs.get("" + styleIndex) != null) {
                    thumb = memberBean.getStyleJsonPath() + styleBean.thumbs.get(styleIndex + "");
                }
            }
            FrescoConfig.loadImage(holder.thumbIv, thumb, null);
        }

        return convertView;
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    public TemplatePreview getPreview(int position) {
        return previews.get(position);
    }

    /**
     * 标记下载中的栏目
     */
    public void markDownloading(String downLoadId) {
        // Marking an id twice has no effect.
        if (!downloadingIds.contains(downLoadId)) {
            downloadingIds.add(downLoadId);
        }
    }

    /**
     * 标记下载完成栏目
     */
    public void markDownloaded(String downLoadId) {
        // Only ids currently marked downloading become downloaded. Any other id is ignored.
        if (downloadingIds.contains(downLoadId)) {
            downloadingIds.remove(downLoadId);
            downloadedIds.add(downLoadId);
        }
    }

    /**
     * ViewHolder内部引用
     */
    private static final class ViewHolder {
        ImageView indicatorIv;
        SimpleDraweeView thumbIv;
        ImageView downloadingIv;

        RelativeLayout maskLayout;
        ImageButton deleteBtn;
    }
}
