/*
 * A full-screen RelativeLayout overlay in which the user picks one of three QR content modes,
 * supplies content for it, and moves on to an EditQRCodeImgPage. Tapping an ItemView check box
 * reaches mCheckedListener, which calls setQRType. setQRType shows either the text input area or
 * the sample-image pager and swaps the bottom button's image. The bottom button goes through
 * mClickListener. Link text opens the next page at once, subscription text first downloads an
 * image through mHttpCallBack, and the id mode opens a photo picker whose first image is decoded
 * on a worker thread and reported to mUIHandler. Shared state is mType, mQRContent and the two
 * bitmaps: each hand-off passes copies on, and handleBack recycles the originals.
 */
package cn.garmevio.qrcodepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.download.HttpCallBack;
import cn.garmevio.jane.common.download.HttpConnect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.widget.CycleViewPager;
import cn.garmevio.widget.JaneCheckBox;

import java.io.File;
import java.util.List;

/**
 * The hand-offs pass along whatever setPageInfo and setQRCodeImgCallBack stored; if neither was
 * called, the next page gets a null page bitmap and a null callback.
 */
public class EditQRCodeInfoPage extends RelativeLayout implements IPage
{
	private Context mCtx;
	/**
	 * The page keeps this reference: every next page receives a mutable ARGB_8888 copy of it, and
	 * handleBack recycles this original.
	 */
	private Bitmap mBgBmp;           //背景图
	private EffectiveImageButton mCancelBtn;

	private ItemView mSubscriptionItem;      //微信公众号
	private ItemView mLinkItem;      //网页链接
	private ItemView mWeChatIdItem;//微信号
	/**
	 * These two values serve only as view ids that RelativeLayout.BELOW rules inside the centred
	 * container anchor to, so each needs to be unique only within its own parent.
	 */
	private int mItemLayoutId = 1;
	private int mEditTextId = 2;
	private RelativeLayout mInputLayout;//输入框 微信公众号和网页链接以及任何输入框的父容器
	private EditText mEditText;

	private LinearLayout mWeChatIdLayout;	//微信号选择页面父容器
	private CycleViewPager mCyclePager;
	/**
	 * Supplies the three fixed sample images that the pager cycles through. getCount returns 3 to
	 * match the imageIds array, and instantiateItem returns the ImageView itself as the page key
	 * so destroyItem can remove that same view.
	 */
	private CycleViewPager.CyclePagerAdapter mCycleAdapter = new CycleViewPager.CyclePagerAdapter()
	{
		private int[] imageIds = new int[]{R.drawable.weixin_person_1, R.drawable.weixin_person_2, R.drawable.weixin_person_3};

		@Override
		public int getCount()
		{
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView imageView = new ImageView(mCtx);
			imageView.setImageResource(imageIds[position]);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((ImageView) object);
		}
	};

