/*
 * Builds and runs a scrollable profile-editing page. It has a header with a blurred avatar
 * background and a four-column album grid, tappable rows for nickname, gender, constellation,
 * birthday, region and signature, two tag rows, and a bottom sheet for choosing a photo source.
 * Profile and tag data are fetched on worker threads through ReqData and applied on the UI thread
 * via the shared handler; the profile fills the rows and rebuilds albumItems. Edits either open
 * other pages that report back through Event callbacks, or run AsyncTask subclasses whose
 * onPostExecute updates the views and myInfo. Album uploads chain UpLoadBitmapToAlbumTask into
 * AddImgToAlbumTask and find each item by its local path until the server URL replaces it.
 * Successful changes set infoChanged or dataChanged, which saveChanges turns into refresh events
 * on back or close.
 */
package com.velrivex.common.mypage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.circle.ImageBrowserNoTitle;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.PickerDatePage;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Profile editing page. Its own widgets report clicks to the single onClick below, which branches
 * on view id; the tag rows, the album grid and the sub-pages it opens use separate listeners.
 * userTags is assigned on a worker thread and read on the UI thread, while myInfo is only assigned
 * on the UI thread inside posted callbacks or direct calls.
 */
public class EditUserInfoPage2 extends BasePage
      implements View.OnClickListener {

   /**
    * Each of the three constructors runs loadPids, so the complete widget tree, the listeners and
    * the event registration all exist as soon as the page is constructed, before any profile data
    * has arrived.
    */
   public EditUserInfoPage2(Context context) {
      super(context);
      loadPids(context);
   }

   public EditUserInfoPage2(Context context, AttributeSet attrs) {
      super(context, attrs);
      loadPids(context);
   }

   public EditUserInfoPage2(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      loadPids(context);
   }
   /**
    * Setup order matters: buildLayout creates every widget, and only after that can bindListeners
    * and setupHomeButton reference them. eventListener is registered here and removed again in
    * onClose. getUserTag starts the first tag fetch at once, independent of the profile fetch that
    * setParams or setData start later. The beauty-camera entry in the photo sheet is shown only
    * when the Configure switch equals "1"; any other value hides it.
    */
   private void loadPids(Context context) {
      setBackgroundColor(0xfff5f5f5);
      buildLayout(context);
      bindListeners(context);
      setupHomeButton();
      Event.addListener(eventListener);
      getUserTag();
      //美人相机
      if (Configure.getBeautyCameraSwitch().equals("1")) {
         beautyCameraButton.setVisibility(VISIBLE);
      } else {
         beautyCameraButton.setVisibility(GONE);
      }
   }

   /**
    * When Community.appType is anything other than 1, the home button is hidden and given a
    * listener that clears popups and goes back through CommunityLayout.main. When appType is 1
    * nothing happens here, so the button keeps the GONE state from buildLayout and has no
    * listener.
    */
   private void setupHomeButton() {
      if ( Community.appType != 1 ) {
         homeButton.setVisibility(View.GONE);
         homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               CommunityLayout.main.clearPopups();
               CommunityLayout.main.onBack();
            }
         });
      }

   }

   /**
    * Tag lists of the current user, replaced on each fetch. The tag row listeners pass it to the
    * tag pages only when it is non-null, so a tap before the first fetch returns opens the page
    * without data.
    */
   private PageDataInfo.TagList userTags;
   /**
    * Fetches both tag lists for Configure.getUid() on a new thread and posts all view work back
    * through handler, because views may only be touched on the UI thread. A null result resets
    * both rows to the grey placeholder prompt. A non-null result renders my tags and liked tags
    * independently: each list shows either chips with an overflow count or, when that list is null
    * or empty, the prompt.
    */
   private void getUserTag() {
      new Thread(new Runnable() {
         @Override
         public void run() {
            userTags = ReqData.fetchTagList(Configure.getUid());
            handler.post(new Runnable() {
               @Override
               public void run() {
                  // A null result means the fetch returned nothing. Both chip containers are
                  // hidden and both count labels show the prompt text instead of a number.
                  if (EditUserInfoPage2.this.userTags == null){
                     myTagCount.getPaint().setFakeBoldText(false);
                     likeTagCount.getPaint().setFakeBoldText(false);
                     myTagContainer.setVisibility(GONE);
                     likeTagContainer.setVisibility(GONE);
                     myTagCount.setText("添加标签，让TA了解独特的你");
                     likeTagCount.setText("添加标签，让TA了解独特的你");
                  } else {


                     // Up to five chips are shown for my tags. The count label turns bold in the
                     // pink accent colour and later shows how many tags did not appear.
                     if(userTags.myTags != null && userTags.myTags.size() > 0) {

                        myTagCount.getPaint().setFakeBoldText(true);
                        myTagContainer.setVisibility(VISIBLE);
                        myTagCount.setTextColor(0xFFF5C0BC);

                        // Clearing the old chips is needed because getUserTag runs again on
                        // REFRESH_AFTER_EDIT_TAG and SEND_TO_MYTAG. Without this step, each
                        // refetch would append another set of chips to the same view.
                        if(imTagView != null && imTagView.getChildCount() > 0){
                           imTagView.removeAllViews();
                        }
                        final int total = userTags.myTags.size();
                        // Caps the chips at five. For example, 8 tags add 5 chips, while total
                        // stays 8 for the overflow count.
                        int max = userTags.myTags.size() > 5 ? 5 : userTags.myTags.size();

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        for (int i = 0; i < max; i++) {
                           ItemView itemView = new ItemView(getContext());
                           itemView.itemTextView.setPadding(Utils.scaleSize(16),Utils.scaleSize(5),Utils.scaleSize(16),Utils.scaleSize(5));
                           itemView.itemTextView.setText(userTags.myTags.get(i).name);
                           imTagView.addView(itemView, layoutParams);
                        }

                        // The overflow count is taken 100 ms after the chips are added, from the
                        // number getIMVisiableNum reports. Example: a total of 8 with 3 reported
                        // visible gives a remainder of 5 and the label "+5". A remainder of 0 or
                        // less clears the label. total is final so the delayed runnable can
                        // capture it.
                        handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              int remainder = total - imTagView.getIMVisiableNum();
                              if (remainder > 0){
                                 myTagCount.setText("+" + remainder);
                              } else {
                                 myTagCount.setText("");
                              }
                           }
                        }, 100);
                     }else {
                        myTagCount.getPaint().setFakeBoldText(false);
                        myTagContainer.setVisibility(GONE);
                        myTagCount.setText("添加标签，让TA了解独特的你");
                        myTagCount.setTextColor(0xFFBEBEBE);
                     }


                     // Liked tags are rendered the same way as my tags, but with the blue accent
                     // colour, one LikeItemView per chip, and getLikeVisiableNum for the delayed
                     // overflow count.
                     if(userTags.likeTags != null && userTags.likeTags.size() > 0){

                        likeTagCount.getPaint().setFakeBoldText(true);
                        likeTagContainer.setVisibility(VISIBLE);
                        likeTagCount.setTextColor(0xFF96A8D0);

                        // Removes the chips from the previous fetch so that repeated calls do not
                        // pile up duplicates in likeTagView.
                        if(likeTagView != null && likeTagView.getChildCount() > 0){
                           likeTagView.removeAllViews();
                        }
                        final int total = userTags.likeTags.size();
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Caps the chips at five. For example, 2 liked tags add both chips, and
                        // the later count label is cleared if the view reports both as visible.
                        int max = userTags.likeTags.size() > 5 ? 5 : userTags.likeTags.size();
                        for (int i = 0; i < max; i ++) {
                           LikeItemView itemView = new LikeItemView(getContext());
                           itemView.likeTextView.setPadding(Utils.scaleSize(16),Utils.scaleSize(5),Utils.scaleSize(16),Utils.scaleSize(5));
                           itemView.likeTextView.setText(userTags.likeTags.get(i).name);
                           likeTagView.addView(itemView, layoutParams);
                        }

                        // Same delayed remainder as for my tags. Example: a total of 6 with 4
                        // reported visible shows "+2".
                        handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              int remainder = total - likeTagView.getLikeVisiableNum();
                              if (remainder > 0){
                                 likeTagCount.setText("+" + remainder);
                              } else {
                                 likeTagCount.setText("");
                              }
                           }
                        }, 100);


                     }else {
                        // An empty liked-tag list gets the same placeholder treatment as the
                        // my-tag row: no bold, hidden container, grey prompt.
                        likeTagCount.getPaint().setFakeBoldText(false);
                        likeTagContainer.setVisibility(GONE);
                        likeTagCount.setTextColor(0xFFBEBEBE);
                        likeTagCount.setText("添加标签，让TA了解独特的你");
                     }

                  }
               }
            });

         }
      }).start();
   }

   //设置数据
   private MyInfo myInfo;

   /**
    * A null argument is ignored, so the previous myInfo and the views stay as they were. Otherwise
    * the views are filled right away on the calling thread, which therefore has to be the UI
    * thread.
    */
   public void setMyInfo(MyInfo myInfo) {
      if (myInfo != null) {
         this.myInfo = myInfo;
         setUserData(this.myInfo);
      }
   }

   String upiconKey;
   /**
    * The page framework calls this with launch parameters. It keeps the
    * upicon_success_after_reload_auth entry in upiconKey and always starts a fresh profile fetch
    * through setData, so the page fills itself even if setMyInfo is never called.
    */
   @Override
   public void setParams(HashMap<String, String> object) {
      this.upiconKey = object.get("upicon_success_after_reload_auth");
      setData();
   }

   /**
    * Loads the profile with ReqData.fetchMyInfo on a new thread and applies it in a callback
    * posted to handler. A null response is dropped, leaving the previous myInfo and views
    * untouched. A non-null response replaces myInfo before setUserData runs, so later click
    * handlers see the new data.
    */
   public void setData() {
      new Thread(new Runnable() {
         @Override
         public void run() {
            final MyInfo myInfo = ReqData.fetchMyInfo();
            handler.post(new Runnable() {
               @Override
               public void run() {
                  if (myInfo != null) {
                     EditUserInfoPage2.this.myInfo = myInfo;
                     setUserData(myInfo);
                  }
               }
            });
         }
      }).start();
   }

   /**
    * Requires myInfo.userInfo to be non-null. Each call replaces the album items with the album URLs
    * and then one ALBUM_ADD placeholder, which must stay the last item in albumItems.
    */
   public void setUserData(MyInfo myInfo) {
      // The avatar is downloaded only when its URL differs from the empty string. The request asks
      // for a 440-unit scaled size through the shared imageLoader, whose downloads onStop cancels.
      if (!"".equals(myInfo.userInfo.avatarUrl)) {
         imageLoader.load(myInfo.userInfo.avatarUrl,
               Utils.scaleSize(440),
               new DnImg.OnDnImgListener() {
                  @Override
                  public void onProgress(String url, int downloadedSize, int totalLen) {

                  }

                  @Override
                  public void onLoaded(String url, String img_local_file, Bitmap bmp) {
                     // A null bitmap leaves all three images unchanged. Otherwise the one source
                     // bitmap yields a round copy for the avatar and one blurred copy, made by
                     // BitmapUtil.blur with 25 and the 0x66000000 colour. The blurred copy is
                     // shared by the header background and the title-bar image.
                     if (bmp != null) {
                        //圆角图片
                        final Bitmap bmp2 = BitmapUtil.toRoundBitmap(bmp);
                        avatarImage.setImageBitmap(bmp2);
                        //高斯模糊

                        Bitmap bitmap = BitmapUtil.blur(bmp, 25, 0x66000000);

                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        avatarBackground.setBackgroundDrawable(bitmapDrawable);
                        backgroundImage.setImageBitmap(bitmap);
                     }
                  }
               });
      }
      nicknameValue.setText(myInfo.userInfo.nickname);
      regionValue.setText(myInfo.userInfo.location);
      // A birthYear of "0" marks an unset birthday, so the default text resource is shown instead
      // of the stored birthday string.
      if ("0".equals(myInfo.userInfo.birthYear)) {
         birthdayValue.setText(R.string.edit_user_info_page_birthday_default_text);
      } else {
         birthdayValue.setText(myInfo.userInfo.birthday);
      }
      genderValue.setText(myInfo.userInfo.sex);
      //根据生日显示星座
      if (myInfo.userInfo.birthMonth != null && myInfo.userInfo.birthDay != null) {
         constellationValue.setText(Utils.getConstellation(Integer.parseInt(myInfo.userInfo.birthMonth), Integer.parseInt(myInfo.userInfo.birthDay)));
      }
      // An empty signature falls back to defaultSignature for display only; myInfo keeps the empty
      // value.
      if (!"".equals(myInfo.userInfo.signature)) {
         signatureValue.setText(myInfo.userInfo.signature);
      } else {
         signatureValue.setText(myInfo.userInfo.defaultSignature);
      }

      //设置相册
      albumItems.clear();
      // The album is rebuilt from scratch on every call. albumItems has just been cleared, each
      // server URL becomes an ALBUM_NORMAL item in the same order, and then the placeholder is
      // appended. Example: 3 URLs give 4 items, with photos at indices 0 to 2 and the placeholder
      // at 3. A null or empty URL list leaves only the placeholder.
      if (myInfo.albumUrls != null && myInfo.albumUrls.size() > 0) {
         for (int i = 0; i < myInfo.albumUrls.size(); i++) {
            PageDataInfo.UploadAlbumData uploadAlbumData = new PageDataInfo.UploadAlbumData();
            uploadAlbumData.url = myInfo.albumUrls.get(i);
            uploadAlbumData.state = ALBUM_NORMAL;
            albumItems.add(uploadAlbumData);
         }
      }
      // A new placeholder object is created on each call and kept in newAlbumItem. The grid click
      // listener checks its ALBUM_ADD state to start photo selection. Upload code inserts new
      // items at size() - 1, so the placeholder stays last.
      newAlbumItem = new PageDataInfo.UploadAlbumData();
      newAlbumItem.url = "localadd";
      newAlbumItem.state = ALBUM_ADD;
      albumItems.add(newAlbumItem);
      albumAdapter.notifyDataSetChanged();

   }
   //建立布局
   private static final int avatarLayoutId = R.id.editpage_avatarlayout_id;
   /**
    * Resource ids assigned to the rows and buttons built below. onClick compares v.getId() against
    * them, so a widget that reaches onClick without one of these ids falls through every branch.
    */
   private static final int nicknameButtonId = R.id.editpage_btn1id;
   private static final int genderButtonId = R.id.editpage_btn2id;
   private static final int birthdayButtonId = R.id.editpage_btn3id;
   private static final int regionButtonId = R.id.editpage_btn4id;
   private static final int signatureButtonId = R.id.editpage_btn5id;
   private static final int constellationButtonId = R.id.editpage_btn6id;
   private static final int backButtonId = R.id.editpage_btnback;
   private static final int cameraButtonId = R.id.editpage_btncamera;
   private static final int beautyCameraButtonId = R.id.editpage_beauty_camera;
   private static final int albumButtonId = R.id.editpage_btnablumid;
   private static final int cancelButtonId = R.id.editpage_btncabcelid;
   private static final int pickerMaskId = R.id.editpage_buttomdialogid;

   /**
    * Request codes passed to startActivityForResult by the camera launchers. The camera button
    * picks between the first two depending on selectingAvatar.
    */
   private static final int SOURCE_CAMERA = 1;
   private static final int SOURCE_BEAUTY_CAMERA = 2;
   private static final int SOURCE_ALBUM = 3;
   private static final int SOURCE_GALLERY = 4;

   /**
    * Builds the page's view tree in drawing order. The scroll view with the avatar header and info
    * card is added first, the title bar second and the picker mask last. Later children of a
    * ViewGroup draw above earlier ones, so the title bar overlays the scrolling content and the
    * mask covers both when it is visible.
    */
   private void buildLayout(Context context) {
      // Progress Dialog
      this.progressDialog = new ProgressDialog(context);
      this.progressDialog.setIcon(R.drawable.progressbar_anim_dark);
      // The dialog is cancelable, so the user can dismiss it with back while an upload is still
      // running; the upload result handlers dismiss it again when they finish.
      this.progressDialog.setCancelable(true);
      this.progressDialog.setMessage("请稍后.....");

      RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

      this.scrollView = new ScrollView(context);
      this.scrollView.setLayoutParams(layParams);

      this.contentLayout = new LinearLayout(context);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      this.contentLayout.setOrientation(LinearLayout.VERTICAL);
      this.contentLayout.setLayoutParams(lp);
      this.contentLayout.addView(buildAvatarPanel(context));
      this.contentLayout.addView(buildInfoPanel(context));
      // scrollView wraps contentLayout so that the avatar header and the info card scroll together
      // under the fixed title bar.
      this.scrollView.addView(this.contentLayout);
      this.addView(this.scrollView);

      this.titleLayout = new FrameLayout(context);
      // -1 is MATCH_PARENT. The height comes from the titlebar dimension resource, and
      // ALIGN_PARENT_TOP pins the bar to the top edge above the scrolling content.
      RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1,
            (int) this.getResources().getDimension(R.dimen.custom_titlebar_height));
      titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      this.addView(this.titleLayout, titleParams);



     ImageView titleBgImg = new ImageView(context);
     this.backgroundImage = titleBgImg;
     this.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
     // The image is 710 scaled units tall, taller than the title bar, so only its top part shows
     // inside the bar. setUserData and the avatar upload put the blurred avatar here.
     FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( -1, Utils.scaleHeight(710));
     this.titleLayout.addView(titleBgImg,layoutParams);

      this.backButton = new ImageView(context);
      this.backButton.setId(backButtonId);
      FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      // The back button sits at the left and is vertically centred. Its id routes taps to the back
      // branch of onClick.
      fl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
      this.backButton.setImageResource(R.drawable.back_btn_img_selector);
      this.titleLayout.addView(this.backButton, fl);

      this.titleText = new TextView(context);
      FrameLayout.LayoutParams titleTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      titleTextParams.gravity = Gravity.CENTER;
      this.titleText.setText("个人资料");
      this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
      this.titleText.setTextColor(0xFFFFFFFF);
      this.titleLayout.addView(this.titleText, titleTextParams);

      this.homeButton = new ImageView(context);
      FrameLayout.LayoutParams homebuttonLayouParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      // The home button starts hidden. setupHomeButton only keeps it hidden and attaches a
      // listener, so no code in this class makes it visible.
      this.homeButton.setVisibility(View.GONE);
      homebuttonLayouParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
      homebuttonLayouParams.rightMargin = Utils.scaleSize(8);
      homeButton.setImageResource(R.drawable.framework_home_icon_white);
      this.titleLayout.addView(this.homeButton, homebuttonLayouParams);

      //上传图片
      this.pickerMask = new LinearLayout(context);
      // The mask covers the whole page with about 50% black (0x7F000000) and starts GONE. It
      // carries pickerMaskId, so a tap outside the sheet reaches the mask branch of onClick and
      // slides the sheet away.
      this.pickerMask.setId(pickerMaskId);
      RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.pickerMask.setBackgroundColor(0x7F000000);
      this.pickerMask.setVisibility(GONE);
      // Bottom gravity keeps the sheet at the lower edge of the full-screen mask.
      this.pickerMask.setGravity(Gravity.BOTTOM);
      this.pickerMask.setLayoutParams(maskParams);

      this.pickerPanel = new LinearLayout(context);
      RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      pickerPanel.setBackgroundColor(0xFFEBEBEB);
      pickerPanel.setOrientation(LinearLayout.VERTICAL);
      pickerPanel.setLayoutParams(panelParams);

      // Starts GONE. loadPids shows it when the Configure switch is "1", and selectImage hides it
      // again for album photos.
      beautyCameraButton = new TextView(context);
      beautyCameraButton.setId(beautyCameraButtonId);
      beautyCameraButton.setGravity(Gravity.CENTER);
      beautyCameraButton.setVisibility(GONE);
      // MATCH_PARENT width and a height of 110 scaled units. The 2-unit bottom margin lets the
      // grey sheet background show between entries as a divider line.
      LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(110));
      itemParams.bottomMargin = Utils.scaleSize(2);
      beautyCameraButton.setText("美人相机");
      beautyCameraButton.setTextColor(Color.BLACK);
      beautyCameraButton.setBackgroundColor(0xFFFDFDFD);
      beautyCameraButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.pickerPanel.addView(beautyCameraButton, itemParams);

      cameraButton = new TextView(context);
      cameraButton.setId(cameraButtonId);
      itemParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(110));
      itemParams.bottomMargin = Utils.scaleSize(2);
      cameraButton.setGravity(Gravity.CENTER);
      cameraButton.setText("拍照");
      cameraButton.setTextColor(Color.BLACK);
      cameraButton.setBackgroundColor(0xFFFDFDFD);
      cameraButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.pickerPanel.addView(cameraButton, itemParams);

      albumButton = new TextView(context);
      // Each entry gets a fresh LayoutParams so margins do not carry over between buttons. This
      // one has a 10-unit bottom margin, the wider gap that sets the cancel entry apart.
      itemParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(110));
      itemParams.bottomMargin = Utils.scaleSize(10);
      albumButton.setGravity(Gravity.CENTER);
      albumButton.setId(albumButtonId);
      albumButton.setText("从手机相册选择");
      albumButton.setTextColor(Color.BLACK);
      albumButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      albumButton.setBackgroundColor(0xFFFDFDFD);
      this.pickerPanel.addView(albumButton, itemParams);

      cancelButton = new TextView(context);
      cancelButton.setId(cancelButtonId);
      cancelButton.setGravity(Gravity.CENTER);
      itemParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(110));
      itemParams.bottomMargin = Utils.scaleSize(2);
      cancelButton.setText(context.getString(R.string.cancel));
      cancelButton.setTextColor(0xFF666666);
      cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      cancelButton.setBackgroundColor(0xFFFDFDFD);
      this.pickerPanel.addView(cancelButton, itemParams);
      // The sheet lives inside the mask, and the mask is added to the page last so that it also
      // covers the title bar.
      pickerMask.addView(pickerPanel);
      this.addView(pickerMask);
   }

   private LinearLayout contentLayout;

   private ScrollView scrollView;
   private FrameLayout titleLayout;
   private ImageView backgroundImage;
   private TextView titleText;
   private ImageView backButton;
   private ImageView homeButton;
   private LinearLayout pickerMask;
   private LinearLayout pickerPanel;
   private TextView cameraButton;
   private TextView beautyCameraButton;
   private TextView albumButton;
   private TextView cancelButton;

   //画面上面布局


   private LinearLayout basicInfoLayout;

   private LinearLayout nicknameRow;

   private LinearLayout genderRow;
   private LinearLayout constellationRow;
   private LinearLayout birthdayRow;
   private LinearLayout regionRow;
   private LinearLayout signatureRow;
   private LinearLayout myTagRow;
   private LinearLayout likeTagRow;
   private LinearLayout myTagHeader;
   private LinearLayout myTagContainer;
   private LinearLayout likeTagContainer;
   /**
    * Chip containers filled by getUserTag. They are created in buildInfoPanel during construction,
    * before the first fetch is even started, so the posted callback can reach them.
    */
   private IMHorizontalLeftAlignView imTagView;
   private LikeHorizontalLeftAlignView likeTagView;
   /**
    * Only set by buildTagGuide. onBack checks it for null before reading its visibility, and
    * swallows back while it is visible.
    */
   LinearLayout tagGuideLayout;

   private LinearLayout signatureContainer;
   private TextView nicknameLabel;
   private TextView nicknameValue;
   private ImageView nicknameArrow;
   private TextView genderLabel;
   private TextView genderValue;
   private TextView constellationValue;
   private ImageView genderArrow;
   private TextView birthdayLabel;
   private TextView birthdayValue;
   private ImageView birthdayArrow;
   private TextView regionLabel;
   private TextView regionValue;
   private ImageView regionArrow;
   private TextView signatureLabel;
   private TextView signatureValue;
   private ImageView signatureArrow;
   private TextView myTagLabel;
   private TextView likeTagLabel;

   private TextView myTagCount;
   private TextView likeTagCount;
   private ImageView myTagArrow;
   private ImageView likeTagArrow;
   private TextView nicknameDivider;
   private TextView genderDivider;
   private TextView birthdayDivider;
   private TextView regionDivider;
   private TextView signatureDivider;
   private TextView myTagDivider;

   // 标签引导浮层
   private void buildTagGuide(Context context) {
      // Inflates the guide view and places it in a full-screen overlay with a 0x5A000000 dim
      // background, added to the page on top of all current children. The overlay's empty click
      // listener absorbs taps so they do not reach the rows below. Only tapping the guide image
      // hides the overlay.
      View guideView = LayoutInflater.from(context).inflate(R.layout.pup_win_view, null);
      final ImageView guideImage = (ImageView) guideView.findViewById(R.id.pup_win_image);
      guideImage.setImageResource(R.drawable.editpage_tag_guide);
      this.tagGuideLayout = new LinearLayout(context);
      this.tagGuideLayout.setGravity(Gravity.BOTTOM);
      this.tagGuideLayout.setBackgroundColor(0x5A000000);
      this.tagGuideLayout.setOrientation(LinearLayout.VERTICAL);
      RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.addView(this.tagGuideLayout, guideParams);
      LinearLayout.LayoutParams guideViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      guideViewParams.gravity = Gravity.BOTTOM;
      // The negative margin lets the guide image reach 30 scaled units below the overlay's bottom
      // edge.
      guideViewParams.bottomMargin = -Utils.scaleHeight(30);
      this.tagGuideLayout.addView(guideView, guideViewParams);
      // 拦截点击，防止穿透到下层
      this.tagGuideLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         }
      });
      guideImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            tagGuideLayout.setVisibility(GONE);
         }
      });
      // Makes the image bob: translationY goes 10 → 0 → 10 over 1000 ms and repeats without end.
      // The animator is only referenced locally.
      ObjectAnimator animator = ObjectAnimator.ofFloat(guideImage, "translationY", new float[]{10.0F, 0.0F, 10.0F});
      animator.setDuration(1000);
      animator.setRepeatCount(ObjectAnimator.INFINITE);
      animator.start();
   }

   //资料布局
   private View buildInfoPanel(Context context) {
      // Builds the white info card as one vertical list: a grey section header, the six field rows
      // each followed by a 1-pixel divider, a second header, the two tag rows with a divider
      // between them, and a grey bottom spacer. The card is returned, and buildLayout adds it
      // below the avatar header.
      this.basicInfoLayout = new LinearLayout(context);
      RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      this.basicInfoLayout.setOrientation(LinearLayout.VERTICAL);
      this.basicInfoLayout.setBackgroundColor(0xFFFFFFFF);
      this.basicInfoLayout.setLayoutParams(infoParams);

      LinearLayout basicHeader = new LinearLayout(context);
      basicHeader.setLayoutParams(new LinearLayout.LayoutParams(-1, Utils.scaleSize(60)));
      basicHeader.setOrientation(LinearLayout.HORIZONTAL);
      basicHeader.setBackgroundColor(0xFFF5F5F5);
      this.basicInfoLayout.addView(basicHeader);
      LinearLayout.LayoutParams basicHeaderTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      basicHeaderTextParams.setMargins(Utils.scaleSize(20), Utils.scaleSize(20), 0, 0);
      TextView basicHeaderText = new TextView(context);
      basicHeaderText.setText("基础信息");
      basicHeaderText.setTextColor(0xFFA5A5A5);
      basicHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
      basicHeader.addView(basicHeaderText, basicHeaderTextParams);

      // 昵称
      this.nicknameRow = new LinearLayout(context);
      // The field rows share one pattern. Each is a horizontal LinearLayout 88 scaled units high,
      // with a view id for onClick, a dark label 30 units from the left, a value view of width 0
      // and weight 1 that takes the remaining width and right-aligns its text, and a right arrow.
      LinearLayout.LayoutParams nicknameRowParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(88));
      this.nicknameRow.setLayoutParams(nicknameRowParams);
      this.nicknameRow.setId(nicknameButtonId);
      this.nicknameRow.setBackgroundResource(R.drawable.textview_white_selector4);
      this.nicknameRow.setOrientation(LinearLayout.HORIZONTAL);
      this.nicknameLabel = new TextView(context);
      this.nicknameLabel.setText("昵称");
      LinearLayout.LayoutParams nicknameLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      nicknameLabelParams.leftMargin = Utils.scaleSize(30);
      nicknameLabelParams.gravity = Gravity.CENTER_VERTICAL;
      this.nicknameLabel.setTextColor(0xFF333333);
      this.nicknameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.nicknameRow.addView(this.nicknameLabel, nicknameLabelParams);
      this.nicknameValue = new TextView(context);
      // (0, -2) means zero base width and WRAP_CONTENT height. Weight 1 then gives this view all
      // the width left after the label and the arrow.
      LinearLayout.LayoutParams nicknameValueParams = new LinearLayout.LayoutParams(0, -2);
      nicknameValueParams.weight = 1;
      nicknameValueParams.gravity = Gravity.CENTER_VERTICAL;
      nicknameValueParams.leftMargin = Utils.scaleSize(10);
      this.nicknameValue.setGravity(Gravity.RIGHT);
      this.nicknameValue.setTextColor(0xFF999999);
      this.nicknameValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
      this.nicknameRow.addView(this.nicknameValue, nicknameValueParams);
      this.nicknameArrow = new ImageView(context);
      LinearLayout.LayoutParams nicknameArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      nicknameArrowParams.rightMargin = Utils.scaleSize(30);
      nicknameArrowParams.leftMargin = Utils.scaleSize(26);
      nicknameArrowParams.gravity = Gravity.CENTER_VERTICAL;
      this.nicknameArrow.setImageResource(R.drawable.mypage_right_icon);
      this.nicknameRow.addView(this.nicknameArrow, nicknameArrowParams);
      this.basicInfoLayout.addView(this.nicknameRow);
      this.nicknameDivider = new TextView(context);
      // (-1, 1) means full width and 1 pixel high. The 30-unit left indent starts the divider
      // under the labels.
      LinearLayout.LayoutParams nicknameDividerParams = new LinearLayout.LayoutParams(-1, 1);
      nicknameDividerParams.leftMargin = Utils.scaleSize(30);
      this.nicknameDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
      this.basicInfoLayout.addView(this.nicknameDivider, nicknameDividerParams);

      // 性别
      this.genderRow = new LinearLayout(context);
      LinearLayout.LayoutParams genderRowParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(88));
      this.genderRow.setGravity(Gravity.CENTER_VERTICAL);
      this.genderRow.setBackgroundResource(R.drawable.textview_white_selector4);
      this.genderRow.setId(genderButtonId);
      this.genderRow.setLayoutParams(genderRowParams);
      this.genderRow.setOrientation(LinearLayout.HORIZONTAL);
      this.genderLabel = new TextView(context);
      this.genderLabel.setText("性别");
      LinearLayout.LayoutParams genderLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      genderLabelParams.leftMargin = Utils.scaleSize(30);
      genderLabelParams.gravity = Gravity.CENTER_VERTICAL;
      this.genderLabel.setTextColor(0xFF333333);
      this.genderLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.genderRow.addView(this.genderLabel, genderLabelParams);
      this.genderValue = new TextView(context);
      LinearLayout.LayoutParams genderValueParams = new LinearLayout.LayoutParams(0, -2);
      genderValueParams.weight = 1;
      genderValueParams.gravity = Gravity.CENTER_VERTICAL;
      this.genderValue.setGravity(Gravity.RIGHT);
      this.genderValue.setTextColor(0xFF999999);
      this.genderValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
      this.genderRow.addView(this.genderValue, genderValueParams);
      this.genderArrow = new ImageView(context);
      LinearLayout.LayoutParams genderArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      genderArrowParams.rightMargin = Utils.scaleSize(30);
      genderArrowParams.leftMargin = Utils.scaleSize(26);
      genderArrowParams.gravity = Gravity.CENTER_VERTICAL;
      this.genderArrow.setImageResource(R.drawable.mypage_right_icon);
      this.genderRow.addView(this.genderArrow, genderArrowParams);
      this.basicInfoLayout.addView(this.genderRow);
      this.genderDivider = new TextView(context);
      LinearLayout.LayoutParams genderDividerParams = new LinearLayout.LayoutParams(-1, 1);
      genderDividerParams.leftMargin = Utils.scaleSize(30);
      this.genderDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
      this.basicInfoLayout.addView(this.genderDivider, genderDividerParams);

      // 星座
      this.constellationRow = new LinearLayout(context);
      LinearLayout.LayoutParams constellationRowParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(88));
      this.constellationRow.setGravity(Gravity.CENTER_VERTICAL);
      this.constellationRow.setBackgroundResource(R.drawable.textview_white_selector4);
      this.constellationRow.setId(constellationButtonId);
      this.constellationRow.setLayoutParams(constellationRowParams);
      this.constellationRow.setOrientation(LinearLayout.HORIZONTAL);
      TextView constellationLabel = new TextView(context);
      constellationLabel.setText("星座");
      LinearLayout.LayoutParams constellationLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      constellationLabelParams.leftMargin = Utils.scaleSize(30);
      constellationLabelParams.gravity = Gravity.CENTER_VERTICAL;
      constellationLabel.setTextColor(0xFF333333);
      constellationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.constellationRow.addView(constellationLabel, constellationLabelParams);
      this.constellationValue = new TextView(context);
      LinearLayout.LayoutParams constellationValueParams = new LinearLayout.LayoutParams(0, -2);
      constellationValueParams.weight = 1;
      constellationValueParams.gravity = Gravity.CENTER_VERTICAL;
      // The constellation value is derived from the birthday, so the arrow below is GONE. This
      // 30-unit right margin keeps the text off the right edge instead.
      constellationValueParams.rightMargin = Utils.scaleSize(30);
      this.constellationValue.setGravity(Gravity.RIGHT);
      this.constellationValue.setTextColor(0xFF999999);
      this.constellationValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
      this.constellationRow.addView(this.constellationValue, constellationValueParams);
      ImageView constellationArrow = new ImageView(context);
      constellationArrow.setVisibility(GONE);
      LinearLayout.LayoutParams constellationArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      constellationArrowParams.rightMargin = Utils.scaleSize(30);
      constellationArrowParams.leftMargin = Utils.scaleSize(26);
      constellationArrowParams.gravity = Gravity.CENTER_VERTICAL;
      constellationArrow.setImageResource(R.drawable.mypage_right_icon);
      this.constellationRow.addView(constellationArrow, constellationArrowParams);
      this.basicInfoLayout.addView(this.constellationRow);
      TextView constellationDivider = new TextView(context);
      LinearLayout.LayoutParams constellationDividerParams = new LinearLayout.LayoutParams(-1, 1);
      constellationDividerParams.leftMargin = Utils.scaleSize(30);
      constellationDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
      this.basicInfoLayout.addView(constellationDivider, constellationDividerParams);

      // 生日
      this.birthdayRow = new LinearLayout(context);
      LinearLayout.LayoutParams birthdayRowParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(88));
      this.birthdayRow.setGravity(Gravity.CENTER_VERTICAL);
      this.birthdayRow.setBackgroundResource(R.drawable.textview_white_selector4);
      this.birthdayRow.setLayoutParams(birthdayRowParams);
      this.birthdayRow.setId(birthdayButtonId);
      this.birthdayRow.setOrientation(LinearLayout.HORIZONTAL);
      this.birthdayLabel = new TextView(context);
      this.birthdayLabel.setText("生日");
      LinearLayout.LayoutParams birthdayLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      birthdayLabelParams.leftMargin = Utils.scaleSize(30);
      birthdayLabelParams.gravity = Gravity.CENTER_VERTICAL;
      this.birthdayLabel.setTextColor(0xFF333333);
      this.birthdayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.birthdayRow.addView(this.birthdayLabel, birthdayLabelParams);
      this.birthdayValue = new TextView(context);
      LinearLayout.LayoutParams birthdayValueParams = new LinearLayout.LayoutParams(0, -2);
      birthdayValueParams.weight = 1;
      birthdayValueParams.gravity = Gravity.CENTER_VERTICAL;
      this.birthdayValue.setGravity(Gravity.RIGHT);
      this.birthdayValue.setTextColor(0xFF999999);
      this.birthdayValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
      this.birthdayRow.addView(this.birthdayValue, birthdayValueParams);
      this.birthdayArrow = new ImageView(context);
      LinearLayout.LayoutParams birthdayArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      birthdayArrowParams.rightMargin = Utils.scaleSize(30);
      birthdayArrowParams.leftMargin = Utils.scaleSize(26);
      birthdayArrowParams.gravity = Gravity.CENTER_VERTICAL;
      this.birthdayArrow.setImageResource(R.drawable.mypage_right_icon);
      this.birthdayRow.addView(this.birthdayArrow, birthdayArrowParams);
      this.basicInfoLayout.addView(this.birthdayRow);
      this.birthdayDivider = new TextView(context);
      LinearLayout.LayoutParams birthdayDividerParams = new LinearLayout.LayoutParams(-1, 1);
      birthdayDividerParams.leftMargin = Utils.scaleSize(30);
      this.birthdayDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
      this.basicInfoLayout.addView(this.birthdayDivider, birthdayDividerParams);

      // 地区
      this.regionRow = new LinearLayout(context);
      // This row is WRAP_CONTENT high. The label keeps a fixed 88 units, and the value's 24-unit
      // top and bottom margins let the row grow when a long region name wraps onto more lines.
      LinearLayout.LayoutParams regionRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      this.regionRow.setGravity(Gravity.CENTER_VERTICAL);
      this.regionRow.setBackgroundResource(R.drawable.textview_white_selector4);
      this.regionRow.setId(regionButtonId);
      this.regionRow.setLayoutParams(regionRowParams);
      this.regionRow.setOrientation(LinearLayout.HORIZONTAL);
      this.regionLabel = new TextView(context);
      this.regionLabel.setText("地区");
      LinearLayout.LayoutParams regionLabelParams = new LinearLayout.LayoutParams(-2, Utils.scaleSize(88));
      regionLabelParams.leftMargin = Utils.scaleSize(30);
      regionLabelParams.gravity = Gravity.CENTER_VERTICAL;
      this.regionLabel.setGravity(Gravity.CENTER);
      this.regionLabel.setTextColor(0xFF333333);
      this.regionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.regionRow.addView(this.regionLabel, regionLabelParams);
      this.regionValue = new TextView(context);
      LinearLayout.LayoutParams regionValueParams = new LinearLayout.LayoutParams(0, -2);
      regionValueParams.weight = 1;
      regionValueParams.gravity = Gravity.CENTER_VERTICAL;
      // A 150-unit left margin narrows the value column, so long region names wrap rather than run
      // toward the label.
      regionValueParams.leftMargin = Utils.scaleSize(150);
      regionValueParams.bottomMargin = Utils.scaleSize(24);
      regionValueParams.topMargin = Utils.scaleSize(24);
      this.regionValue.setGravity(Gravity.RIGHT);
      this.regionValue.setTextColor(0xFF999999);
      this.regionValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
      this.regionRow.addView(this.regionValue, regionValueParams);
      this.regionArrow = new ImageView(context);
      LinearLayout.LayoutParams regionArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      regionArrowParams.rightMargin = Utils.scaleSize(30);
      regionArrowParams.leftMargin = Utils.scaleSize(26);
      regionArrowParams.gravity = Gravity.CENTER_VERTICAL;
      this.regionArrow.setImageResource(R.drawable.mypage_right_icon);
      this.regionRow.addView(this.regionArrow, regionArrowParams);
      this.basicInfoLayout.addView(this.regionRow);
      this.regionDivider = new TextView(context);
      LinearLayout.LayoutParams regionDividerParams = new LinearLayout.LayoutParams(-1, 1);
      regionDividerParams.leftMargin = Utils.scaleSize(30);
      this.regionDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
      this.basicInfoLayout.addView(this.regionDivider, regionDividerParams);

      // 态度宣言
      this.signatureRow = new LinearLayout(context);
      // The signature row is taller, at 126 units. Its value is limited to two lines ending in an
      // ellipsis.
      LinearLayout.LayoutParams signatureRowParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(126));
      this.signatureRow.setGravity(Gravity.CENTER_VERTICAL);
      this.signatureRow.setId(signatureButtonId);
      this.signatureRow.setBackgroundResource(R.drawable.textview_white_selector4);
      this.signatureRow.setLayoutParams(signatureRowParams);
      this.signatureRow.setOrientation(LinearLayout.HORIZONTAL);
      this.signatureLabel = new TextView(context);
      this.signatureLabel.setText("态度宣言");
      LinearLayout.LayoutParams signatureLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      signatureLabelParams.leftMargin = Utils.scaleSize(30);
      this.signatureLabel.setTextColor(0xFF333333);
      this.signatureLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.signatureRow.addView(this.signatureLabel, signatureLabelParams);
      // The value sits in a weighted container with right gravity, so a short signature hugs the
      // arrow and a long one fills up to two lines.
      this.signatureContainer = new LinearLayout(context);
      LinearLayout.LayoutParams signatureContainerParams = new LinearLayout.LayoutParams(0, -2);
      signatureContainerParams.weight = 1;
      signatureContainerParams.leftMargin = Utils.scaleSize(82);
      this.signatureContainer.setGravity(Gravity.RIGHT);
      this.signatureContainer.setOrientation(LinearLayout.HORIZONTAL);
      this.signatureContainer.setLayoutParams(signatureContainerParams);
      this.signatureValue = new TextView(context);
      LinearLayout.LayoutParams signatureValueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      this.signatureValue.setGravity(Gravity.END);
      this.signatureValue.setTextColor(0xFF999999);
      this.signatureValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
      this.signatureValue.setMaxLines(2);
      this.signatureValue.setEllipsize(TextUtils.TruncateAt.END);
      // Placeholder text shown until setUserData puts in the real or the default signature.
      this.signatureValue.setText("态度宣言");
      this.signatureContainer.addView(this.signatureValue, signatureValueParams);
      this.signatureRow.addView(this.signatureContainer);
      this.signatureArrow = new ImageView(context);
      LinearLayout.LayoutParams signatureArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      signatureArrowParams.rightMargin = Utils.scaleSize(30);
      signatureArrowParams.leftMargin = Utils.scaleSize(26);
      signatureArrowParams.gravity = Gravity.CENTER_VERTICAL;
      this.signatureArrow.setImageResource(R.drawable.mypage_right_icon);
      this.signatureRow.addView(this.signatureArrow, signatureArrowParams);
      this.basicInfoLayout.addView(this.signatureRow);
      this.signatureDivider = new TextView(context);
      LinearLayout.LayoutParams signatureDividerParams = new LinearLayout.LayoutParams(-1, 1);
      signatureDividerParams.leftMargin = Utils.scaleSize(30);
      this.signatureDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
      // INVISIBLE keeps the 1-pixel space but draws nothing, so the signature row runs straight
      // into the following grey tag header.
      this.signatureDivider.setVisibility(INVISIBLE);
      this.basicInfoLayout.addView(this.signatureDivider, signatureDividerParams);

      // 我的标签
      this.myTagHeader = new LinearLayout(context);
      LinearLayout.LayoutParams myTagHeaderParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(60));
      this.myTagHeader.setLayoutParams(myTagHeaderParams);
      this.myTagHeader.setOrientation(LinearLayout.HORIZONTAL);
      this.myTagHeader.setBackgroundColor(0xFFF5F5F5);
      this.basicInfoLayout.addView(this.myTagHeader);
      LinearLayout.LayoutParams myTagHeaderTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      myTagHeaderTextParams.setMargins(Utils.scaleSize(20), Utils.scaleSize(20), 0, 0);
      TextView myTagHeaderText = new TextView(context);
      myTagHeaderText.setText("我的标签");
      myTagHeaderText.setTextColor(0xFFA5A5A5);
      myTagHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
      this.myTagHeader.addView(myTagHeaderText, myTagHeaderTextParams);

      // 我是
      this.myTagRow = new LinearLayout(context);
      // The tag rows are 156 units high. The label has a fixed width of 150 units and the chip
      // container a fixed 390 units, which leaves the rest of the width before the arrow to the
      // weighted count label.
      LinearLayout.LayoutParams myTagRowParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(156));
      this.myTagRow.setGravity(Gravity.CENTER_VERTICAL);
      this.myTagRow.setBackgroundResource(R.drawable.textview_white_selector4);
      this.myTagRow.setLayoutParams(myTagRowParams);
      this.myTagRow.setOrientation(LinearLayout.HORIZONTAL);
      this.basicInfoLayout.addView(this.myTagRow);
      this.myTagLabel = new TextView(context);
      this.myTagLabel.setText("我是");
      LinearLayout.LayoutParams myTagLabelParams = new LinearLayout.LayoutParams(Utils.scaleSize(150), -2);
      myTagLabelParams.leftMargin = Utils.scaleSize(30);
      myTagLabelParams.gravity = Gravity.CENTER_VERTICAL;
      this.myTagLabel.setTextColor(0xFF333333);
      this.myTagLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.myTagRow.addView(this.myTagLabel, myTagLabelParams);
      this.myTagContainer = new LinearLayout(context);
      LinearLayout.LayoutParams myTagContainerParams = new LinearLayout.LayoutParams(Utils.scaleSize(390), -1);
      this.myTagContainer.setGravity(Gravity.CENTER_VERTICAL);
      this.myTagContainer.setOrientation(LinearLayout.VERTICAL);
      this.myTagRow.addView(this.myTagContainer, myTagContainerParams);
      // With weight 1.0 and MATCH_PARENT width, the chip view fills the container. The liked-tag
      // view below uses MATCH_PARENT for both width and height instead.
      LinearLayout.LayoutParams imTagViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
      imTagViewParams.topMargin = Utils.scaleSize(10);
      this.imTagView = new IMHorizontalLeftAlignView(context);
      this.myTagContainer.addView(this.imTagView, imTagViewParams);
      this.myTagCount = new TextView(context);
      LinearLayout.LayoutParams myTagCountParams = new LinearLayout.LayoutParams(0, -2);
      myTagCountParams.weight = 1;
      myTagCountParams.gravity = Gravity.CENTER_VERTICAL;
      myTagCountParams.leftMargin = Utils.scaleSize(17);
      this.myTagCount.setTextColor(0xFFF5C0BC);
      this.myTagCount.setGravity(Gravity.RIGHT);
      this.myTagCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
      // The count label starts bold and pink. getUserTag switches the boldness and colour
      // depending on whether tags exist.
      this.myTagCount.getPaint().setFakeBoldText(true);
      this.myTagRow.addView(this.myTagCount, myTagCountParams);
      this.myTagArrow = new ImageView(context);
      LinearLayout.LayoutParams myTagArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      myTagArrowParams.rightMargin = Utils.scaleSize(30);
      myTagArrowParams.leftMargin = Utils.scaleSize(26);
      myTagArrowParams.gravity = Gravity.CENTER_VERTICAL;
      this.myTagArrow.setImageResource(R.drawable.mypage_right_icon);
      this.myTagRow.addView(this.myTagArrow, myTagArrowParams);
      this.myTagDivider = new TextView(context);
      LinearLayout.LayoutParams myTagDividerParams = new LinearLayout.LayoutParams(-1, 1);
      myTagDividerParams.leftMargin = Utils.scaleSize(30);
      this.myTagDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
      this.basicInfoLayout.addView(this.myTagDivider, myTagDividerParams);

      // 我喜欢
      this.likeTagRow = new LinearLayout(context);
      LinearLayout.LayoutParams likeTagRowParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(156));
      this.likeTagRow.setGravity(Gravity.CENTER_VERTICAL);
      this.likeTagRow.setBackgroundResource(R.drawable.textview_white_selector4);
      this.likeTagRow.setLayoutParams(likeTagRowParams);
      this.likeTagRow.setOrientation(LinearLayout.HORIZONTAL);
      this.basicInfoLayout.addView(this.likeTagRow);
      this.likeTagLabel = new TextView(context);
      this.likeTagLabel.setText("我喜欢");
      LinearLayout.LayoutParams likeTagLabelParams = new LinearLayout.LayoutParams(Utils.scaleSize(150), -2);
      likeTagLabelParams.leftMargin = Utils.scaleSize(30);
      likeTagLabelParams.gravity = Gravity.CENTER_VERTICAL;
      this.likeTagLabel.setTextColor(0xFF333333);
      this.likeTagLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
      this.likeTagRow.addView(this.likeTagLabel, likeTagLabelParams);
      this.likeTagContainer = new LinearLayout(context);
      LinearLayout.LayoutParams likeTagContainerParams = new LinearLayout.LayoutParams(Utils.scaleSize(390), -1);
      this.likeTagContainer.setGravity(Gravity.CENTER_VERTICAL);
      this.likeTagContainer.setOrientation(LinearLayout.VERTICAL);
      this.likeTagRow.addView(this.likeTagContainer, likeTagContainerParams);
      LinearLayout.LayoutParams likeTagViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      likeTagViewParams.topMargin = Utils.scaleSize(10);
      this.likeTagView = new LikeHorizontalLeftAlignView(context);
      this.likeTagContainer.addView(this.likeTagView, likeTagViewParams);
      this.likeTagCount = new TextView(context);
      LinearLayout.LayoutParams likeTagCountParams = new LinearLayout.LayoutParams(0, -2);
      likeTagCountParams.weight = 1;
      likeTagCountParams.gravity = Gravity.CENTER_VERTICAL;
      likeTagCountParams.leftMargin = Utils.scaleSize(17);
      this.likeTagCount.setTextColor(0xFF96A8D0);
      this.likeTagCount.setGravity(Gravity.RIGHT);
      this.likeTagCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
      this.likeTagCount.getPaint().setFakeBoldText(true);
      this.likeTagRow.addView(this.likeTagCount, likeTagCountParams);
      this.likeTagArrow = new ImageView(context);
      LinearLayout.LayoutParams likeTagArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      likeTagArrowParams.rightMargin = Utils.scaleSize(30);
      likeTagArrowParams.leftMargin = Utils.scaleSize(26);
      likeTagArrowParams.gravity = Gravity.CENTER_VERTICAL;
      this.likeTagArrow.setImageResource(R.drawable.mypage_right_icon);
      this.likeTagRow.addView(this.likeTagArrow, likeTagArrowParams);

      // A 60-unit grey spacer ends the card below the last tag row.
      LinearLayout.LayoutParams bottomSpaceParams = new LinearLayout.LayoutParams(-1, Utils.scaleSize(60));
      View bottomSpace = new View(context);
      bottomSpace.setBackgroundColor(0xFFF5F5F5);
      this.basicInfoLayout.addView(bottomSpace, bottomSpaceParams);
      return this.basicInfoLayout;
   }


   /////////AVATAR PANEL////////////////////////////////////
   private RelativeLayout avatarBackground;
   /**
    * Round avatar view. setUserData and the upload paths give it bitmaps that
    * BitmapUtil.toRoundBitmap has already made round.
    */
   private RoundedImageView avatarImage;
   private LinearLayout albumContainer;
   private FrameLayout avatarFrame;
   private ImageView avatarEditIcon;

   // Instance Variables
   private GridView albumGrid;
   private AlbumGridViewAdapter albumAdapter;
   /**
    * albumItems is handed to albumAdapter when the adapter is built. Code here changes this list
    * and then refreshes the grid with notifyDataSetChanged. The one exception is the success path
    * of AddImgToAlbumTask, which updates the tile directly.
    */
   private List<PageDataInfo.UploadAlbumData> albumItems = new ArrayList<PageDataInfo.UploadAlbumData>();
   private PageDataInfo.UploadAlbumData newAlbumItem;
   /**
    * Shown while avatar uploads run. Their result handler dismisses it, and so does
    * EditUserInfoTask's result.
    */
   private ProgressDialog progressDialog;

   //common
   public static final int MP = -1;
   /**
    * MP and WC hold -1 and -2, the values of MATCH_PARENT and WRAP_CONTENT.
    */
   public static final int WC = -2;



   //头像
   private View buildAvatarPanel(Context context) {

      // Header block 680 scaled units high. It holds the avatar frame, centred 100 units from the
      // top, and the 350-unit album container pinned to the bottom, all over the blurred
      // background that is set later.
      RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(-1, Utils.scaleHeight(680));
      avatarBackground = new RelativeLayout(context);
      this.avatarBackground.setLayoutParams(relativeLayoutParam);

      this.avatarFrame = new FrameLayout(context);
      RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(WC, WC);
      // avatarLayoutId on the frame routes taps on it to the avatar branch of onClick.
      this.avatarFrame.setId(avatarLayoutId);
      fl.topMargin = Utils.scaleHeight(100);
      fl.addRule(RelativeLayout.CENTER_HORIZONTAL);
      this.avatarFrame.setLayoutParams(fl);

      this.avatarImage = new RoundedImageView(context);
      this.avatarImage.setBackgroundResource(R.drawable.mypage_edit_avatar_bg);
      // 86 is half of 172, the square left inside the 180-unit image after 4 units of padding on
      // each side. 172 is also the size used later to decode a freshly uploaded avatar.
      this.avatarImage.setCornerRadius(Utils.scaleSize(86));
      this.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      this.avatarImage.setPadding(Utils.scaleSize(4), Utils.scaleSize(4), Utils.scaleSize(4), Utils.scaleSize(4));
      FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(Utils.scaleSize(180), Utils.scaleSize(180));
      avatarFrame.addView(avatarImage, imageParams);

      this.avatarEditIcon = new ImageView(context);
      this.avatarEditIcon.setBackgroundResource(R.drawable.mypage_edit_upload_camera_bg);
      CommunityLayout.skinPackageManager.applyDrawable(avatarEditIcon, R.drawable.mypage_edit_upload_avatar_normal);
      Utils.addPressEffect(context, avatarEditIcon);

      FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(WC, WC);
      flp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      flp.rightMargin = Utils.scaleSize(8);
      flp.bottomMargin = Utils.scaleSize(8);
      this.avatarFrame.addView(this.avatarEditIcon, flp);

      this.avatarBackground.addView(avatarFrame);

      albumContainer = new LinearLayout(context);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MP, Utils.scaleHeight(350));
      // Padding of 20 units on the sides and bottom frames the grid inside the 350-unit container.
      albumContainer.setPadding(Utils.scaleSize(20), 0, Utils.scaleSize(20), Utils.scaleSize(20));
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      albumContainer.setOrientation(LinearLayout.VERTICAL);
      albumContainer.setLayoutParams(layoutParams);


      // The anonymous GridView consumes every ACTION_MOVE before the grid can handle it, so the
      // grid itself never scrolls. Down and up events still pass through, so item clicks keep
      // working.
      this.albumGrid = new GridView(context){
         @Override
         public boolean dispatchTouchEvent(MotionEvent ev) {
            // 吞掉移动事件，网格本身不滚动
            if( ev.getAction() == MotionEvent.ACTION_MOVE){
               return true;
            }
            return super.dispatchTouchEvent(ev);
         }
      };
      // Four columns: for example, 7 photos plus the placeholder fill two rows of four. The
      // transparent selector removes the default press highlight.
      this.albumGrid.setNumColumns(4);
      this.albumGrid.setSelector(new ColorDrawable(0x00000000));


      // A height of 0 with weight 1 gives the grid all of the container's height inside its
      // padding.
      LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(MP, 0);
      linearLayoutParams.weight = 1;
      this.albumGrid.setHorizontalSpacing(Utils.scaleSize(18));
      this.albumGrid.setVerticalSpacing(Utils.scaleSize(18));

      this.albumContainer.addView(this.albumGrid, linearLayoutParams);



      // The adapter receives albumItems itself. setUserData fills the list later, so the grid
      // starts empty.
      this.albumAdapter = new AlbumGridViewAdapter(context, this.albumItems);
      this.albumGrid.setAdapter(this.albumAdapter);
      this.avatarBackground.addView(this.albumContainer);
      return this.avatarBackground;
   }

   /**
    * Most widgets share this page's onClick, which branches on view id, so each must carry one of
    * the ids set in buildLayout. The tag rows and the album grid get their own listeners, which
    * log statistics before opening their pages.
    */
   private void bindListeners(Context context) {
      /* TITLEBAR */
      this.backButton.setOnClickListener(this);
      /* INFO PANEL */
      this.nicknameRow.setOnClickListener(this);
      this.genderRow.setOnClickListener(this);
      this.birthdayRow.setOnClickListener(this);
      this.regionRow.setOnClickListener(this);
      this.signatureRow.setOnClickListener(this);
      this.constellationRow.setOnClickListener(this);

      /* AVATAR PANEL */
      this.avatarFrame.setOnClickListener(this);
      /* PICKER MASK */
      this.cameraButton.setOnClickListener(this);
      this.beautyCameraButton.setOnClickListener(this);
      this.albumButton.setOnClickListener(this);
      this.cancelButton.setOnClickListener(this);
      this.pickerMask.setOnClickListener(this);

      this.albumGrid.setOnItemClickListener(new OnGridViewItemClickListener());

      // Logs two statistics events, loads the page with id 1280238, opens it, and then calls its
      // setData with the current tags and 2. The like row below does the same with id 1280239 and
      // 1. The page is opened before setData is called, and setData is skipped when no tags have
      // been fetched yet.
      myTagRow.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击我是标签);

            TongJi.trackEvent(R.integer.我的_编辑_我是);
            IPage iPage = PageLoader.loadPage(1280238, getContext());
            CommunityLayout.main.openPage(iPage, true);
            if (userTags != null) {
               iPage.callMethod("setData", userTags, 2);
            }
         }
      });
      likeTagRow.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击我喜欢标签);

            TongJi.trackEvent(R.integer.我的_编辑_我喜欢);
            IPage iPage = PageLoader.loadPage(1280239, getContext());
            CommunityLayout.main.openPage(iPage, true);
            if (userTags != null) {
               iPage.callMethod("setData", userTags, 1);
            }
         }
      });

   }
   /**
    * State codes stored in each album item: ALBUM_NORMAL for a photo on the server, ALBUM_UPLOAD
    * while its upload runs, ALBUM_FAIL after a failed upload or registration, and ALBUM_ADD for
    * the trailing placeholder.
    */
   public static final int ALBUM_FAIL = 7;
   public static final int ALBUM_UPLOAD = 6;
   public static final int ALBUM_NORMAL = 5;
   public static final int ALBUM_ADD = 8;

   public static final int ALBUM_NOTHING= 9;
   /**
    * handle events
    */
   @Override
   public void onClick(View v) {
      // Branches on the tapped view's id. Most edit branches first require myInfo, so taps before
      // the profile has loaded do nothing. The avatar, camera and sheet branches do not check it
      // here, but the camera launchers do.
      int id = v.getId();
      // Closes the page first and only then runs saveChanges, so the refresh events are dispatched
      // after closePage has returned.
      if (id == R.id.editpage_btnback) {
         CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击返回);

         CommunityLayout.main.closePage(this);

         saveChanges();
      } else if (id == nicknameButtonId) {
         //更改昵称

         if (myInfo != null) {
            CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击昵称);

            // The nickname page gets the current label text and reports the new value back as
            // AFTER_EDITNICKNAME, which eventListener applies.
            EditNickNamePage editNickName = new EditNickNamePage(getContext());
            CommunityLayout.main.openPage(editNickName, true);
            editNickName.callMethod("setData", nicknameValue.getText().toString());
         }
      } else if (id == genderButtonId) {
         //更改性别
         if (myInfo != null) {
            CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击性别);

            // Same flow for gender; the result returns as AFTER_EDITSEX.
            EditSexPage editSexPage = new EditSexPage(getContext());
            CommunityLayout.main.openPage(editSexPage, true);
            editSexPage.callMethod("setData", genderValue.getText().toString());
         }
      } else if (id == birthdayButtonId) {
         //更改生日
         CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击生日);

         // pickBirthday checks myInfo itself, so this branch logs the event even when no profile
         // is loaded.
         this.pickBirthday();
      } else if (id == regionButtonId) {
         //更改地址
         if (myInfo != null) {
            CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击城市);

            EditCountryPage editCountryPage = new EditCountryPage(getContext());
            // The city page reports through this listener instead of an event. Only a CityInfo
            // with a non-empty name is applied: the label updates at once, and EditUserInfoTask
            // sends the city id as location_id. That task's success path dispatches AFTER_EDITCITY
            // with the label text, which eventListener then copies into myInfo.
            editCountryPage.setOnCompleteListener(new OnSomethingClickListener() {
               @Override
               public void onItemClick(View iv, Object... object) {
                  if (object != null && object.length > 0 && object[0] instanceof PageDataInfo.CityInfo) {
                     PageDataInfo.CityInfo city = (PageDataInfo.CityInfo) object[0];
                     if (city != null && !TextUtils.isEmpty(city.name)) {
                        EditUserInfoPage2.this.regionValue.setText(city.name);
                        new EditUserInfoTask().execute(new String[]{Configure.getUid(), "location_id", city.id});
                     }
                  }
               }
            });
            CommunityLayout.main.openPage(editCountryPage, true);
         }
      } else if (id == signatureButtonId) {
         //更改签名
         if (myInfo != null) {
            CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击态度宣言);
            // The signature page, loaded by id, receives the whole userInfo and reports its result
            // as AFTER_EDITSIGN.
            IPage iSignature = PageLoader.loadPage(1280199, getContext());
            CommunityLayout.main.openPage(iSignature, true);
            if (myInfo != null && myInfo.userInfo != null) {
               iSignature.callMethod("setData", myInfo.userInfo);
            }
          }
      } else if (id == avatarLayoutId) {
         //更改头像

         CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击头像);

         // Changing the avatar goes through the same entry page as album photos, with avatar mode
         // on.
         this.selectIconImage(getContext());
      } else if (id == cameraButtonId) {
         // selectingAvatar picks the request code: SOURCE_CAMERA for an avatar,
         // SOURCE_BEAUTY_CAMERA for an album photo. Both start the system capture intent. The mask
         // is hidden at once, without the slide animation.
         if (selectingAvatar) {
            takeSystemPhoto(SOURCE_CAMERA);
         } else {
            takeSystemPhoto(SOURCE_BEAUTY_CAMERA);
         }
         this.pickerMask.setVisibility(GONE);
      } else if (id == beautyCameraButtonId) {
         //美人相机
         pickerMask.setVisibility(GONE);

         // The beauty camera is used only if its package is installed with a versionCode above
         // 160. An older version shows a toast. In both the older and the missing case, the store
         // page for beautyCameraPackage opens through a market: URI. If no app handles that URI,
         // the ActivityNotFoundException is caught and a second toast is shown.
         PackageInfo packageInfo = Utils.getPackageInfo(getContext(), beautyCameraPackage);
         if (packageInfo != null) {
            if (packageInfo.versionCode > 160) {
               takeBeautyPhoto(SOURCE_CAMERA);
            } else {
               Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
               //跳转到应用市场
               try {
                  Uri marketUri = Uri.parse("market://details?id=" + beautyCameraPackage);
                  Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
                  getContext().startActivity(marketIntent);
               } catch (ActivityNotFoundException e) {
                  Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                  e.printStackTrace();
               }
            }
         } else {
            //跳转到应用市场
            try {
               Uri marketUri = Uri.parse("market://details?id=" + beautyCameraPackage);
               Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
               getContext().startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
               Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
               e.printStackTrace();
            }
         }
      } else if (id == albumButtonId) {
         // 无操作
      } else if (id == cancelButtonId) {
         // Cancel and taps on the mask both slide the sheet down. The mask itself is only hidden
         // when the down animation ends.
         slideAnimation = doDownAnimation();
         pickerPanel.startAnimation(slideAnimation);
      } else if (id == pickerMaskId) {
         slideAnimation = doDownAnimation();
         pickerPanel.startAnimation(slideAnimation);
      } else if (id == constellationButtonId) {
      }

   }


   //添加相册图片
   public void selectImage(Context context) {
      // Entry point for album photos. It hides the beauty-camera option, clears selectingAvatar so
      // the camera button uses SOURCE_BEAUTY_CAMERA, and opens the entry page in album mode.
      beautyCameraButton.setVisibility(GONE);
      selectingAvatar = false;
      openPhotoEntry(false);
   }

   /**
    * Set by openPhotoEntry and read by uploadCroppedImage to choose between the avatar and the
    * album upload, so the most recent entry mode decides where a picked photo goes.
    */
   private boolean avatarMode = false;

   /**
    * Opens the publish entry page over a blurred snapshot of this page. A photo result goes to the
    * clip page, loaded by id, and the clipped file is uploaded as an avatar or an album photo
    * depending on the avatar argument. The photos button instead closes the entry page and goes
    * through pickAlbumPhoto and uploadCroppedImage, which read avatarMode rather than the
    * argument.
    */
   private void openPhotoEntry(final boolean avatar) {

      avatarMode = avatar;

      // The snapshot is captured once and reused until onClose recycles it. A missing or recycled
      // bitmap is captured again.
      if (this.blurredBitmap == null || this.blurredBitmap.isRecycled()) {
         this.blurredBitmap = Utils.captureBlurredBitmap(this, 0xDBFFFFFF);
      }

      final PublishEntryPageV2 entryPage = (PublishEntryPageV2) PageLoader.loadPage(1280010004, getContext());
      entryPage.setGaoSiBgk(this.blurredBitmap);

      entryPage.setPublishType(3);
      entryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
         @Override
         public void onPhotosClick() {
            CommunityLayout.main.closePage(entryPage);
            pickAlbumPhoto();
         }
      });
      entryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
         @Override
         public void onResult(final String path) {
            // The returned path replaces avatarTempPath, so later camera launches also write to
            // this path.
            avatarTempPath = path;
            if (!avatar) {
               try {
                  // Clip page setup for album photos: the mode icon is hidden, the check box
                  // shown, the source path set, and then the completion listener that starts
                  // UpLoadBitmapToAlbumTask is attached. Exceptions thrown during this setup are
                  // only printed.
                  final IPage page = PageLoader.loadPage(1280186, getContext());
                  CommunityLayout.main.openPage(page, true);
                  page.callMethod("hideModeIcon");
                  page.callMethod("showCheckBox");
                  page.callMethod("setData", avatarTempPath);
                  page.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
                     @Override
                     public void onClipComplete(String croppedImagePath, int width, int height) {
                        // The clip page's isPulish value becomes publishType; a value of 1 later
                        // shows the publish-success tip. The value is unboxed from the returned
                        // Object, so the clip page must return an Integer.
                        int publishType = (int) page.callMethod("isPulish");
                        UpLoadBitmapToAlbumTask task = new UpLoadBitmapToAlbumTask(croppedImagePath, publishType, width, height);
                        task.execute(new String[0]);
                     }
                  });
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               try {
                  // Same clip flow for the avatar, ending in UpLoadAvatarToAliyunTask instead of
                  // the album upload.
                  final IPage page = PageLoader.loadPage(1280186, getContext());
                  CommunityLayout.main.openPage(page, true);
                  page.callMethod("hideModeIcon");
                  page.callMethod("showCheckBox");
                  page.callMethod("setData", avatarTempPath);
                  page.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
                     @Override
                     public void onClipComplete(String croppedImagePath, int width, int height) {
                        int publishType = (int) page.callMethod("isPulish");
                        UpLoadAvatarToAliyunTask task = new UpLoadAvatarToAliyunTask(croppedImagePath, publishType, width, height);
                        task.execute(new String[0]);
                     }
                  });
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      });
      CommunityLayout.main.openPage(entryPage, 5);
   }

   /**
    * Opens the browser only for a real photo: there must be at least one photo besides the
    * placeholder, and the index must come before the last item. The browser receives every url
    * except the last one. For example, 4 items give a 3-url array, and the tapped index stays the
    * same.
    */
   private void openAlbumBrowser(int index) {

      if (this.albumItems != null && this.albumItems.size() > 1 && index < this.albumItems.size() - 1) {
         ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
         List<PageDataInfo.AliyunUploadPhotoResultInfo> resultInfos = new ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo>();
         imageBrowser.setDownloadDir(Utils.getSdcardPath() + Constant.DOWNLOAD_DIR);
         resultInfos.size();
         String[] list = new String[albumItems.size() - 1];
         for (int i = 0; i < albumItems.size() - 1; i++) {
            list[i] = albumItems.get(i).url;
         }

         imageBrowser.setImages(list, index);
         CommunityLayout.main.openPage(imageBrowser);
         imageBrowser.setDialogText("是否删除这张照片");
         // Delete requests from the browser use its position as an index into albumItems, which
         // lines up because the array was built in the same order. The item is removed only when
         // DeleteImageTask succeeds.
         imageBrowser.setIDelImageListener(new ImageBrowserNoTitle.IDelImage() {
            @Override
            public void onImageDeleted(int position) {
               // A position past the last index is only logged.
               if (position <= EditUserInfoPage2.this.albumItems.size() - 1) {
                  if (EditUserInfoPage2.this.albumItems != null && !TextUtils.isEmpty(EditUserInfoPage2.this.albumItems.get(position).url)) {
                     DeleteImageTask task = new DeleteImageTask(EditUserInfoPage2.this.albumItems.get(position).url);
                     task.execute(new String[0]);
                  }
               } else {
                  Log.i("EditUserInfo", "删除失败");
               }
            }
         });
      }
   }

   /**
    * Requires a loaded profile. The wheel starts at the stored year, month and day, all of which
    * must be numeric strings.
    */
   private void pickBirthday() {
      if (myInfo != null && myInfo.userInfo != null) {
         PickerDatePage datePage = new PickerDatePage(getContext());
         datePage.setCyclic(false);
         datePage.setPicker(Integer.parseInt(myInfo.userInfo.birthYear),
               Integer.parseInt(myInfo.userInfo.birthMonth),
               Integer.parseInt(myInfo.userInfo.birthDay));
         datePage.setOnTimeSelectListener(new PickerDatePage.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(int year, int month, int day) {
               // Without a network connection, the choice is discarded and a tip is shown.
               // Otherwise the request is sent, and the label, myInfo and the constellation update
               // at once without waiting for the server. EditBirthdayTask rewrites the label only
               // if the server rejects the change.
               if (!Utils.isNetworkAvailable(getContext())) {
                  DialogUtils.showTips(getContext(), "网络君已阵亡!", 0, 0);
               } else {
                  if (myInfo != null) {
                     new EditBirthdayTask().execute(new String[]{String.valueOf(year),
                        String.valueOf(month),
                        String.valueOf(day)});
                     // The parts are joined without padding; for example, year 1990, month 3 and
                     // day 7 give "1990-3-7".
                     EditUserInfoPage2.this.birthdayValue.setText(String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day));
                     myInfo.userInfo.birthYear = String.valueOf(year);
                     myInfo.userInfo.birthMonth = String.valueOf(month);
                     myInfo.userInfo.birthDay = String.valueOf(day);
                     EditUserInfoPage2.this.constellationValue.setText(Utils.getConstellation(Integer.parseInt(myInfo.userInfo.birthMonth), Integer.parseInt(myInfo.userInfo.birthDay)));
                  }
               }
            }
         });
         CommunityLayout.main.showPopupWith(datePage, false, false);
      }
   }


   /**
    * True after selectIconImage and false after selectImage. Only the camera button reads it, to
    * pick its request code.
    */
   private boolean selectingAvatar = true;

   /**
    * Default capture target under Constant.TEMP_DIR on the sdcard path. Results from
    * openPhotoEntry replace it.
    */
   private String avatarTempPath = Utils.getSdcardPath() + Constant.TEMP_DIR + "/" + "avatartemp.img";

   /**
    * Entry point for the avatar: sets selectingAvatar and opens the entry page in avatar mode.
    */
   public void selectIconImage(Context context) {
      selectingAvatar = true;
      openPhotoEntry(true);
   }

   /**
    * Does nothing until myInfo is loaded. It creates the temp directory if needed, deletes any old
    * file at avatarTempPath, and then asks the camera app to write a new image there through
    * EXTRA_OUTPUT. The result goes to the hosting Activity with requestCode, so getContext() must
    * be an Activity or the cast throws.
    */
   private void takeSystemPhoto(int requestCode) {
      if (myInfo != null) {
         File dir = new File(Utils.getSdcardPath() + Constant.TEMP_DIR);
         if (!dir.exists()) {
            dir.mkdirs();
         }
         File tempFile = new File(this.avatarTempPath);
         if (tempFile.exists()) {
            tempFile.delete();
         }

         Uri photoFileUri = Uri.fromFile(tempFile);

         Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
         // An extra named orientation with the value 0 is passed along to the camera app.
         it.putExtra("orientation", 0);
         it.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
         ((Activity) getContext()).startActivityForResult(it, requestCode);
      }
   }

   /**
    * Package and activity that takeBeautyPhoto uses as the explicit component; onClick also checks
    * this package before launching.
    */
   String beautyCameraPackage = "my.beautyCamera";
   String beautyCameraActivity = "my.beautyCamera.PocoCamera";

   /**
    * Same capture setup as takeSystemPhoto, except that the intent is bound to
    * beautyCameraActivity in beautyCameraPackage instead of letting the system choose a camera
    * app.
    */
   private void takeBeautyPhoto(int requestCode) {
      if (myInfo != null) {
         File dir = new File(Utils.getSdcardPath() + Constant.TEMP_DIR);
         if (!dir.exists()) {
            dir.mkdirs();
         }
         File tempFile = new File(this.avatarTempPath);
         if (tempFile.exists()) {
            tempFile.delete();
         }

         Uri photoFileUri = Uri.fromFile(tempFile);

         Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
         it.putExtra("orientation", 0);
         it.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
         ComponentName componentName = new ComponentName(beautyCameraPackage, beautyCameraActivity);
         it.setComponent(componentName);
         ((Activity) getContext()).startActivityForResult(it, requestCode);
      }
   }

   ////////////////////////////////////////////////////////////////////////////////////////////////////////
   // 相册单独点击事件
   /**
    * 选择相册图片
    */

   private void pickAlbumPhoto() {
      // Opens the photo picker in mode 0 once myInfo is loaded. Only the first chosen path is
      // used, and only if the file exists and is non-empty; uploadCroppedImage then runs the
      // clip-and-upload flow. Cancel needs no cleanup here.
      if (this.myInfo != null) {
         final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.loadPage(1280021111, getContext());
         picker.setMode(0);
         picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
            }
         });
         picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] paths) {
               // The picker is closed before the paths are checked, so it also closes when the
               // choice is rejected.
               CommunityLayout.main.closePage(picker);
               if (paths == null || paths.length == 0) {
                  Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG).show();
                  return;
               }
               File file = new File(paths[0]);
               if (file.exists() && file.length() != 0) {
                  uploadCroppedImage(paths[0]);
               } else {
                  Toast.makeText(getContext(),  "无法加载此图！", Toast.LENGTH_LONG).show();
               }
            }
         });
         CommunityLayout.main.openPage((IPage) picker, 3);
      }
   }

   /**
    * Marks the first item whose url equals imagePath as ALBUM_FAIL. Upload items keep their local
    * path as the url until registration succeeds, which is why matching by path finds the
    * in-flight item. With no match, no item changes, but the grid is still refreshed.
    */
   private void markAlbumItemFailed(String imagePath) {
      for (int i = 0; i < this.albumItems.size(); i++) {
         if (imagePath.equals(this.albumItems.get(i).url)) {
            this.albumItems.get(i).state = ALBUM_FAIL;
            break;
         }
      }
      this.albumAdapter.notifyDataSetChanged();
   }

   /**
    * Clip-and-upload for a picked file. isPulish defaults to 0 if the call throws, and avatarMode,
    * not a parameter, decides between the avatar and the album upload.
    */
   private void uploadCroppedImage(String imagePath) {
      final IPage page = PageLoader.loadPage(1280186, getContext());
      page.callMethod("hideModeIcon");
      page.callMethod("showCheckBox");
      CommunityLayout.main.openPage(page, true);
      page.callMethod("setData", imagePath);
      page.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
         @Override
         public void onClipComplete(String croppedImagePath, int width, int height) {
            int publishType = 0;
            try {
               publishType = (int) page.callMethod("isPulish");
            } catch (Exception e) {
               e.printStackTrace();
            }
            if (EditUserInfoPage2.this.avatarMode) {
               UpLoadAvatarToAliyunTask aliyunTask = new UpLoadAvatarToAliyunTask(croppedImagePath, publishType, width, height);
               aliyunTask.execute(new String[0]);
            } else {
               UpLoadBitmapToAlbumTask task = new UpLoadBitmapToAlbumTask(croppedImagePath, publishType, width, height);
               task.execute(new String[0]);
            }
         }
      });
   }


   /**
    * A page result with id 1 and at least one path starts the clip-and-upload flow for the first
    * path. Other results only reach the base class.
    */
   @Override
   public void onPageResult(int id, String[] result, HashMap<String, Object> params) {
      super.onPageResult(id, result, params);
      if (id == 1 && result != null && result.length > 0) {
         this.uploadCroppedImage(result[0]);

      }
   }

   /**
    * Always reports the activity result as handled, without reading it.
    */
   @Override
   public boolean onActivityResult_2(int resultCode, int requestCode, Intent data) {
      return true;
   }

   /**
    * Offers retry or delete for a failed album item. Retry reuses the stored item through the
    * position constructor, which flips it to ALBUM_UPLOAD before uploading again. Delete removes
    * the item locally, without a server call, and only while the position is still in range.
    */
   public void doFail(Context context, final int position) {
      final CustomGenericDialog dialog = new CustomGenericDialog(context);
      dialog.setTitleAndMessage("是否重新上传图片", "");
      dialog.setConfirmButton("重新上传", new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            UpLoadBitmapToAlbumTask uploadCroppedImage = new UpLoadBitmapToAlbumTask(position);
            uploadCroppedImage.execute(new String[0]);
            dialog.dismiss();
         }
      });
      dialog.setCancelButton("删除", new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (albumItems.size() > position) {
               albumItems.remove(position);
               albumAdapter.notifyDataSetChanged();
            }
            dialog.dismiss();
         }
      });
      dialog.show();

   }

   /**
    * Confirm dialog around a custom content view. The cancel button always dismisses it; the
    * confirm button only runs the caller's listener.
    */
   public void showDialog(Context context, View view, String title, String content, View.OnClickListener onClickListener) {
      final CustomGenericDialog dialog = new CustomGenericDialog(context);
      dialog.setTitleAndMessage(title, content);
      dialog.setContent(view);
      dialog.setConfirmButton(getContext().getString(R.string.ensure), onClickListener);
      dialog.setCancelButton(getContext().getString(R.string.cancel), new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      dialog.show();
   }

   /**
    * Routes a tile tap by the item's state: ALBUM_NORMAL opens the browser at that index,
    * ALBUM_FAIL opens the retry dialog, ALBUM_ADD starts album selection, and ALBUM_UPLOAD taps
    * are ignored while the upload runs.
    */
   class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         switch (EditUserInfoPage2.this.albumItems.get(position).state) {
            case ALBUM_NORMAL:
               openAlbumBrowser(position);
               break;
            case ALBUM_FAIL:
               //处理上传
               doFail(getContext(), position);
               break;
            case ALBUM_UPLOAD:

               break;
            case ALBUM_ADD:
               //神测统计
               CircleShenCeStat.trackEventRes(R.string.个人资料_我的_个人资料页面_点击添加相册图片);

               selectImage(getContext());
               break;

         }
      }
   }

   //修改用户信息
   class EditBirthdayTask extends AsyncTask {
      /**
       * Raw AsyncTask. execute passes year, month and day as a String[] that doInBackground casts
       * back, and the ResultMessage it returns is cast again in onPostExecute. Both casts depend
       * on callers passing exactly these types.
       */
      @Override
      protected Object doInBackground(Object[] objects) {
         return this.requestBirthday((String[]) objects);
      }

      @Override
      protected void onPostExecute(Object o) {
         this.onBirthdayResult((PageDataInfo.ResultMessage) o);
      }

      protected PageDataInfo.ResultMessage requestBirthday(String... strings) {
         return ReqData.updateBirthday(strings[0], strings[1], strings[2]);
      }

      /**
       * On a null result or a non-zero errorCode, the label is reset from myInfo.userInfo.birthday
       * and a toast shows the error. On success, AFTER_EDITBIRTHDAY is dispatched with the label
       * text and the three date parts, and infoChanged is set so that saveChanges reports the
       * change.
       */
      protected void onBirthdayResult(PageDataInfo.ResultMessage resultMessage) {
         if (resultMessage == null) {
            EditUserInfoPage2.this.birthdayValue.setText(EditUserInfoPage2.this.myInfo.userInfo.birthday);
            Toast.makeText(EditUserInfoPage2.this.getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
         } else if (resultMessage.errorCode != 0) {
            EditUserInfoPage2.this.birthdayValue.setText(EditUserInfoPage2.this.myInfo.userInfo.birthday);
            Toast.makeText(EditUserInfoPage2.this.getContext(), resultMessage.errorMsg, Toast.LENGTH_SHORT).show();
         } else {
            Event.dispatch(EventId.AFTER_EDITBIRTHDAY,
                  EditUserInfoPage2.this.birthdayValue.getText().toString(),
                  EditUserInfoPage2.this.myInfo.userInfo.birthYear,
                  EditUserInfoPage2.this.myInfo.userInfo.birthMonth,
                  EditUserInfoPage2.this.myInfo.userInfo.birthDay);
            EditUserInfoPage2.this.infoChanged = true;
            super.onPostExecute(resultMessage);
         }
      }
   }

   /**
    * Updates one user field on the server. execute takes the uid, the field name and the value, in
    * that order; the region branch, for example, passes "location_id" and the city id.
    */
   class EditUserInfoTask extends AsyncTask {
      @Override
      protected Object doInBackground(Object[] objects) {
         return this.requestUserInfo((String[]) objects);
      }

      @Override
      protected void onPostExecute(Object o) {
         this.onUserInfoResult((PageDataInfo.ResultMessage) o);
      }

      protected PageDataInfo.ResultMessage requestUserInfo(String... strings) {
         return ReqData.updateUserField(strings[0], strings[1], strings[2]);
      }

      /**
       * progressDialog is dismissed whatever the outcome. On success, any pending avatar URL is
       * saved to Configure and loaded into the avatar. Then infoChanged is set and AFTER_EDITCITY
       * is dispatched with the current region text, whichever field was updated.
       */
      protected void onUserInfoResult(PageDataInfo.ResultMessage resultMessage) {
         EditUserInfoPage2.this.progressDialog.dismiss();
         if (resultMessage == null) {
            Toast.makeText(EditUserInfoPage2.this.getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
         } else if (resultMessage.errorCode != 0) {
            Toast.makeText(EditUserInfoPage2.this.getContext(), resultMessage.errorMsg, Toast.LENGTH_SHORT).show();
         } else {
            if (!TextUtils.isEmpty(EditUserInfoPage2.this.pendingAvatarUrl)) {
               // Permissions are refreshed on a new thread unless the user role is "*".
               if (!"*".equals(Configure.getUserRole())) {
                  new Thread(new Runnable() {
                     @Override
                     public void run() {
                        UserPermissionManager.fetchPermissions();
                     }
                  }).start();
               }
               Configure.setIcon(pendingAvatarUrl);
               Configure.saveConfig(getContext());
               imageLoader.load(EditUserInfoPage2.this.pendingAvatarUrl,
                     Utils.scaleSize(172),
                     new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String url, int downloadedSize, int totalLen) {
                        }

                        @Override
                        public void onLoaded(String url, String img_local_file, Bitmap bmp) {
                           // Clearing pendingAvatarUrl after the load keeps later task results
                           // from loading the same URL again.
                           dataChanged = true;
                           final Bitmap bmp2 = BitmapUtil.toRoundBitmap(bmp);
                           avatarImage.setImageBitmap(bmp2);
                           EditUserInfoPage2.this.pendingAvatarUrl = "";
                        }
                     });
            }
            EditUserInfoPage2.this.infoChanged = true;
            Event.dispatch(EventId.AFTER_EDITCITY, regionValue.getText().toString());
            super.onPostExecute(resultMessage);
         }
      }
   }

   /**
    * Avatar URL waiting to be shown after a field update. EditUserInfoTask acts on it only while
    * it is non-empty, and it is reset to "" after use.
    */
   private String pendingAvatarUrl;

   /**
    * Uploads a clipped avatar and then stores its URL in the user_icon field, both inside
    * doInBackground, with the progress dialog shown for the whole task. On success, the local file
    * refreshes the avatar and both blurred backgrounds. If publishType is not 0, the image is also
    * published with publishOpus on a separate thread.
    */
   class UpLoadAvatarToAliyunTask extends AsyncTask {

      // Instance Variables
      private String imagePath;
      private int publishType = 0;
      private int imageWidth, imageHeight;

      public UpLoadAvatarToAliyunTask(String imagePath, int publishType, int width, int height) {
         this.imagePath = imagePath;
         this.publishType = publishType;
         this.imageWidth = width;
         this.imageHeight = height;
      }

      @Override
      protected void onPreExecute() {
         progressDialog.show();
         super.onPreExecute();
      }

      @Override
      protected Object doInBackground(Object[] objects) {
         return this.uploadAvatar((String[]) objects);
      }

      @Override
      protected void onPostExecute(Object o) {
         this.onAvatarUploaded((PageDataInfo.AliyunUploadPhotoResultInfo) o);
      }

      protected PageDataInfo.AliyunUploadPhotoResultInfo uploadAvatar(String... strings) {
         // The upload runs first, and only a code of 0 leads to the field update. The update's
         // errorCode and errorMsg then overwrite the upload's code and msg; a null update becomes
         // code 10001 with a network message. A non-zero code in onAvatarUploaded can therefore
         // come from either step.
         PageDataInfo.AliyunUploadPhotoResultInfo resultMessage = ReqData.uploadPhotoToAliyunWithFlag(Configure.getUid(), this.imagePath, true);
         if (resultMessage != null && resultMessage.code == 0) {
            PageDataInfo.ResultMessage resultMessage2 = ReqData.updateUserField(EditUserInfoPage2.this.myInfo.userInfo.userId, "user_icon", resultMessage.url);
            if (resultMessage2 != null) {
               resultMessage.code = resultMessage2.errorCode;
               resultMessage.msg = resultMessage2.errorMsg;
            } else {
               resultMessage.code = 10001;
               resultMessage.msg = "网络不给力,请稍后再试";
            }
         }
         return resultMessage;
      }

      protected void onAvatarUploaded(final PageDataInfo.AliyunUploadPhotoResultInfo result) {
         progressDialog.dismiss();
         // A null result or a non-zero code only shows a tip; nothing on the page changes.
         if (result == null) {
            DialogUtils.showTips(getContext(), "网络君已阵亡", 0, 0);
         } else if (result.code != 0) {
            DialogUtils.showTips(getContext(), result.msg, 0, 0);
         } else {
            // Same permission refresh as in EditUserInfoTask, skipped for the "*" role.
            if (!"*".equals(Configure.getUserRole())) {
               new Thread(new Runnable() {
                  @Override
                  public void run() {
                     UserPermissionManager.fetchPermissions();
                  }
               }).start();
            }
            // The new URL goes into Configure and myInfo, so saveChanges and later readers of the
            // config see it.
            Configure.setIcon(result.url);
            Configure.saveConfig(getContext());
            if(myInfo != null && myInfo.userInfo != null) {
               myInfo.userInfo.avatarUrl = result.url;
            }
            // Decodes the local file at 172 by 172 scaled units. As in setUserData, the same
            // bitmap feeds both the round avatar and the blur.
            Bitmap tempBmp = MyBitmapFactoryV2.decodeFile(getContext(), result.localPath, Utils.scaleSize(172), Utils.scaleSize(172));

            Bitmap bmp2 = BitmapUtil.toRoundBitmap(tempBmp);
            avatarImage.setImageBitmap(bmp2);
            dataChanged = true;
            pendingAvatarUrl = "";
            Bitmap bitmap = BitmapUtil.blur(tempBmp, 25, 0x66000000);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            avatarBackground.setBackgroundDrawable(bitmapDrawable);
            backgroundImage.setImageBitmap(bitmap);

         // A publishType of 0 shows the result message as a success tip. Any other value publishes
         // the uploaded URL with publishOpus on a new thread and posts the outcome through
         // handler; there, 1 shows the publish-success tip and other values show the upload
         // message.
         if (publishType == 0){
            DialogUtils.showTips(getContext(),result.msg,0,1);
         } else {

            new Thread(new Runnable() {
               @Override
               public void run() {
                  final PageDataInfo.ResultMessage resultMessage = ReqData.publishOpus(null, "", result.url, imageWidth, imageHeight);
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        if (resultMessage == null) {
                           DialogUtils.showTips(getContext(), "发布秀失败，请检查网络！", 0, 0);
                        } else if (resultMessage.errorCode != 0) {
                           DialogUtils.showTips(getContext(), resultMessage.errorMsg, 0, 0);
                        } else {
                           if (publishType == 1) {
                              DialogUtils.showTips(getContext(), "发布秀成功", 0, 1);
                           } else {
                              DialogUtils.showTips(getContext(),result.msg,0,1);
                           }
                        }
                     }
                  });
               }
            }).start();
         }
         super.onPostExecute(result);
      }
      }
   }


   /**
    * Uploads one album photo. The path constructor inserts a new ALBUM_UPLOAD item right before
    * the placeholder, and the position constructor reuses a failed item. Both change albumItems
    * and notify the adapter, so they must run on the UI thread. Success hands off to
    * AddImgToAlbumTask; failure marks the item ALBUM_FAIL.
    */
   class UpLoadBitmapToAlbumTask extends AsyncTask {

      // Instance Variables
      private String imagePath;
      private int publishType = 0;
      private int imageWidth, imageHeight;

      public UpLoadBitmapToAlbumTask(int position) {
         // Retry path: the stored url is still the local file path, so the same file is uploaded
         // again with the stored publish type and size.
         albumItems.get(position).state = ALBUM_UPLOAD;
         imagePath = albumItems.get(position).url;
         publishType = albumItems.get(position).publishType;
         imageWidth = albumItems.get(position).width;
         imageHeight = albumItems.get(position).height;
         albumAdapter.notifyDataSetChanged();
      }

      public UpLoadBitmapToAlbumTask(String imagePath, int publishType, int width, int height) {
         this.imagePath = imagePath;
         this.publishType = publishType;
         this.imageWidth = width;
         this.imageHeight = height;
         PageDataInfo.UploadAlbumData data = new PageDataInfo.UploadAlbumData();
         data.url = imagePath;
         data.state = ALBUM_UPLOAD;
         data.publishType = publishType;
         data.width = width;
         data.height = height;
         // Inserting at size() - 1 keeps the placeholder last. For example, with 3 photos and the
         // placeholder (size 4), the new item lands at index 3 and the placeholder moves to 4.
         albumItems.add(albumItems.size() - 1, data);
         albumAdapter.notifyDataSetChanged();
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected Object doInBackground(Object[] objects) {
         return this.uploadPhoto((String[]) objects);
      }

      @Override
      protected void onPostExecute(Object o) {
         onPhotoUploaded((PageDataInfo.AliyunUploadPhotoResultInfo) o);
      }

      protected PageDataInfo.AliyunUploadPhotoResultInfo uploadPhoto(String... strings) {
         return ReqData.uploadPhotoToAliyun(Configure.getUid(), this.imagePath);
      }

      /**
       * A null result marks the item by the task's own imagePath. A non-zero code marks it by the
       * result's localPath, which must equal that path for the item to be found.
       */
      protected void onPhotoUploaded(PageDataInfo.AliyunUploadPhotoResultInfo resultMessage) {
         if (resultMessage == null) {
            markAlbumItemFailed(imagePath);
            DialogUtils.showTips(getContext(), "网络君已阵亡", 0, 0);
         } else if (resultMessage.code != 0) {
            markAlbumItemFailed(resultMessage.localPath);
            DialogUtils.showTips(getContext(), resultMessage.msg, 0, 0);
         } else {
            AddImgToAlbumTask imgToAlbumTask = new AddImgToAlbumTask(resultMessage, publishType, imageWidth, imageHeight);
            imgToAlbumTask.execute(new String[0]);
            super.onPostExecute(resultMessage);
         }
      }
   }

   //操作相册
   class AddImgToAlbumTask extends AsyncTask {
      private int publishType = 0;
      private PageDataInfo.AliyunUploadPhotoResultInfo uploadResult;

      private int imageWidth, imageHeight;

      /**
       * Carries the upload result plus the publish type and clipped size from
       * UpLoadBitmapToAlbumTask into the registration step.
       */
      public AddImgToAlbumTask(PageDataInfo.AliyunUploadPhotoResultInfo uploadResult, int publishType, int width, int height) {
         this.uploadResult = uploadResult;
         this.publishType = publishType;
         this.imageWidth = width;
         this.imageHeight = height;
      }

      @Override
      protected Object doInBackground(Object[] objects) {
         return this.requestAddImage((String[]) objects);
      }

      @Override
      protected void onPostExecute(Object o) {
         this.onAddImageResult((PageDataInfo.ResultMessage) o);
      }

      /**
       * Registers the uploaded URL in the user's album with publishPhoto, together with
       * publishType and the clipped width and height.
       */
      protected PageDataInfo.ResultMessage requestAddImage(String... strings) {
         return ReqData.publishPhoto(Configure.getUid(), uploadResult.url, publishType, imageWidth, imageHeight);
      }

      /**
       * Both failure cases mark the item by the upload's local path, which is still its url at
       * this point. Success shows a tip, switches the first item keyed by that path to the remote
       * URL with state ALBUM_NORMAL, and sets dataChanged.
       */
      protected void onAddImageResult(PageDataInfo.ResultMessage resultMessage) {
         if (resultMessage == null) {
            markAlbumItemFailed(uploadResult.localPath);
            DialogUtils.showTips(getContext(), "网络君已阵亡", 0, 0);
         } else if (resultMessage.errorCode != 0) {
            markAlbumItemFailed(uploadResult.localPath);
            DialogUtils.showTips(getContext(), resultMessage.errorMsg, 0, 0);
         } else {
            if (publishType == 1) {
               DialogUtils.showTips(getContext(), "发布秀成功", 0, 1);
            } else {
               DialogUtils.showTips(getContext(), resultMessage.errorMsg, 0, 1);
            }
            // The matching tile is updated directly through albumGrid.getChildAt(i) and
            // showComplete, not through notifyDataSetChanged.
            for (int i = 0; i < albumItems.size(); i++) {
               if (uploadResult.localPath.equals(albumItems.get(i).url)) {
                  ((AlbumGridViewAdapter.AlbumView1)albumGrid.getChildAt(i)).showComplete();
                  albumItems.get(i).url = uploadResult.url;
                  albumItems.get(i).state = ALBUM_NORMAL;
                  break;
               }
            }
            dataChanged = true;
            super.onPostExecute(resultMessage);
         }
      }
   }

//删除照片
   class DeleteImageTask extends AsyncTask {

      // Instance Variables
      private String imageUrl;

      /**
       * Holds the remote URL of the photo to delete; the same string is used afterwards to find
       * the local item.
       */
      public DeleteImageTask(String imageUrl) {
         this.imageUrl = imageUrl;
      }

      @Override
      protected Object doInBackground(Object[] objects) {
         return this.requestDelete((String[]) objects);
      }

      @Override
      protected void onPostExecute(Object o) {
         this.onDeleteResult((PageDataInfo.ResultMessage) o);
      }

      /**
       * The delete request goes through ReqData.submitImage with the uid and the URL.
       */
      protected PageDataInfo.ResultMessage requestDelete(String... strings) {
         return ReqData.submitImage(Configure.getUid(), imageUrl);
      }

      /**
       * Only errorCode 0 changes the page: the first item with this URL is removed, the grid is
       * refreshed and dataChanged is set. A null result or an error code only shows a tip and
       * keeps the item.
       */
      protected void onDeleteResult(PageDataInfo.ResultMessage resultMessage) {
         if (resultMessage == null) {
            DialogUtils.showTips(getContext(), "网络君已阵亡", 0, 0);
         } else if (resultMessage.errorCode == 0) {
            dataChanged = true;
            for (int i = 0; i < albumItems.size() ; i++) {
                if (imageUrl.equals(albumItems.get(i).url)) {
                   albumItems.remove(i);
                   break;
                }
            }
            albumAdapter.notifyDataSetChanged();
            super.onPostExecute(resultMessage);
         } else {
            DialogUtils.showTips(getContext(), resultMessage.errorMsg, 0 , 0);
         }
      }
   }

   /**
    * itemview
    */
   class ItemView extends RelativeLayout {
      public TextView itemTextView;

      public ItemView(Context context) {
         super(context);
         initView(context);
      }

      /**
       * Chip for one of my tags: pink 14 dip text on the edit_me_im_bg background, with a 12-unit
       * top margin and a 10-unit right margin to space chips apart. getUserTag sets the same
       * padding again after construction.
       */
      private void initView(Context context) {
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WC, WC);
         layoutParams.setMargins(0, Utils.scaleSize(12), Utils.scaleSize(10), 0);
         itemTextView = new TextView(context);
         itemTextView.setPadding(Utils.scaleSize(16), Utils.scaleSize(5), Utils.scaleSize(16), Utils.scaleSize(5));
         itemTextView.setTextColor(0xFFEC8E87);
         itemTextView.setGravity(Gravity.CENTER);
         itemTextView.setBackgroundResource(R.drawable.edit_me_im_bg);
         itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
         addView(itemTextView, layoutParams);


      }


   }

   /**
    * like itemview
    */
   class LikeItemView extends RelativeLayout {
      public TextView likeTextView;

      public LikeItemView(Context context) {
         super(context);
         initView(context);
      }

      /**
       * Chip for a liked tag: same layout as ItemView, with blue text and the edit_me_like_bg
       * background.
       */
      private void initView(Context context) {
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WC, WC);
         layoutParams.setMargins(0, Utils.scaleSize(12), Utils.scaleSize(10), 0);
         likeTextView = new TextView(context);
         likeTextView.setPadding(Utils.scaleSize(16), Utils.scaleSize(5), Utils.scaleSize(16), Utils.scaleSize(5));
         likeTextView.setTextColor(0xFF6B8CD5);
         likeTextView.setGravity(Gravity.CENTER);
         likeTextView.setBackgroundResource(R.drawable.edit_me_like_bg);
         likeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
         addView(likeTextView, layoutParams);


      }


   }

   /////////////////////Animation///////////////////////////////////
   private TranslateAnimation slideAnimation;
   /**
    * True from the start to the end of a sheet animation; while it is true, onTouchEvent consumes
    * every touch on the page.
    */
   private boolean sliding = false;

   /**
    * Slides up from 340 scaled units below its resting place over 300 ms, easing in and out.
    * fillAfter keeps the end position, and the listener sets sliding for the length of the run.
    */
   public TranslateAnimation doUpAnimation() {
      TranslateAnimation animation;

      animation = new TranslateAnimation(0, 0, Utils.scaleSize(340), 0);

      animation.setDuration(300);

      animation.setInterpolator(new AccelerateDecelerateInterpolator());

      animation.setFillAfter(true);

      animation.setAnimationListener(new Animation.AnimationListener() {

         @Override
         public void onAnimationStart(Animation animation) {
            sliding = true;
         }


         @Override
         public void onAnimationRepeat(Animation animation) {

         }

         @Override
         public void onAnimationEnd(Animation animation) {
            sliding = false;

         }

      });
      return animation;
   }

   /**
    * Reverse slide, moving down 340 units over 300 ms. Hiding the mask waits for onAnimationEnd,
    * so the sheet stays visible while it moves.
    */
   public TranslateAnimation doDownAnimation() {
      TranslateAnimation animation;

      animation = new TranslateAnimation(0, 0, 0, Utils.scaleSize(340));

      animation.setDuration(300);

      animation.setInterpolator(new AccelerateDecelerateInterpolator());

      animation.setFillAfter(true);

      animation.setAnimationListener(new Animation.AnimationListener() {

         @Override
         public void onAnimationStart(Animation animation) {
            sliding = true;
         }


         @Override
         public void onAnimationRepeat(Animation animation) {

         }

         @Override
         public void onAnimationEnd(Animation animation) {
            sliding = false;
            pickerMask.setVisibility(GONE);
         }

      });
      return animation;
   }

   /**
    * Touches are consumed while sliding is set, so taps during the 300 ms slide do nothing.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if(sliding) {
         return true;
      }
      return super.onTouchEvent(event);
   }


   /**
    * Bound to the thread that constructs the page; worker threads post their view updates through
    * it.
    */
   private Handler handler = new Handler();

   /**
    * infoChanged covers profile fields and the birthday, and dataChanged covers avatar and album
    * changes. Both only ever go from false to true, and together they decide what saveChanges
    * dispatches.
    */
   private boolean infoChanged = false;
   private boolean dataChanged = false;

   /**
    * infoChanged sends REFRESH_AFTER_EDIT_USER with the nickname and gender labels, and
    * dataChanged sends REFRESH_MYPAGE. Each one also passes userInfo to outsideCallback when both
    * the callback and myInfo exist, so with both flags set the callback runs twice. The flags are
    * never reset, so every later call repeats the events.
    */
   private void saveChanges() {
      if (infoChanged) {
         Event.dispatch(EventId.REFRESH_AFTER_EDIT_USER,
               nicknameValue.getText().toString(),
               genderValue.getText().toString());
         if (CommunityLayout.main.outsideCallback != null && myInfo != null) {
            CommunityLayout.main.outsideCallback.onUserInfo(myInfo.userInfo);
         }
      }
      if (dataChanged) {
         Event.dispatch(EventId.REFRESH_MYPAGE);
         if (CommunityLayout.main.outsideCallback != null && myInfo != null) {
            CommunityLayout.main.outsideCallback.onUserInfo(myInfo.userInfo);
         }
      }
   }

   /**
    * Back is consumed while the guide overlay or the picker mask is showing; in the mask case the
    * sheet also slides away. Otherwise changes are saved and the base class decides.
    */
   @Override
   public boolean onBack() {
      if (tagGuideLayout != null && tagGuideLayout.getVisibility() == VISIBLE) {
         // 引导层显示时拦截返回
      } else if (pickerMask.getVisibility() == VISIBLE) {
         slideAnimation = doDownAnimation();
         pickerPanel.startAnimation(slideAnimation);
      } else {
         saveChanges();
         return super.onBack();
      }

      return true;
   }

   /**
    * Shared downloader for the avatar images; onStop stops all of its downloads.
    */
   private DnImg imageLoader = new DnImg();

   @Override
   public void onStop() {
      if (imageLoader != null) {
         imageLoader.stopAll();
      }
      super.onStop();
   }

   //公用资源
   private Bitmap blurredBitmap;

   /**
    * Releases what this page holds before the base close runs: the snapshot bitmap, the adapter's
    * resources, the event registration and any running sheet animation.
    */
   @Override
   public void onClose() {
      if (this.blurredBitmap != null) {
         this.blurredBitmap.recycle();
         this.blurredBitmap = null;
      }
      if (this.albumAdapter != null) {
         this.albumAdapter.release();
      }
      if (eventListener != null) {
         Event.removeListener(eventListener);
      }
      if (slideAnimation != null) {
         pickerPanel.clearAnimation();
         slideAnimation.cancel();
      }

      super.onClose();
   }


   /**
    * Receives results from the sub-pages. Each edit event puts objects[0] into the matching label
    * and myInfo.userInfo field and sets infoChanged, while the tag events start a new fetch. The
    * edit branches dereference myInfo, so they need a loaded profile.
    */
   Event.OnEventListener eventListener = new Event.OnEventListener() {
      @Override
      public void onEvent(EventId event, Object[] objects) {

         if (event == EventId.AFTER_EDITSIGN) {
            // An empty signature shows defaultSignature but still stores the empty value in
            // myInfo.
            if (!TextUtils.isEmpty((String) objects[0])) {
               signatureValue.setText((String) objects[0]);
               myInfo.userInfo.signature = (String) objects[0];
            } else {
               signatureValue.setText(myInfo.userInfo.defaultSignature);
               myInfo.userInfo.signature = (String) objects[0];
            }
            infoChanged = true;
         }

         if (event == EventId.AFTER_EDITNICKNAME) {
            nicknameValue.setText((String) objects[0]);
            myInfo.userInfo.nickname = (String) objects[0];
            infoChanged = true;
         }
         if (event == EventId.AFTER_EDITSEX) {
            genderValue.setText((String) objects[0]);
            myInfo.userInfo.sex = (String) objects[0];
            infoChanged = true;
         }
         if (event == EventId.AFTER_EDITCITY) {
            regionValue.setText((String) objects[0]);
            myInfo.userInfo.location = (String) objects[0];
            infoChanged = true;
         }

         if (event == EventId.REFRESH_AFTER_EDIT_TAG) {
            getUserTag();
         }
         if (event == EventId.SEND_TO_MYTAG) {
            getUserTag();
         }
      }
   };
}
