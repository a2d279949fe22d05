/*
 * Backs the search result list. Each row is a SearchUserItem that shows a checkbox, avatar, name
 * with the search keyword highlighted, sex icon and bind time for one CheckMemberSnsInfo. Rows are
 * reused through convertView, and a row asked to bind the same object it already shows refreshes
 * only its checkbox. Checkbox taps go to CheckItemListener with the row's current item; the
 * adapter changes no selection state itself. Avatars come from one ListViewImgLoader shared by all
 * rows and are drawn as circles.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo.CheckMemberSnsInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;

import java.util.ArrayList;

/**
 * 搜索用户结果列表适配器
 */
public class SearchUserAdapter extends BaseAdapter
{
	private Context context;

	/**
	 * Counts bindData calls for logging only.
	 */
	private int bindCount = 0;

	private ListViewImgLoader imgLoader;

	//列表对应的数据列表
	public ArrayList<CheckMemberSnsInfo> items;

	//列表选中监听
	private CheckItemListener checkItemListener;

	//当前搜索关键字，搜索时高亮显示关键字
	private String keyword;

	public SearchUserAdapter(Context context, ArrayList<CheckMemberSnsInfo> items)
	{
		this.context = context;
		this.items = items;
		imgLoader = new ListViewImgLoader();
		// Sets the loader's limits: a memory cache size of 1024*1024, that is 1,048,576, and at
		// most 10 cached entries.
		imgLoader.setMemoryCacheSize(1024*1024);
		imgLoader.setMaxCacheCount(10);
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Any recycled view that is not a SearchUserItem is replaced by a fresh row.
		if(view == null || !(view instanceof SearchUserItem))
		{
			view = new SearchUserItem(context);

			Log.i("listtag", "convertView == null");
		}

		SearchUserItem item = (SearchUserItem)view;

		item.bindData(items.get(position));

		return view;
	}

	public void setCheckItemListener(CheckItemListener listener)
	{
		this.checkItemListener = listener;
	}

	public interface CheckItemListener
	{
		void onCheckClick(CheckMemberSnsInfo info, ImageView checkBox);
	}

	private class SearchUserItem extends RelativeLayout {
		private ImageView checkBox;
		private ImageView avatar;
		private TextView nameText;
		private ImageView sexIcon;
		private TextView timeText;
		private Drawable checkBoxBg;

		private CheckMemberSnsInfo currentInfo;

		public SearchUserItem(Context context)
		{
			super(context);

			initViews(context);
		}

		private void initViews(Context context)
		{
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(136));
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.search_user_item_layout, null);
			addView(layout, params);

			checkBox = (ImageView)layout.findViewById(R.id.search_user_check_box);
			avatar = (ImageView)layout.findViewById(R.id.search_user_usericon);
			nameText = (TextView)layout.findViewById(R.id.search_user_username);
			sexIcon = (ImageView)layout.findViewById(R.id.search_user_usersex);
			timeText = (TextView)layout.findViewById(R.id.search_user_time);
			checkBoxBg = checkBox.getBackground();

			checkBox.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(checkItemListener != null)
					{
						// currentInfo is the item last bound to this row, so a reused row reports
						// the user it now shows.
						checkItemListener.onCheckClick(currentInfo, checkBox);
					}
				}
			});
		}

		private void bindData(CheckMemberSnsInfo info)
		{
			bindCount ++;
			
			Log.i("listtag", "setData----------->" + bindCount);

			if(info != null)
			{
				// When the row is given the same object again, only the check image and
				// clickability are updated, and the text and avatar are not reloaded.
				if(info != null && currentInfo != null && currentInfo == info)
				{
					if (info.snsCount == 0) 
					{
						checkBox.setImageResource(R.drawable.checkbox_unchecked);
					}else if (info.snsCount == 1) 
					{
						checkBox.setImageResource(R.drawable.checkbox_checked);
					}

					// Users with userType above 0 or snsFlag 1 get a fixed background and a
					// checkbox that cannot be tapped. Other users get back the background saved in
					// initViews.
					if(info.userType > 0 || info.snsFlag == 1)
					{
						checkBox.setBackgroundResource(R.drawable.checkbox_normal);
						checkBox.setClickable(false);
					}else
					{
						checkBox.setBackgroundDrawable(checkBoxBg);
						checkBox.setClickable(true);
					}
				}else
				{
					currentInfo = info;

					// A snsCount of 0 shows unchecked and 1 shows checked; any other value leaves
					// the previous image.
					if (info.snsCount == 0) 
					{
						checkBox.setImageResource(R.drawable.checkbox_unchecked);
					}else if (info.snsCount == 1) 
					{
						checkBox.setImageResource(R.drawable.checkbox_checked);
					}

					//设置用户性别图标
					if ("男".equals(info.nickName)) 
					{
						// The sex icon is chosen from nickName, and when it matches neither value
						// the icon is left as it was.
						sexIcon.setImageResource(R.drawable.user_male_icon);
					}else if ("女".equals(info.nickName))
					{
						sexIcon.setImageResource(R.drawable.user_female_icon);
					}

					//设置用户名，高亮显示关键字
					if(!TextUtils.isEmpty(keyword))
					{
						// The keyword is whatever SearchUser last passed to setKeyword,
						// highlighted in 0xff96a8d0.
						nameText.setText(Utils.getHighlightText(info.account, keyword, 0xff96a8d0, true));
					}else
					{
						nameText.setText(info.account);
					}

					timeText.setText(info.bindTime);

					loadAvatar(avatar, info.avatar);

					if(info.userType > 0 || info.snsFlag == 1)
					{
						checkBox.setBackgroundResource(R.drawable.checkbox_normal);
						checkBox.setClickable(false);
					}else
					{
						checkBox.setBackgroundDrawable(checkBoxBg);
						checkBox.setClickable(true);
					}
				}
			}
		}

		private void loadAvatar(final ImageView view, final String url)
		{
			// Clears the old bitmap and shows the placeholder before loading, so a reused row does
			// not show the previous user's avatar while the new one loads.
			view.setImageBitmap(null);

			view.setBackgroundResource(R.drawable.notice_user_img_bg);

			if(!TextUtils.isEmpty(url))
			{
				// Requests are keyed by the view's hashCode and sized by getRealPixel(150). The
				// bitmap is drawn only if it is non-null and its reported URL matches the
				// requested one, and it is cropped to a circle by BitmapUtil.
				imgLoader.loadImage(view.hashCode(), url, Utils.getRealPixel(150), new OnDnImgListener()
				{
					@Override
					public void onProgress(String url, int current, int total) {

					}

					@Override
					public void onLoaded(String url2, String localPath, Bitmap bitmap) {
						if(bitmap != null && url2.equals(url))
						{
							Bitmap bitmap2 = BitmapUtil.toCircle(bitmap);
							view.setImageBitmap(bitmap2);
						}
					}
				});
			}else
			{
				view.setBackgroundResource(R.drawable.notice_user_img_bg);
			}
		}
	}
}