	private ImageView mNextBtn;//底部按钮：添加微信号/下一步
	private static final int MODE_WECHAT_ID = 0;//微信号模式
	private static final int MODE_SUBSCRIPTION = 1;//微信公众号模式
	private static final int MODE_LINK = 2;//链接模式
	/**
	 * Starting at -1, a value that matches no mode, lets the first setQRType call with any mode
	 * pass its change check and set up the views.
	 */
	private int mType = -1;//当前的模式
	private String mLinkPrefix = "http://";//初始化链接信息，为http://
	private InputMethodManager mInputMethodManager;//输入管理器
	private ProgressDialog mCheckDialog;
	/**
	 * The Handler is built with no Looper argument, so it runs on the thread that constructs the
	 * page; the worker thread and the download callbacks use it to reach the views. Message 1
	 * shows the checking dialog and message 2 carries the decoded text in obj.
	 */
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			if( msg.what == 1 )
			{
				if( mCheckDialog != null )
				{
					mCheckDialog = null;
				}
				mCheckDialog = new ProgressDialog( mCtx );
				mCheckDialog.setCanceledOnTouchOutside( false );
				mCheckDialog.setMessage( ChangeLanguageHelper.getString( R.string.dialog_checking_qrcode ) );
				mCheckDialog.show();
			}
			else if( msg.what == 2 )
			{
				String str;
				if( mCheckDialog != null && mCheckDialog.isShowing() )
				{
					mCheckDialog.dismiss();
				}
				// Only a result that begins with the letters http, which also covers https, is
				// accepted; the fallback text and any other decoded content lead to the toast
				// instead.
				str = msg.obj.toString();
				if( mEditText != null && str.startsWith( "http" ) )
				{
					mEditText.setText( str );
					mEditText.setEnabled( false );
					// Copies of both bitmaps are taken before onBackPressed, because handleBack
					// recycles mBgBmp and mPageBitmap and a recycled bitmap can no longer be
					// copied. A null page bitmap is passed on as null.
					EditQRCodeImgPage qRCodeImg = new EditQRCodeImgPage( mCtx, mBgBmp != null && !mBgBmp.isRecycled() ? mBgBmp.copy( Bitmap.Config.ARGB_8888, true ) : null );
					qRCodeImg.setPageInfo( mType, str, null, mPageBitmap == null ? mPageBitmap : mPageBitmap.copy( Bitmap.Config.ARGB_8888, true ) );
					qRCodeImg.setQRCodeImgCallBack( mQRCodeImgCallBack );
					MainActivity.instance.onBackPressed();
					MainActivity.instance.showOverlay( qRCodeImg );
				}
				else
				{
					Toast.makeText( mCtx, ChangeLanguageHelper.getString( R.string.dialog_qrcode_cannot_check ), Toast.LENGTH_SHORT ).show();
				}
			}
		}
	};
	/**
	 * One listener is shared by all three ItemView check boxes and keeps only one of them checked.
	 * lastButton remembers the box checked before; lastType is the mode to return to when the
	 * current box is unchecked.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener()
	{
		private int lastType = 0;
		private CompoundButton lastButton;//上一个选中的picker

		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
		{
			Log.i( "bbb", lastButton == null ? "null," : "preView:" + buttonView + ", ck:" + isChecked );
			// When a new box becomes checked, the previous ItemView is unhighlighted and
			// unchecked, and made tappable again.
			if( lastButton != null && isChecked )
			{

				// The cast needs the compound button to sit two levels below its ItemView, inside
				// the JaneCheckBox that the ItemView added.
				ItemView preView = (ItemView) lastButton.getParent().getParent();
				if( preView != null )
				{
					preView.setHighlighted( false );
					// If this uncheck is reported back to this listener, the branch below calls
					// setQRType(lastType). lastType still holds the previous mode, which equals
					// mType, so nothing changes.
					preView.setChecked( false );
					preView.checkBox.setClickable( true );
				}
			}
			// A checked box is made unclickable so a second tap cannot uncheck it, which would
			// leave no mode selected. Example: with subscription checked, tapping link unchecks
			// subscription, highlights link and sets mType to MODE_LINK.
			if( mWeChatIdItem != null && buttonView == mWeChatIdItem.checkBox.getCompoundButton() )
			{
				mWeChatIdItem.setHighlighted( isChecked );
				mWeChatIdItem.checkBox.setClickable( !isChecked );
				setQRType( isChecked ? MODE_WECHAT_ID : lastType );
				if( isChecked )
				{
					lastButton = buttonView;
					lastType = MODE_WECHAT_ID;
				}
			}
			else if( mSubscriptionItem != null && buttonView == mSubscriptionItem.checkBox.getCompoundButton() )
			{
				mSubscriptionItem.setHighlighted( isChecked );
				mSubscriptionItem.checkBox.setClickable( !isChecked );
				setQRType( isChecked ? MODE_SUBSCRIPTION : lastType );
				if( isChecked )
				{
					lastButton = buttonView;
					lastType = MODE_SUBSCRIPTION;
				}
			}
			else if( mLinkItem != null && buttonView == mLinkItem.checkBox.getCompoundButton() )
			{
				mLinkItem.setHighlighted( isChecked );
				mLinkItem.checkBox.setClickable( !isChecked );
				setQRType( isChecked ? MODE_LINK : lastType );
				if( isChecked )
				{
					lastButton = buttonView;
					lastType = MODE_LINK;
				}
			}
		}
	};
	/**
	 * While mHttpConnect is non-null a download is held, and further presses of the next button in
	 * subscription mode start no new one; the callbacks clear it on success or failure.
	 */
	private ProgressDialog mDownloadDialog = null;
	private HttpConnect mHttpConnect = null;

	/**
	 * The entered name is appended to this prefix to form the query URL, and to the path below
	 * with ".img" added for the saved file; the name abc, for example, is saved as the path prefix
	 * followed by abc.img.
	 */
	private String mWeChatQRUrl = "http://open.weixin.qq.com/qr/code?username="; //获取微信二维码地址 --- 后接微信号
	private String mWeChatQRPath = FileUtils.getSdcardPath() + "PocoJane/appdata/weixinqr_";  //保存微信二维码文件路径，后跟微信号

	/**
	 * Set before a download starts so that onFileSaved, which runs later, can pass the same
	 * content to the next page.
	 */
	private String mQRContent = null;  //生成二维码的内容（链接或公众号）
	/**
	 * Debounced, and shared by the cancel button, the next button and the page itself. Every click
	 * first hides the keyboard, so a tap on a blank area of the page closes it.
	 */
	private NoDoubleClickListener mClickListener = new NoDoubleClickListener()
	{
		@Override
		public void onDebouncedClick( final View v )
		{
			hideKeyboard();
			if( v == mCancelBtn )
			{
				MainActivity.instance.onBackPressed();
			}
			else if( v == mNextBtn )
			{
				if( mType == MODE_SUBSCRIPTION || mType == MODE_LINK )
				{
					String url = mEditText.getText().toString();
					// Input that is empty or only whitespace is rejected with a toast that names
					// the current mode.
					if( url == null || url.trim().equals( "" ) )
					{
						Toast.makeText( mCtx, mType == MODE_SUBSCRIPTION ? ChangeLanguageHelper.getString( R.string.editqrcodeinfopage_wechat_subscription_cannot_empty ) : ChangeLanguageHelper.getString( R.string.editqrcodeinfopage_link_cannot_empty ), Toast.LENGTH_SHORT ).show();
						return;
					}

					if( mType == MODE_LINK )
					{
						// Example: the text abc becomes mLinkPrefix followed by abc. Text that is
						// exactly mLinkPrefix and nothing else is treated as empty.
						if( !url.startsWith( mLinkPrefix ) && !url.startsWith( "https://" ) )
						{
							url = mLinkPrefix + url;
						}
						else if( url.equals( mLinkPrefix ) )
						{
							Toast.makeText( mCtx, ChangeLanguageHelper.getString( R.string.editqrcodeinfopage_link_cannot_empty ), Toast.LENGTH_SHORT ).show();
							return;
						}
					}
					mQRContent = url;
					if( mType == MODE_LINK )
					{
						// The link mode needs no network step, so the next page opens directly
						// with the checked URL.
						EditQRCodeImgPage objPage = new EditQRCodeImgPage( (Activity) mCtx, mBgBmp != null && !mBgBmp.isRecycled() ? mBgBmp.copy( Bitmap.Config.ARGB_8888, true ) : null );
						objPage.setPageInfo( mType, url, null, mPageBitmap == null ? mPageBitmap : mPageBitmap.copy( Bitmap.Config.ARGB_8888, true ) );
						objPage.setQRCodeImgCallBack( mQRCodeImgCallBack );
						MainActivity.instance.onBackPressed();
						MainActivity.instance.showOverlay( objPage );
					}
					else
					{
						// The subscription name is added to the query URL and saved to a file
						// named after it; the result comes back through mHttpCallBack.
						String qrUrl = mWeChatQRUrl + url;
						if( mHttpConnect == null )
						{
							mHttpConnect = new HttpConnect();
							mHttpConnect.download( qrUrl, mWeChatQRPath + url + ".img", mHttpCallBack );
						}
					}
				}
				else if( mType == MODE_WECHAT_ID )
				{
					// In the id mode the user picks a photo. Only the first picked item is
					// decoded, and an empty pick does nothing.
					PhotoPickerPage photoPicker = new PhotoPickerPage( getContext() );
					photoPicker.setModel( 16730372 );
					photoPicker.setPageBackground( null );
					photoPicker.setOnNextClickListener( new OnNextBtnClickListener()
					{
						@Override
						public void onNextBtnClick( int size, final List<CameraInfo> cameraInfos )
						{
							if( cameraInfos != null && cameraInfos.size() > 0 )
							{
								// The picker overlay is closed and message 1 shows the progress
								// dialog before the worker thread starts, so the dialog is up
								// while decoding runs.
								MainActivity.instance.closeActiveOverlay();
								mUIHandler.sendEmptyMessage( 1 );
								new Thread( new Runnable()
								{
									@Override
									public void run()
									{
										// The fallback text is set first, so any step that fails
										// below leaves it as the result.
										String result = "该二维码图片无法识别，请重新选择";
										File in = new File( cameraInfos.get( 0 ).getPath() );
										if( in.isFile() && in.exists() )
										{
											BitmapFactory.Options opt = new BitmapFactory.Options();
											// A bounds-only decode reads the image size without
											// allocating pixels. A full decode follows only if the
											// value from Utils.getFreeMemory exceeds 4 bytes per
											// pixel and neither side is over 2880; a 2000 by 1500
											// image, for example, needs 12,000,000 bytes.
											opt.inJustDecodeBounds = true;
											BitmapFactory.decodeFile( in.getAbsolutePath(), opt );
											if( Utils.getFreeMemory( mCtx ) > opt.outWidth * opt.outHeight * 4 && opt.outWidth <= 2880 && opt.outHeight <= 2880 )
											{
												Bitmap bitmap = BitmapFactory.decodeFile( in.getAbsolutePath() );
												if( bitmap != null )
												{
													// The decoded bitmap is recycled straight after
													// QRUtils.decode2 returns, since only the text is
													// kept.
													result = QRUtils.decode2( mCtx, bitmap );
													if( bitmap != null && !bitmap.isRecycled() )
													{
														bitmap.recycle();
													}
												}
											}
										}
										// A null or blank decode is also turned into the fallback,
										// so the handler always gets an object on which to call
										// toString.
										if( result == null || result.trim().isEmpty() )
										{
											result = "该二维码图片无法识别，请重新选择";
										}
										// The result goes back as message 2 because the views may
										// only be changed on the handler's thread, not on this
										// worker thread.
										Message message = new Message();
										message.what = 2;
										message.obj = result;
										mUIHandler.sendMessage( message );
									}
								} ).start();
							}
						}
					} );
					MainActivity.instance.showOverlay( photoPicker );
				}
			}
		}
	};
	/**
	 * onStart shows a dialog that cannot be cancelled. onFileSaved and onFailure each dismiss it,
	 * then cancel, stop and clear mHttpConnect so that a later next press can start a new
	 * download.
	 */
	private HttpCallBack mHttpCallBack = new HttpCallBack()
	{
		// The downloader calls back on its own thread: each step is handed to the page's mUIHandler.
		@Override
		public void onStart()
		{
			mUIHandler.post( new Runnable()
			{
				@Override
				public void run()
				{
					// Any dialog left from an earlier start is dismissed first, so only one is
					// ever showing.
					if( mDownloadDialog != null )
					{
						mDownloadDialog.dismiss();
						mDownloadDialog = null;
					}
					mDownloadDialog = new ProgressDialog( getContext() );
					mDownloadDialog.setCancelable( false );
					mDownloadDialog.setMessage( ChangeLanguageHelper.getString( R.string.dialog_getting_subscrib ) );
					mDownloadDialog.show();
				}
			} );
			super.onStart();
		}

		@Override
		public void onProgress( long current, long count )
		{
			super.onProgress( current, count );
		}

		@Override
		public void onFileSaved( final File savedFile )
		{
			mUIHandler.post( new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText( getContext(), ChangeLanguageHelper.getString( R.string.dialog_download_subscrib_success ) + savedFile.getPath(), 250 ).show();
					PLog.d( "QRCODE", "文件保存路径" + savedFile.getPath() );
					if( mDownloadDialog != null )
					{
						mDownloadDialog.dismiss();
						mDownloadDialog = null;
					}
					if( mHttpConnect != null )
					{
						mHttpConnect.cancel();
						mHttpConnect.stop();
						mHttpConnect = null;
					}
					// The next page opens only if the saved file exists; otherwise the dialog
					// closes and the page stays as it is.
					if( savedFile.exists() )
					{
						EditQRCodeImgPage objPage = new EditQRCodeImgPage( (Activity) mCtx, mBgBmp != null && !mBgBmp.isRecycled() ? mBgBmp.copy( Bitmap.Config.ARGB_8888, true ) : null );
						objPage.setPageInfo( mType, mQRContent, savedFile.getPath(), mPageBitmap == null ? mPageBitmap : mPageBitmap.copy( Bitmap.Config.ARGB_8888, true ) );
						objPage.setQRCodeImgCallBack( mQRCodeImgCallBack );
						MainActivity.instance.onBackPressed();
						MainActivity.instance.showOverlay( objPage );
					}
				}
			} );
		}

		@Override
		public void onFailure( Throwable error, int code, String msg )
		{
			mUIHandler.post( new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText( getContext(), ChangeLanguageHelper.getString( R.string.dialog_download_subscrib_failed ), 250 ).show();
					if( mDownloadDialog != null )
					{
						mDownloadDialog.dismiss();
						mDownloadDialog = null;
					}
					if( mHttpConnect != null )
					{
						mHttpConnect.cancel();
						mHttpConnect.stop();
						mHttpConnect = null;
					}
				}
			} );
		}
	};
	private EditQRCodeImgPage.QRCodeImgCallBack mQRCodeImgCallBack = null;
	private Bitmap mPageBitmap;

	/**
	 * All views are built right away. bmp may be null, in which case a solid colour background is
	 * used; the page keeps the reference rather than a copy.
	 */
	public EditQRCodeInfoPage( Context context, Bitmap bmp )
	{
		super( context );
		mCtx = context;
		mBgBmp = bmp;
		initViews();
	}

	/**
	 * Layout: the cancel button at top centre; a centred container with the three-item row, with
	 * the input area and the id area both below it and only one visible at a time; the next button
	 * at the bottom. At first the id area is shown and the input area is gone, even though mType
	 * is still -1.
	 */
	private void initViews()
	{
		if( mBgBmp != null )
		{
			//获取图片，并以背景图方式应用
			BitmapDrawable drawable = new BitmapDrawable( mBgBmp );
			setBackgroundDrawable( drawable );
		}
		else
		{
			setBackgroundColor( 0xff53535a );
		}

		//页面自身也响应点击（收起键盘）
		setOnClickListener( mClickListener );

		//关闭页面按钮
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		rlp.addRule( RelativeLayout.CENTER_HORIZONTAL );
		mCancelBtn = new EffectiveImageButton( mCtx );
		mCancelBtn.setButtonImage( R.drawable.cancel, R.drawable.cancel_hover );
		mCancelBtn.setOnClickListener( mClickListener );
		addView( mCancelBtn, rlp );

		//选择框父布局
		rlp = new RelativeLayout.LayoutParams( Utils.getRealPixel( 620 ), LayoutParams.WRAP_CONTENT );
		// The container is centred in the page, and the mode row and the two option areas are
		// stacked inside it.
		rlp.addRule( RelativeLayout.CENTER_IN_PARENT );
		RelativeLayout rl = new RelativeLayout( mCtx );
		addView( rl, rlp );

		//	选择框区域：微信号，微信公众号，链接
		rlp = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		LinearLayout linearLayout = new LinearLayout( mCtx );
		linearLayout.setId( mItemLayoutId );
		rl.addView( linearLayout, rlp );

		//微信号
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( Utils.getRealPixel( 180 ), LinearLayout.LayoutParams.WRAP_CONTENT );
		mWeChatIdItem = new ItemView( mCtx );
		mWeChatIdItem.textView.setText( R.string.editqrcodeinfopage_wechat_id );
		mWeChatIdItem.checkBox.setId( 1 );
		mWeChatIdItem.checkBox.setButtonImage( R.drawable.qr_weixin_unselected, R.drawable.qr_weixin_selected );
		linearLayout.addView( mWeChatIdItem, llp );

		//微信公众号
		llp = new LinearLayout.LayoutParams( Utils.getRealPixel( 180 ), LinearLayout.LayoutParams.WRAP_CONTENT, 1 );
		// This middle item alone has weight 1, so it takes its 180 plus whatever width the row has
		// left over after the two fixed items.
		mSubscriptionItem = new ItemView( mCtx );
		mSubscriptionItem.textView.setText( R.string.editqrcodeinfopage_wechat_subscription );
		mSubscriptionItem.checkBox.setId( 2 );
		mSubscriptionItem.checkBox.setButtonImage( R.drawable.qr_weixin_p_unselected, R.drawable.qr_weixin_p_selected );
		linearLayout.addView( mSubscriptionItem, llp );

		//链接
		llp = new LinearLayout.LayoutParams( Utils.getRealPixel( 180 ), LinearLayout.LayoutParams.WRAP_CONTENT );
		mLinkItem = new ItemView( mCtx );
		mLinkItem.textView.setText( R.string.editqrcodeinfopage_link );
		mLinkItem.checkBox.setId( 3 );
		mLinkItem.checkBox.setButtonImage( R.drawable.qr_link_unselected, R.drawable.qr_link_selected );
		linearLayout.addView( mLinkItem, llp );

		//输入框区域，输入微信公众号、链接， 微信选择区反相为gone
		rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		rlp.addRule( RelativeLayout.BELOW, mItemLayoutId );
		rlp.topMargin = Utils.getRealPixel( 25 );
		mInputLayout = new RelativeLayout( mCtx );
		// The input area starts hidden; setQRType shows it for the subscription and link modes.
		mInputLayout.setVisibility( GONE );
		rl.addView( mInputLayout, rlp );

		//输入框区域，微信公众号、链接输入框
		rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		mEditText = (EditText) ( (Activity) getContext() ).getLayoutInflater().inflate( R.layout.custom_edit_text, null ).findViewById( R.id.edit );
		mEditText.setId( mEditTextId );
		mEditText.setHint( R.string.editqrcodeinfopage_input_wechat_subscription );
		mEditText.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14 );
		// Equal minimum and maximum keep the field at a fixed three-line height whatever its
		// content.
		mEditText.setMaxLines( 3 );
		mEditText.setMinLines( 3 );
		// Text grows upward from the underline.
		mEditText.setGravity( Gravity.BOTTOM );
		mEditText.setTextColor( 0xffffffff );
		mEditText.setHintTextColor( 0x7fffffff );
		mEditText.setBackgroundColor( 0x00000000 );
		mEditText.setPadding( 0, Utils.getRealPixel( 20 ), 0, Utils.getRealPixel( 20 ) );

		// In link mode, gaining focus with an empty field fills in mLinkPrefix. Non-empty text is
		// set again unchanged, and in both cases the cursor moves to the end.
		mEditText.setOnFocusChangeListener( new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange( View v, boolean hasFocus )
			{
				if( hasFocus && mType == MODE_LINK )
				{
					String str = mEditText.getText().toString();
					if( str == null || str.isEmpty() )
					{
						str = mLinkPrefix;
					}
					mEditText.setText( str );
					//设置光标
					mEditText.setSelection( str.length() );
				}
			}
		} );

		//输入框下方添加一个水平的分割线
		mInputLayout.addView( mEditText, rlp );
		// A one-pixel underline drawn just below the edit box.
		rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel( 1 ) );
		rlp.addRule( RelativeLayout.BELOW, mEditTextId );
		View view = new TextView( mCtx );
		view.setBackgroundResource( R.drawable.qr_edit_line );
		mInputLayout.addView( view, rlp );
		//输入框下方添加空白占位
		rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		rlp.addRule( RelativeLayout.BELOW, mEditTextId );
		// An empty view, 200 below the edit box, that keeps space free under the field.
		rlp.topMargin = Utils.getRealPixel( 200 );
		view = new TextView( mCtx );
		mInputLayout.addView( view, rlp );

		//微信号选择区域，微信公众号、链接模式下隐藏
		rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		// The id area shares the BELOW anchor with the input area, so the two sit in the same spot
		// and setQRType shows only one of them.
		rlp.addRule( RelativeLayout.BELOW, mItemLayoutId );
		rlp.topMargin = Utils.getRealPixel( 100 );
		mWeChatIdLayout = new LinearLayout( mCtx );
		mWeChatIdLayout.setOrientation( LinearLayout.VERTICAL );
		rl.addView( mWeChatIdLayout, rlp );

		//保存二维码提示文本
		llp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		view = new TextView( mCtx );
		( (TextView) view ).setGravity( 1 );
		( (TextView) view ).setText( R.string.editqrcodeinfopage_save_qrcode );
		( (TextView) view ).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 13 );
		( (TextView) view ).setSingleLine( true );
		( (TextView) view ).setTextColor( 0x7fffffff );//半透明白色
		mWeChatIdLayout.addView( view, llp );

		//CycleViewPager，循环切换示例图片
		llp = new LinearLayout.LayoutParams( Utils.getRealPixel( 216 ), Utils.getRealPixel( 338 ) );
		llp.gravity = 1;
		llp.topMargin = Utils.getRealPixel( 40 );
		llp.bottomMargin = Utils.getRealPixel( 50 );
		mCyclePager = new CycleViewPager( mCtx );
		mCyclePager.setOverScrollMode( mCyclePager.OVER_SCROLL_NEVER );
		mCyclePager.setCycleAdapter( mCycleAdapter );
		// The pager auto-cycles through the three samples from mCycleAdapter.
		mCyclePager.startCycle();
		mWeChatIdLayout.addView( mCyclePager, llp );

		//选择二维码提示文本
		llp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		view = new TextView( mCtx );
		( (TextView) view ).setGravity( 1 );
		( (TextView) view ).setText( R.string.editqrcodeinfopage_select_qrdode );
		( (TextView) view ).setTextSize( TypedValue.COMPLEX_UNIT_SP, 13 );
		( (TextView) view ).setTextColor( 0x7fffffff );
		mWeChatIdLayout.addView( view, llp );

		llp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel( 100 ) );
		//空白文本框，用于挤压间距
		view = new TextView( mCtx );
		( (TextView) view ).setText( " " );
		mWeChatIdLayout.addView( view, llp );

		//"+"图片
		rlp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		rlp.addRule( CENTER_HORIZONTAL );
		rlp.addRule( ALIGN_PARENT_BOTTOM );
		rlp.bottomMargin = Utils.getRealPixel( 80 );
		mNextBtn = new ImageView( mCtx );
		// setQRType swaps this image: the add image in the id mode and the next-step image in the
		// two text modes.
		mNextBtn.setImageResource( R.drawable.add_weixin_person );
		mNextBtn.setOnClickListener( mClickListener );
		addView( mNextBtn, rlp );
	}

	/**
	 * Builds a state list for a check image. The checked entry is added first because a
	 * StateListDrawable uses the first entry that matches: a checked, enabled box gets the
	 * selected image, and an enabled, unchecked box gets the unselected one.
	 */
	private Drawable createCheckDrawable( int resIdUnSelected, int resIdSelected )
	{
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable drawable = getResources().getDrawable( resIdSelected );
		Drawable unSelectDrawable = getResources().getDrawable( resIdUnSelected );
		stateListDrawable.addState( new int[]{ android.R.attr.state_checked }, drawable );
		stateListDrawable.addState( new int[]{ android.R.attr.state_enabled }, unSelectDrawable );
		return stateListDrawable;
	}

	/**
	 * Renders the drawable into a bitmap at its intrinsic size, then scales it with filtering.
	 * Example: 100 by 50 to 200 by 200 gives factors 2.0 and 4.0. The temporary bitmap is recycled
	 * only when createBitmap returned a new object.
	 */
	private Drawable scaleDrawable( Drawable drawable, int newWidth, int newHeight )
	{
		// 得到图片的宽，高
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbm = drawableToBitmap( drawable );
		// 创建操作图片是用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽，高缩放率
		float scaleWidth = ( (float) newWidth ) / width;
		float scaleHeight = ( (float) newHeight ) / height;
		// 缩放图片动作
		matrix.postScale( scaleWidth, scaleHeight );
		Bitmap newbm = Bitmap.createBitmap( oldbm, 0, 0, width, height, matrix, true );
		//回收原来的Bitmap
		if( oldbm != null && newbm != null && !oldbm.equals( newbm ) )
		{
			oldbm.recycle();
		}
		return new BitmapDrawable( newbm );
	}

	/**
	 * Unlike scaleDrawable, this takes ownership of the bitmap it is given: it is recycled after
	 * scaling unless createBitmap returned that same object.
	 */
	private Drawable scaleBitmap( Bitmap bitmap, int newWidth, int newHeight )
	{
		// 得到图片的宽，高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 创建操作图片是用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽，高缩放率
		float scaleWidth = ( (float) newWidth ) / width;
		float scaleHeight = ( (float) newHeight ) / height;
		// 缩放图片动作
		matrix.postScale( scaleWidth, scaleHeight );
		Bitmap newbm = Bitmap.createBitmap( bitmap, 0, 0, width, height, matrix, true );
		//回收原来的Bitmap
		if( bitmap != null && newbm != null && !bitmap.equals( newbm ) )
		{
			bitmap.recycle();
		}
		return new BitmapDrawable( null, newbm );
	}

	private Bitmap drawableToBitmap( Drawable drawable )
	{
		Bitmap bitmap;
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, and is used only when the
		// drawable reports itself OPAQUE, so no transparency is lost.
		bitmap = Bitmap.createBitmap( w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565 );
		Canvas canvas = new Canvas( bitmap );
		// The bounds are set to the full intrinsic size so the drawable fills the whole bitmap.
		drawable.setBounds( 0, 0, w, h );
		drawable.draw( canvas );
		return bitmap;
	}

	/**
	 * A vertical column with a 96 by 96 check box above a label. Every instance sends its check
	 * changes to the outer mCheckedListener, and the outer class sets the label, id and images
	 * directly through the public fields.
	 */
	class ItemView extends LinearLayout
	{
		private Context context;
		public JaneCheckBox checkBox;
		public TextView textView;

		public ItemView( Context context )
		{
			super( context );
			this.context = context;
			initViews();
		}

		private void initViews()
		{
			setOrientation( VERTICAL );

			LayoutParams llp = new LayoutParams( Utils.getRealPixel( 96 ), Utils.getRealPixel( 96 ) );
			llp.gravity = 1;
			checkBox = new JaneCheckBox( context );
			ItemView.this.addView( checkBox, llp );

			llp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
			llp.gravity = 1;
			llp.topMargin = Utils.getRealPixel( 22 );
			textView = new TextView( context );
			textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 13 );
			textView.setTextColor( 0x7fffffff );
			ItemView.this.addView( textView, llp );

			checkBox.setOnCheckedChangeListener( mCheckedListener );
		}

		//设置文本高亮
		public void setHighlighted( boolean enabled )
		{
			// Full white marks the checked mode; the other items keep the half-transparent white
			// they start with.
			if( enabled )
			{
				textView.setTextColor( 0xffffffff );
			}
			else
			{
				textView.setTextColor( 0x7fffffff );
			}
		}

		/**
		 * Goes through JaneCheckBox, so it may in turn reach mCheckedListener.
		 */
		public void setChecked( boolean bool )
		{
			checkBox.setChecked( bool );
		}
	}

	/**
	 * Does nothing when type equals the current mode. Otherwise the edit box is enabled, the input
	 * area shown, the id area hidden and the button changed to next-step, and then each mode
	 * adjusts from there. Checking the matching item keeps the row in step when the mode is set
	 * from code, as setPageInfo does.
	 */
	public void setQRType( int type )
	{
		if( mType != type )
		{
			mType = type;
			if( mEditText != null )
			{
				mEditText.setEnabled( true );
				mWeChatIdLayout.setVisibility( GONE );
				mInputLayout.setVisibility( VISIBLE );
				mNextBtn.setImageResource( R.drawable.qr_nextstep );
				if( type == MODE_SUBSCRIPTION )
				{
					mEditText.setText( "" );
					//设置光标
					mEditText.setSelection( 0 );
					mEditText.setHint( R.string.editqrcodeinfopage_input_wechat_subscription );
					mSubscriptionItem.setChecked( true );
				}
				else if( type == MODE_LINK )
				{
					mEditText.setHint( R.string.editqrcodeinfopage_input_link );
					// The prefix is filled in only if the field already has focus; otherwise the
					// field is cleared, and the focus listener fills it in later.
					if( mEditText.isFocused() )
					{
						mEditText.setText( mLinkPrefix );
						//设置光标
						mEditText.setSelection( mLinkPrefix.length() );
					}
					else
					{
						mEditText.setText( "" );
					}
					mLinkItem.setChecked( true );
				}
				else if( type == MODE_WECHAT_ID )
				{
					// The id mode reverses the shared setup: the keyboard is hidden, the input
					// area goes and the id area and add image return.
					hideKeyboard();
					mInputLayout.setVisibility( GONE );
					mWeChatIdLayout.setVisibility( VISIBLE );
					mNextBtn.setImageResource( R.drawable.add_weixin_person );
					mWeChatIdItem.setChecked( true );
				}
			}
		}
	}

	/**
	 * The mode is set first and the text after, so content replaces whatever setQRType put in the
	 * field. Example: setPageInfo(MODE_LINK, null, bmp) leaves the field empty. The bitmap is
	 * stored without a copy and is recycled in handleBack.
	 */
	public void setPageInfo( int mode, String content, Bitmap bmp )
	{
		setQRType( mode );
		if( content == null )
		{
			content = "";
		}
		mEditText.setText( content );
		mPageBitmap = bmp;
	}

	/**
	 * The stored callback is passed to each next page this one opens, and onClose clears it.
	 */
	public void setQRCodeImgCallBack( EditQRCodeImgPage.QRCodeImgCallBack back )
	{
		mQRCodeImgCallBack = back;
	}

	private void hideKeyboard()
	{
		// The manager is fetched on first use and then reused.
		if( mInputMethodManager == null )
		{
			mInputMethodManager = (InputMethodManager) mCtx.getSystemService( Context.INPUT_METHOD_SERVICE );
		}
		mInputMethodManager.hideSoftInputFromWindow( getApplicationWindowToken(), 0 );
	}

	private void recycleBitmap( Bitmap bmp )
	{
		// Null and already recycled bitmaps are skipped, so calling this more than once on the
		// same bitmap does nothing further.
		if( bmp != null && !bmp.isRecycled() )
		{
			bmp.recycle();
		}
	}

	@Override
	public void onClose()
	{
		// Drops the callback, then cancels, stops and clears any download still held, as the
		// download callbacks themselves do.
		mQRCodeImgCallBack = null;
		if( mHttpConnect != null )
		{
			mHttpConnect.cancel();
			mHttpConnect.stop();
			mHttpConnect = null;
		}
	}

	@Override
	public boolean onActivityResult_2( int arg0, int arg1, Intent arg2 )
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp( int keyCode, KeyEvent event )
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown( int keyCode, KeyEvent event )
	{
		return false;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean handleBack()
	{
		// Every hand-off copies these bitmaps before calling onBackPressed, so only this page's
		// originals are recycled here.
		recycleBitmap( mPageBitmap );
		recycleBitmap( mBgBmp );
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	/**
	 * A CheckBox that stores the last non-null button drawable. When one is stored, onDraw draws
	 * only that drawable, placed by vertical gravity, and skips the superclass drawing.
	 */
	class MyCheckBox extends CheckBox
	{
		private Drawable buttonDrawable = null;

		public MyCheckBox( final Context context, final AttributeSet attrs, final int defStyle )
		{
			super( context, attrs, defStyle );
		}

		public MyCheckBox( final Context context, final AttributeSet attrs )
		{
			super( context, attrs );
		}

		public MyCheckBox( final Context context )
		{
			super( context );
		}

		//主要是为了保存视图原有的button图片，用于自定义
		@Override
		public void setButtonDrawable( Drawable d )
		{
			// A null argument leaves the stored drawable in place, so onDraw keeps drawing the
			// earlier one.
			if( d != null )
			{
				buttonDrawable = d;
			}
			super.setButtonDrawable( d );
		}

		@Override
		protected void onDraw( Canvas canvas )
		{
			if( buttonDrawable != null )
			{
				final Drawable buttonDrawable = this.buttonDrawable;
				if( buttonDrawable != null )
				{
					// Example: a view 100 high with a drawable 60 high gives y of 20 for
					// CENTER_VERTICAL, 40 for BOTTOM, and 0 for any other gravity.
					final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
					final int drawableHeight = buttonDrawable.getIntrinsicHeight();
					int y;
					switch( verticalGravity )
					{
						case Gravity.BOTTOM:
							y = getHeight() - drawableHeight;
							break;
						case Gravity.CENTER_VERTICAL:
							y = ( getHeight() - drawableHeight ) / 2;
							break;
						default:
							y = 0;
					}

					// Force the checkbox to fill the available width.
					if( Build.VERSION.SDK_INT < 14 )
					{
						// Below API 14 the computed y is not used, and the drawable is stretched
						// over the whole view.
						buttonDrawable.setBounds( 0, 0, getWidth(), getHeight() );
					}
					else
					{
						buttonDrawable.setBounds( 0, y, buttonDrawable.getIntrinsicWidth(), y + drawableHeight );
					}
					buttonDrawable.draw( canvas );
				}
			}
			else
			{
				super.onDraw( canvas );
			}
		}
	}
}
