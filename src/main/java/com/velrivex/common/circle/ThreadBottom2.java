/*
 * Shows a white bottom bar for a topic detail view with the topic's view count and a share icon.
 * setData stores the topic, and its shareData feeds every share path, so sharing does nothing
 * until setData has run. Tapping the icon first checks a permission and makes sure a fallback
 * image file exists. It then starts an asynchronous thumbnail download into shareBitmap and opens
 * a popup page whose listener sends each chosen target to ShareCore. recycleBitmap releases the
 * downloaded thumbnail.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareCore;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

/**
 * 帖子详情底部条
 */
public class ThreadBottom2 extends RelativeLayout
{
    /**
     * Static layout params for the inflated container, which fills the bar's width and wraps its
     * height.
     */
    private static int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private static int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	private TextView viewCount;
    private ImageView shareIcon;

    /**
     * One downloader per bar, reused on every share tap; its callback writes shareBitmap.
     */
    private DnImg imageDownloader = new DnImg();

    private String circleId = null;
    /**
     * Filled asynchronously by loadShareBitmap, so it can still be null when a target is picked;
     * the image paths then fall back to the launcher icon.
     */
    private Bitmap shareBitmap = null;
    /**
     * Null until setData runs; share() returns early while it is null.
     */
    private CircleInfo.CircleTopicInfo topicInfo=null;
    /**默认分享图片**/
    String shareImageUrl = "";
    //分享模块
    private ShareCore shareCore;

    //分享弹窗
    private IPage sharePage;

	public ThreadBottom2(Context context) {
		super(context);
		init(context);
	}

