/*
 * Binds the views of one thumbnail row to its holder's fields and sends their clicks to the
 * holder. The constructor looks up each required view, casts it into the matching field, and
 * attaches listeners. The image, copy and delete views get listeners that call onClick, and the
 * image also gets one that calls OnLongClick. unbind undoes all of this and may be called at most
 * once per binding.
 */
package cn.garmevio.pageModelList;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class MultipleItemAdapter$ThumbViewHolder_ViewBinding<T extends MultipleItemAdapter.ThumbViewHolder> implements Unbinder
{
	/**
	 * Set to null by unbind; a null value marks the binding as already cleared.
	 */
	protected T target;
	/**
	 * Kept so unbind can detach listeners after it has nulled the holder's own fields.
	 */
	private View imageView;
	private View copyView;
	private View deleteView;
	
	public MultipleItemAdapter$ThumbViewHolder_ViewBinding(final T target, Finder finder, Object source)
	{
		this.target = target;
		target.mContainer = finder.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
		// The image view needs a field, a click handler and a long-click handler, so it is found
		// once and then cast.
		View view = finder.findRequiredView(source, R.id.image, "field 'mImage', method 'onClick', and method 'OnLongClick'");
		target.mImage = finder.castView(view, R.id.image, "field 'mImage'", SimpleDraweeView.class);
		imageView = view;
		// The debouncing listener drops a click that arrives before its reset runs, so a quick
		// double tap reaches onClick once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// The holder's boolean decides whether the long press is consumed; false leaves it
				// unconsumed.
				return target.OnLongClick(v);
			}
		});
		target.mText = finder.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
		target.mDownTip = finder.findRequiredViewAsType(source, R.id.down_tip, "field 'mDownTip'", ImageView.class);
		target.mDownLoader = finder.findRequiredViewAsType(source, R.id.down_loader, "field 'mDownLoader'", ImageView.class);
		target.mCopyDelelteBtns = finder.findRequiredViewAsType(source, R.id.copy_delelte_btns_layout, "field 'mCopyDelelteBtns'", RelativeLayout.class);
		view = finder.findRequiredView(source, R.id.template_list_copy_btn, "field 'mCopy' and method 'onClick'");
		target.mCopy = finder.castView(view, R.id.template_list_copy_btn, "field 'mCopy'", ImageView.class);
		copyView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.template_list_delete_btn, "field 'mDelete' and method 'onClick'");
		target.mDelete = finder.castView(view, R.id.template_list_delete_btn, "field 'mDelete'", ImageView.class);
		deleteView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});
	}
	
	@Override
	public void unbind()
	{
		T target = this.target;
		// A second call throws because the first call set target to null.
		if(target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		else
		{
			target.mContainer = null;
			target.mImage = null;
			target.mText = null;
			target.mDownTip = null;
			target.mDownLoader = null;
			target.mCopyDelelteBtns = null;
			target.mCopy = null;
			target.mDelete = null;
			// Listeners are removed before the references are dropped, since each anonymous
			// listener holds the target.
			imageView.setOnClickListener(null);
			imageView.setOnLongClickListener(null);
			imageView = null;
			copyView.setOnClickListener(null);
			copyView = null;
			deleteView.setOnClickListener(null);
			deleteView = null;
			this.target = null;
		}
	}
}
