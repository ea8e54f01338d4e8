/*
 * Shows a colour wheel, six preset colour swatches and five light-mode radio buttons, and turns
 * each user action into a byte command built by CmdManager and written through the SPPService
 * singleton. onResume asks for the current mode, colour and level; broadcasts for those three are
 * handled by LightReceiver, which updates the wheel and, for a mode, runs the same screen update
 * as a local mode change without sending a command back. The last colour, last mode and
 * colour-or-white flag live in LencoApplication so they outlast this screen. Drag callbacks go
 * through sendDelay, so colour and brightness updates share one 200 ms throttle.
 */
package com.renrelio.lenco.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelio.lenco.Constant;
import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.musicplayer.MusicService;
import com.renrelio.lenco.widget.CircleView;

import java.util.Timer;
import java.util.TimerTask;

public class ColorActivity extends BaseActivity{

	public static final String TAG = "octopus.ColorActivity";

	private CircleView circleView;
	private LightReceiver receiver;
	/**
	 * Wall-clock time of the last throttled send; colour and brightness drags share it, so a
	 * colour send also holds back the next brightness send.
	 */
	long last_color_time;

	/**
	 * Brightness on the 0–210 device scale, set by drags and by level broadcasts; 0 counts as off,
	 * and switching on restores this value or 100 if it is 0.
	 */
	private int lastLevel;
	private LinearLayout colorPlayButton;
	private LinearLayout lightChangeButton;
	private LinearLayout camera_picker;
	private ImageView toggleButton1;
	private TextView lightModeText;
	private TextView tvReturn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color);
		initView();
		setListener();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		receiver=new LightReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constant.ACTION_LIGHT_FRAGMENT_LEVEL);
		filter.addAction(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR);
		filter.addAction(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTMODE);
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onResume() {

		// Queries run on every return to the front, so the controls are refreshed even after
		// another screen changed the light.
		SPPService.getInstance().write(CmdManager.getLightMode());
		SPPService.getInstance().write(CmdManager.getLightColor());
		SPPService.getInstance().write(CmdManager.getLightCurrentLevelCmd());
		super.onResume();
	}

	// Resends the last colour after the given delay in milliseconds
	private void runDelayThread(int delaytime){
		final Timer timer = new Timer();
		TimerTask timertask =new TimerTask() {
			@Override
			public void run() {
				ColorActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendLightColorCmd(LencoApplication.getInstance().getLastColor());
					}
				});
				// The one task has run, so the Timer's thread can end.
				timer.cancel();
			}
		};
		timer.schedule(timertask, delaytime);
	}
	/**
	 * iscolor is false when LightReceiver reports a mode, which updates the screen without echoing
	 * a command. Mode 6 is white light: the mode buttons are disabled and unchecked and the
	 * colour-light flag is cleared. Any other mode is stored as the last mode, so the toggle can
	 * return to it; for example mode 2 checks the flashing button and covers both colour and light
	 * on the wheel.
	 */
	private void sendLightModeCmd(int mode,boolean iscolor){
		if(iscolor){
			byte[] para=new byte[1];
			// Only the low byte of mode is sent; modes 1 to 6 fit unchanged.
			para[0]=(byte)(mode&0xff);
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(para));
		}
		if(mode==6){	
			setModeCanClick(false);
			toggleButton1.setBackgroundResource(R.drawable.color_light);
			lightModeText.setText(getResources().getString(R.string.LightActivity_whitelight));
			LencoApplication.getInstance().setColorLightMode(false);
		}else{
			toggleButton1.setBackgroundResource(R.drawable.while_light);
			lightModeText.setText(getResources().getString(R.string.LightActivity_colorlight));
			LencoApplication.getInstance().setLastMode(mode);
			setModeCanClick(true);
			modeSetChecked(mode);
			LencoApplication.getInstance().setColorLightMode(true);
		}
		coverColorAndLightAndSetCameraVisible(mode);  		
	}
	/**
	 * Splits the colour into red, green and blue bytes and drops alpha; for example 0xFFFF00 gives
	 * 255, 255, 0. Unlike sendColorCmd it always stores the colour as the last colour, whatever
	 * the light mode.
	 */
	private void sendLightColorCmd(int color) {
		int red=Color.red(color);
		int green=Color.green(color);
		int blue=Color.blue(color);
		byte[] para=new byte[3];
		// The cast keeps the low 8 bits, so 255 becomes -1 as a Java byte but the same bit pattern
		// on the wire.
		para[0]=(byte)red;
		para[1]=(byte)green;
		para[2]=(byte)blue;
		byte[] message=CmdManager.getSetColorCmd(para);
		SPPService.getInstance().write(message);
		circleView.setColorToPoint(color);
		LencoApplication.getInstance().setLastColor(color);
	}
	private void setListener() {
		tvReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ColorActivity.this,StartActivity.class);
				ColorActivity.this.startActivity(i);
				ColorActivity.this.finish();
			}
		});
		
		circleView.setOnSwitchOnOffListener(new CircleView.OnSwitchOnOffListener() {
			
			@Override
			public void onOffListerner(CircleView.ButtonState state) {
					if(state == CircleView.ButtonState.isOn){
						
						// Turning on never sends level 0: with no remembered level it uses 100.
						if(lastLevel == 0){
							circleView.setProgress(100);
							sendLightLevelCmd(100);
						}else{
							circleView.setProgress(lastLevel);
							sendLightLevelCmd(lastLevel);
						}
						
					}else if(state == CircleView.ButtonState.isOff){
						circleView.setProgress(0);
						sendLightLevelCmd(0);
					}
				
			}
		});
		circleView.setOnColorChangeListener(new CircleView.OnColorChangeListener() {
			
			@Override
			public void onStopTouch(CircleView circleView) {
				// Release sends the final colour without the throttle, so the wheel's last
				// position reaches the device even if the last drag update was dropped.
				LencoApplication.getInstance().setLastColor(circleView.getColor());
				sendColorCmd(circleView.getColor());
			}
			
			@Override
			public void onStartTouch(CircleView circleView) {
			}
			
			@Override
			public void onColorChange(CircleView circleView, int color) {
				
				// Drag updates are sent at most once per 200 ms to limit traffic on the link.
				if(sendDelay(System.currentTimeMillis()))
				{
					sendColorCmd(color);
				}
			}
		});
		circleView.setOnLightChangeListener(new CircleView.OnLightChangeListener() {
			
			@Override
			public void onStopTrackingTouch(CircleView view) {
				
				// Scales progress so that 360 becomes level 210; a progress of 180 gives 105.
				// lastLevel holds this scaled level, not the raw progress.
				sendLightLevelCmd((int) (circleView.getProgress()/360.0f*210));
			// The on/off button follows the released level, so releasing at 0 shows the light as
			// off.
			lastLevel = (int) (circleView.getProgress()/360.0f*210);
				if(lastLevel == 0){
					circleView.setOnOffBtState(CircleView.ButtonState.isOff);
				}else{
					circleView.setOnOffBtState(CircleView.ButtonState.isOn);
				}
			}
			
			@Override
			public void onStartTrackingTouch(CircleView view) {
			}
			
			@Override
			public void onProgressChanged(CircleView view, int progress,
					boolean fromUser) {
				
				if(sendDelay(System.currentTimeMillis()))
				{
					// Integer maths scales the same way as on release: progress 180 gives
					// 37800/360 = 105 and progress 359 gives 209.
					sendLightLevelCmd(progress*210/360);	
				}		
			}
		});
		camera_picker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the camera picker only if the device reports a camera feature; otherwise
				// the click does nothing.
				if(checkCameraHardWare(ColorActivity.this)){
					setStartActivity(ColorActivity.this, CameraColorPickerActivity.class);
				}
			}
		});
		colorPlayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setStartActivity(ColorActivity.this,ColorPlayActivity.class);
			}
		});
		lightChangeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A true light mode means colour light is on, so the toggle switches to white
				// (mode 6). Otherwise it restores the stored colour mode and resends the stored
				// colour 200 ms later.
				if(LencoApplication.getInstance().getLightMode()){
					sendLightModeCmd(6,true);
				}else{
					sendLightModeCmd(LencoApplication.getInstance().getLastMode(), true);
					runDelayThread(200);
				}	
			}
		});
		
	}
	private void initView() {
		sixColorButtons[0]=(ImageView) findViewById(R.id.color1);
		sixColorButtons[1]=(ImageView) findViewById(R.id.color2);
		sixColorButtons[2]=(ImageView) findViewById(R.id.color3);
		sixColorButtons[3]=(ImageView) findViewById(R.id.color4);
		sixColorButtons[4]=(ImageView) findViewById(R.id.color5);
		sixColorButtons[5]=(ImageView) findViewById(R.id.color6);
		
		fiveColorModes[0]=(RadioButton) findViewById(R.id.normal);
		fiveColorModes[1]=(RadioButton) findViewById(R.id.flashing);
		fiveColorModes[2]=(RadioButton) findViewById(R.id.pulse);
		fiveColorModes[3]=(RadioButton) findViewById(R.id.candle);
		fiveColorModes[4]=(RadioButton) findViewById(R.id.rainbow);
		
		lightChangeButton = (LinearLayout)findViewById(R.id.lightChangeButton);
		camera_picker = (LinearLayout)findViewById(R.id.camera_picker);
		colorPlayButton = (LinearLayout) findViewById(R.id.colorPlayButton);
		lightModeText = (TextView)findViewById(R.id.lightModeText);
		toggleButton1 = (ImageView)findViewById(R.id.toggleButton1);

		circleView = (CircleView) findViewById(R.id.circleView);
		tvReturn=(TextView) findViewById(R.id.tvReturn);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	/**
	 * Radio ids map to modes 1 to 5 and swatch ids to colour resources. Candle also forces
	 * 0xFFFF00, whose zero alpha is ignored by Color.red/green/blue, so 255, 255, 0 is sent.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.normal:
			sendLightModeCmd(1, true);
			break;
		case R.id.flashing:
			sendLightModeCmd(2, true);
			break;
		case R.id.pulse:
			sendLightModeCmd(3, true);
			break;
		case R.id.candle:
			sendLightModeCmd(4, true);
			sendLightColorCmd(0xFFFF00);
			break;
		case R.id.rainbow:
			sendLightModeCmd(5, true);
			break;
		case R.id.color1:
			sendLightColorCmd(getResources().getColor(R.color.violet));
			break;
		case R.id.color2:
			sendLightColorCmd(getResources().getColor(R.color.royalblue));
			break;
		case R.id.color3:
			sendLightColorCmd(getResources().getColor(R.color.limegreen));
			break;
		case R.id.color4:
			sendLightColorCmd(getResources().getColor(R.color.darkgoldenrod));
			break;
		case R.id.color5:
			sendLightColorCmd(getResources().getColor(R.color.darkorange));
			break;
		case R.id.color6:
			sendLightColorCmd(getResources().getColor(R.color.crimson));
			break;
		default:
			break;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly; it goes through the double-press check in exit.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private long lastExitBackTime = 0;
	/**
	 * Two presses within 2000 ms stop the music service and end the process. elapsedRealtime does
	 * not follow wall-clock changes. Example: a first press at 10,000 ms and a second at 11,500
	 * exits, since 12,000 > 11,500; a second press at 12,500 only becomes the new first press.
	 */
	private void exit() {
		long currTime =SystemClock.elapsedRealtime();
		if((lastExitBackTime + 2000) > currTime){
			startService(new Intent(MusicService.ACTION_STOP).setPackage("com.renrelio.lenco"));
			finish();
			System.exit(0);
		}else{
			lastExitBackTime = currTime;
			Toast.makeText(getApplicationContext(), getString(R.string.ZeroActivity_press_again), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}


	/**
	 * Only modes 1 to 5 have a button; mode 6 or any other value leaves the radio buttons as they
	 * are.
	 */
	private void modeSetChecked(int mode) {
		switch (mode) {
		case 1:
			((RadioButton)findViewById(R.id.normal)).setChecked(true);
			break;
		case 2:
			((RadioButton)findViewById(R.id.flashing)).setChecked(true);
			break;
		case 3:
			((RadioButton)findViewById(R.id.pulse)).setChecked(true);
			break;
		case 4:
			((RadioButton)findViewById(R.id.candle)).setChecked(true);
			break;
		case 5:
			((RadioButton)findViewById(R.id.rainbow)).setChecked(true);
			break;
		}
	}
/**
 * Filled by initView in the same order as the ids color1–color6 and normal–rainbow; setGrayButton
 * and setModeCanClick read every entry, so they must not run before initView.
 */
private ImageView sixColorButtons[]=new ImageView[6];
private RadioButton fiveColorModes[]=new RadioButton[5];



/**
 * True dims every swatch with a translucent dark filter and blocks its clicks; false clears the
 * filter and allows clicks again.
 */
private void setGrayButton(boolean b){
	if(b){
		for(int i=0;i<sixColorButtons.length;i++){
			sixColorButtons[i].setColorFilter(0x60000000);
			sixColorButtons[i].setClickable(false);
		}
		
		
	}else{
		for(int i=0;i<sixColorButtons.length;i++){
			sixColorButtons[i].setColorFilter(0x00000000);
			sixColorButtons[i].setClickable(true);
		}
		
	}
	

}
/**
 * Each state is set only when it differs from the current one, so buttons already in the requested
 * state get no redundant calls.
 */
private void setModeCanClick(boolean b) {
	if(b){
		for(int i=0;i<fiveColorModes.length;i++){
			if(!fiveColorModes[i].isClickable())
				fiveColorModes[i].setClickable(true);
			if(!fiveColorModes[i].isChecked())
				fiveColorModes[i].setChecked(true);
		}
	}else{
		for(int i=0;i<fiveColorModes.length;i++){
			if(fiveColorModes[i].isClickable())
				fiveColorModes[i].setClickable(false);
			if(fiveColorModes[i].isChecked())
				fiveColorModes[i].setChecked(false);
	}
	}
	

}
	/**
	 * Handles the three actions registered in onCreate and runs on the main thread, so it can
	 * touch views directly.
	 */
	public class LightReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(Constant.ACTION_LIGHT_FRAGMENT_LEVEL.equals(action)){
				// A level broadcast with no extra is read as 210, the top of the scale.
				int level=intent.getIntExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, 210);
				circleView.setProgress(level);
				lastLevel = level;
				if(level == 0){
					circleView.setOnOffBtState(CircleView.ButtonState.isOff);
				}else{
					circleView.setOnOffBtState(CircleView.ButtonState.isOn);
				}
				Log.i("T", "level=="+level);
		   }else if(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR.equals(action)){
			   
				// The array must hold at least three ints, read as red, green and blue. The colour
				// is stored as the last colour only while colour light is on.
				int[] color=intent.getIntArrayExtra(Constant.EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR);
				circleView.setColorToPoint(Color.rgb(color[0], color[1], color[2]));
				if(LencoApplication.getInstance().getLightMode())
				LencoApplication.getInstance().setLastColor(Color.rgb(color[0], color[1], color[2]));
		   }else if(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTMODE.equals(action)){
			  	 int mode=intent.getIntExtra(Constant.EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTMODE, -1);
			  	 // -1 is the default for a missing extra, so such a broadcast is ignored.
			  	 if(mode!=-1){
			  		 sendLightModeCmd(mode, false);
			  	 }
			  
		   }
		}
		
	}
	private void sendLightLevelCmd(int level) {
		Log.i("T", "sendLevelCmd=="+level);
		// Masked to one byte: levels up to 210 are sent unchanged, and any value above 255 keeps
		// only its low 8 bits.
		byte[] message = CmdManager.getSetShapeCmd(new byte[] { (byte)(level & (0xff)) });
		SPPService.getInstance().write(message);
	}
	/**
	 * Used by drags and release; it stores the last colour only in colour-light mode, so a colour
	 * shown under white light is not saved.
	 */
	private void sendColorCmd(int color){
		int red=Color.red(color);
		int green=Color.green(color);
		int blue=Color.blue(color);
		byte[] para=new byte[3];
		para[0]=(byte)red;
		para[1]=(byte)green;
		para[2]=(byte)blue;
		SPPService.getInstance().write(CmdManager.getSetColorCmd(para));
		if(LencoApplication.getInstance().getLightMode())
			LencoApplication.getInstance().setLastColor(color);
		 circleView.setColorToPoint(color);
	}
	/**
	 * Returns true at most once per 200 ms and then restarts the window. Example: last send at
	 * 1000 and a call at 1150 gives false; a call at 1200 gives true and records the new time.
	 */
	private boolean sendDelay(long currentTimeMillis) {
		if(currentTimeMillis-last_color_time>=200){
			last_color_time=System.currentTimeMillis();
			return true;
		}else
		{return false;}	
	}

	/**
	 * Modes 4, 5 and 6 cover the wheel's colour, grey out the swatches and hide the camera and
	 * play buttons. Mode 2 also covers light but leaves the swatches as they were. Modes 1 and 3
	 * undo all of it, and any other value changes nothing.
	 */
	private void coverColorAndLightAndSetCameraVisible(int mode) {
		
		switch (mode) {
		case 6:
			setCover(true,false);
			setGrayButton(true);
			camera_picker.setVisibility(View.INVISIBLE);
			colorPlayButton.setVisibility(View.INVISIBLE);
			break;
		case 4:
		case 5:
			setCover(true,false);
			setGrayButton(true);
			camera_picker.setVisibility(View.INVISIBLE);
			colorPlayButton.setVisibility(View.INVISIBLE);
			break;
		case 2:
			setCover(true,true);
			camera_picker.setVisibility(View.INVISIBLE);
			colorPlayButton.setVisibility(View.INVISIBLE);
			break;
		case 1:
		case 3:
			setCover(false,false);
			setGrayButton(false);
			camera_picker.setVisibility(View.VISIBLE);
			colorPlayButton.setVisibility(View.VISIBLE);
			break;
		}
	}


	/**
	 * cover drives the wheel's colour cover and isFlash its light cover.
	 */
	private void setCover(boolean cover,boolean isFlash){
		circleView.setCoverColor(cover);
		circleView.setCoverLight(isFlash);
	}

	private boolean checkCameraHardWare(Context context) {
	      PackageManager manager = context.getPackageManager();
	      if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
	        return true;
	      } else {
	        return false;
	      }
	    }
	

}
