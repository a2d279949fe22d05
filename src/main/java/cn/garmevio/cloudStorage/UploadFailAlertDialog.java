/*
 * Shows a full-screen page listing failed uploads as a three-column grid of thumbnails, with a
 * count line and cancel and retry buttons. The caller passes the list through setUploadInfos, and
 * the grid adapter and the delete listener then share that same list. Thumbnails load
 * asynchronously through imgLoader, which crops each image to itemSize and redraws the cell whose
 * tag matches the item id. Retry splits the items into retry and discard arrays for
 * OnDlgClickCallback2. onBack starts the hide animation, which at its end calls the activity's
 * back handling and then the Listener.
 */
package cn.garmevio.cloudStorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pagePhotoPicker.ThumbItem;
import cn.garmevio.jane.common.util.BitmapCreator;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.tsv.AsynImgLoader;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.utils.MyBitmapFactoryV2;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;

public class UploadFailAlertDialog extends RelativeLayout implements IPage{

	/**
	 * Notified when the hide animation ends: onConfirm while retryMode is true, otherwise
	 * onCancel.
	 */
	public interface Listener
	{
		void onCancel();
		void onConfirm();
	}

    Listener listener;
	/**
	 * Width of the centred container, of the square content area and of the button row.
	 */
	private int dialogWidth = (Utils.toPx(640));

	private String cancelText;
	private String retryText;
	private RelativeLayout.LayoutParams layoutParams = null;
	RelativeLayout container = null;
	ImageButton cancelButton = null;
	ImageButton retryButton = null;

	/**
	 * For onRetryUploads, index i of each array refers to the same upload.
	 */
	public  interface OnDlgClickCallback2
	{
		void onRetryUploads(int[] idArr, String[] urlArr, String[] pathArr);
		void onDiscardUploads(int[] idArr, String[] pathArr);
		void onCancel();
	}

	/**
	 * Gets the removed item and the adapter position it had when its cell was bound.
	 */
	public interface OnDeleteListener
	{
		void onDelete(UploadInfo info, int index);
	}

	/**
	 * Holds a reference to the list it is given, not a copy, so removals made through the dialog
	 * show up on the next refresh.
	 */
	public class GridAdapter extends BaseAdapter
	{
        final UploadFailAlertDialog dialog;
		private Context context;
		protected OnDeleteListener deleteListener;
		ArrayList<UploadInfo> uploadInfos;
		protected AsynImgLoader imgLoader;

		public GridAdapter(UploadFailAlertDialog dialog, Context context, AsynImgLoader imgLoader)
		{
            this.dialog = dialog;
            this.context = context;
			this.imgLoader = imgLoader;
			// The loader is shared with the dialog, so this limit applies to the dialog's cache
			// too.
			this.imgLoader.setCacheSize(20);
		}

		public void setDeleteListener(OnDeleteListener listener)
		{
			this.deleteListener = listener;
		}

		public void setUploadInfos(ArrayList<UploadInfo> uploadInfos)
		{
			this.uploadInfos = uploadInfos;
		}

		@Override
		public int getCount()
		{
			// With no list yet the grid is empty, not failing.
			if(uploadInfos != null)return uploadInfos.size();
			return 0;
		}

