/*
 * Floats ten reused circle views up the screen in random colours, and a tap on a circle sends its
 * colour as an RGB command. A background thread sleeps a random time, then on the UI thread
 * recolours the next circle in round-robin order, places it at a random x and starts a 5 s rise.
 * onDestroy interrupts the thread, which ends the loop.
 */
package com.renrelio.lenco.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.util.DisPlayUtils;
import com.renrelio.lenco.widget.CirclePotView;

import java.util.Random;

public class ColorPlayActivity extends Activity implements View.OnClickListener{

	private CirclePotView[] circles;
	private RelativeLayout rel_obj;
	private final int circleCount=10;
	private final int durationTime=5000;
	private int screenWidth;
	private int screenHeight;
	private int minTime;
	private int circleWidth;
	private Thread playThread;
	
	public ColorPlayActivity() {
		circles=new CirclePotView[circleCount];
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_color_play);
		init();
		setListener();
		initThread();
		playThread.start();
	}
	@Override
	protected void onDestroy() {
		playThread.interrupt();
		super.onDestroy();
	}
	private void initThread() {
		
		playThread=new Thread(new Runnable() {
			// Read and advanced only inside the UI-thread runnable, so it is never changed by two
			// threads at once.
			int circleIndex=0;
			@Override
			public void run() {
				while(true){
					try {
						Thread.sleep(getRandom(minTime, 2*minTime));
					} catch (InterruptedException e) {
						// Interrupted from onDestroy: stop launching circles
						return;
					}		
					ColorPlayActivity.this.runOnUiThread(new Runnable() {
						
						public void run() {
							
							// Each channel is 20–255, which keeps circles from coming out almost
							// black.
							circles[circleIndex].setColor(Color.rgb(getRandom(20,255), getRandom(20,255), getRandom(20,255)));
							// The x range keeps the whole circle on screen horizontally.
							circles[circleIndex].setTranslationX(getRandom(0, screenWidth - circleWidth));
							startTranslateAnim(circles[circleIndex], circleWidth, -screenHeight);
							circleIndex++;
							if(circleIndex==circleCount)
								circleIndex=0;
						}
					});													
				}
								
			}
		});
		
	}
	private void setListener() {
				for(int i=0;i<circleCount;i++){
					circles[i].setOnClickListener(this);
				}
	}
	private void startTranslateAnim(View v,int startY,int endY){
		// Moves from just below the bottom edge to just above the top over durationTime.
		ObjectAnimator anim=ObjectAnimator.ofFloat(v, "translationY",screenHeight+circleWidth,-circleWidth);
		anim.setDuration(durationTime);
		anim.start();
	}
	private void init() {
		rel_obj = (RelativeLayout) findViewById(R.id.rel_obj);
		screenWidth=DisPlayUtils.getMetricsWidth();
		screenHeight=DisPlayUtils.getMetricsHeight();
		circleWidth=screenWidth/6;
		// The time the animation takes to move about one circle width. Example: 1080×1920 gives
		// circleWidth 180 and 5000*180/2100 = 428 ms, so launches come 428–856 ms apart.
		minTime=durationTime*circleWidth/(screenHeight+circleWidth);
		
		for(int i=0;i<circleCount;i++){	
			circles[i]=new CirclePotView(this);
			ViewGroup.LayoutParams ps=new ViewGroup.LayoutParams(circleWidth, circleWidth);
			// Circles start below the visible area until their first animation.
			circles[i].setTranslationY(screenHeight);
			circles[i].setLayoutParams(ps);
			rel_obj.addView(circles[i]);
		}
		// The header with the back button is added after the circles, so it is drawn above them.
		RelativeLayout rel=new RelativeLayout(this);	
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel.setBackgroundColor(0xffaaaaaa);
		ImageView back=new ImageView(this);
		back.setImageResource(R.drawable.icon_back_large);
		back.setPadding(10,10,10,10);
		rel.addView(back);
		rel_obj.addView(rel,param);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}
	private void backActivity() {
		startActivity(new Intent(this,StartActivity.class));
		finish();
	}
	@Override
	public void onClick(View v) {
		for(int i=0;i<circleCount;i++){
			// Matches by reference to find which circle was tapped.
			if(v==circles[i])
				sendColorCmd(circles[i].getColor());
		}
	}
	private void sendColorCmd(int color){
		int red=Color.red(color);
		int green=Color.green(color);
		int blue=Color.blue(color);
		byte[] para=new byte[3];
		para[0]=(byte)red;
		para[1]=(byte)green;
		para[2]=(byte)blue;
		SPPService.getInstance().write(CmdManager.getSetColorCmd(para));
	}
	private int getRandom(int min,int max){// random number from min to max, both included
		// Example: getRandom(20,255) scales to 0–235 and then adds 20.
		return (int)(Math.random()*(max-min+1))+min;
		
	}
	
	private int getRandomAPI(Random random,int min,int max){
		return random.nextInt(max+1)+min;		
	}
}
