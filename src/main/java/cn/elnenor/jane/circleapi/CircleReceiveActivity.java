/*
 * Hands the intent that started this activity, together with the activity itself, to handleResult
 * on an api made by CircleSDK.createApi.
 */
package cn.elnenor.jane.circleapi;

import android.app.Activity;
import android.os.Bundle;

import com.garnefen.cn.circlesdk.CircleSDK;

public class CircleReceiveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CircleSDK.createApi(this, 2).handleResult(getIntent(), this);
	}

}
