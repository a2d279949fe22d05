/*
 * Binds MyViewHolder.imageView to the required ImageView with id video_cut_item_iv in source.
 * unbind nulls that field and the target, and throws IllegalStateException if the bindings were
 * already cleared.
 */
package cn.garmevio.puzzleVideo.clipVideo;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;

public class PvwViewAdapter$MyViewHolder_ViewBinding<T extends PvwViewAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public PvwViewAdapter$MyViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.imageView = finder.findRequiredViewAsType(source, R.id.video_cut_item_iv, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;

    this.target = null;
  }
}