		@Override
		public Object getItem(int i)
		{
			if(uploadInfos != null)return uploadInfos.get(i);
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup)
		{
			// A recycled view is reused as it is, so every convertView must be a ThumbItem for the
			// casts below.
			View ret = convertView;
			if(ret == null)
			{
				ret = new ThumbItem(context);
			}
			// the tag is used to find the cell again when its thumbnail has loaded
			ret.setTag(uploadInfos.get(position).id);

			((ThumbItem)ret).checkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(deleteListener != null)deleteListener.onDelete(uploadInfos.get(position), position);
				}
			});
			// On a cache miss bmp is null, so the cell is cleared until onBitmapLoaded fills it,
			// rather than keeping a recycled cell's old image.
			Bitmap bmp = imgLoader.getBitmap(uploadInfos.get(position).id, true);
			PLog.print(dialog.tag, "datas.get(position).m_id = " + uploadInfos.get(position).id);
			if(bmp == null)
			{
				PLog.print(dialog.tag, "bmp == null datas.get(position).m_path = " + uploadInfos.get(position).path);
				imgLoader.loadBitmap(uploadInfos.get(position).id, uploadInfos.get(position).path);
			}
			else PLog.print(dialog.tag, "bmp != null");
			((ThumbItem)ret).thumbView.setImageBitmap(bmp);

			return ret;
		}
	}
	protected GridView gridView;
	protected TextView hintText;
	protected ArrayList<UploadInfo> uploadInfos;
	protected GridAdapter adapter;
	protected int itemSize;
	/**
	 * Removes by index from the shared list, then rewrites the count and redraws the grid. For
	 * example, deleting position 2 of 5 items leaves 4 and the text reads "4张图片上传失败，可重新上传". The
	 * list is the one passed to setUploadInfos, so the caller's list shrinks as well.
	 */
	protected OnDeleteListener deleteListener = new OnDeleteListener()
	{
		@Override
		public void onDelete(UploadInfo uploadInfo, int index)
		{
			if(uploadInfos != null)
			{
				uploadInfos.remove(index);
				if(uploadInfos.size() == 0){}
				hintText.setText(uploadInfos.size() + "张图片上传失败，可重新上传");
				adapter.setUploadInfos(uploadInfos);
				adapter.notifyDataSetInvalidated();
			}
		}
	};
	protected OnDlgClickCallback2 cancelCallback;
	/**
	 * makeBitmap turns an item's source path into an itemSize square; onBitmapLoaded then pushes
	 * the cached result into the visible cell.
	 */
	protected AsynImgLoader imgLoader = new AsynImgLoader(new AsynImgLoader.ControlCallback() {
		@Override
		public Bitmap makeBitmap(AsynImgLoader.Item data)
		{
			Bitmap src = null;

			// The decode is bounded to itemSize by itemSize so full-size photos are not kept for
			// small cells.
			src = MyBitmapFactoryV2.decodeBitmap(getContext(), data.source, 0, 1.0f, itemSize, itemSize);
			// BitmapCreator may hand back the source bitmap itself. The source is recycled only when a
			// new bitmap was made, so the returned bitmap is never the recycled one.
			Bitmap dst = BitmapCreator.createBitmap(src, itemSize, itemSize, 2, 0, Bitmap.Config.ARGB_8888);
			if(dst != src)
			{
				src.recycle();
				src = dst;
			}
			return src;
		}

		@Override
		public void onBitmapLoaded(int id)
		{
			// When the cell has scrolled away, no view has this tag and nothing is redrawn; the
			// bitmap stays cached for the next getView.
			if(gridView != null)
			{
				ThumbItem target = (ThumbItem)gridView.findViewWithTag(id);
				if(target != null)
				{
					Log.v("dlg3", "out uri: " + id);
					target.thumbView.setImageBitmap(imgLoader.getBitmap(id, true));
					adapter.notifyDataSetChanged();
				}
			}
		}
	});

	/**
	 * Log tag used by the adapter's PLog calls.
	 */
	String tag = "image";

	private Context context;
	private Bitmap background;

	/**
	 * The background bitmap is optional. The button texts are set before initViews, because
	 * initViews checks cancelText to decide whether to add the cancel button and halve the button
	 * width.
	 */
	public UploadFailAlertDialog(Context context, Bitmap background)
	{
		super(context);

		this.context = context;
		this.background = background;

        cancelText = "取消上传";
		retryText = "重新上传";

		initViews();

		showAnimation();
	}

	private void initViews()
	{
		// The cast throws ClassCastException unless the context is an Activity.
		ShareData.init((Activity)context);

		// Also used as the grid column width, so cells and decoded thumbnails have the same size.
		this.itemSize = Utils.toPx(174);

		if(this.background != null)
		{
			Drawable shader = Utils.toBackgroundDrawable(this.background);
			// The page background is applied only when a drawable can be made from it.
			if(shader != null)this.setBackgroundDrawable(shader);
		}

		layoutParams = new RelativeLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		container = new RelativeLayout(context);
		layoutParams.addRule(CENTER_IN_PARENT);
		addView(container, layoutParams);

		//===============Text Title================================================
		layoutParams = new RelativeLayout.LayoutParams(dialogWidth, dialogWidth);
		RelativeLayout contentLayout = new RelativeLayout(context);
		contentLayout.setId(7);
		contentLayout.setBackgroundResource(R.drawable.jane_page_hint_background);
		container.addView(contentLayout, layoutParams);
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = Utils.toPx(64);
		layoutParams.leftMargin = Utils.toPx(32);
		layoutParams.rightMargin = Utils.toPx(32);
		hintText = new TextView(context);
		hintText.setId(7);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		hintText.setGravity(Gravity.CENTER);
		hintText.setTextColor(0xffffffff);
		hintText.setText("n张图片上传失败，可重新上传");
		contentLayout.addView(hintText, layoutParams);
//		============================grid view=========================================
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(CENTER_HORIZONTAL);
		// RelativeLayout resolves BELOW among its own children, so id 7 here means hintText, while
		// in container the same id means contentLayout.
		layoutParams.addRule(BELOW, 7);
		layoutParams.topMargin = Utils.toPx(64);
		layoutParams.bottomMargin= Utils.toPx(64);
        layoutParams.leftMargin = Utils.toPx(32);
        layoutParams.rightMargin = Utils.toPx(32);
        gridView = new GridView(getContext());
        gridView.setGravity(Gravity.CENTER);
        // Three fixed columns with NO_STRETCH keep each cell at itemSize instead of widening to
        // fill the row.
        gridView.setNumColumns(3);
        gridView.setColumnWidth(itemSize);
        gridView.setVerticalSpacing(Utils.toPx(28));
        gridView.setHorizontalSpacing(Utils.toPx(28));
        gridView.setCacheColorHint(0);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setVerticalScrollBarEnabled(false);
        contentLayout.addView(gridView, layoutParams);
        //===============Selections================================================
		layoutParams = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(BELOW, 7);
		layoutParams.addRule(CENTER_HORIZONTAL);
		LinearLayout selContainer = new LinearLayout(context);
		container.addView(selContainer, layoutParams);

		// With a cancel button each button gets half the width, e.g. 640 split into two buttons of
		// 320. Without it the retry button spans the full dialogWidth.
		int btnHeight = Utils.toPx(94);
		int btnWidth = dialogWidth;
		LinearLayout.LayoutParams lparam;
		RelativeLayout contanier;
		TextView lable;
		if(this.cancelText != null)
		{
			btnWidth = dialogWidth/2;
			lparam = new LinearLayout.LayoutParams(btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			lparam.weight = 1;
			contanier = new RelativeLayout(context);
			selContainer.addView(contanier, lparam);

			// Each button is an ImageButton with a TextView label laid over it in the same cell;
			// the label is added second so it is drawn on top.
			cancelButton = new ImageButton(context);
			cancelButton.setOnClickListener(clickListener);
			cancelButton.setButtonImage(R.drawable.jane_photo_tip_bottom_right_btn_bkg, R.drawable.jane_photo_tip_bottom_right_btn_bkg_down);
			cancelButton.setScaleType(ImageView.ScaleType.FIT_XY);
			layoutParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
			contanier.addView(cancelButton, layoutParams);

			lable = new TextView(context);
			layoutParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
			lable.setText(this.cancelText);
			lable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lable.setTextColor(0xffffffff);
			lable.setGravity(Gravity.CENTER);
			contanier.addView(lable, layoutParams);
		}

		lparam = new LinearLayout.LayoutParams(btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparam.weight = 1;
		contanier = new RelativeLayout(context);
		selContainer.addView(contanier, lparam);

		retryButton = new ImageButton(context);
		retryButton.setButtonImage(R.drawable.jane_photo_tip_bottom_middle_btn_bkg, R.drawable.jane_photo_tip_bottom_middle_btn_bkg_down);
		retryButton.setScaleType(ImageView.ScaleType.FIT_XY);
		retryButton.setOnClickListener(clickListener);
		layoutParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		contanier.addView(retryButton, layoutParams);

		lable = new TextView(context);
		layoutParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		lable.setText(this.retryText);
		lable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		lable.setTextColor(0xffffffff);
		lable.setGravity(Gravity.CENTER);
		contanier.addView(lable, layoutParams);

		// The container stays hidden until the posted showAnimation starts. Posting lets layout
		// run first, so getTop and getHeight give a real slide distance.
		container.setVisibility(INVISIBLE);
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showAnimation();
			}
		}, 5);
	}

	/**
	 * Fades in while sliding down from just above the screen: the start offset -(top + height)
	 * puts the container's bottom edge at the parent's top. For example, top 300 and height 700
	 * start the slide at -1000. Both parts run 300 ms together, and fillAfter keeps the final
	 * state.
	 */
	final void showAnimation()
	{
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(300);

		TranslateAnimation trans = new TranslateAnimation(0, 0, -container.getTop() - container.getHeight(), 0);
		trans.setDuration(300);
		trans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				container.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				container.clearAnimation();
				container.setAnimation(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(alpha);
		animation.addAnimation(trans);
		animation.setFillAfter(true);

		container.startAnimation(animation);
	}

	/**
	 * closing and closed tell onBack whether a hide is running or finished.
	 */
	boolean closing = false;
	boolean closed = false;
	private void hideAnimation()
	{
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(200);

		// Slides down by top + height, mirroring the entrance, while fading out over 200 ms.
		TranslateAnimation trans = new TranslateAnimation(0, 0, 0, container.getTop() + container.getHeight());
		trans.setDuration(200);
		trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
			public void onAnimationStart(Animation animation) {
				closing = true;
				closed = false;
			}

            @Override
            public void onAnimationEnd(Animation animation) {
                closing = false;
                closed = true;
				container.setVisibility(GONE);
                container.clearAnimation();
                container.setAnimation(null);

				// closed is already true here, so a call back into onBack returns false instead of
				// starting another hide.
				MainActivity.instance.onBackPressed();

				if(listener != null)
				{
					if(retryMode)listener.onConfirm();
					else listener.onCancel();
				}
            }

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(alpha);
		animation.addAnimation(trans);
		animation.setFillAfter(true);

		container.startAnimation(animation);
	}

	boolean retryMode= true;
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel only reports to the callback; it does not start the hide animation.
			if(v == cancelButton)
			{
				if(cancelCallback != null)cancelCallback.onCancel();
			}
			else if(v == retryButton)
			{
				// A null list does nothing. An emptied list, for example after every cell was
				// deleted, is reported as a cancel.
				if(uploadInfos != null)
				{
					if(uploadInfos.size() == 0)
					{
						if(cancelCallback != null)cancelCallback.onCancel();
					}
					else
					{
						ArrayList<Integer> discardIds = new ArrayList();
						ArrayList<String> discardPaths = new ArrayList();
						ArrayList<Integer> retryIds = new ArrayList();
						ArrayList<String> retryUrls = new ArrayList();
						ArrayList<String> retryPaths = new ArrayList();
						for(int i = 0; i < uploadInfos.size(); i ++)
						{
							UploadInfo info = uploadInfos.get(i);
							// Items without an upload URL, whether null or empty, are discarded;
							// the rest are retried. For example, A with url "x" and B with null
							// give retry [A] and discard [B].
							if(info.url == null || info.url.length() <= 0)
							{
								discardIds.add(info.id);
								discardPaths.add(info.path);
							}
							else
							{
								retryIds.add(info.id);
								retryUrls.add(info.url);
								retryPaths.add(info.path);
							}
						}

						// onRetryUploads always comes before onDiscardUploads, and both are called
						// even when one array is empty.
						if(cancelCallback != null)
						{
							int[] retryIdArr = new int[retryIds.size()];
							for(int i = 0; i < retryIds.size(); i ++)
							{
								retryIdArr[i] = retryIds.get(i);
							}
							String[] retryUrlArr = new String[retryUrls.size()];
							retryUrls.toArray(retryUrlArr);
							String[] retryPathArr = new String[retryPaths.size()];
							retryPaths.toArray(retryPathArr);
							cancelCallback.onRetryUploads(retryIdArr, retryUrlArr, retryPathArr);

							int[] discardIdArr= new int[discardIds.size()];
							for(int i = 0; i < discardIds.size(); i ++)
							{
								discardIdArr[i] = discardIds.get(i);
							}
							String[] discardPathArr = new String[discardPaths.size()];
							discardPaths.toArray(discardPathArr);
							cancelCallback.onDiscardUploads(discardIdArr, discardPathArr);
						}
					}
				}
			}
		}
	};

	public void setCallback(OnDlgClickCallback2 callback)
	{
		this.cancelCallback = callback;
	}

	/**
	 * Null or empty input is ignored and the previous list stays shown. Each call builds a new
	 * adapter around the caller's list itself.
	 */
	public void setUploadInfos(ArrayList<UploadInfo> src)
	{
		if(src != null && src.size() > 0)
		{
			uploadInfos = src;
			hintText.setText(uploadInfos.size() + "张图片上传失败，可重新上传");
			imgLoader.setCacheSize(20);
			adapter = new GridAdapter(this, getContext(), imgLoader);
			adapter.setUploadInfos(uploadInfos);
			adapter.setDeleteListener(deleteListener);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

    @Override
    public void onClose() {

    }

    /**
     * Returns true while a hide is running or is started by this call. Returns false only after
     * the hide has finished.
     */
    @Override
    public boolean onBack() {
		boolean ret = true;
		if(!closing)
		{
			if(!closed)
			{
				hideAnimation();
			}
			else ret = false;
		}
		return ret;
    }

    /**
     * The remaining lifecycle hooks do nothing and return false.
     */
    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
