/*
 * Shows upload or download transfers as an expandable list grouped by stage, depending on which
 * tab is selected. The constructor registers a status callback with the shared TransportImgs
 * instance. Listed event types trigger onTabChanged, which rebuilds the groups from the static
 * queues of TransportImgs and makes failed items retryable by tapping. onClose removes that
 * callback and pauses the image loader, which onResume restarts, and a back press slides the page
 * out once before leaving.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;

import cn.garmevio.cloudAlbum.CloudAlbumTransportLayout2;
import cn.garmevio.cloudAlbum.GroupItemInfo;
import cn.garmevio.cloudAlbum.LayoutAnimtion;
import cn.garmevio.cloudAlbum.TransportImgsInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbumTransportListpage2 extends CloudAlbumTransportLayout2
  implements IPage
{
  TransportImgs transportImgs = TransportImgs.getInstance();
  /**
   * Remembers the instance the callback was added to, so onClose removes it from that same
   * instance.
   */
  private TransportImgs registeredImgs = null;
  private TransportImgs$Callback callback = new TransportImgs$Callback()
  {
    @Override
    public void onStatusChanged(int eventType, String message)
    {
      // Only the event types listed below rebuild the list; any other type is ignored.
      switch (eventType)
      {
      case 1024:
      case 2048:
      case 4096:
      case 8449:
      case 8450:
      case 262144:
      case 524288:
      case 1048576:
      case 2162689:
      case 2162690:
        CloudAlbumTransportListpage2.this.onTabChanged();
        break;
      default:
        break;
      }
    }
  };
  /**
   * Set false by the first onBack, so only that call starts the slide-out.
   */
  private boolean backPending = true;

  public CloudAlbumTransportListpage2(Context context)
  {
    super(context);
    // setUserInfo receives userId and token as they stand before the two assignments below.
    this.transportImgs.setUserInfo(this.userId, this.token);
    this.transportImgs.addCallback(this.callback);
    this.registeredImgs = this.transportImgs;
    this.userId = Configure.getPocoUid();
    this.token = Configure.getPocoAccessToken();
    LayoutAnimtion.animateIn(getContext(), this);
  }

  /**
   * Slides one screen width right in 256 ms and stays there through fillAfter, then calls the
   * activity's back handling.
   */
  private void slideOut()
  {
    TranslateAnimation animation = new TranslateAnimation(0.0F, Utils.screenWidth, 0.0F, 0.0F);
    animation.setDuration(256L);
    animation.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation animation)
      {
        MainActivity.instance.onBackPressed();
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationStart(Animation animation)
      {
      }
    });
    animation.setFillAfter(true);
    startAnimation(animation);
  }

  @Override
  protected void onTabChanged()
  {
    // groups and children are appended in pairs, so index i of each refers to the same stage;
    // onChildClick relies on this. Empty queues get no group. With no waiting uploads, 3 uploading
    // and 1 failed, the groups are the uploading group (3) then the failed group (1), and child
    // index 0 is the uploading list.
    List<GroupItemInfo> groups = new ArrayList<>();
    final List<List<TransportImgsInfo>> children = new ArrayList<>();
    if (this.leftSelected)
    {
      if (TransportImgs.waitingUploads.size() > 0)
      {
        int size = TransportImgs.waitingUploads.size();
        groups.add(new GroupItemInfo(2130837939, "等待上传\n非wifi环境下已暂停传输\n请在云相册设置中修改权限或手动上传照片", size));
        // The static queue itself is added, not a copy, so the adapter and the click handler see
        // later changes to it.
        children.add(TransportImgs.waitingUploads);
      }
      if (TransportImgs.uploading.size() > 0)
      {
        int size = TransportImgs.uploading.size();
        groups.add(new GroupItemInfo(2130837967, "正在上传", size));
        children.add(TransportImgs.uploading);
      }
      if (TransportImgs.failedUploads.size() > 0)
      {
        int size = TransportImgs.failedUploads.size();
        groups.add(new GroupItemInfo(2130837928, "上传失败", size));
        children.add(TransportImgs.failedUploads);
      }
    }
    else
    {
      if (TransportImgs.waitingDownloads.size() > 0)
      {
        int size = TransportImgs.waitingDownloads.size();
        groups.add(new GroupItemInfo(2130837939, "等待下载\n非wifi环境下已暂停传输\n请在云相册设置中修改权限或手动下载照片", size));
        children.add(TransportImgs.waitingDownloads);
      }
      if (TransportImgs.downloading.size() > 0)
      {
        int size = TransportImgs.downloading.size();
        groups.add(new GroupItemInfo(2130837923, "正在下载", size));
        children.add(TransportImgs.downloading);
      }
      if (TransportImgs.failedDownloads.size() > 0)
      {
        int size = TransportImgs.failedDownloads.size();
        groups.add(new GroupItemInfo(2130837928, "下载失败", size));
        children.add(TransportImgs.failedDownloads);
      }
    }
    this.adapter.setGroupData(groups);
    this.adapter.setChildData(children);
    this.adapter.notifyDataSetChanged();
    // Every group is expanded, and the group listener below returns true to consume group clicks,
    // so no group can be collapsed.
    for (int i = 0; i < groups.size(); i++)
      this.listView.expandGroup(i);
    // Both listeners are set anew on each rebuild, replacing the earlier ones; the child listener
    // captures the children list of this rebuild.
    this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
    {
      @Override
      public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l)
      {
        return true;
      }
    });
    this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
    {
      @Override
      public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
      {
        // Positions come from the adapter, which was given this same children list, so the lookup
        // matches the tapped row.
        TransportImgsInfo plotInfo = children.get(groupPosition).get(childPosition);
        // 8449 / 2162689: items waiting for transfer
        if ((plotInfo.state == 8449) || (plotInfo.state == 2162689))
          TongJi.trackPageKey("传输列表/等待传输列点击");
        if (CloudAlbumTransportListpage2.this.leftSelected)
        {
          // retry a failed upload
          if ((plotInfo.state == 2048) || (plotInfo.state == 4096))
          {
            List<TransportImgsInfo> retryList = new ArrayList<>();
            retryList.add(plotInfo);
            CloudAlbumTransportListpage2.this.transportImgs.uploadImgs(CloudAlbumTransportListpage2.this.context, CloudAlbumTransportListpage2.this.userId, CloudAlbumTransportListpage2.this.token, retryList);
            // A retried upload leaves the failed list before the rebuild. A retried download leaves
            // failedDownloads the same way below.
            TransportImgs.failedUploads.remove(plotInfo);
            CloudAlbumTransportListpage2.this.onTabChanged();
          }
        }
        // retry a failed download
        else if ((plotInfo.state == 524288) || (plotInfo.state == 1048576))
        {
          List<TransportImgsInfo> retryList = new ArrayList<>();
          retryList.add(plotInfo);
          CloudAlbumTransportListpage2.this.transportImgs.downloadImgs(CloudAlbumTransportListpage2.this.context, retryList);
          TransportImgs.failedDownloads.remove(plotInfo);
          CloudAlbumTransportListpage2.this.onTabChanged();
        }
        // Returning false leaves the click unconsumed by this handler, including after a retry.
        return false;
      }
    });
  }

  @Override
  protected void onViewsReady()
  {
    // The header back button goes straight to the activity's back handling.
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        MainActivity.instance.onBackPressed();
      }
    });
  }

  @Override
  public boolean onActivityKeyDown(int keyCode, KeyEvent keyEvent)
  {
    return false;
  }

  @Override
  public boolean onActivityKeyUp(int keyCode, KeyEvent keyEvent)
  {
    return false;
  }

  @Override
  public boolean onActivityResult_2(int i, int i2, Intent intent)
  {
    return false;
  }

  /**
   * True only on the first call, after starting the slide-out; later calls return false.
   */
  @Override
  public boolean onBack()
  {
    boolean flag = false;
    if (this.backPending)
    {
      this.backPending = false;
      slideOut();
      flag = true;
    }
    return flag;
  }

  @Override
  public void onClose()
  {
    // Removes the callback from the instance it was added to, then pauses the image loader and
    // drops its memory cache.
    if (this.registeredImgs != null)
      this.registeredImgs.removeCallback(this.callback);
    if (this.imageLoader != null)
    {
      this.imageLoader.pause();
      this.imageLoader.clearMemoryCache();
    }
    this.callback = null;
  }

  @Override
  public boolean onDestroy()
  {
    return false;
  }

  @Override
  public boolean onPause()
  {
    return false;
  }

  @Override
  public void onRestore()
  {
  }

  @Override
  public boolean onResume()
  {
    // Resumes the loader that onClose pauses; the method still returns false.
    if (this.imageLoader != null)
      this.imageLoader.resume();
    return false;
  }

  @Override
  public boolean onStart()
  {
    return false;
  }

  @Override
  public boolean onStop()
  {
    return false;
  }
}
