/*
 * Shows a full-screen page, built in code, that loads the URL from the "_BLOG_URL_" extra in a
 * JavaScript-enabled WebView and watches navigation for a URL containing "code=". WebView
 * callbacks post messages to the handler, which runs on the main thread and branches on the
 * message. A matched URL is decoded by decodeBundle; a decoded Bundle finishes the activity with
 * result 12289 carrying those extras plus the blog type. A failed decode, a load error or the
 * on-screen back button instead sends the AUTH_BROADCAST intent to this app's own package and
 * finishes. The closing flag, set on system back and in onDestroy, makes the handler ignore
 * messages that arrive late.
 */
package cn.garmevio.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.R;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.shareConfig.ShareData;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

public class WebViewActivity extends Activity
{
	private ImageButton backButton;
	private WebView webView;
	/**
	 * Action of the cancellation broadcast; setPackage in broadcastResult limits delivery to this
	 * app.
	 */
	public static final String AUTH_BROADCAST = "com.garmevio.oauth.app";
	/**
	 * Share2Sina passes this to startActivityForResult when opening the page.
	 */
	public static final int REQUEST_CODE = 28784;
	private View spacerView;
	/**
	 * Nothing in this class reassigns these two, so each broadcast carries an empty callback and a
	 * null result.
	 */
	private String callbackUrl = "";
	private String resultData = null;
	ProgressBar loadingSpinner = null;
	ProgressBar progressBar;
	/**
	 * Set on any touch of the scroll container.
	 */
	boolean isTouched = false;
	boolean closing = false;
	protected int blogType;
	protected String blogUrl;

	
	 /**
	  * 0x1000 follows each finished page and does nothing; 0x1001 carries a URL containing
	  * "code="; 0x2000 carries an error description.
	  */
	 Handler handler = new Handler()
	 {
		 @Override
		 public void handleMessage(Message msg)
		 {
			 if(closing)
			 {
			 }
			 else
			 {
				 switch(msg.what)
				 {
				 case 0x1000:
					 break;
				 case 0x1001:
					 Bundle values = decodeBundle((String)msg.obj);
					 // Null comes back for an empty URL or any blog type other than 1; the user
					 // sees a toast and the cancel broadcast goes out.
					 if(values == null)
					 {
						 Toast.makeText(WebViewActivity.this, "访问被拒绝", Toast.LENGTH_LONG).show();
						 cancelAndFinish();
					 }
					 else
					 {
						 finishWithResult(values);
					 }
					 break;
				 case 0x2000:
					 Toast.makeText(WebViewActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					 cancelAndFinish();
					 break;
					 
				 }
			 }
		 }
	 };
	
    @Override
	public void onBackPressed() {
		// The system back path finishes without the cancel broadcast, unlike the on-screen back
		// button, and sets closing so queued messages are dropped.
		super.onBackPressed();
		
		closing = true;
		finish();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        
        // Blog type defaults to 0 when absent; a missing URL cancels before any view or WebView
        // exists, which onDestroy's null checks allow for.
        blogType = intent.getIntExtra("_BLOG_TYPE_", 0);
    	blogUrl = intent.getStringExtra("_BLOG_URL_");
		if(blogUrl != null)
        {
			LinearLayout.LayoutParams linearParams;
            // Window features must be requested before setContentView, which Android enforces by
            // throwing otherwise.
            requestWindowFeature(Window.FEATURE_NO_TITLE);         
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            setContentView(layout, layoutParams);

            LinearLayout holderLayout;

			// 类型 128 和 32 不使用滚动容器
			if(blogType != 128 && blogType != 32)
            {
            	LinearLayout.LayoutParams scrollParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                ScrollView scroll = new ScrollView(this);
                layout.addView(scroll, scrollParams);
                
                scroll.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Returning false leaves the event for the ScrollView to scroll normally.
                        isTouched = true;
                        return false;
                    }
                });

                LinearLayout.LayoutParams scrollLinearParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                holderLayout = new LinearLayout(this);
                holderLayout.setOrientation(LinearLayout.VERTICAL);
                scroll.addView(holderLayout, scrollLinearParams);
            }
            else
            {
            	LinearLayout.LayoutParams tempLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                holderLayout = new LinearLayout(this);
                holderLayout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(holderLayout, tempLayoutParams);
            }

            LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout topLayout = new FrameLayout(this);
            holderLayout.addView(topLayout, linearParams2);
            topLayout.setId(11);
            topLayout.setBackgroundResource(R.drawable.recommend_menubg);

