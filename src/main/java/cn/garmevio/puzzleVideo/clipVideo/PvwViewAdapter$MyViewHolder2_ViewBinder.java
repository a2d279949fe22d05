/*
 * Gives ButterKnife a binder for MyViewHolder2: bind creates the binding that fills the holder's
 * imageView from source.
 */
package cn.garmevio.puzzleVideo.clipVideo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PvwViewAdapter$MyViewHolder2_ViewBinder implements ViewBinder<PvwViewAdapter.MyViewHolder2> {
  @Override
  public Unbinder bind(Finder finder, PvwViewAdapter.MyViewHolder2 target,
      Object source) {
    return new PvwViewAdapter$MyViewHolder2_ViewBinding<>(target, finder, source);
  }
}
