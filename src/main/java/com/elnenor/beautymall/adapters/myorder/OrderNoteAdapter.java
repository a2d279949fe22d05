/*
 * Binds a RecyclerView of order notes: rows whose note has no id get an editable unpublished
 * layout, and rows with an id get a read-only published layout. Draft text lives in noteTexts
 * keyed by sku id. initNoteTexts seeds it on construction and on replaceData, and a per-EditText
 * TextWatcher writes it back; bindNoteActions swaps that watcher on every bind. Image add and
 * delete taps and note submission go out through the two listener interfaces. setItemImages
 * replaces a row's images and refreshes the list.
 */
package com.elnenor.beautymall.adapters.myorder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.bean.myorder.OrderBeautyNote;
import com.elnenor.beautymall.utils.AppVersionUtil;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.bumptech.glide.Glide;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美丽笔记适配器
 */
public class OrderNoteAdapter extends BaseAdapter {

	private Context context;
	private List<OrderBeautyNote.DataBean> beautyNotes;
	private LayoutInflater inflater;
	private OnImageDeleteListener imageDeleteListener;
	private RecyclerView recyclerView2;
	private OnNoteSubmitListener noteSubmitListener;
	/**
	 * Keyed by sku rather than row position, so two rows with the same sku share one draft.
	 * Entries are only ever added or overwritten, never removed, so drafts survive replaceData.
	 */
	private Map<Long, String> noteTexts;
	/**
	 * The text watcher currently attached to each editable note field.
	 */
	private Map<EditText, TextWatcher> noteWatchers = new HashMap<>();

