/*
 * Shows short feedback. Toasts cover collect, like and data errors, and dialogs that close
 * themselves cover network loss, a failed profile change and a successful share. The toast methods
 * choose between two string resources with a boolean and use the application context, so they need
 * no caller context. The dialog methods need the caller's context, inflate the no_wifi layout with
 * a different style each, and close after one second on a Timer.
 */
package com.galrovia.main.drivers;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galrovia.main.R;
import com.galrovia.main.utils.App;

import java.util.Timer;
import java.util.TimerTask;

public class SharedNotification {

	/**
	 * 显示收藏操作的警告信息
	 */
	public static void warningForCollectState(boolean state){
		
		// true picks the uncollect failure text, false the collect failure text.
		if(state){
			
			Toast.makeText(App.getContext(), R.string.home_uncollect_fail, Toast.LENGTH_SHORT).show();
		}else {
			
			Toast.makeText(App.getContext(), R.string.home_collect_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 显示收藏成功的通知信息
	 */
	public static void infoForCollectState(boolean state){
		
		// Same mapping as warningForCollectState: true gives the uncollect message.
		if(state){
			
			Toast.makeText(App.getContext(), R.string.home_uncollect_ok, Toast.LENGTH_SHORT).show();
		}else {
			
			Toast.makeText(App.getContext(), R.string.home_collect_ok, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 对网络连接问题进行警告
	 * @param mContext 上下文对象
	 */
	public static void warnForNetworkDown(Context mContext){
		
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		//加载我们自己定义的布局  
		View loadingView = mInflater.inflate(R.layout.no_wifi, null);
		
		final Dialog dialog = new Dialog(mContext, R.style.nowifi_dialog);
		// Not cancelable, so the back key cannot close it; only the timer task does.
		dialog.setCancelable(false);
		dialog.setContentView(loadingView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		dialog.show();
		
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				
				// Runs on the Timer's own thread, not the UI thread.
				dialog.dismiss();
				timer.cancel();
			}
		};
		// Each call starts its own Timer, which stops once the dialog closes 1000 ms after being shown.
		timer.schedule(task, 1000);
	}
	
	/**
	 * 显示数据异常的提示信息
	 */
	public static void warnCorruptData(){
		
		Toast.makeText(App.getContext(), R.string.common_corrupt_data, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示点赞操作的警告
	 */
	public static void warningForLikeState(boolean state){
		
		// true shows the dislike failure text, false the like failure text.
		if(state){
			
			Toast.makeText(App.getContext(), R.string.common_dislike_fail, Toast.LENGTH_SHORT).show();
		}else {
			
			Toast.makeText(App.getContext(), R.string.common_like_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 显示点赞操作成功的通知
	 */
	public static void infoForLikeState(boolean state){
		
		if(state){
			
			Toast.makeText(App.getContext(), R.string.common_dislike_ok, Toast.LENGTH_SHORT).show();
		}else {
			
			Toast.makeText(App.getContext(), R.string.common_like_ok, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 个人信息修改失败的通知
	 * @param mContext 上下文对象
	 */
	public static void profileModifyFail(Context mContext){
		
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		//加载我们自己定义的布局  
		View loadingView = mInflater.inflate(R.layout.no_wifi, null);
		
		// Same one-second dialog and no_wifi layout as warnForNetworkDown; only the style differs.
		final Dialog dialog = new Dialog(mContext, R.style.profile_modify_fail);
		dialog.setCancelable(false);
		dialog.setContentView(loadingView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		dialog.show();
		
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				
				dialog.dismiss();
				timer.cancel();
			}
		};
		// The task cancels its own Timer after dismissing, so each Timer thread ends after one
		// run.
		timer.schedule(task, 1000);
	}
	
	/**
	 * 通知分享操作执行成功
	 * @param mContext 上下文对象
	 */
	public static void noticeShareOk(Context mContext){
		
		// Inflated with the application context, unlike the other two dialogs.
		View loadingView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.no_wifi, null);
		// Built on the given context, which supplies the window token.
		final Dialog dialog = new Dialog(mContext, R.style.share_ok_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(loadingView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		
		dialog.show();
		
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				
				dialog.dismiss();
				timer.cancel();
			}
		};
		timer.schedule(task, 1000);
	}
	
	/**
	 * 显示自定义通用的Toast
	 * @param context	上下文对象
	 */
	public static void showMyToast(Context context, int drawableId) {

		// drawableId is set as the image's background, not its source.
		View toastView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.my_toast, null);
		ImageView imageView = (ImageView) toastView.findViewById(R.id.iv_show);
		imageView.setBackgroundResource(drawableId);
		
		// Built from the application context and shown briefly, centred vertically with no offset.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(toastView);
		toast.show();
	}
}
