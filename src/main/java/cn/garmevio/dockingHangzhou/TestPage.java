/*
 * Builds a page of hand-triggered checks: a vertical stack of seven buttons, each wiring one click
 * to an app entry point. Three buttons fire ACTION_VIEW intents for custom-scheme URIs, and one
 * opens the mall through the shared MissionHelper. One awards two integral actions three seconds
 * apart, and two show an IntroPage overlay with different arguments. Every click reads
 * MainActivity.instance when it runs, so that static must be set whenever a button is pressed. The
 * IPage hooks hold no behaviour, and every boolean hook returns false.
 */
package cn.garmevio.dockingHangzhou;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.page.intro.IntroPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.userinfo.UserIntegralManager;

public class TestPage extends LinearLayout implements IPage
{

    /**
     * The app's shared helper, so MainActivity.instance must already be set when this page is
     * constructed. initialize() runs again in the constructor; a second call registers nothing twice.
     */
    private MissionHelper missionHelper = MissionHelper.getInstance();

    /**
     * The shared helper is initialized against the current activity before any button exists. The
     * mall button depends on that initialization when it is clicked.
     */
    public TestPage(Context context)
    {
        super(context);
        missionHelper.initialize(MainActivity.instance);
        initViews();
    }

    private void initViews()
    {
        setOrientation(VERTICAL);

        // Each button gets its own wrap-content LayoutParams, so with the vertical orientation set
        // above the buttons stack top to bottom in the order they are added, at their natural
        // size. Reassigning params and button only reuses the local variables.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button button = new Button(getContext());
        addView(button, params);
        button.setText("跳转专页列表页");
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The intent names no component, so Android picks the handler from the URI's
                // scheme and host. It is started from MainActivity.instance as read at click time,
                // not from this view's context.
                Uri uri = Uri.parse("beautymallforjane://jumpToBeautyMallHomePage?HomePageIdentify=1");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.instance.startActivity(intent);
            }
        });

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button = new Button(getContext());
        addView(button, params);
        button.setText("跳转专页详情页");
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same pattern as the first button; only the host and the topicId query parameter
                // differ.
                Uri uri = Uri.parse("beautymallforjane://jumpTospecialtopic?topicId=156");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.instance.startActivity(intent);
            }
        });

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button = new Button(getContext());
        addView(button, params);
        button.setText("跳转商品详情页");
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same pattern again, with a different host and a goodsId query parameter.
                Uri uri = Uri.parse("beautymallforjane://jumpToGoodsDetail?goodsId=62");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.instance.startActivity(intent);
            }
        });

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button = new Button(getContext());
        addView(button, params);
        button.setText("福利社");
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Delegates to the helper that the constructor initialized, passing the activity
                // read from the static at click time.
                missionHelper.openMall(MainActivity.instance);
            }
        });


        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button = new Button(getContext());
        addView(button, params);
        button.setText("测试");
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Awards the first income action at once. The manager is fetched from the
                // application context on each use rather than held, so nothing here keeps a
                // reference to the page.
                UserIntegralManager.getInstance(MainActivity.instance.getApplicationContext()).addIntegral(UserIntegralManager.IncomeActionId.UseMobilePhoneRegister);
                // The handler is bound to the main looper, so the second award runs on the UI
                // thread 3000 ms after the click and still fires if the page has closed by then.
                // Two quick clicks queue two delayed awards.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UserIntegralManager.getInstance(MainActivity.instance.getApplicationContext()).addIntegral(UserIntegralManager.IncomeActionId.OpenAppEveryday);
                    }
                }, 3000);
            }
        });

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button = new Button(getContext());
        addView(button, params);
        button.setText("测试2");
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity activity = MainActivity.instance;
                // Passes 2 as IntroPage's second argument; the next button is identical except
                // that it passes 1.
                IntroPage page = new IntroPage(getContext(), 2);
                activity.showOverlay(page);
                // The listener is attached only after showOverlay, so it relies on IntroPage not
                // completing during showOverlay. On completion the intro page is popped through the
                // activity's back handling.
                page.setCompleteListener(new IntroPage.OnCompleteCallBack()
                {
                    @Override
                    public void onComplete()
                    {
                        MainActivity.instance.onBackPressed();
                    }
                });
            }
        });

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button = new Button(getContext());
        addView(button, params);
        button.setText("测试3");
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity activity = MainActivity.instance;
                IntroPage page = new IntroPage(getContext(), 1);
                activity.showOverlay(page);
                page.setCompleteListener(new IntroPage.OnCompleteCallBack()
                {
                    @Override
                    public void onComplete()
                    {
                        MainActivity.instance.onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Nothing is restored, since the page keeps no state beyond its buttons and the shared helper.
     */
    @Override
    public void onRestore()
    {

    }

    @Override
    public void onClose()
    {
        // The helper is the app's shared one; releasing it here would unhook the mission hall.
    }

    /**
     * Returns false without acting. This hook and each activity hook below does nothing, so the
     * page neither stores nor reacts to back presses, lifecycle changes, activity results or key
     * events.
     */
    @Override
    public boolean handleBack()
    {
        return false;
    }

    @Override
    public boolean onActivityStarted()
    {
        return false;
    }

    @Override
    public boolean onActivityResumed()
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

    @Override
    public boolean onActivityDestroyed()
    {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }
}
