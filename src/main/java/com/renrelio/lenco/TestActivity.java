/*
 * Shows the activity_test layout and does nothing beyond inflating it.
 */
package com.renrelio.lenco;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
	}
}
