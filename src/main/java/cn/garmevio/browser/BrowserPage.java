package cn.garmevio.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleFrameLayoutPage;

/**
 * The in-app browser (page 21, or an overlay): a title bar with back and close buttons over a
 * WebView. The app's own jane:// links are handed to UserAction; other links load in place.
 * openType 1 marks the square's pages (m.php), where back steps back through the web history
 * before the page closes; with 0 back closes the page at once.
 */
public class BrowserPage extends SimpleFrameLayoutPage
{
	private final WebView webView;
	private final TextView titleText;
	private final TextView closeBtn;
	private final UserAction userAction;
	private int openType = 0;

	public BrowserPage(Context context)
	{
		super(context);
		userAction = new UserAction(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		FrameLayout bar = new FrameLayout(context);
		bar.setBackgroundColor(0xfff7f7f7);
		column.addView(bar, new LinearLayout.LayoutParams(-1, Utils.getRealPixel(90)));
		TextView backBtn = barButton(context, R.string.browser_back, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		bar.addView(backBtn, barParams(Gravity.LEFT | Gravity.CENTER_VERTICAL));
		closeBtn = barButton(context, R.string.browser_close, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		bar.addView(closeBtn, barParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		titleText = new TextView(context);
		titleText.setTextColor(0xff333333);
		titleText.setSingleLine(true);
		FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		tp.leftMargin = tp.rightMargin = Utils.getRealPixel(120);
		bar.addView(titleText, tp);

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return userAction.dealAction(url, view);
			}
		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				titleText.setText(title);
			}
		});
		column.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1));

		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleBack();
			}
		});
		closeBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				close();
			}
		});
	}

	private static TextView barButton(Context context, int text, int gravity)
	{
		TextView b = new TextView(context);
		b.setText(text);
		b.setTextColor(0xff333333);
		b.setGravity(gravity);
		int pad = Utils.getRealPixel(24);
		b.setPadding(pad, 0, pad, 0);
		return b;
	}

	private static FrameLayout.LayoutParams barParams(int gravity)
	{
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, gravity);
	}

	/** bk: the blurred page behind, shown until the web page draws; url: what to load. */
	public void setPageData(Bitmap bk, String url)
	{
		if (bk != null)
		{
			setBackgroundDrawable(new BitmapDrawable(getResources(), bk));
		}
		if (url != null)
		{
			webView.loadUrl(url);
		}
	}

	public void setOpenType(int openType)
	{
		this.openType = openType;
	}

	public void hideCloseBtn()
	{
		closeBtn.setVisibility(View.GONE);
	}

	/** Forgets every cookie the app's web pages have set, so a new page starts signed out. */
	public static void removeCookies(Context context)
	{
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookies(null);
		cm.flush();
	}

	private void close()
	{
		MainActivity activity = MainActivity.getInstance();
		if (activity == null)
		{
			return;
		}
		if (activity.getOverlayPages().contains(this))
		{
			activity.closeOverlay(this);
		}
		else
		{
			activity.navigateBack();
		}
	}

	@Override
	public boolean handleBack()
	{
		if (openType == 1 && webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			close();
		}
		return true;
	}

	@Override
	public void onClose()
	{
		webView.stopLoading();
		webView.destroy();
	}
}
