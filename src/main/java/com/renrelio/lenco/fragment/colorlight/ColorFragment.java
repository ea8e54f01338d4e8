/*
 * Hosts the color light screen and turns each control into a command sent over the SPP connection.
 * Preset swatches send a fixed RGB triple and move the color picker to match, mode buttons send a
 * one-byte color mode, the circular seek bar sends its progress as a shape byte, and shaking the
 * phone steps through three shape values. onCreateView builds the view, wires the listeners,
 * starts shake detection and sends mode 1. onDestroyView stops shake detection.
 */
package com.renrelio.lenco.fragment.colorlight;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.R;
import com.renrelio.lenco.adapter.ShakeListener;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.util.Logg;
import com.renrelio.lenco.widget.CircularSeekBar;
import com.renrelio.lenco.widget.ColorPickerView;

/**
 * Implements OnClickListener so that every swatch and mode button registered in initView is routed
 * to the one onClick switch.
 */
public class ColorFragment extends Fragment implements View.OnClickListener {
	
	public static final String TAG = "octopus.ColorFragment";
	
	private ColorPickerView colorPicker;
	private CircularSeekBar  circular_seekbar;
	
	/**
	 * Set in onCreateView and stopped in onDestroyView, so each view gets its own shake detector
	 * and no detector outlives the view.
	 */
	ShakeListener mShakeListener = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		// Inflates through the application instance rather than the supplied inflater, and passes
		// false so the container attaches the view itself.
		View view = LayoutInflater.from(LencoApplication.getInstance()).inflate(R.layout.activity_color, container,false);
		// initView must run first because setListener reads circular_seekbar, which is null until
		// initView looks it up.
		initView(view);
		setListener();
		mShakeListener = new ShakeListener(getActivity(), new ShakeLitener());

