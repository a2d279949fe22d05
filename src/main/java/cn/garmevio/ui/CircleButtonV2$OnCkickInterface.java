/*
 * Callback for a tapped button, given the button view and its current checked flag.
 */
package cn.garmevio.ui;

import android.view.View;

public interface CircleButtonV2$OnCkickInterface
{
	void onCheckChanged(View v, boolean _checked);
}
