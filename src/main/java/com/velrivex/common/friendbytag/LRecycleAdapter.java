/*
 * RecyclerView adapter for CupidMatchListData rows, each showing an avatar, nickname, date, sex
 * icon, master badge and an optional checkbox. Selection state is not held here: rows add and
 * remove positions in MatchLikeListPage's static selectedPositions list and set its static
 * selectAll flag, and that state is shared with that page. Each change is reported through
 * OnItemClickLitener.onSelectAllChanged. Avatars show the placeholder bitmap until the supplied
 * ListViewImgLoader delivers them.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;

public class LRecycleAdapter extends RecyclerView.Adapter{

	/**
	 * Optional. A row gets its click listener only if this is set when that row is bound.
	 */
	private OnItemClickLitener itemClickListener;
	/**
	 * When false and every row is selected, the shared selectAll flag is set to true.
	 */
	boolean selectAllEnabled=true;
	ArrayList<CupidMatchListData> dataList=new ArrayList<CupidMatchListData>();
	Context context;
	ListViewImgLoader imgLoader;
	Bitmap placeholderBitmap;
	AlphaAnimation fadeIn;
	/**
	 * Set from the constructor's showCheck; it decides whether bindItem shows the checkbox.
	 */
	boolean checkable=false;

	public LRecycleAdapter(Context context,ListViewImgLoader imgLoader,Bitmap placeholderBitmap,boolean showCheck){
		this.context=context;
		this.imgLoader=imgLoader;
		this.placeholderBitmap=placeholderBitmap;
		this.checkable=showCheck;
		// One 200 ms fade from transparent to opaque, shared by all rows and played on a box when
		// it becomes checked.
		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(200);
		fadeIn.setFillAfter(false);
	}
	/**
	 * Example: with 5 rows, 5 selected positions and enabled set to false, selectAll becomes true.
	 * The listener is told the current flag in every case.
	 */
	public void setSelectAllEnabled(boolean enabled){
		this.selectAllEnabled=enabled;
		if(dataList.size()==MatchLikeListPage.selectedPositions.size()&&!selectAllEnabled){
			MatchLikeListPage.selectAll=true;
		}
		if(itemClickListener!=null)itemClickListener.onSelectAllChanged(MatchLikeListPage.selectAll);
	}
	public interface  OnItemClickLitener{
		void onItemClick(View view,int position);
		void onSelectAllChanged(boolean selected);
	}
	public void setOnItemClickListener(OnItemClickLitener itemClickListener){
		this.itemClickListener=itemClickListener;
	}
	@Override
	public int getItemCount() {
		return dataList.size();
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		bindItem((MyViewHolder)holder,position);
	}

	/**
	 * Reloads the avatar only when the row's url differs from holder.picUrl; the comparison
	 * handles a null url. A null avatar on a fresh holder still counts as different: the
	 * placeholder is set, loadAvatar starts no request, and picUrl becomes null.
	 */
	public void bindItem(final MyViewHolder holder, final int position) {
		
		if(!(holder.picUrl==null?dataList.get(position).avatar==null:holder.picUrl.equals(dataList.get(position).avatar))){
			Log.i("onBindViewHolder","1holder.picUrl:"+holder.picUrl);
			holder.avatar.setImageBitmap(placeholderBitmap);
			loadAvatar(dataList.get(position).avatar, holder.avatar,true);
			holder.picUrl=dataList.get(position).avatar;
			Log.i("onBindViewHolder","2holder.picUrl:"+holder.picUrl);
			Log.i("onBindViewHolder","mLikeData.get(position).avatar:"+dataList.get(position).avatar);
		}else{
			Log.i("onBindViewHolder","onBindViewHolder");
		}
		holder.userName.setText(dataList.get(position).nickname+"");
		holder.date.setText(dataList.get(position).date+"");
		// Any sex value other than that exact string, including null, gets the male icon.
		if("女".equals(dataList.get(position).sex)){
			holder.sex.setBackgroundResource(R.drawable.user_female_icon);
		}else{
			holder.sex.setBackgroundResource(R.drawable.user_male_icon);
		}
		if("1".equals(dataList.get(position).isMaster)){
			holder.masterSign.setVisibility(View.VISIBLE);
		}else{
			holder.masterSign.setVisibility(View.GONE);
		}
		if(itemClickListener!=null){
			// position is captured when the row is bound, so the click reports the index as it was
			// at that bind.
			holder.itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(v, position);
				}
			});
		}

		// Unchecking removes this position from the shared list and clears selectAll. Checking
		// adds the position, applies the skin's checked drawable, sets selectAll if every row is
		// now selected while selectAllEnabled is false, and plays the fade.
		holder.checkArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(holder.checkBox.isChecked()){
					for(int i=0;i<MatchLikeListPage.selectedPositions.size();i++){
						if(MatchLikeListPage.selectedPositions.get(i)==position){
							holder.checkBox.setChecked(false);
							MatchLikeListPage.selectAll=false;
							MatchLikeListPage.selectedPositions.remove(MatchLikeListPage.selectedPositions.get(i));
							holder.checkBox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
							break;
						}
					}
				}else{
					holder.checkBox.setChecked(true);

					MatchLikeListPage.selectedPositions.add(position);
					CommunityLayout.skinPackageManager.applyDrawable(holder.checkBox, R.drawable.cupid_check_btn_check);
					if(dataList.size()==MatchLikeListPage.selectedPositions.size()&&!selectAllEnabled){
						MatchLikeListPage.selectAll=true;
					}
					holder.checkBox.startAnimation(fadeIn);
				}
				if(itemClickListener!=null)itemClickListener.onSelectAllChanged(MatchLikeListPage.selectAll);
			}
		});

		// Each bind resets the box and checks it again only if the position is in the shared list.
		if(checkable){//此处涉及到滑动checkbox的位置改变，所以每次都初始化一下
			holder.checkBox.setChecked(false);
			holder.checkBox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
			for(int i=0;i<MatchLikeListPage.selectedPositions.size();i++){
				if(MatchLikeListPage.selectedPositions.get(i)==position){
					holder.checkBox.setChecked(true);
					CommunityLayout.skinPackageManager.applyDrawable(holder.checkBox,R.drawable.cupid_check_btn_check);
					break;
				}
			}
			holder.checkBox.setVisibility(View.VISIBLE);
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates like_list_items with no parent, so the row's layout params come from the
	 * RecyclerView.
	 */
	public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view =LayoutInflater.from(context).inflate(R.layout.like_list_items,null);
		return new MyViewHolder(view);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}
	public class MyViewHolder extends RecyclerView.ViewHolder{
		/**
		 * URL of the avatar last bound to this holder, used by bindItem to skip reloading the same
		 * image.
		 */
		String picUrl="";
		RoundedImageView avatar;
		TextView userName,date;
		ImageView sex;
		ImageView masterSign;
		CheckBox checkBox;
		RelativeLayout checkArea;

		public MyViewHolder(View view) {
			super(view);
			avatar=(RoundedImageView)view.findViewById(R.id.pic);
			userName=(TextView)view.findViewById(R.id.username);
			sex=(ImageView)view.findViewById(R.id.sex);
			date=(TextView)view.findViewById(R.id.date);
			checkBox=(CheckBox)view.findViewById(R.id.checkbox);
			checkArea=(RelativeLayout)view.findViewById(R.id.checkbox_area);
			masterSign=(ImageView)view.findViewById(R.id.master_sign);

		}
	}
	/**
	 * Requests the image at size 150, keyed by the ImageView's hash code. It is drawn, cropped to
	 * a circle when circle is true, only when the callback's key equals url. A null url starts no
	 * request.
	 */
	public void loadAvatar(final String url, final ImageView imageView,final boolean circle) {
		if(url!=null){
			imgLoader.loadImage(imageView.hashCode(), url, 150, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String requestKey, int progress, int total) {
				}
				@Override
				public void onLoaded(String requestKey, String path, Bitmap bitmap) {
					if(url.equals(requestKey)){
						if(circle){
							Bitmap bm=BitmapUtil.toCircle(bitmap);
							imageView.setImageBitmap(bm);
						}else{
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			});
		}
	}

}
