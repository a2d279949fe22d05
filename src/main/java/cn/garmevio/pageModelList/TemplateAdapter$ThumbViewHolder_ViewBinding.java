/*
 * Looks up each ThumbViewHolder view by resource id in the source and assigns it to the holder's
 * fields. It routes clicks on the image, copy and delete buttons, plus long clicks on the image,
 * to the holder's onClick and OnLongClick. The three clickable views are kept in fields so unbind
 * can detach their listeners later. unbind nulls the holder's view fields and listeners, then
 * drops the target, so a second call throws IllegalStateException.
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

/**
 * Automatically generated file. DO NOT MODIFY
 */
public class TemplateAdapter$ThumbViewHolder_ViewBinding<T extends TemplateAdapter.ThumbViewHolder> implements Unbinder {
  protected T target;

  private View draweeView;

  private View copyView;

  private View deleteView;

  public TemplateAdapter$ThumbViewHolder_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The quoted description only names the field in the error raised when a required view is
    // missing or has another type.
    target.mContainer = finder.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.image, "field 'mDraweeView', method 'onClick', and method 'OnLongClick'");
    target.mDraweeView = finder.castView(view, R.id.image, "field 'mDraweeView'", SimpleDraweeView.class);
    draweeView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, so a double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The long-click result is passed straight through, so OnLongClick's return value decides
    // whether the press is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.OnLongClick(v);
      }
    });
    target.mTextView = finder.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
    target.mRightTopImageView = finder.findRequiredViewAsType(source, R.id.down_tip, "field 'mRightTopImageView'", ImageView.class);
    target.mRightBottomImageView = finder.findRequiredViewAsType(source, R.id.down_loader, "field 'mRightBottomImageView'", ImageView.class);
    target.mFnRelativeLayout = finder.findRequiredViewAsType(source, R.id.copy_delelte_btns_layout, "field 'mFnRelativeLayout'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.template_list_copy_btn, "field 'mFnImageView' and method 'onClick'");
    target.mFnImageView = finder.castView(view, R.id.template_list_copy_btn, "field 'mFnImageView'", ImageView.class);
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.template_list_delete_btn, "field 'mDeleteImageView' and method 'onClick'");
    target.mDeleteImageView = finder.castView(view, R.id.template_list_delete_btn, "field 'mDeleteImageView'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: it is nulled at the end of unbind, so any second call ends
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContainer = null;
    target.mDraweeView = null;
    target.mTextView = null;
    target.mRightTopImageView = null;
    target.mRightBottomImageView = null;
    target.mFnRelativeLayout = null;
    target.mFnImageView = null;
    target.mDeleteImageView = null;

    // Listeners are cleared so the views stop holding the holder through the anonymous listener
    // classes.
    draweeView.setOnClickListener(null);
    draweeView.setOnLongClickListener(null);
    draweeView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    this.target = null;
  }
}
