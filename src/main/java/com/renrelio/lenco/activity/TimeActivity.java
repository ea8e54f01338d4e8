/*
 * Shows and edits an 18-byte schedule for a Bluetooth device. It holds six slots (alarm 1, alarm
 * 2, light on, light off, music on, music off), each stored as hour, minute and an enable flag
 * where -1 means on and 0 off. Incoming packets arrive as broadcasts, are clamped by
 * checkReceiveData into cmd_data and painted by freshViewByData; one action also lets
 * playOrStopMusicPlay start or pause MusicService. User edits go the other way: a slot click opens
 * the time popup, OK calls setTime, and setTime or a switch rewrites bytes in cmd_data and sends
 * the whole array through sendBluetoothCmd.
 */
package com.renrelio.lenco.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renrelio.lenco.Constant;
import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.R;
import com.renrelio.lenco.ZeroActivity;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.musicplayer.MusicService;
import com.renrelio.lenco.util.Logg;
import com.renrelio.lenco.util.StringUtils;
import com.renrelio.lenco.widget.UISwitchButton;

import java.util.Calendar;

public class TimeActivity extends Activity {

	private UISwitchButton switch_light;
	private UISwitchButton switch_music;
	private UISwitchButton alarm1_switch;
	private UISwitchButton alarm2_switch;
	private TextView tvReturn;
	private LinearLayout q5_cancel;

	private LinearLayout light_on;
	private LinearLayout light_off;
	private LinearLayout music_on;
	private LinearLayout music_off;

	private TextView light_on_time;
	private TextView light_off_time;
	private TextView music_on_time;
	private TextView music_off_time;

	private TextView alarm1_time;
	private TextView alarm2_time;

	private PopupWindow pop;
	private TimePicker time_picker;

	private Button pop_yes;
	private Button pop_cancel;
	
	/**
	 * Slot chosen by onClick and read by setTime; it starts as TIME_MODE_LIGHT_ON and keeps its
	 * previous value when onClick gets a view it does not know.
	 */
	private int time_mode;

	public static final int TIME_MODE_LIGHT_ON = 0;
	public static final int TIME_MODE_LIGHT_OFF = 1;
	public static final int TIME_MODE_MUSIC_ON = 2;
	public static final int TIME_MODE_MUSIC_OFF = 3;
	public static final int TIME_MODE_ALARM1 = 4;
	public static final int TIME_MODE_ALARM2 = 5;

	/**
	 * Byte layout by index: 0-2 alarm 1, 3-5 alarm 2, 6-8 light on, 9-11 light off, 12-14 music
	 * on, 15-17 music off, each as hour, minute, flag. It starts as 18 zero bytes from initData
	 * and is replaced by each accepted packet's array, so later edits modify that received array.
	 */
	private byte[] cmd_data;
	/**
	 * Picker time shared by onClick, the picker listener and setTime.
	 */
	private int hourOfDay;
	private int minute;
	/**
	 * Mirrors byte 14 and byte 17 of the last received packet; switch_music does not update these,
	 * and they change only when the byte is -1 or 0.
	 */
	private boolean autoMusicIsOpen = false;
	private boolean autoMusicIsClose = false;

