/*
 * Builds one app list row in code: a framed icon on the left, then a title and a two-line
 * description, with a download button on the right and a divider along the bottom. The constructor
 * lays out the views once. bind fills them from an AppItemInfo, taking the icon from
 * AppMarketCache or queuing an async load when the cache has none. Clicks on the row or on the
 * button go through AppItemLayout$OnClick2DownloadListener to showDownloadDialog. Its confirm
 * button stores the app name in AppMarketPage2.keyword and opens the URL with an ACTION_VIEW
 * intent.
 */
package cn.garmevio.AppMarket;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.PickImages.AsynImageInfo;
import cn.garmevio.PickImages.CacheImages;
import cn.garmevio.jane.R;
import cn.garmevio.widget.AlertDialog;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;

public class AppItemLayout extends RelativeLayout{

	public AppItemInfo info;
	public ImageView icon;
	public TextView titleView;
	public TextView descView;
	public ImageButton downloadButton;
	
	public AppItemLayout(Context context) {
		super(context);
		buildLayout(context);
	}
	public void buildLayout(Context context)
	{
		RelativeLayout.LayoutParams container = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		container.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		container.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout rl = new RelativeLayout(context);
		// Numeric ids let sibling views refer to each other in RelativeLayout rules: 12, 14 and 17
		// are used in addRule calls below, so an id change must be matched there.
		rl.setId(16);
		rl.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//解决焦点抢夺的问题
		addView(rl, container);

		// 左边的图标布局
		RelativeLayout.LayoutParams leftLayout = new RelativeLayout.LayoutParams(Utils.scaleSize(96), Utils.scaleSize(96));
		leftLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		leftLayout.setMargins(Utils.scaleSize(36), Utils.scaleSize(36), 0, Utils.scaleSize(36));// 左，上，右，下

		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setBackgroundResource(R.drawable.discount_icon_contaner);//白色框
		frameLayout.setId(12);
		rl.addView(frameLayout, leftLayout);
		
		// The icon uses the same scaleSize(96) as its frame, so it fills the frame exactly.
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(Utils.scaleSize(96), Utils.scaleSize(96));
		ll.gravity = Gravity.CENTER;//居中

		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setId(11);
		frameLayout.addView(icon, ll);

		// The right column fills the width to the right of the icon frame (id 12) and holds the
		// button holder, the text block and the divider.
		RelativeLayout.LayoutParams rightLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		rightLayout.addRule(RelativeLayout.RIGHT_OF,12);//属性layout_toRightOf 使目前Layout在有属性的另外个layout的右边
		rightLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rightLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayout.setMargins(Utils.scaleSize(36), 0, 0, 0);

		RelativeLayout rl2 = new RelativeLayout(context);
		rl2.setId(13);
		rl.addView(rl2, rightLayout);
		
		RelativeLayout.LayoutParams btnLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		btnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		
		RelativeLayout rl3 = new RelativeLayout(context);
		// Id 17 lets the text block be placed LEFT_OF the button holder, so long titles stop
		// before the button instead of running under it.
		rl3.setId(17);
		rl2.addView(rl3,btnLayout);
		
		RelativeLayout.LayoutParams dr_button = new LayoutParams(Utils.scaleSize(100),Utils.scaleSize(100));
		dr_button.addRule(RelativeLayout.CENTER_VERTICAL);
		dr_button.setMargins(0,0,Utils.scaleSize(20),0);
		

		// No click listener is set here; bind attaches one each time the row gets an item.
		downloadButton = new ImageButton(context);
		downloadButton.setButtonImage(R.drawable.discount_app_item_download, R.drawable.discount_app_item_download_over);
		rl3.addView(downloadButton,dr_button);
		
		RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		textLayout.addRule(RelativeLayout.RIGHT_OF,12);//属性layout_toRightOf 使目前Layout在有属性的另外个layout的右边
		// Together with RIGHT_OF 12, this bounds the text width between the icon frame and the
		// button holder.
		textLayout.addRule(RelativeLayout.LEFT_OF,17);
		textLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textLayout.setMargins(0, 0, 0, Utils.scaleSize(15));

		RelativeLayout rl4 = new RelativeLayout(context);
		// The bottom padding keeps space under the description inside the text block.
		rl4.setPadding(0, 0, 0,Utils.scaleSize(45));
		rl2.addView(rl4, textLayout);

		RelativeLayout.LayoutParams label = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		label.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		label.setMargins(0, Utils.scaleSize(40), 0, 0);

		titleView = new TextView(context);
		titleView.setTextColor(0xff1c1512);
		titleView.setTextSize(17f);
		titleView.setId(14);
		rl4.addView(titleView, label);

		RelativeLayout.LayoutParams btn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Despite the name, these params place the description below the title (id 14) and
		// left-aligned with it.
		btn.addRule(RelativeLayout.BELOW,14);
		btn.addRule(RelativeLayout.ALIGN_LEFT,14);
		btn.setMargins(0, Utils.scaleSize(5), 0, 0);

		descView = new TextView(context);
		descView.setId(15);
		descView.setTextSize(13f);
		descView.setTextColor(0xff6f6f6f);
		// Long descriptions are cut to two lines and end with an ellipsis.
		descView.setMaxLines(2);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		rl4.addView(descView, btn);


		// Height 1 is a raw pixel, not scaled, giving a hairline divider at the bottom of the
		// right column, so it starts after the icon.
		RelativeLayout.LayoutParams ivlineLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
		ivlineLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.discount_line_seekbar_progress);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		rl2.addView(iv, ivlineLayout);

	}
	
	/**
	 * Every view is reset on each call, the icon included, so a row bound again never keeps the
	 * previous item's content.
	 */
	public void bind(AppItemInfo info,int index)
	{
		this.info = info;
		
		titleView.setText(this.info.getAppName());
		descView.setText(this.info.getDescribe());
		
		// The lookup matches the icon path without regard to case.
		Bitmap bitmap = AppMarketCache.findBitmap(this.info.getIconPath());
		if(bitmap != null)
		{
			icon.setImageBitmap(bitmap);
		}else
		{
			// Clearing the image keeps a row bound again from showing the old item's icon while
			// the new one loads.
			icon.setImageBitmap(null);//防止重复
			// addUnique on the queue that AppMarketCache.mode selects keeps the same icon from
			// being queued twice; the shared CacheImages loader is then started.
			AppMarketCache.getCurrentQueue().addUnique(new AsynImageInfo(this.info.getIconUrl(),this.info.getIconPath(),null,null));
			CacheImages.getLoader().startLoad(15);
		}
		// A new listener on each bind captures the current item, so the button and the whole row
		// open the same dialog for it.
		downloadButton.setOnClickListener(new AppItemLayout$OnClick2DownloadListener(this, info));
		setOnClickListener(new AppItemLayout$OnClick2DownloadListener(this, info));
	}
	
	public void showDownloadDialog(final String url,final String appName)
	{
		AlertDialog dialog = new AlertDialog(getContext());
		String title = "免费下载"; 
		String text = "是否下载\"" + appName + "\"到手机?";
		String content = "取消";
		dialog.setTitleText(title);
		dialog.setMessageText(text);
		// Buttons are added in order, cancel first and then confirm; cancel has no listener.
		dialog.addButton(content, null);
		content = "确定";
		dialog.addButton(content, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// url is non-null here because the click listener calls this method only when
				// getDownloadUrl() is not null.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try {
					// The name is stored before the launch, so it stays set even when no activity
					// handles the URL and the exception is only logged.
					AppMarketPage2.keyword = appName;
					getContext().startActivity(it);
					
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}

	
}