            // Width -1 is MATCH_PARENT; the 100-pixel height is scaled by ShareData.PxToDpi_xhdpi.
            FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(-1, ShareData.PxToDpi_xhdpi(100));
            topParams.gravity = Gravity.LEFT;
            ImageView top_bg = new ImageView(this);
            topLayout.addView(top_bg, topParams);
            
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER;
            TextView title = new TextView(this);
            title.setTextColor(Color.WHITE);
            title.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 18.0f );
            title.setText("绑定账号");
            topLayout.addView(title, titleParams);

            FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            leftParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            leftParams.leftMargin = ShareData.PxToDpi_xhdpi(10);
            backButton = new ImageButton(this, R.drawable.back_edit_a, R.drawable.back_edit);
            topLayout.addView(backButton, leftParams);
            
            backButton.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Unlike system back, this path broadcasts the cancellation before finishing.
                    cancelAndFinish();
                }
            });
            backButton.setId(12);
            
            FrameLayout.LayoutParams topParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        	topParams2.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        	topParams2.rightMargin = UtilsIni.getRealPixel( 10 );
            loadingSpinner = new ProgressBar( this, null, android.R.attr.progressBarStyleSmall );
            topLayout.addView(loadingSpinner, topParams2);
            
            // Full width, with a 5-pixel height scaled by UtilsIni.getRealPixel.
            LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(-1, UtilsIni.getRealPixel( 5 ));
            progressBar = new ProgressBar( this, null, android.R.attr.progressBarStyleHorizontal );
            progressBar.setMax( 100 );
            progressBar.setMinimumHeight(3);
            progressBar.setId(13);
            holderLayout.addView(progressBar, linearParams3);

            LinearLayout.LayoutParams tempParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the web view take the height left in the holder after the title bar
            // and progress bar.
            tempParams.weight = 1;            
            
            
            webView = new WebView(this);
            // Passing true also clears disk files, so the auth page is fetched fresh rather than
            // served from cache.
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true);
            
            webView.setWebViewClient(new WebViewClient()
            {
            	@Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            	{
                	// The description becomes a toast before the activity cancels and finishes.
                	handler.sendMessage(handler.obtainMessage(0x2000, description));
                }
            	
				@Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Example: a redirect to a URL containing "?code=abc" is handed to the handler
                    // as 0x1001 with the full URL, and returning true keeps the WebView from
                    // loading it.
                    if(url.contains("code="))
                    {
                        handler.sendMessage(handler.obtainMessage(0x1001, url));
                        return true;
                    }
                    return false;
                }
            	
            	@Override
                public void onPageFinished(WebView view, String url)
                {
                	handler.sendEmptyMessage(0x1000);
                }
            });
            webView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int newProgess)
                {
                    // Activity.setProgress uses a 0–10000 range, so the 0–100 value is multiplied
                    // by 100; the bar, with max 100, takes it unchanged.
                    setProgress(newProgess*100);
                    progressBar.setProgress(newProgess);
                    
                }
            });
            
            webView.setScrollbarFadingEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            

            holderLayout.addView(webView, tempParams);
            
            webView.loadUrl(blogUrl.toString());
            
            if(blogType != 128 && blogType != 32)
            {
                linearParams = new LinearLayout.LayoutParams(-1, UtilsIni.getRealPixel(400));
                spacerView = new View(this);
                holderLayout.addView(spacerView, linearParams);
            }
        }
        else
        {         	
            cancelAndFinish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Set first so any message already queued is ignored once teardown starts.
        closing = true;
        
        if(loadingSpinner != null)
        {
            loadingSpinner.setVisibility(View.GONE);
            loadingSpinner = null;
        }
        if(webView != null) {
        	// Stop loading before destroy so no callbacks post to the handler afterwards; nulling
        	// the field drops the reference.
        	webView.stopLoading();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        
        System.gc();
        super.onDestroy();
    }



    private Bundle decodeBundle( String value )
    {
        Bundle bundle = null;
        // Only a non-empty string with blog type 1 is decoded; every other case yields null.
        if( value != null && value.length() > 0 )
        {
            switch( blogType )
            {
                case 1:
                    bundle = SinaBlog.DecodeUrl( value );
                    break;
                default:
                    break;
            }
        }
        return( bundle );
    }

    private void cancelAndFinish()
    {
        broadcastResult();
        finish();
    }

    private void finishWithResult( Bundle values )
    {
        Intent data = new Intent();
        data.putExtra( "_BLOG_TYPE_", blogType );
        data.putExtras(values);
        // Result code 12289 and the "_BLOG_TYPE_" extra go back to the caller, together with every
        // key the decoded Bundle holds.
        this.setResult( 12289, data );
        finish();
    }

    private void broadcastResult()
    {

        final Intent result = new Intent( AUTH_BROADCAST );
        result.setPackage( getPackageName() );
        result.putExtra( "result", resultData );
        result.putExtra( "callback", callbackUrl );
        sendBroadcast( result );
    }
}