	public static final String TAG = "octopus.TimeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time);
		initView();
		initData();
		Logg.i(TAG, "请求闹钟数据 0x33");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.ACTION_TIMEACTIVITY_DATA_COME);
		intentFilter.addAction(Constant.ACTION_TIMEACTIVITY_RECEIVER_DATA_COME);
		// Registered after initView and initData, so the views and cmd_data exist when the first
		// broadcast is handled.
		registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constant.ACTION_TIMEACTIVITY_DATA_COME.equals(action)) {
				byte[] data = intent
						.getByteArrayExtra(Constant.EXTRA_TIMEACTIVITY_DATA_COME);
				// Packets shorter than 18 bytes are ignored; longer ones are accepted and only
				// indexes 0 to 17 are read.
				if (data == null || data.length < 18) {
					return;
				}
				cmd_data = checkReceiveData(data);
				// Values other than 0 and -1 leave the previous flag unchanged.
				if (cmd_data[14] == 0) {
					autoMusicIsOpen = false;
				} else if (cmd_data[14] == -1) {
					autoMusicIsOpen = true;
				}
				
				if (cmd_data[17] == 0) {
					autoMusicIsClose = false;
				} else if (cmd_data[17] == -1) {
					autoMusicIsClose = true;
				}
				Logg.i("linAlarm", "打开时:==" + (cmd_data[14] == -1));
				Logg.i("linAlarm", "打开时:==" + cmd_data[14]);
				Logg.i("linAlarm", "关闭时:==" + (cmd_data[17] == -1));
				Logg.i("linAlarm", "关闭时:==" + cmd_data[17]);
				
				freshViewByData();
			} else if (Constant.ACTION_TIMEACTIVITY_RECEIVER_DATA_COME.equals(action)) {
				byte[] data = intent
						.getByteArrayExtra(Constant.EXTRA_TIMEACTIVITY_RECEIVER_DATA_COME);
				if (data == null || data.length < 18) {
					return;
				}
				cmd_data = checkReceiveData(data);
				// For this action the music decision runs before the repaint, and the two auto
				// flags are refreshed inside playOrStopMusicPlay rather than here.
				playOrStopMusicPlay(cmd_data);
				freshViewByData();
			}
		}
	};


	
	/**
	 * 根据当前时间判断音乐播放或暂停
	 * @param cmd_data
	 */
	protected void playOrStopMusicPlay(byte[] cmd_data) {
		// Acts only when the device clock's hour and minute equal the music-on time (bytes 12, 13)
		// or, failing that, the music-off time (bytes 15, 16).
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMin = calendar.get(Calendar.MINUTE);

		if (currentHour == cmd_data[12] && currentMin == cmd_data[13]) {
			// 播放音乐,但得判断其他闹钟动作是否冲突
			if ((cmd_data[2] == 0 || cmd_data[5] == 0)
					&& cmd_data[14] == 0) {
				// Times become minutes since midnight, e.g. 07:05 is 7*60+5 = 425.
				int musicPlayMins = cmd_data[12] * 60 + cmd_data[13];// 播放的时间
				int musicCloseMins = cmd_data[15] * 60 + cmd_data[16];// 关闭的时间
				int alarm1Mins = cmd_data[0] * 60 + cmd_data[1]; // 闹钟1
				int alarm2Mins = cmd_data[3] * 60 + cmd_data[4]; // 闹钟2
				int alarm1DiffMins = musicPlayMins - alarm1Mins;
				int alarm2DiffMins = musicPlayMins - alarm2Mins;

				// The music time must be 0 to 5 minutes after an alarm: with music at 07:05, an
				// alarm at 07:00 gives 5 and matches, one at 06:59 gives 6 and does not. Nothing
				// wraps past midnight, so alarm 23:58 with music 00:02 gives 2-1438 and never
				// matches.
				if ((alarm1DiffMins <= 5 && alarm1DiffMins >= 0)
						|| (alarm2DiffMins <= 5 && alarm2DiffMins >= 0)) {
					// At this point autoMusicIsOpen still holds byte 14 of the previous packet,
					// because it is refreshed only at the end of this method, while the check
					// above needs byte 14 of the new packet to be 0.
					if (autoMusicIsOpen
							&& MusicService.playState == MusicService.PlayState.Paused) {
						// Playback is not started when the on and off times fall on the same
						// minute.
						if (musicPlayMins != musicCloseMins) {
							Intent service = new Intent(MusicService.ACTION_PLAY);
							LencoApplication.getInstance().startService(service.setPackage("com.renrelio.lenco"));
						}
					}
				}
			}
		} else if (currentHour == cmd_data[15]
				&& currentMin == cmd_data[16]) {
			if ((cmd_data[2] == 0 || cmd_data[5] == 0)
					&& cmd_data[17] == 0) {
				int alarm1Mins = cmd_data[0] * 60 + cmd_data[1]; // 闹钟1
				int alarm2Mins = cmd_data[3] * 60 + cmd_data[4]; // 闹钟2
				int musicMins = cmd_data[15] * 60 + cmd_data[16];
				int alarm1DiffMins = musicMins - alarm1Mins;
				int alarm2DiffMins = musicMins - alarm2Mins;
				if ((alarm1DiffMins <= 5 && alarm1DiffMins >= 0)
						|| (alarm2DiffMins <= 5 && alarm2DiffMins >= 0)) {
					// Pauses only when the service reports Playing, just as the play branch starts
					// only from Paused.
					if (autoMusicIsClose
							&& MusicService.playState == MusicService.PlayState.Playing) {
						Intent service = new Intent(MusicService.ACTION_PAUSE);
						LencoApplication.getInstance().startService(service.setPackage("com.renrelio.lenco"));
					}
				}

			}
		}
		
		// Reads the field rather than the parameter; both refer to the same array when called from
		// the receiver.
		if (this.cmd_data[14] == 0) {
			autoMusicIsOpen = false;
		} else if (this.cmd_data[14] == -1) {
			autoMusicIsOpen = true;
		}
		
		if (this.cmd_data[17] == 0) {
			autoMusicIsClose = false;
		} else if (this.cmd_data[17] == -1) {
			autoMusicIsClose = true;
		}
	}

	// 检查闹钟数据
	private byte[] checkReceiveData(byte[] cmd_data) {
		// 判断小时与分钟的位
		for (int i = 0; i <= 15; i += 3) {
			// Clamps each of the six hour/minute pairs in place, walking i = 0, 3, ..., 15 so the
			// flag bytes 2, 5, ..., 17 are not touched. An hour of 24 or more or a minute of 60 or
			// more becomes 0, while negative bytes pass through, and the same array is returned.
			if (cmd_data[i] >= 24) {// 判断小时是否真确是否大于24
				cmd_data[i] = 0;
			}
			if (cmd_data[i + 1] >= 60) {// 判断分钟是否正确是否大于60
				cmd_data[i + 1] = 0;
			}
		}

		return cmd_data;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Writes the command from CmdManager.getAlarmInfoCmd on every resume, not only once in
		// onCreate.
		SPPService.getInstance().write(CmdManager.getAlarmInfoCmd());
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void freshViewByData() {
		// Locals, so the hour and minute the time picker set are kept for setTime.
		int hourOfDay, minute;
		/** 氛围灯 */
		if (cmd_data[8] == -1 || cmd_data[11] == -1) {
			// The light switch shows on when either light flag is -1 and off only when both are 0;
			// any other mix leaves it as it was. The music switch below follows the same rule with
			// bytes 14 and 17.
			switch_light.setChecked(true, false);
		} else {
			if (cmd_data[8] == 0 && cmd_data[11] == 0) {
				switch_light.setChecked(false, false);
			}
		}

		hourOfDay = cmd_data[6];
		minute = cmd_data[7];
		// Hours and minutes below 10 get a leading zero, e.g. 7 and 5 give "07:05".
		String light_on_time_str = ((hourOfDay < 10) ? "0" + hourOfDay
				: hourOfDay)
				+ ":" + ((minute < 10) ? "0" + minute : minute);
		light_on_time.setText(light_on_time_str);

		hourOfDay = cmd_data[9];
		minute = cmd_data[10];
		String light_off_time_str = ((hourOfDay < 10) ? "0" + hourOfDay
				: hourOfDay)
				+ ":" + ((minute < 10) ? "0" + minute : minute);
		light_off_time.setText(light_off_time_str);

		/** 启动音乐时间 */
		if (cmd_data[14] == -1 || cmd_data[17] == -1) {
			switch_music.setChecked(true, false);
		} else {
			if (cmd_data[14] == 0 && cmd_data[17] == 0) {
				switch_music.setChecked(false, false);
			}
		}

		hourOfDay = cmd_data[12];
		minute = cmd_data[13];
		String music_on_time_str = ((hourOfDay < 10) ? "0" + hourOfDay
				: hourOfDay)
				+ ":" + ((minute < 10) ? "0" + minute : minute);
		music_on_time.setText(music_on_time_str);

		hourOfDay = cmd_data[15];
		minute = cmd_data[16];
		String music_off_time_str = ((hourOfDay < 10) ? "0" + hourOfDay
				: hourOfDay)
				+ ":" + ((minute < 10) ? "0" + minute : minute);
		music_off_time.setText(music_off_time_str);

		/** 闹钟 **/
		if (cmd_data[2] == -1) {
			// Each alarm switch follows only its own flag byte; values other than -1 and 0 leave
			// it unchanged.
			alarm1_switch.setChecked(true, false);
		} else if (cmd_data[2] == 0) {
			alarm1_switch.setChecked(false, false);
		}

		hourOfDay = cmd_data[0];
		minute = cmd_data[1];
		String alarm1_time_str = ((hourOfDay < 10) ? "0" + hourOfDay
				: hourOfDay)
				+ ":" + ((minute < 10) ? "0" + minute : minute);
		alarm1_time.setText(alarm1_time_str);

		if (cmd_data[5] == -1) {
			alarm2_switch.setChecked(true, false);
		} else if (cmd_data[5] == 0) {
			alarm2_switch.setChecked(false, false);
		}

		hourOfDay = cmd_data[3];
		minute = cmd_data[4];
		String alarm2_time_str = ((hourOfDay < 10) ? "0" + hourOfDay
				: hourOfDay)
				+ ":" + ((minute < 10) ? "0" + minute : minute);
		alarm2_time.setText(alarm2_time_str);
	}

	private void initData() {
		// All zero until the first packet arrives, so an edit sent before then carries 00:00 and
		// disabled flags for every other slot.
		cmd_data = new byte[18];
	}

	private void initView() {
		switch_light = (UISwitchButton) findViewById(R.id.switch_light);
		switch_music = (UISwitchButton) findViewById(R.id.switch_music);
		alarm1_switch = (UISwitchButton) findViewById(R.id.alarm1_switch);
		alarm2_switch = (UISwitchButton) findViewById(R.id.alarm2_switch);
		tvReturn = (TextView) findViewById(R.id.tvReturn);
		q5_cancel = (LinearLayout) findViewById(R.id.q5_cancel);

		tvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TimeActivity.this,
						ZeroActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Each toggle writes both flags of its pair (8 and 11 here) and sends the full array at
		// once, so this screen enables or disables the on and off slots together.
		switch_light
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						if (isChecked) {
							cmd_data[8] = -1;
							cmd_data[11] = -1;
						} else {
							cmd_data[8] = 0;
							cmd_data[11] = 0;
						}
						sendBluetoothCmd();
					}
				});

		switch_music
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						if (isChecked) {
							cmd_data[14] = -1;
							cmd_data[17] = -1;
						} else {
							cmd_data[14] = 0;
							cmd_data[17] = 0;
						}
						sendBluetoothCmd();
					}
				});

		// Alarm switches change a single flag byte (2 or 5) and send immediately.
		alarm1_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					cmd_data[2] = -1;
				} else {
					cmd_data[2] = 0;
				}
				sendBluetoothCmd();
			}
		});

		alarm2_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					cmd_data[5] = -1;
				} else {
					cmd_data[5] = 0;
				}
				sendBluetoothCmd();
			}
		});

		light_on = (LinearLayout) findViewById(R.id.light_on);
		light_off = (LinearLayout) findViewById(R.id.light_off);
		music_on = (LinearLayout) findViewById(R.id.music_on);
		music_off = (LinearLayout) findViewById(R.id.music_off);

		light_on_time = (TextView) findViewById(R.id.light_on_time);
		light_off_time = (TextView) findViewById(R.id.light_off_time);
		music_on_time = (TextView) findViewById(R.id.music_on_time);
		music_off_time = (TextView) findViewById(R.id.music_off_time);

		alarm1_time = (TextView) findViewById(R.id.alarm1_time);
		alarm2_time = (TextView) findViewById(R.id.alarm2_time);

		View contentView = getLayoutInflater().inflate(R.layout.pop_time_pick,
				null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The popup is two thirds of the screen width and half its height, e.g. 1080x1920 pixels
		// gives 720x960.
		pop = new PopupWindow(contentView, (int) (width * 2.0 / 3),
				(int) (height * 1.0 / 2));
		// Focusable so the picker inside the popup can take input.
		pop.setFocusable(true);

		time_picker = (TimePicker) contentView.findViewById(R.id.time_picker);
		time_picker.setIs24HourView(true);
		Calendar calendar = Calendar.getInstance();
		// The picker starts at the device's current time; later openings keep whatever it last
		// showed.
		time_picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		time_picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		time_picker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker picker, int hourOfDay,
							int minute) {
						// Qualified with TimeActivity.this because the parameters shadow the
						// fields.
						TimeActivity.this.hourOfDay = hourOfDay;
						TimeActivity.this.minute = minute;
					}
				});

		pop_cancel = (Button) contentView.findViewById(R.id.pop_cancel);
		pop_cancel
				.setText(getResources().getString(R.string.TimeActivity_Cancel));
		pop_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		pop_yes = (Button) contentView.findViewById(R.id.pop_yes);
		pop_yes.setText(getResources().getString(R.string.TimeActivity_OK));
		pop_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing focus lets a value still being typed in the picker reach the change
				// listener before setTime reads the fields.
				time_picker.clearFocus();
				setTime();
				pop.dismiss();
			}
		});
	}

	public void onClick(View view) {
		// Seeds the fields from the picker, so pressing OK without moving the picker still uses
		// the shown time.
		hourOfDay = time_picker.getCurrentHour();
		minute = time_picker.getCurrentMinute();
		// The popup opens before time_mode is set, which works because setTime only runs later
		// from the OK button.
		pop.showAtLocation((View) findViewById(R.id.activity_time), Gravity.CENTER, 0,
				0);

		switch (view.getId()) {
		case R.id.light_on:
			time_mode = TIME_MODE_LIGHT_ON;
			break;
		case R.id.light_off:
			time_mode = TIME_MODE_LIGHT_OFF;
			break;
		case R.id.music_on:
			time_mode = TIME_MODE_MUSIC_ON;
			break;
		case R.id.music_off:
			time_mode = TIME_MODE_MUSIC_OFF;
			break;
		case R.id.alarm1:
			time_mode = TIME_MODE_ALARM1;
			break;
		case R.id.alarm2:
			time_mode = TIME_MODE_ALARM2;
			break;
		default:
			break;
		}
	}

	private void setTime() {
		// Pads like freshViewByData; the byte casts below keep the value, since picker values stay
		// within 0-23 and 0-59.
		String timeStr = ((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay) + ":"
				+ ((minute < 10) ? "0" + minute : minute);
		switch (time_mode) {
		case TIME_MODE_LIGHT_ON:
			light_on_time.setText(timeStr);
			cmd_data[6] = (byte) hourOfDay;
			cmd_data[7] = (byte) minute;
			break;
		case TIME_MODE_LIGHT_OFF:
			light_off_time.setText(timeStr);
			cmd_data[9] = (byte) hourOfDay;
			cmd_data[10] = (byte) minute;
			break;
		case TIME_MODE_MUSIC_ON:
			music_on_time.setText(timeStr);
			cmd_data[12] = (byte) hourOfDay;
			cmd_data[13] = (byte) minute;
			break;
		case TIME_MODE_MUSIC_OFF:
			music_off_time.setText(timeStr);
			cmd_data[15] = (byte) hourOfDay;
			cmd_data[16] = (byte) minute;
			break;
		case TIME_MODE_ALARM1:
			alarm1_time.setText(timeStr);
			cmd_data[0] = (byte) hourOfDay;
			cmd_data[1] = (byte) minute;
			break;
		case TIME_MODE_ALARM2:
			alarm2_time.setText(timeStr);
			cmd_data[3] = (byte) hourOfDay;
			cmd_data[4] = (byte) minute;
			break;
		default:
			break;
		}

		// The whole array is sent, so every slot's current bytes go out with each single-slot
		// change.
		sendBluetoothCmd();
	}

	private void sendBluetoothCmd() {
		// Builds the outgoing frame from all 18 bytes; both the raw bytes and the frame are logged
		// as hex.
		byte[] sendData = CmdManager.getSetTimeModeCmd(cmd_data);
		Logg.i(TAG, "纯数据 : " + StringUtils.getHex(cmd_data));
		Logg.i(TAG, "发出的数据 : " + StringUtils.getHex(sendData));
		SPPService.getInstance().write(sendData);
	}

	/**
	 * Boot-relative time of the last Back press; starting at 0 means the first press only shows
	 * the toast.
	 */
	private long lastExitBackTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the default back action never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		long thisBackTime = SystemClock.elapsedRealtime();
		// Two Back presses less than 2000 ms apart stop music playback, finish the activity and
		// end the process; a slower press only records its time and shows a toast. E.g. presses at
		// 10000 and 11500 ms exit, while presses at 10000 and 12500 do not.
		if (lastExitBackTime + 2000 > thisBackTime) {
			startService(new Intent(MusicService.ACTION_STOP).setPackage("com.renrelio.lenco"));
			finish();
			System.exit(0);
		} else {
			lastExitBackTime = thisBackTime;
			Toast.makeText(getApplicationContext(),
					getString(R.string.ZeroActivity_press_again),
					Toast.LENGTH_SHORT).show();
		}
	}

}
