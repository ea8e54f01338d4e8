package com.renrelio.lenco.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells when the phone is shaken: the accelerometer reads well over the pull of gravity. One
 * shake is told once; the next one counts after the reading has settled again.
 */
public class ShakeListener implements SensorEventListener {
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	private final SensorManager sensorManager;
	private final OnShakeListener onShakeListener;
	private boolean shaking;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context, OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			if (!shaking) {
				shaking = true;
				onShakeListener.onShake();
			}
		} else {
			shaking = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