	/**
	 * A non-null list is kept by reference and its skus are seeded into noteTexts; null gives an
	 * empty list, and noteTexts stays empty until replaceData.
	 */
	public OrderNoteAdapter(Context context, List<OrderBeautyNote.DataBean> beautyNotes) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		noteTexts = new HashMap<>();
		if (beautyNotes != null) {
			this.beautyNotes = beautyNotes;
			initNoteTexts();
		} else {
			this.beautyNotes = new ArrayList<>();
		}
	}

	/**
	 * 为尚未记录的sku初始化空的笔记内容
	 */
	private void initNoteTexts() {
		for (OrderBeautyNote.DataBean noteInfo : beautyNotes) {
			long skuId = noteInfo.getSkuId();
			// Existing drafts are kept, so running this again after replaceData does not wipe text
			// already typed for a sku still in the list.
			if (!noteTexts.containsKey(skuId)) {
				noteTexts.put(skuId, "");
			}
		}
	}

	public interface OnImageDeleteListener {
		/**
		 * Fired by each image's delete icon with that image's index in the row's list, and also by
		 * the add icon of an unpublished row.
		 */
		void onImageDelete(int position, int imagePosition);
	}

	public void setClickListener(OnImageDeleteListener listener) {
		this.imageDeleteListener = listener;
	}

	/**
	 * Registers the listener that the publish text of an unpublished row calls once the note
	 * passes the empty and length checks.
	 */
	public void setLongClickListener(OnNoteSubmitListener listener) {
		this.noteSubmitListener = listener;
	}

	/**
	 * Copies into the existing list rather than swapping it, so a list passed to the constructor
	 * is cleared and refilled. A null list is ignored and nothing refreshes.
	 */
	public void replaceData(List<OrderBeautyNote.DataBean> list) {
		if (list != null) {
			beautyNotes.clear();
			beautyNotes.addAll(list);
			initNoteTexts();
			notifyDataSetChanged();
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView2 = recyclerView;
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * position must index an existing row. Its image list is created if missing and its contents
	 * replaced by imgs, so an empty imgs clears the images while null leaves them unchanged.
	 */
	public void setItemImages(List<String> imgs, int position) {
		if (imgs != null) {
			//用新的图片列表替换该条目的图片并刷新
			if (beautyNotes.get(position).getImgs() == null) {
				beautyNotes.get(position).setImgs(new ArrayList<>());
			}
			beautyNotes.get(position).getImgs().clear();
			beautyNotes.get(position).getImgs().addAll(imgs);
			notifyDataSetChanged();
		}
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((CommonViewHolder) holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 selects the editable unpublished layout and type 0 the published one;
		// createItemViewHolder and bindItem switch on the same two values.
		if (beautyNotes.get(position).getId() == null) {
			//未创建的美丽笔记
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view;
		switch (viewType) {
			case 0:
				view = inflater.inflate(R.layout.item_order_beauty_notes_released, parent, false);
				break;
			case 1:
				view = inflater.inflate(R.layout.item_order_beauty_notes_unrelease, parent, false);
				break;
			// getItemViewType returns only 0 or 1, so this invisible placeholder is used only if
			// that method is changed to return another type.
			default:
				view = new View(context);
				view.setVisibility(View.GONE);
				break;
		}
		return CommonViewHolder.create(view);
	}

	@Override
	public int getItemCount() {
		return beautyNotes != null ? beautyNotes.size() : 0;
	}

	public void bindItem(CommonViewHolder holder, int position) {
		// Runs the base class's bind first, then fills the row according to its view type.
		super.onBindViewHolder(holder, position);
		switch (getItemViewType(position)) {
			case 0:
				bindCreatedNote(holder, position);
				break;
			case 1:
				bindUncreatedNote(holder, position);
				break;
		}
	}

	/**
	 * Order matters here: bindNoteActions attaches the new watcher before setText restores this
	 * sku's draft from noteTexts. A recycled EditText therefore shows this row's draft rather than
	 * the previous row's.
	 */
	private void bindUncreatedNote(CommonViewHolder holder, int position) {
		ImageView imageView_goods = (ImageView) holder.findView(R.id.pic_note_uncreate_goods);
		TextView txt_goods_name = (TextView) holder.findView(R.id.txt_note_uncreate_goods_name);
		TextView txt_goods_format = (TextView) holder.findView(R.id.txt_note_uncreate_goods_format);
		TextView txt_goods_price = (TextView) holder.findView(R.id.txt_note_uncreate_goods_price);
		TextView txt_goods_credit = (TextView) holder.findView(R.id.txt_note_uncreate_goods_credit);
		TextView txt_goods_count = (TextView) holder.findView(R.id.txt_note_uncreate_goods_count);
		EditText edt_note = (EditText) holder.findView(R.id.edt_order_note_uncreate);
		// The tag must hold this row's sku id before setText runs below. The watcher compares it
		// with its own sku and skips foreign text.
		edt_note.setTag(beautyNotes.get(position).getSkuId());
		LinearLayout add_img_container = (LinearLayout) holder.findView(R.id.container_note_uncreate_img);
		RelativeLayout layout_img_add = (RelativeLayout) holder.findView(R.id.layout_img_note_uncreate_add);
		ImageView imageView_img_add = (ImageView) holder.findView(R.id.img_note_uncreate_add);
		TextView txt_note_add = (TextView) holder.findView(R.id.txt_note_uncreate);
		//商品信息
		OrderBeautyNote.DataBean.GoodsInfoBean goodsInfo = beautyNotes.get(position).getGoodsInfo();
		if (goodsInfo != null) {
			Glide.with(BeautyMallConfig.mApplication).load(goodsInfo.getImg()).into(imageView_goods);
			txt_goods_name.setText(goodsInfo.getName());
			txt_goods_format.setText(goodsInfo.getSku());
			bindGoodsPrice(txt_goods_price, txt_goods_credit, txt_goods_count, goodsInfo);
		}

		//笔记图片
		bindNoteImages(holder, position, add_img_container, imageView_img_add, layout_img_add);
		//点击发帖图标
		//编辑发布的内容
		bindNoteActions(position, imageView_img_add, txt_note_add, edt_note);
		// setText fires the attached watcher. It stores the text only when its sku matches the
		// tagged sku.
		edt_note.setText("" + noteTexts.get(beautyNotes.get(position).getSkuId()));

	}

	/**
	 * Rebuilds the image strip by removing the old image views and inserting one view per url
	 * ahead of the add tile. The add tile is hidden once the row has three or more images. When
	 * imageView_img_add is null the delete icons are hidden, and a null image list hides the whole
	 * strip.
	 */
	private void bindNoteImages(CommonViewHolder holder, int position, LinearLayout add_img_container, @Nullable ImageView imageView_img_add, @Nullable RelativeLayout layout_img_add) {
		List<String> imgs = this.beautyNotes.get(position).getImgs();
		if (imgs != null) {
			add_img_container.setVisibility(View.VISIBLE);
			int index = 0;
			//遍历将不是添加布局的view移除
			removeImageViews(add_img_container);
			//绘制imgs
			for (String s : imgs) {
				// The row root is passed only so layout params can be inflated; attachToRoot is
				// false and addView below does the adding.
				View containerImage = inflater.inflate(R.layout.item_note_pic,
						(ViewGroup) holder.getRootView(), false);
				ImageView imageView = (ImageView) containerImage.findViewById(R.id.img_order_note);
				ImageView deleteView = (ImageView) containerImage.findViewById(R.id.img_order_note_delete);
				deleteView.setVisibility(imageView_img_add == null ? View.GONE : View.VISIBLE);
				//绘制容器图片的width,height
				ViewGroup.LayoutParams layoutParams = containerImage.getLayoutParams();
				//没有布局参数时使用包裹内容
				if (layoutParams == null) {
					layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				containerImage.setLayoutParams(layoutParams);
				add_img_container.addView(containerImage, index);
				Glide.with(BeautyMallConfig.mApplication).load(s).into(imageView);
				// Each delete icon reports its image's index in imgs; for example, the second
				// image sends 1.
				final int deleteIndex = index;
				deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imageDeleteListener.onImageDelete(position, deleteIndex);
					}
				});
				index++;
			}
			//根据发布的图片数量判断是否隐藏图片添加的imageView,最多添加三张
			if (imgs.size() >= 3 && layout_img_add != null) {
				layout_img_add.setVisibility(View.GONE);
			} else {
				if (layout_img_add != null) {
					layout_img_add.setVisibility(View.VISIBLE);
				}
			}
		} else {
			add_img_container.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除控件（除去显示添加的控件）
	 */
	private void removeImageViews(LinearLayout add_img_container) {
		// Walks backwards so that removing a child does not shift the indexes still to be visited;
		// every child except the add tile is removed.
		for (int temp = add_img_container.getChildCount() - 1; temp >= 0; temp--) {
			View tempChild = add_img_container.getChildAt(temp);
			if (tempChild.getId() != R.id.layout_img_note_uncreate_add) {
				add_img_container.removeView(tempChild);
			}
		}
	}

	private void bindNoteActions(final int position, ImageView imageView_img_add, TextView txt_note_add, final EditText edt_note) {
		imageView_img_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The add icon reuses the delete callback with imagePosition 0. It fires only when
				// ClickUtils.isValidClick() returns true.
				if (ClickUtils.isValidClick())
					imageDeleteListener.onImageDelete(position, 0);
			}
		});
		txt_note_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Editable text = edt_note.getText();
				view.setTag(text.toString());
				if (!TextUtils.isEmpty(text.toString())) {
					// The text that is sent has its newlines turned into spaces, while
					// isNoteLongEnough separately strips whitespace; for example, "a b" counts as
					// two characters.
					String note = text.toString().replace("\n", " ");
					if (isNoteLongEnough(note)) {
						// Uses the one-argument URLEncoder.encode with the platform default
						// charset; bindCreatedNote reverses it with URLDecoder.decode when showing
						// published text.
						String encode = URLEncoder.encode(note);
						noteSubmitListener.onNoteSubmit(view, position, encode, beautyNotes.get(position).getPackageId(), beautyNotes.get(position).getPackageItemId());
					} else {
						ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, "笔记内容不得少于15字", 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
					}
				} else {
					ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, "笔记内容不能为空", 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
				}
			}
		});
		// Captured for each bind so the watcher writes only its own sku's entry.
		final long skuId = beautyNotes.get(position).getSkuId();
		// EditText views are recycled across rows, so the watcher stored for this view is removed
		// first; otherwise an earlier row's watcher would keep writing into noteTexts.
		TextWatcher oldWatcher = noteWatchers.get(edt_note);
		if (oldWatcher != null) {
			edt_note.removeTextChangedListener(oldWatcher);
		}
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Truncating inside afterTextChanged triggers this method again with 500
				// characters, which passes the length check and stores the trimmed text. Example:
				// pasting up to 520 characters keeps the first 500 and shows a toast.
				if (editable.length() > 500) {
					editable.delete(500, editable.length());
					ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, "笔记内容不能超过500字", 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
				}
				// Relies on initNoteTexts having seeded this sku. The equals check skips the put
				// when setText restores the same draft.
				if (!noteTexts.get(skuId).equals(editable.toString()) &&
						(long) edt_note.getTag() == skuId)
					noteTexts.put(skuId, editable.toString());
			}
		};
		edt_note.addTextChangedListener(watcher);
		// Recorded so that the next bind of this same EditText can detach it.
		noteWatchers.put(edt_note, watcher);
	}

	private boolean isNoteLongEnough(String note) {
		// Counts the characters left after removing newlines, tabs, full-width spaces and ASCII
		// spaces. Example: 14 letters plus five spaces count as 14 and fail, while 15 letters
		// pass.
		return note.replace("\n", "").replace("\t", "").replace("　", "").replace(" ", "").length() >= 15;
	}

	/**
	 * Fills the read-only published layout with goods info, the URL-decoded note text, a fixed
	 * published status, and images that have no delete or add controls.
	 */
	private void bindCreatedNote(CommonViewHolder holder, int position) {
		ImageView imageView_goods = (ImageView) holder.findView(R.id.pic_note_created_goods);
		TextView txt_goods_name = (TextView) holder.findView(R.id.txt_note_created_goods_name);
		TextView txt_goods_format = (TextView) holder.findView(R.id.txt_note_created_goods_format);
		TextView txt_goods_price = (TextView) holder.findView(R.id.txt_note_created_goods_price);
		TextView txt_goods_credit = (TextView) holder.findView(R.id.txt_note_created_goods_credit);
		TextView txt_goods_count = (TextView) holder.findView(R.id.txt_note_created_goods_count);
		TextView txt_note_add = (TextView) holder.findView(R.id.txt_note_created_order_created);
		LinearLayout add_img_container = (LinearLayout) holder.findView(R.id.container_note_created_img);
		TextView txt_note_status = (TextView) holder.findView(R.id.txt_note_created);

		//商品信息
		OrderBeautyNote.DataBean.GoodsInfoBean goodsInfo = beautyNotes.get(position).getGoodsInfo();
		if (goodsInfo != null) {
			Glide.with(BeautyMallConfig.mApplication).load(goodsInfo.getImg()).into(imageView_goods);
			txt_goods_name.setText(goodsInfo.getName());
			txt_goods_format.setText(goodsInfo.getSku());
			bindGoodsPrice(txt_goods_price, txt_goods_credit, txt_goods_count, goodsInfo);
		}
		//笔记文字
		txt_note_add.setText(URLDecoder.decode(beautyNotes.get(position).getText()));

		//笔记状态
		txt_note_status.setText("已发布");

		//笔记图片
		bindCreatedImages(holder, position, add_img_container);
	}

	/**
	 * Works like bindNoteImages but uses the published image layout, with no delete icons, click
	 * handlers or add-tile toggling. removeImageViews still removes every child whose id is not
	 * the unpublished add tile's id.
	 */
	private void bindCreatedImages(CommonViewHolder holder, int position, LinearLayout add_img_container) {
		List<String> imgs = beautyNotes.get(position).getImgs();
		if (imgs != null) {
			add_img_container.setVisibility(View.VISIBLE);
			int index = 0;
			//遍历将不是添加布局的view移除
			removeImageViews(add_img_container);
			//绘制imgs
			for (String s : imgs) {
				View containerImage = inflater.inflate(R.layout.item_note_pic_create,
						(ViewGroup) holder.getRootView(), false);
				ImageView imageView = (ImageView) containerImage.findViewById(R.id.img_order_note_create);
				//绘制容器图片的width,height
				ViewGroup.LayoutParams layoutParams = containerImage.getLayoutParams();
				//没有布局参数时使用包裹内容
				if (layoutParams == null) {
					layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				containerImage.setLayoutParams(layoutParams);
				add_img_container.addView(containerImage, index);
				Glide.with(BeautyMallConfig.mApplication).load(s).into(imageView);
				index++;
			}
		} else {
			add_img_container.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows only credits when the money parses to 0, only money when the credit parses to 0, and
	 * money plus credits otherwise; both strings must parse as doubles. Example: money "0" with
	 * credit "200" shows the formatted credit followed by 积分 and hides the credit view.
	 */
	private void bindGoodsPrice(TextView txt_goods_price, TextView txt_goods_credit, TextView txt_goods_count, OrderBeautyNote.DataBean.GoodsInfoBean goodsInfo) {
		String price = goodsInfo.getMoney();
		String credit = goodsInfo.getCredit();
		if (Double.parseDouble(price) == 0) {
			txt_goods_price.setText(AppVersionUtil.formatCredit(credit) + "积分");
			txt_goods_price.setVisibility(View.VISIBLE);
			txt_goods_credit.setVisibility(View.GONE);
		} else if (Double.parseDouble(credit) == 0) {
			txt_goods_price.setText("¥" + AppVersionUtil.formatMoney(price));
			txt_goods_price.setVisibility(View.VISIBLE);
			txt_goods_credit.setVisibility(View.GONE);
		} else {
			txt_goods_price.setText("¥" + AppVersionUtil.formatMoney(price));
			txt_goods_price.setVisibility(View.VISIBLE);
			txt_goods_credit.setText("+" + AppVersionUtil.formatCredit(credit) + "积分");
			txt_goods_credit.setVisibility(View.VISIBLE);
		}
		txt_goods_count.setText(String.valueOf(goodsInfo.getCount()));
	}

	public interface OnNoteSubmitListener {
		/**
		 * text is the URL-encoded note with newlines turned into spaces; packageId and
		 * packageItemId come from the submitted row.
		 */
		void onNoteSubmit(View view, int position, String text, long packageId, long packageItemId);
	}
}
