package cn.garmevio.cloudAlbum;

import android.view.MotionEvent;
import android.view.View;

class MenuTouchInterceptor2 implements View.OnTouchListener
{
    final MoreFunctionWindow2 window;

    MenuTouchInterceptor2(MoreFunctionWindow2 moreFunctionwindow2)
    {
        window = moreFunctionwindow2;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // A press above the panel closes the popup and consumes the event.
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            int top = window.menuView.findViewById(CloudAlbumConfig.moreWindowPanel).getTop();
            int y = (int)motionevent.getY();
            if(y < top)
            {
                window.dismiss();
                window.callback.onClose();
                return true;
            }
        }
        // Any other touch returns false, so the popup keeps its normal handling.
        return false;
    }
}
