/*
 * Shows short, vertically centred toasts whose content is a custom layout holding one image, built
 * from the application context so callers need no activity. warnForNetworkDown does the same as
 * showMyToast with a fixed no-wifi drawable.
 */
package com.galrovia.main.framework;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galrovia.main.R;
import com.galrovia.main.utils.App;

public class CmNotification {
	
	public static void warnForNetworkDown() {
		View v1 = LayoutInflater.from(
				App.getContext().getApplicationContext()).inflate(
				R.layout.my_toast, null);
		ImageView iv = (ImageView) v1.findViewById(R.id.iv_show);
		iv.setBackgroundResource(R.drawable.no_wifi);
		Toast toast = new Toast(App.getContext().getApplicationContext());
		
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(v1);
		toast.show();
	}

	public static void showMyToast(int resid) {
		Context context = App.getContext().getApplicationContext();
		View v2 = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		ImageView image = (ImageView) v2.findViewById(R.id.iv_show);
		// The drawable is set as the image view's background, so it is drawn to the view's bounds
		// rather than scaled as an image source.
		image.setBackgroundResource(resid);
		Toast toast = new Toast(context);
		
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(v2);
		toast.show();
	}
}
