/*
 * onClick maps each of the four button ids to the screen it opens through
 * BaseActivity.setStartActivity; any other id does nothing.
 */
package com.renrelio.lenco.activity;

import android.os.Bundle;
import android.view.View;

import com.renrelio.lenco.R;

/**
 * Hub: one entry to each of the device, light, music and timer screens.
 */
public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_connect:
			setStartActivity(this, ConnectActivity.class);
			break;
		case R.id.start_color:
			setStartActivity(this, ColorActivity.class);
			break;
		case R.id.start_music:
			setStartActivity(this, MusicActivity.class);
			break;
		case R.id.start_time:
			setStartActivity(this, TimeActivity.class);
			break;
		}
	}
}
