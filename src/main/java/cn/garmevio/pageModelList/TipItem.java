/*
 * Builds a full-height placeholder row for a RecyclerView: a vertical stack, centered in the row,
 * of an icon area over a tip message. Each constructor chains into the three-argument one, which
 * builds the child views once through initViews. setType then picks one of three variants. Each
 * variant rewrites the same shared children (message text, main icon image and size, overlay
 * visibility) instead of creating new ones, so calling setType again on the same item overwrites
 * the previous variant. setType sets the row height before dispatching to the chosen variant.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class TipItem extends RelativeLayout
{
	/**
	 * Kept only for creating the child views in initViews.
	 */
	private Context context;
	/**
	 * Public so callers can reach the message view; each show method overwrites its text.
	 */
	public TextView tipText;
	/**
	 * Always this view, since only the constructor assigns it; the show methods set the row's
	 * layout params and visibility through it.
	 */
	private RelativeLayout root;
	private LinearLayout container;
	private RelativeLayout iconLayout;
	private ImageView iconView;
	/**
	 * Drawn over iconView because it is added later to the same centered spot. showEmptyTip and
	 * showUneditedTip hide it, and showDownloadedTip hides it only when tipPosition is in range.
	 */
	private ImageView draftIcon;

	public TipItem(Context context)
	{
		this(context, null);
	}

	public TipItem(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TipItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		root = this;
		initViews();
	}

	/**
	 * Lays out container, centered in this view, holding iconLayout above tipText. iconView starts
	 * at 176 units square, and draftIcon is added afterwards at 72 units in the same centered
	 * spot, so it draws on top. Called once from the constructor; calling it again would add a
	 * second container.
	 */
	public void initViews()
	{
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerParams.addRule(CENTER_IN_PARENT);
		addView(container, containerParams);

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.gravity = Gravity.CENTER;
		iconLayout = new RelativeLayout(context);
		container.addView(iconLayout, itemParams);
		LayoutParams p = new LayoutParams(Utils.getRealPixel(176), Utils.getRealPixel(176));
		p.addRule(CENTER_IN_PARENT);
		iconView = new ImageView(context);
		iconView.setImageResource(R.drawable.save_puzzle_alterview_waiquan);
		iconLayout.addView(iconView, p);

		p = new LayoutParams(Utils.getRealPixel(72), Utils.getRealPixel(72));
		p.addRule(CENTER_IN_PARENT);
		draftIcon = new ImageView(context);
		draftIcon.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but);
		iconLayout.addView(draftIcon, p);

		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Leaves 28 units of space between the icon area and the message.
		itemParams.topMargin = Utils.getRealPixel(28);
		// Initial message only; each show method replaces it.
		String tipString = "亲,明信片模板最多支持6张拼图哦~\n去试试其他风格模板吧";
		tipText = new TextView(context);
		tipText.setText(tipString);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tipText.setClickable(false);
		tipText.setTextColor(0xf2ffffff);
		tipText.setSelected(false);
		tipText.setGravity(Gravity.CENTER);
		tipText.setPadding(6, 6, 6, 6);
		ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), ViewGroup.LayoutParams.WRAP_CONTENT);
		tipText.setLayoutParams(lp);

		container.addView(tipText, itemParams);
	}

	/**
	 * tipType 0 shows the empty-category tip, 1 the downloaded-everything tip, and 2 or any other
	 * value the drafts tip. The row fills the parent's width, and its height is the screen height
	 * minus getRealPixel(150) and getRealPixel(107).
	 */
	public void setType(int tipType, int tipPosition, int page)
	{
		root.setLayoutParams(new RecyclerView.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), Utils.getScreenHeight() - Utils.getRealPixel(150) - Utils.getRealPixel(107)));
		switch(tipType)
		{
			case 0:
				showEmptyTip(tipPosition, page);
				break;
			case 1:
				showDownloadedTip(tipPosition, page);
				break;
			case 2:
				showUneditedTip();
				break;
			default:
				showUneditedTip();
				break;
		}
	}

	/**
	 * tipPosition indexes tips before any range check, so it must be 0 to 9 or an
	 * ArrayIndexOutOfBoundsException is thrown. Position 3 gives the one-picture message, 8 the
	 * favourites message, 9 the history message, and the rest the generic no-template message; for
	 * example, 8 shows the favourites text with logo_favourite.
	 */
	public void showEmptyTip(int tipPosition, int page)
	{
		String[] tips = {"亲，该类型没有适用的模板了~\n去试试其他风格模板吧", "亲，该类型没有适用的模板了~\n去试试其他风格模板吧", "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",
				"此分类只支持1张图片哦", "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",
				"亲，该类型没有适用的模板了~\n去试试其他风格模板吧","亲，该类型没有适用的模板了~\n去试试其他风格模板吧","亲，该类型没有适用的模板了~\n去试试其他风格模板吧","你还没有将任何模板添加到【我的最爱】哦~\n试试长按模板进行添加吧!","没有历史记录哦"};
		tipText.setText(tips[tipPosition]);
		// Same height as setType, so the row is sized even when this method is called directly.
		root.setLayoutParams(new RecyclerView.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), Utils.getScreenHeight() - Utils.getRealPixel(150) - Utils.getRealPixel(107)));
		root.setVisibility(VISIBLE);
		iconLayout.setVisibility(VISIBLE);
		draftIcon.setVisibility(GONE);
		tipText.setVisibility(VISIBLE);

		// Ten entries, matching tips, so any position that got past tips[tipPosition] also passes
		// the range check below.
		int[] drawables = {R.drawable.ic_video_template_repo_empty, R.drawable.logo_wall, R.drawable.logo_note, R.drawable.logo_cover_model, R.drawable.logo_splice, R.drawable.logo_long, R.drawable.logo_businesscard, R.drawable.logo_postcard, R.drawable.logo_favourite, R.drawable.logo_history};

		if(tipPosition >= 0 && tipPosition < drawables.length)
		{
			// Both branches shrink the icon from its initial 176 units to 107.
			ViewGroup.LayoutParams lp = iconView.getLayoutParams();
			if(tipPosition == 7 || tipPosition == 2)
			{
				((RelativeLayout.LayoutParams)lp).width = Utils.getRealPixel(107);
				((RelativeLayout.LayoutParams)lp).height = Utils.getRealPixel(107);
			}
			else
			{
				((RelativeLayout.LayoutParams)lp).width = Utils.getRealPixel(107);
				((RelativeLayout.LayoutParams)lp).height = Utils.getRealPixel(107);
			}
			iconView.setLayoutParams(lp);
			iconView.setImageResource(drawables[tipPosition]);
			iconLayout.setVisibility(VISIBLE);
			draftIcon.setVisibility(GONE);
		}

	}

	/**
	 * Sets neither row height nor row visibility, so those come from setType.
	 */
	public void showUneditedTip()
	{
		iconLayout.setVisibility(VISIBLE);
		ViewGroup.LayoutParams lp = iconView.getLayoutParams();
		((RelativeLayout.LayoutParams)lp).width = Utils.getRealPixel(107);
		((RelativeLayout.LayoutParams)lp).height = Utils.getRealPixel(107);
		iconView.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
		draftIcon.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
		draftIcon.setVisibility(GONE);
		tipText.setText("没编辑完成的稿件\n可以先暂存到草稿箱哦!");
		tipText.setVisibility(VISIBLE);

	}
	/**
	 * Only eight icons here, so a tipPosition of 8 or more, or a negative one, leaves the previous
	 * icon, its size and draftIcon as they were, while the fixed downloaded message below is still
	 * shown. Index 3 uses logo_cover here, not logo_cover_model.
	 */
	public void showDownloadedTip(int tipPosition, int page)
	{
		root.setLayoutParams(new RecyclerView.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), Utils.getScreenHeight() - Utils.getRealPixel(150) - Utils.getRealPixel(107)));
		root.setVisibility(VISIBLE);
		int[] drawables = {R.drawable.ic_video_template_repo_empty, R.drawable.logo_wall, R.drawable.logo_note, R.drawable.logo_cover, R.drawable.logo_splice, R.drawable.logo_long, R.drawable.logo_businesscard, R.drawable.logo_postcard};

		if(tipPosition >= 0 && tipPosition < drawables.length)
		{
			ViewGroup.LayoutParams lp = iconView.getLayoutParams();
			if(tipPosition == 7 || tipPosition == 2)
			{
				((RelativeLayout.LayoutParams)lp).width = Utils.getRealPixel(107);
				((RelativeLayout.LayoutParams)lp).height = Utils.getRealPixel(107);
			}
			else
			{
				((RelativeLayout.LayoutParams)lp).width = Utils.getRealPixel(107);
				((RelativeLayout.LayoutParams)lp).height = Utils.getRealPixel(107);
			}
			iconView.setLayoutParams(lp);
			iconView.setImageResource(drawables[tipPosition]);
			iconLayout.setVisibility(VISIBLE);
			draftIcon.setVisibility(GONE);
		}
		tipText.setText("你已下载完此分类素材\n去其他分类看看吧");
		tipText.setVisibility(VISIBLE);
	}
}