		// Sends color mode 1, the same value the normal button sends, each time the view is
		// created.
		byte []args = new byte[1];
		args[0] = 1;
		SPPService.getInstance().write(CmdManager.getSetColorModeCmd(args));
		return view;
	}

	private void setListener() {
		//进度改变事件
		circular_seekbar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

			@Override
			public void onProgressChanged(CircularSeekBar seekbar, int progress, boolean user) {
				Logg.i(TAG, "progress : "+progress);
				
				// Only the low eight bits of progress are sent, so a progress of 300 would go out
				// as 44.
				byte []cmd = CmdManager.getSetShapeCmd(new byte[]{(byte) (progress&0xff)});
		        SPPService.getInstance().write(cmd);
			}
			
			@Override
			public void onStopTrackingTouch(CircularSeekBar seekbar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(CircularSeekBar seekbar) {
				
			}
		});
	}

	private void initView(View view) {

		//形状选择控件
		circular_seekbar = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
		circular_seekbar.setVisibility(View.VISIBLE);
		colorPicker = (ColorPickerView) view.findViewById(R.id.color_picker);
		
		// The six swatches and five mode buttons all share this fragment's onClick, which tells
		// them apart by view id.
		view.findViewById(R.id.color1).setOnClickListener(this);
		view.findViewById(R.id.color2).setOnClickListener(this);
		view.findViewById(R.id.color3).setOnClickListener(this);
		view.findViewById(R.id.color4).setOnClickListener(this);
		view.findViewById(R.id.color5).setOnClickListener(this);
		view.findViewById(R.id.color6).setOnClickListener(this);
		
		view.findViewById(R.id.normal).setOnClickListener(this);
		view.findViewById(R.id.flashing).setOnClickListener(this);
		view.findViewById(R.id.pulse).setOnClickListener(this);
		view.findViewById(R.id.candle).setOnClickListener(this);
		view.findViewById(R.id.rainbow).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Stops the detector before the view is torn down; without this, shakes would keep sending
		// shape commands after the screen is gone.
		mShakeListener.stop();
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		Logg.i(TAG, "点击事件");
		
		// args carries the mode byte and rgb the three color bytes; a click fills only the array
		// its case needs.
		byte []args = new byte[1];
		byte []cmd ;
		byte []rgb = new byte[3];
		switch (v.getId()) {
		
		// Mode values per button are rainbow 5, candle 4, pulse 3, flashing 2 and normal 1.
		case R.id.rainbow:
			args[0] = 5;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(args));
			break;
		case R.id.candle:
			args[0] = 4;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(args));
			break;
		case R.id.pulse:
			args[0] = 3;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(args));
			break;
		case R.id.flashing:
			args[0] = 2;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(args));
			break;
		case R.id.normal:
			args[0] = 1;
			SPPService.getInstance().write(CmdManager.getSetColorModeCmd(args));
			break;
		case R.id.color1:
			// The (byte) cast keeps the bit pattern of each 0–255 component, so a component of 200
			// is stored as -56 but is still sent as 0xC8.
			rgb[0] = (byte) Color.red(getResources().getColor(R.color.violet));
			rgb[1] = (byte) Color.green(getResources().getColor(R.color.violet));
			rgb[2] = (byte) Color.blue(getResources().getColor(R.color.violet));
			cmd = CmdManager.getSetColorCmd(rgb);
			SPPService.getInstance().write(cmd);
			int color = getResources().getColor(R.color.violet);
			// Passes the same color to the picker so its view follows the swatch; each swatch case
			// repeats this pattern with its own color resource.
			colorPicker.colorToPoint(color);
			break;
		case R.id.color2:
			rgb[0] = (byte) Color.red(getResources().getColor(R.color.royalblue));
			rgb[1] = (byte) Color.green(getResources().getColor(R.color.royalblue));
			rgb[2] = (byte) Color.blue(getResources().getColor(R.color.royalblue));
			cmd = CmdManager.getSetColorCmd(rgb);
			SPPService.getInstance().write(cmd);
			colorPicker.colorToPoint(getResources().getColor(R.color.royalblue));
			break;
		case R.id.color3:
			rgb[0] = (byte) Color.red(getResources().getColor(R.color.limegreen));
			rgb[1] = (byte) Color.green(getResources().getColor(R.color.limegreen));
			rgb[2] = (byte) Color.blue(getResources().getColor(R.color.limegreen));
			cmd = CmdManager.getSetColorCmd(rgb);
			SPPService.getInstance().write(cmd);
			colorPicker.colorToPoint(getResources().getColor(R.color.limegreen));
			break;
		case R.id.color4:
			rgb[0] = (byte) Color.red(getResources().getColor(R.color.darkgoldenrod));
			rgb[1] = (byte) Color.green(getResources().getColor(R.color.darkgoldenrod));
			rgb[2] = (byte) Color.blue(getResources().getColor(R.color.darkgoldenrod));
			cmd = CmdManager.getSetColorCmd(rgb);
			SPPService.getInstance().write(cmd);
			colorPicker.colorToPoint(getResources().getColor(R.color.darkgoldenrod));
			break;
		case R.id.color5:
			rgb[0] = (byte) Color.red(getResources().getColor(R.color.darkorange));
			rgb[1] = (byte) Color.green(getResources().getColor(R.color.darkorange));
			rgb[2] = (byte) Color.blue(getResources().getColor(R.color.darkorange));
			cmd = CmdManager.getSetColorCmd(rgb);
			SPPService.getInstance().write(cmd);
			colorPicker.colorToPoint(getResources().getColor(R.color.darkorange));
			break;
		case R.id.color6:
			rgb[0] = (byte) Color.red(getResources().getColor(R.color.crimson));
			rgb[1] = (byte) Color.green(getResources().getColor(R.color.crimson));
			rgb[2] = (byte) Color.blue(getResources().getColor(R.color.crimson));
			cmd = CmdManager.getSetColorCmd(rgb);
			SPPService.getInstance().write(cmd);
			colorPicker.colorToPoint(getResources().getColor(R.color.crimson));
			break;
			
		default:
			break;
		}
	}
	
	

	private void caculateCenterOfSeekCircle() {
		
		int[] location = new int[2] ;
		circular_seekbar.getLocationOnScreen(location);
		
		//在屏幕的 x  和 y坐标
		
         Logg.i(TAG, "location : " + location[0] + " , " + location[1] 
        		 + " , left : "+circular_seekbar.getLeft()+" , top : "+circular_seekbar.getTop()
        		 +" , right : "+circular_seekbar.getRight()+" , bottom : "+circular_seekbar.getBottom()
        		 +" , width : "+circular_seekbar.getWidth()+" , height : "+circular_seekbar.getHeight());
	}
	
	
	/**
	 * Its shapeIndex state lives in this instance, which is recreated with each view, so the cycle
	 * restarts at 0 whenever the view is rebuilt.
	 */
	private class ShakeLitener implements ShakeListener.OnShakeListener {

		int shapeIndex = 0;
		
		@Override
		public void onShake() {
			Log.i("tag","摇一摇:");
			// Each shake sends the current value and then advances, cycling 0 → 0x3f → 0xd2 → 0.
			// The first shake sends 0 and the fourth shake sends 0 again.
			if(shapeIndex==0){   
                byte []cmd = CmdManager.getSetShapeCmd(new byte[]{(byte) (shapeIndex&0xff)});
                SPPService.getInstance().write(cmd);
                shapeIndex = 0x3f;
            } else if(shapeIndex==0x3f){   
                byte []cmd = CmdManager.getSetShapeCmd(new byte[]{(byte) (shapeIndex&0xff)});
                SPPService.getInstance().write(cmd);
                shapeIndex = 0xd2;
            }else if(shapeIndex==0xd2){   
                byte []cmd = CmdManager.getSetShapeCmd(new byte[]{(byte) (shapeIndex&0xff)});
                SPPService.getInstance().write(cmd);
                shapeIndex = 0x00;
            } 
		}
	}
}
