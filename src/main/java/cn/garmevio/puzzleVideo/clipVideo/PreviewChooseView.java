/*
 * Builds a centred horizontal row of tabs, one per video in the list given at construction, each
 * with a preview image, a numbered label and a selection bar underneath. Each preview is decoded
 * at 128 dp and rotated by the video's rotation before it is shown. The constructor must build the
 * items before adding click handling, because setupClickListeners walks the chooseItems list that
 * buildChooseItems fills. One listener is shared by every item. It reads the tapped item's tag to
 * move the visible bar from the old selection to the new one, then reports the new index to the
 * SelectVideoListener.
 */
package cn.garmevio.puzzleVideo.clipVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.utils.MyBitmapFactoryV2;
import com.velrivex.ctrls.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：视频预览选择控件
 */
public class PreviewChooseView extends RelativeLayout {
  private List<UserVideoInfo> videoInfos;
  private OnClickListener clickListener; //视频选择点击事件
  private List<ChooseItemView> chooseItems = new ArrayList<>(); //多图控件的小UI集合
  /**
   * Starts at 0 to match buildChooseItems, which leaves only item 0's bar visible; the click
   * handler hides the bar at this index first, so the two must agree.
   */
  private int selectedIndex = 0; //被选择的视频索引

  //视频切换监听
  private SelectVideoListener selectVideoListener;

  public void setSelectVideoListener(SelectVideoListener selectVideoListener) {
    this.selectVideoListener = selectVideoListener;
  }

  /**
   * 构造函数
   *
   * @param context         上下文
   * @param videoInfoList 传入显示的视频信息对象
   */
  public PreviewChooseView(Context context, List<UserVideoInfo> videoInfoList) {
    super(context);
    this.videoInfos = videoInfoList;
    buildChooseItems();
    setupClickListeners();
  }

  /**
   * 构建选择索引项
   */
  private void buildChooseItems() {
    //添加主容器
    LayoutParams parentLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    parentLp.addRule(CENTER_HORIZONTAL);
    LinearLayout parent = new LinearLayout(getContext());
    addView(parent, parentLp);

    //添加选择索引项
    for (int i = 0; i < videoInfos.size(); i++) {
      //获取预览图路径
      Bitmap picBitmap = null;
      // A null or empty pic path leaves picBitmap null, and setImage then leaves that item's
      // thumbnail empty.
      String picPath = videoInfos.get(i).pic;
      if (!TextUtils.isEmpty(picPath)) {
        //预览图加载
        picBitmap = MyBitmapFactoryV2.decodeBitmap(getContext(), picPath, Utils.toPixel(128), Utils.toPixel(128));
        //根据旋转角进行转向
        int rotation = videoInfos.get(i).rotation;
        // Rotation is applied only when it is nonzero and decoding succeeded; e.g. 90 on a 128x72
        // bitmap gives a 72x128 copy, and the source is recycled because only the copy is kept.
        if (rotation != 0 && picBitmap != null) {
          Matrix rotateMatrix = new Matrix();
          rotateMatrix.postRotate(rotation);
          Bitmap newPicBitmap = Bitmap.createBitmap(picBitmap, 0, 0, picBitmap.getWidth(), picBitmap.getHeight(),
              rotateMatrix, true);
          picBitmap.recycle();
          picBitmap = newPicBitmap;
        }
      }

      LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // The margin goes only between items, so the first item sits at the container's start with
      // no gap.
      if (i != 0) {
        itemLp.leftMargin = Utils.toPixel(45);
      }
      //构建单个选择索引项对象
      ChooseItemView chooseItem = new ChooseItemView(getContext());
      parent.addView(chooseItem, itemLp);
      // The tag holds the item's list index, and the click listener casts it back to an Integer to
      // become selectedIndex.
      chooseItem.setTag(i);
      chooseItem.setImage(picBitmap);
      // Labels count from 1, so index 0 shows the localized video string followed by "1".
      chooseItem.setLabel(ChangeLanguageHelper.getString(R.string.clipvideopage_video) + (i + 1));
      // Only item 0 keeps its bar visible, matching the initial selectedIndex of 0.
      if (i != 0) {
        //非第一个索引项，则默认隐藏选中条
        chooseItem.setBarVisibility(INVISIBLE);
      }
      //保存索引对象
      chooseItems.add(chooseItem);
    }
  }

