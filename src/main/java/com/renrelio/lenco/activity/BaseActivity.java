package com.renrelio.lenco.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's screens: opens another screen by its class.
 */
public class BaseActivity extends Activity {

	public void setStartActivity(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}
}