	public ThreadBottom2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ThreadBottom2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
        initView(context);
	}
	
	private void initView(Context context)
	{
        setBackgroundColor(Color.WHITE);

        // Inflated with a null parent, so the root's XML layout params are dropped and the params
        // built below apply instead, including the 16dp bottom margin.
        RelativeLayout container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.thread_bottom_layout,null);
        LayoutParams params = new LayoutParams(layoutWidth, layoutHeight);
		params.bottomMargin= Utils.dpToPx(16);
        addView(container, params);

        // 浏览量
        viewCount = (TextView) container.findViewById(R.id.view_count);

        // 分享图标
        shareIcon = (ImageView) container.findViewById(R.id.share_icon);
        shareIcon.setOnClickListener(shareClickListener);
	}


    private OnClickListener shareClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Compares view identity; the listener is attached only to shareIcon.
            if (v == shareIcon)
            {
                share();
            }
        }
    };

    private void share() {
		Utils.hideInput(CommunityLayout.appContext);
        // A failed permission check returns before any state is touched.
        if (!ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点分享))
            return;

        if (topicInfo == null) {
            return;
        }

        // The launcher icon is saved as a temp JPEG only once; its path is kept in shareImageUrl
        // and reused as the fallback image for the link-based targets.
        if (TextUtils.isEmpty(shareImageUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
            shareImageUrl = Utils.saveShareTempJpg(bitmap);
        }
        /**预加载分享缩略图**/
        loadShareBitmap(topicInfo.shareData.imageUrl, 2);
        // ShareCore is fetched and tagged with its source on every tap, before the popup's
        // callbacks can use it.
        shareCore = ShareCore.getInstance(getContext());
        shareCore.setShareSource(9);

        // 分享弹窗页面
        sharePage = PageLoader.createPage(1280187, getContext());
        PageDataInfo.ShareInfo2 shareInfo = buildShareInfo();
        sharePage.callMethod("setInfo", shareInfo);
        // The callbacks run later and read topicInfo and shareBitmap at tap time, so a setData
        // call made in between changes what is shared.
        sharePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
            @Override
            public void shareToWeixinFriend() {
                // 分享至微信好友
                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                // Prefers the downloaded thumbnail, otherwise decodes the launcher icon again; the
                // true flag here and the false flag in shareToFriendCircle pick the two
                // destinations of shareWebpageToWeiXin.
                shareWithImage(shareBitmap != null ? shareBitmap : bitmap, topicInfo.shareData.linkUrl, topicInfo.shareData.content, topicInfo.shareData.title, true);
            }

            @Override
            public void shareToWeibo() {
                // 分享至微博
                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博);

                if (topicInfo != null) {
                    // Writes into slot 2 of ShareCore's static arrays, the same index passed to
                    // startWeiboShare below; other users of those arrays see these values.
                    ShareCore.TOPIC_TITLES[2] = topicInfo.shareData.title;
                    ShareCore.TOPIC_DESCRIPTIONS[2] = topicInfo.shareData.content;
                    ShareCore.TOPIC_TAGLINES[2] ="#" + topicInfo.shareData.tag + "#" + topicInfo.shareData.tagText;

                }
                shareCore.startWeiboShare(topicInfo.shareData.linkUrl, "", 2, shareBitmap);
            }

            @Override
            public void shareToFriendCircle() {
                /**朋友圈**/
                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                shareWithImage(shareBitmap != null ? shareBitmap : bitmap, topicInfo.shareData.linkUrl, topicInfo.shareData.content, topicInfo.shareData.title, false);
            }

            @Override
            public void shareToQqFriend() {
                // 分享至qq好友
                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友);
                // An empty imageUrl falls back to the temp JPEG path that share() prepared.
                shareCore.shareWebpageToQQ(topicInfo.shareData.content, topicInfo.shareData.title, topicInfo.shareData.imageUrl.length() > 0 ? topicInfo.shareData.imageUrl : shareImageUrl, topicInfo.shareData.linkUrl);
            }

            @Override
            public void shareToQzone() {
                // 分享至qq_zone
                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间);
                shareCore.shareToQzone(topicInfo.shareData.content, topicInfo.shareData.title, topicInfo.shareData.imageUrl.length() > 0 ? topicInfo.shareData.imageUrl : shareImageUrl, topicInfo.shareData.linkUrl);
            }

            @Override
            public void onDismiss() {

            }
        });
        CommunityLayout.instance.showPopup(sharePage);
    }

    /**
     * Downloads imageUrl at size 150 in the background. A null or empty URL skips the download and
     * leaves the earlier shareBitmap in place. Only target 2 stores the result, so any other
     * target value drops the bitmap.
     */
    private void loadShareBitmap(String imageUrl, final int target)
	{
		if (!TextUtils.isEmpty(imageUrl))
		{
			// 加载自定义分享图片
			imageDownloader.load(imageUrl, 150, new DnImg.OnDnImgListener()
			{
				@Override
				public void onProgress(String key, int progress, int total)
				{
				}

				@Override
				public void onLoaded(String key, String id, Bitmap bitmap)
				{
					if (target == 2) {
						shareBitmap = bitmap;
					}
				}
			});
		}
	}
	/** 构建分享弹窗所需的信息**/
	private PageDataInfo.ShareInfo2 buildShareInfo()
	{
		// Copies the topic's share fields one by one into the object the popup page reads through
		// setInfo.
		PageDataInfo.ShareInfo2 shareInfo = new PageDataInfo.ShareInfo2();
		shareInfo.shareTitle = topicInfo.shareData.headline;
		shareInfo.shareFooter = topicInfo.shareData.title;
		shareInfo.shareText = topicInfo.shareData.content;
		shareInfo.shareImage = topicInfo.shareData.linkUrl;
		shareInfo.shareDesc = topicInfo.shareData.imageUrl;
		shareInfo.shareExtra = topicInfo.shareData.tagText;
		shareInfo.shareTag = topicInfo.shareData.tag;
		return shareInfo;
	}
	/**分享到微信**/
	private void shareWithImage(Bitmap bitmap, String linkUrl, String content, String title, boolean isSession)
	{
		// Scaled to 150 before it goes to ShareCore; a null bitmap is passed on unchanged.
		if (bitmap != null) {
			bitmap = Utils.scaleBitmap(bitmap, 150);
		}
		shareCore.shareWebpageToWeiXin(bitmap, linkUrl, content, title, isSession);

	}


    /**
     * 设置基本信息
     */
    public void setData(String circleId, CircleInfo.CircleTopicInfo circleTopicInfo) {
        this.circleId = circleId;
        this.topicInfo = circleTopicInfo;
        // topicInfo is read directly, so the topic passed in must not be null; an empty count
        // leaves the earlier text shown.
        if(!TextUtils.isEmpty(topicInfo.viewCount)){
            viewCount.setText(circleTopicInfo.viewCount);
        }
    }




    public void recycleBitmap() {

        // Recycles the bitmap and clears the field, so a later share falls back to the launcher
        // icon and a second call does nothing.
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }

    }
}
