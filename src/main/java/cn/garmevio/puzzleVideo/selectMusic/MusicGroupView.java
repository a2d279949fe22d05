/*
 * Shows one page of music entries as a four-column grid backed by MusicGroupAdapter. The
 * constructor builds nothing: setData stores both lists and then creates the grid and its adapter,
 * so the view stays empty until it is called.
 */
package cn.garmevio.puzzleVideo.selectMusic;

import android.content.Context;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.info.MusicInfo;
import cn.garmevio.puzzleVideo.selectMusic.adapter.MusicGroupAdapter;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.AdapterChangeListener;

import java.util.List;

public class MusicGroupView extends RelativeLayout {
  private Context context;
  private MusicGroupAdapter musicGroupAdapter;
  private GridView gridView;
  private List<MusicInfo> dataList;
  private List<MusicInfo> secondDataList;
  private AdapterChangeListener adapterChangeListener;

  public MusicGroupView(Context context) {
    super(context);
    this.context = context;
  }
  /**
   * Must be called before setData, because bindData copies this listener into the adapter only
   * while setData runs.
   */
  public void setAdapterChangeListener(AdapterChangeListener adapterChangeListener) {
    this.adapterChangeListener = adapterChangeListener;
  }

  public void setData(List<MusicInfo> allDataList,List<MusicInfo> secondDataList){
    this.dataList = allDataList;
    this.secondDataList = secondDataList;

    initView();
  }

  /**
   * The grid is fixed at 664 by 358 scaled pixels, centered horizontally, and each call adds a
   * fresh GridView and adapter.
   */
  private void initView() {
    gridView = new GridView(context);
    gridView.setNumColumns(4);
    gridView.setHorizontalSpacing(0);
    gridView.setVerticalSpacing(Utils.scalePixel(23));
    LayoutParams params = new LayoutParams(Utils.scalePixel(664),Utils.scalePixel(358));
    params.addRule(CENTER_HORIZONTAL);
    addView(gridView,params);

    musicGroupAdapter = new MusicGroupAdapter(context);
    bindData();
    gridView.setAdapter(musicGroupAdapter);
  }

  /**
   * With a null dataList the adapter gets neither data nor listener, so the grid shows nothing.
   */
  private void bindData() {
    if (dataList != null){
      musicGroupAdapter.setData(dataList, secondDataList);
      musicGroupAdapter.setAdapterChangeListener(adapterChangeListener);
    }
  }
    /**
     * Null until setData has run.
     */
    public MusicGroupAdapter getAdapter(){
      return musicGroupAdapter;
    }
}
