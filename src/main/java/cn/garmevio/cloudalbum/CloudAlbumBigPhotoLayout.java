/*
 * Shows album photos in a full-screen pager, with a top bar holding a back button and a page
 * counter and a bottom bar with delete, share and download buttons. A caller invokes setData,
 * which stores the background, album name, start position and photo list, gets the shared image
 * loader and then builds the views. initViews reads all of those fields, so it must not run before
 * them. Button taps and photo taps go to abstract hooks a subclass implements. Share and download
 * act on the photo at currentIndex, which the pager's scroll listener keeps current, and tapping
 * the pager slides both bars off screen.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class CloudAlbumBigPhotoLayout extends RelativeLayout
{
    public Context context;
    /**
     * Holds the dialog from the latest showProgressDialog call; each call replaces it.
     */
    public ProgressDialog progressDialog;

    public String title = null;
    public String description = null;
    protected ImageLoader imageLoader;

    protected Drawable backgroundDrawable;
    protected RelativeLayout rootView;

    public String albumName;
    public List<PhotoInfo> photos;
    public Handler handler;
    /**
     * Zero-based index of the first page shown; it also sets the starting counter text.
     */
    public int startPosition;

    protected RelativeLayout topBar;
    protected PressedButton backButton;
    public TextView pageIndicator;
    public ViewPager viewPager;
    public AlbumPhotoPagerAdapter pagerAdapter;
    /**
     * Zero-based index that share and download read. Only the pager scroll listener writes it, so
     * it stays 0 until the pager reports a scroll.
     */
    public int currentIndex;

    protected RelativeLayout bottomBar;
    protected PressedButton deleteButton;
    protected PressedButton shareButton;
    protected PressedButton downloadButton;

    public CloudAlbumBigPhotoLayout(Context context)
    {
        super(context);
        this.context = context;
        // new Handler() binds to the looper of the thread that constructs this view.
        handler = new Handler();
    }

    /**
     * Builds a dialog without showing it, and the caller shows it through the returned reference.
     * A back press or a touch outside cancels it.
     */
    public ProgressDialog showProgressDialog(String msg)
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        return progressDialog;
    }

    protected void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the explicit MATCH_PARENT params are what make the root fill
        // this layout.
        rootView = (RelativeLayout)inflater.inflate(CloudAlbumConfig.bigPhotoLayoutRes, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView, lp);

        viewPager = (ViewPager)rootView.findViewById(CloudAlbumConfig.bigPhotoPagerId);
        // topBar is assigned a few lines further down, but this callback only reads it on a tap,
        // after initViews has finished.
        pagerAdapter = new AlbumPhotoPagerAdapter(context, photos, imageLoader, new AlbumPhotoPagerAdapter.PagerAdpterCallback()
        {
            @Override
            public void onPhotoClick()
            {
                // A tap hides the bars while they show, and shows them again.
                if(topBar.getVisibility() == VISIBLE)
                {
                    onPagerShown();
                }
                else
                {
                    onPagerHidden();
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // The adapter is set first so that the page at startPosition exists to jump to.
        viewPager.setCurrentItem(startPosition);

        topBar = (RelativeLayout)rootView.findViewById(CloudAlbumConfig.bigPhotoTopBarId);
        backButton = (PressedButton)rootView.findViewById(CloudAlbumConfig.backButtonId);
        backButton.setOnClickListener(new OnClickListener()
                                      {
                                          @Override
                                          public void onClick(View v)
                                          {
                                              onBackClicked();
                                          }
                                      }
        );

        pageIndicator = (TextView)rootView.findViewById(CloudAlbumConfig.bigPhotoIndexTextId);
        // The counter is one-based: startPosition 2 with 5 photos shows "3/5".
        pageIndicator.setText((startPosition + 1) + "/" + photos.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                                              {
                                                  @Override
                                                  public void onPageScrollStateChanged(int i)
                                                  {

                                                  }

                                                  @Override
                                                  public void onPageScrolled(int i, float v, int i2)
                                                  {
                                                      // onPageScrolled reports the leftmost visible page.
                                                      // During a swipe from page 3 to page 4, the text and
                                                      // currentIndex keep naming page 3 until the new page
                                                      // is the leftmost one.
                                                      pageIndicator.setText((i + 1) + "/" + photos.size());
                                                      currentIndex = i;
                                                  }

                                                  @Override
                                                  public void onPageSelected(int i)
                                                  {

                                                  }
                                              }
        );

        // Taps on the pager view itself hide the bars, while taps on a photo go through the
        // adapter callback above.
        viewPager.setOnClickListener(new OnClickListener()
                                     {
                                         @Override
                                         public void onClick(View view)
                                         {
                                             hideBars();
                                         }
                                     }
        );

        bottomBar = (RelativeLayout)rootView.findViewById(CloudAlbumConfig.bigPhotoBottomBarId);
        deleteButton = (PressedButton)rootView.findViewById(CloudAlbumConfig.bigPhotoDeleteButtonId);
        deleteButton.setOnClickListener(new OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                               onDeleteClicked();
                                            }
                                        }
        );
        shareButton = (PressedButton)rootView.findViewById(CloudAlbumConfig.bigPhotoShareButtonId);
        shareButton.setOnClickListener(new OnClickListener()
                                       {
                                           @Override
                                           public void onClick(View v)
                                           {
                                               // Skips the share when the list is null or the index
                                               // lies past its end.
                                               if(photos != null && currentIndex < photos.size())
                                               {
                                                   // handlePhotos takes a list, so the single current
                                                   // photo is wrapped in a new one-element list.
                                                   List<PhotoInfo> tmp = new ArrayList<PhotoInfo>();
                                                   tmp.add(photos.get(currentIndex));
                                                   handlePhotos(tmp);
                                               }
                                           }
                                       }
        );
        downloadButton = (PressedButton)rootView.findViewById(CloudAlbumConfig.bigPhotoDownloadButtonId);
        downloadButton.setOnClickListener(new OnClickListener()
                                          {
                                              @Override
                                              public void onClick(View v)
                                              {
                                                  // Sends only the id of the current photo, as a
                                                  // one-element list.
                                                  List<String> photoIds = new ArrayList<String>();
                                                  photoIds.add(photos.get(currentIndex).photoId);
                                                  downloadPhotos(photoIds);
                                              }
                                          }
        );

        // Runs last, once every view and listener exists, so loadData in a subclass can use them.
        loadData();
    }

    /**
     * Entry point that must precede any use of the views, since it is what builds them.
     */
    public void setData(Drawable backgroundDrawable, String albumName, int startPosition, List<PhotoInfo> photos)
    {
        this.backgroundDrawable = backgroundDrawable;
        if(this.backgroundDrawable != null)
        {
            setBackgroundDrawable(this.backgroundDrawable);
        }
        else
        {
            // With no drawable given, a fixed color fills the background instead.
            setBackgroundColor(-544846);
        }

        this.albumName = albumName;
        this.startPosition = startPosition;
        this.photos = photos;
        
        // resume() lets image loads run again if the shared loader was paused.
        imageLoader = ImageLoader.getInstance();
        imageLoader.resume();

        // initViews comes last because it reads photos, startPosition and imageLoader set above.
        initViews();
    }

    /**
     * Hooks the subclass implements. Each is called from a click or tap listener set up in
     * initViews.
     */
    abstract protected void onBackClicked();
    abstract protected void onDeleteClicked();
    abstract protected void downloadPhotos(List<String> photoIds);
    abstract protected void onPagerShown();
    abstract protected void onPagerHidden();
    abstract protected void handlePhotos(List<PhotoInfo> photos);

    /**
     * Called once, at the end of initViews.
     */
    abstract protected void loadData();

    private void hideBars()
    {
        // Each bar moves by its own height over 256 ms, the top bar upward (negative y) and the
        // bottom bar downward. A 120-pixel top bar ends at y = -120.
        startTranslateAnimation(topBar, 256, 0.0f, 0.0f, 0.0f, -topBar.getHeight());
        startTranslateAnimation(bottomBar, 256, 0.0f, 0.0f, 0.0f, bottomBar.getHeight());
    }

    /**
     * Slides a view by the given pixel offsets over duration milliseconds, then removes it from
     * layout. Example: fromY 0 and toY 80 moves it 80 pixels down.
     */
    public void startTranslateAnimation(final View view, long duration, float fromX, float toX, float fromY, float toY)
    {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Clearing drops the transform kept by fillAfter, and GONE then takes the view out
                // of layout, so it does not reappear at its start position.
                view.clearAnimation();
                view.setVisibility(GONE);
            }
        });

        // Keeps the end position drawn until onAnimationEnd hides the view, so the bar does not
        // jump back between the end of the animation and that callback.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
