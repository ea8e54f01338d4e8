package com.renrelio.lenco.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch whose state can also be set without telling its listener.
 */
public class UISwitchButton extends Switch {
	private OnCheckedChangeListener listener;

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * With notify false the listener does not hear of this change.
	 */
	public void setChecked(boolean checked, boolean notify) {
		if (!notify) {
			super.setOnCheckedChangeListener(null);
		}
		setChecked(checked);
		super.setOnCheckedChangeListener(listener);
	}
}
