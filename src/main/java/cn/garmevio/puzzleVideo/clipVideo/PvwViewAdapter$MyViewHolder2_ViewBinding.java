/*
 * Binds MyViewHolder2.imageView to the required RoundedImageView with id video_cut_item_iv in
 * source, failing if it is missing or of another type. unbind clears that field and its own
 * target, and a second unbind throws IllegalStateException.
 */
package cn.garmevio.puzzleVideo.clipVideo;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;

import com.makeramen.roundedimageview.RoundedImageView;

public class PvwViewAdapter$MyViewHolder2_ViewBinding<T extends PvwViewAdapter.MyViewHolder2> implements Unbinder {
  protected T target;

  public PvwViewAdapter$MyViewHolder2_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.imageView = finder.findRequiredViewAsType(source, R.id.video_cut_item_iv, "field 'imageView'", RoundedImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;

    this.target = null;
  }
}
