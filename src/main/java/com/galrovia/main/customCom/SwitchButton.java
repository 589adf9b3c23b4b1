package com.galrovia.main.customCom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off toggle of the settings screens.
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