  /**
   * 设置点击事件监听
   */
  private void setupClickListeners() {
    // A single instance is shared by all items, so each click first hides the bar of the previous
    // selection and then shows the bar of the tapped item.
    clickListener = new NoDoubleClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        //隐藏上一个选中的选择条
        chooseItems.get(selectedIndex).setBarVisibility(INVISIBLE);
        //切换当前索引
        selectedIndex = (Integer) v.getTag();
        //显示当前选择条
        chooseItems.get(selectedIndex).setBarVisibility(VISIBLE);
        // The listener is optional; when it is unset the bars still switch but no index is
        // reported.
        if (selectVideoListener != null) {
          selectVideoListener.onVideoSelected(selectedIndex);
        }
      }
    };
    //添加索引项点击事件
    for (int i = 0; i < chooseItems.size(); i++) {
      chooseItems.get(i).setOnClickListener(clickListener);
    }
  }

  /**
   * 类描述：选择索引项视图
   */
  private class ChooseItemView extends RelativeLayout {
    private RoundedImageView image; //预览图
    private TextView label; //序号标签
    private ImageView selectBar; //选择条

    /**
     * The full layout is built here, so image, label and selectBar are set before any setter can
     * be called.
     */
    public ChooseItemView(Context context) {
      super(context);
      buildLayout();
    }

    //构建布局
    private void buildLayout() {
      LayoutParams parentLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      parentLp.addRule(CENTER_HORIZONTAL);
      LinearLayout parent = new LinearLayout(getContext());
      addView(parent, parentLp);
      parent.setOrientation(LinearLayout.HORIZONTAL);
      //给父布局设置一个id，在底部居中选择条布局中需要使用
      parent.setId(R.id.video_preview_choose_main);

      //添加预览图
      LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(Utils.toPixel(32), Utils.toPixel(32));
      image = new RoundedImageView(getContext());
      parent.addView(image, imageLp);
      image.setScaleType(ImageView.ScaleType.CENTER_CROP);
      image.setCornerRadius(Utils.toPixel(4));

      //添加序号标签
      LinearLayout.LayoutParams numLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      numLp.gravity = Gravity.CENTER_VERTICAL;
      numLp.leftMargin = Utils.toPixel(10);
      label = new TextView(getContext());
      parent.addView(label, numLp);
      label.setTextColor(0xffffffff);
      label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

      //添加选择条
      LayoutParams selectBarLp = new LayoutParams(Utils.toPixel(128), Utils.toPixel(4));
      selectBarLp.addRule(CENTER_HORIZONTAL);
      // The bar is placed below the inner row by that row's id, so the id given to the row above
      // must be the same resource referenced here.
      selectBarLp.addRule(BELOW, R.id.video_preview_choose_main);
      selectBarLp.topMargin = Utils.toPixel(14);
      selectBar = new ImageView(getContext());
      addView(selectBar, selectBarLp);
      selectBar.setImageResource(R.drawable.video_preview_choose_select_bar);
    }

    /**
     * 设置预览图
     */
    public void setImage(Bitmap bitmap) {
      // Null or already recycled bitmaps are ignored, which leaves whatever image the view already
      // had.
      if (bitmap != null && !bitmap.isRecycled()) {
        image.setImageBitmap(bitmap);
      }
    }

    /**
     * 设置索引标签
     */
    public void setLabel(String labelName) {
      label.setText(labelName);
    }

    /**
     * 设置选择条状态
     */
    public void setBarVisibility(int visibility) {
      selectBar.setVisibility(visibility);
    }
  }

  /**
   * 类描述：选择不同视频监听
   */
  public interface SelectVideoListener {
    /**
     * index is the 0-based position of the tapped item in the list passed to the constructor.
     */
    void onVideoSelected(int index);
  }
}
