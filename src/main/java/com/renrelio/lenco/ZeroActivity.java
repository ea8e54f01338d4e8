/*
 * Entry screen that shows its layout with translucent status and navigation bars on API 19 and up.
 * It opens StartActivity from a click handler and takes over the back key. A second back press
 * within two seconds stops the music service and ends the process.
 */
package com.renrelio.lenco;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrelio.lenco.activity.StartActivity;
import com.renrelio.lenco.musicplayer.MusicService;

public class ZeroActivity extends Activity {

    private long lastExitBackTime=0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zero_change);
	        if (Build.VERSION.SDK_INT >= 19) {
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        }
	}

	/**
	 * Public with a single View parameter, the form a layout's android:onClick attribute can call.
	 */
	public void onClick(View view) {

        startActivity(new Intent(this,StartActivity.class));
	}
	 
	 // Exits only when back is pressed twice within two seconds
	 private void exit() {

 		long now = SystemClock.elapsedRealtime();
 		// Example: a press at 10000 ms stores 10000. A second press at 11500 gives 12000 > 11500,
 		// so the app exits. A press at 12500 instead stores 12500 and shows the toast again.
 		if(lastExitBackTime + 2000 > now ){
 			// The service is stopped before System.exit ends the process.
 			startService(new Intent(MusicService.ACTION_STOP).setPackage("com.renrelio.lenco"));
 			finish();
 			System.exit(0);
 		}else{
 			lastExitBackTime = now;
            Toast.makeText(getApplicationContext(), getString(R.string.ZeroActivity_press_again), Toast.LENGTH_SHORT).show();
 		}
 	}

 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {

 		switch (keyCode) {
 		case KeyEvent.KEYCODE_BACK:
 			exit();
 			// Returning true consumes the back key, so the default finish never runs on a single
 			// press.
 			return true;
 		}
 		return super.onKeyDown(keyCode, event);
 	}

}
