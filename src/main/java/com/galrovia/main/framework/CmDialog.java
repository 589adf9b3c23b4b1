/*
 * Builds and shows the app's Android dialogs: confirm prompts, bottom sheets for picking photos,
 * sharing and login, article save/leave menus, comment actions, place details, phone dialing,
 * upload results and timed notices. Each call inflates a fresh layout into a new Dialog, wires
 * click listeners and shows it. The instance methods report the user's choice as an int code
 * through the Dialogcallback set with setDialogCallback, which must be set before any of their
 * buttons is tapped. The static methods need no callback and act directly by starting activities,
 * dial intents or an auth request. uploadSharedDialogFailed nests a second CmDialog to confirm a
 * delete before reporting it.
 */
package com.galrovia.main.framework;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.LoginActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shared state is only the context, its resources, an inflater built from it and the callback; no
 * Dialog is kept between calls, so each show method stands alone and can be called repeatedly.
 */
public class CmDialog {
	/**
	 * Width in dp of the confirm dialog from showDialog, turned into pixels by SizeFactory.dip2Px
	 * when the content view is set.
	 */
	public static final int TOAST_DIALOG_W = 280;
	private Context mContext;
	/**
	 * Receiver of every instance dialog's result code; listeners call it with no null check, so it
	 * must be set before the user taps a reporting button.
	 */
	private Dialogcallback mDialogcallback;
	/**
	 * Result codes passed to dialogFeedback; their meaning depends on the dialog, e.g. ACTION0 is
	 * ok in showDialog but retry in uploadSharedDialogFailed.
	 */
	private final int ACTION0 = 0;
	private final int ACTION1 = 1;
	private final int ACTION2 = 2;
	private final int ACTION3 = 3;
	private Resources mRes;
	private LayoutInflater mInflater;

	/**
	 * Resources and inflater are fetched once here and reused by every instance show method.
	 */
	public CmDialog(Context cx) {
		mContext = cx;
		mRes = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * The int overloads resolve the title from a string resource, and the two-color-less overloads
	 * default both button colors to R.color.app_base before delegating to the private String
	 * version.
	 */
	public void showDialog(int title, int ok, int cancel) {
		String titleStr = mRes.getString(title);
		showDialog(titleStr, ok, cancel,R.color.app_base,R.color.app_base);
	}

	public void showDialog(String title, int ok, int cancel) {
		showDialog(title, ok, cancel,R.color.app_base,R.color.app_base);
	}

	public void showDialog(int title, int ok, int cancel, int okColor,int cancelColor) {
		String titleStr = mRes.getString(title);
		showDialog(titleStr, ok, cancel, okColor,cancelColor);
	}

	/**
	 * ok, cancel, okColor and cancelColor are resource ids, not literal text or colors. Tapping ok
	 * reports ACTION0 and cancel ACTION1, and either tap then dismisses.
	 */
	private void showDialog(String title, int ok, int cancel, int okColor,int cancelColor) {
		View v = mInflater.inflate(R.layout.common_dialog_view, null);
		
		final Dialog dialog = new Dialog(mContext, R.style.common_dialog_bg);
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the dialog is a fixed 280 dp wide and as
		// tall as its content.
		dialog.setContentView(v,new ActionBar.LayoutParams(SizeFactory.dip2Px(TOAST_DIALOG_W),-2));
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.maintab_ok) {
					mDialogcallback.dialogFeedback(ACTION0);
				} else if (v.getId() == R.id.maintab_cancel) {
					mDialogcallback.dialogFeedback(ACTION1);
				}
				dialog.dismiss();
			}
		};

		TextView titleTx = (TextView) v.findViewById(R.id.maintab_city_txt);
		TextView okBtn = (TextView) v.findViewById(R.id.maintab_ok);
		TextView CancelBtn = (TextView) v.findViewById(R.id.maintab_cancel);
		okBtn.setOnClickListener(l);
		CancelBtn.setOnClickListener(l);

		titleTx.setText(title);
		okBtn.setTextColor(mRes.getColor(okColor));
		okBtn.setText(mRes.getString(ok));
		CancelBtn.setText(mRes.getString(cancel));
		CancelBtn.setTextColor(mRes.getColor(cancelColor));

		// A white window background replaces the one from the common_dialog_bg style.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(mRes.getColor(R.color.white)));
		dialog.show();
	}
	/**
	 * 照片选择弹框
	 */
	public void showPickPicDialog() {
		// Bottom sheet for choosing a photo: ll_choose reports ACTION0, while ll_cancel only
		// dismisses without any callback.
		View v = mInflater.inflate(R.layout.modify_portrait_pop, null);
		final Dialog dialog = new Dialog(mContext, R.style.common_dialog_bg);
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				
				// Any other clicked view falls through to dismiss, so cancel needs no branch of
				// its own.
				if (v.getId() == R.id.ll_choose) {
					mDialogcallback.dialogFeedback(ACTION0);
				}
				dialog.dismiss();
			}
		};

		LinearLayout okBtn = (LinearLayout) v.findViewById(R.id.ll_choose);
		LinearLayout CancelBtn = (LinearLayout)v.findViewById(R.id.ll_cancel);

		okBtn.setOnClickListener(l);
		CancelBtn.setOnClickListener(l);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mRes.getColor(R.color.white)));
		LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(v,params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
	
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();  
		localLayoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; 
		
		dialog.show();
	}
	
	/**
	 * Share bottom sheet: tv_share_wb reports ACTION1, tv_share_wx ACTION2 and
	 * tv_share_friendcircle ACTION3. The local names okBtn and wbBtn do not match the ids they
	 * hold.
	 */
	public void showShareDialog() {
		View view = mInflater.inflate(R.layout.rec_share_pop, null);
		final Dialog dialog = new Dialog(mContext, R.style.common_dialog_bg);
		LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view, params);
		dialog.setCanceledOnTouchOutside(true);
		
		
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.tv_share_wx:
					// When WxWbTool reports the app as not installed or unsupported, no code is
					// sent but the sheet is still dismissed below.
					if(WxWbTool.isWXAppInstalledAndSupported(mContext)){
						mDialogcallback.dialogFeedback(ACTION2);
					}
					break;
				case R.id.tv_share_friendcircle:
					if(WxWbTool.isWXAppInstalledAndSupported(mContext)){
						mDialogcallback.dialogFeedback(ACTION3);
					}
					break;
				case R.id.tv_share_wb:
					mDialogcallback.dialogFeedback(ACTION1);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		};

		View okBtn = view.findViewById(R.id.tv_share_wb);
		View wbBtn = view.findViewById(R.id.tv_share_wx);
		View friendBtn = view.findViewById(R.id.tv_share_friendcircle);

		okBtn.setOnClickListener(l);
		wbBtn.setOnClickListener(l);
		friendBtn.setOnClickListener(l);



		dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();  
		localLayoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; 
		dialog.show();
	
	}
	
	/**
	 * 首页登录弹框
	 * @param context
	 */
	public static void loginPop(final Context context) {
		// Static, so it works from any context without a callback. Both choices dismiss the sheet
		// themselves instead of reporting a code.
		View view = LayoutInflater.from(context).inflate(R.layout.common_login_pop, null);
		final Dialog dialog = new Dialog(context, R.style.common_dialog_bg);
		LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view, params);
		dialog.setCanceledOnTouchOutside(true);
		
		LinearLayout wxLoginBtn = (LinearLayout)view.findViewById(R.id.ll_wx_btn);
		wxLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If the check fails, the tap does nothing and the sheet stays open.
				if(WxWbTool.isWXAppInstalledAndSupported(context)){
					dialog.dismiss();
					// Builds an IWXAPI client, registers the app id, then sends a SendAuth request
					// with scope snsapi_userinfo and state wechat_login; the reply arrives outside
					// this class.
					final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
					api.registerApp("YOUR_WECHAT_APP_ID");
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";  
					req.state = "wechat_login";  
					api.sendReq(req);
				}
			}
		});
		
		LinearLayout wbLoginBtn = (LinearLayout)view.findViewById(R.id.ll_wb_btn);
		wbLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The other choice opens LoginActivity with an explicit intent.
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
		});
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
		localLayoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; 
		dialog.show();
	}
	
	/**
	 * Save prompt shown on leaving an article: tv_save reports ACTION0, tv_unsave ACTION2 and
	 * tv_cancel ACTION1. Any other id also yields ACTION1. The callback runs before dismiss.
	 */
	public void showArticleLeave() {
		View v = mInflater.inflate(R.layout.dialog_edit_article_1, null);
		final Dialog dialog = new Dialog(mContext, R.style.loading_dialog_nobg);
		dialog.setContentView(v);
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				int type = ACTION1;
				if (v.getId() == R.id.tv_save) {
					type = ACTION0;
				} else if (v.getId() == R.id.tv_unsave) {
					type = ACTION2;
				} else if (v.getId() == R.id.tv_cancel) {
					type = ACTION1;
				}
				mDialogcallback.dialogFeedback(type);
				dialog.dismiss();
			}
		};
		v.findViewById(R.id.tv_save).setOnClickListener(l);
		v.findViewById(R.id.tv_unsave).setOnClickListener(l);
		v.findViewById(R.id.tv_cancel).setOnClickListener(l);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.edit_article_tip_bg);
		dialog.show();
	}

	/**
	 * Replaces any earlier callback; every dialog this instance shows later reports to the one set
	 * last.
	 */
	public void setDialogCallback(Dialogcallback dialogcallback) {
		mDialogcallback = dialogcallback;
	}

	/**
	 * Same three choices and codes as showArticleLeave, but from a different layout anchored near
	 * the top-right corner, and the dialog is dismissed before the callback runs.
	 */
	public void showArticleEnter() {
		View v = mInflater.inflate(R.layout.dialog_edit_article_2, null);
		final Dialog dialog = new Dialog(mContext, R.style.loading_dialog_nobg);
		dialog.setContentView(v);
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				int type = ACTION1;
				if (v.getId() == R.id.tv_save) {
					type = ACTION0;
				} else if (v.getId() == R.id.tv_unsave) {
					type = ACTION2;
				} else if (v.getId() == R.id.tv_cancel) {
					type = ACTION1;
				}
				dialog.dismiss();
				mDialogcallback.dialogFeedback(type);
			}
		};

		View okBtn = v.findViewById(R.id.tv_save);
		View wbBtn = v.findViewById(R.id.tv_unsave);
		View tvBtn = v.findViewById(R.id.tv_cancel);

		okBtn.setOnClickListener(l);
		wbBtn.setOnClickListener(l);
		tvBtn.setOnClickListener(l);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With RIGHT|TOP gravity, x and y become offsets from the right and top edges, so the box
		// sits 14 dp from the right and 54 dp from the top once setAttributes applies them.
		dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
		dialogWindow.setBackgroundDrawableResource(R.drawable.edit_article_tip_bg3);
		lp.x = SizeFactory.dp2px(14);
		lp.y = SizeFactory.dp2px(54);
		dialogWindow.setAttributes(lp);

		dialog.show();
	}
	
	
	/**
	 * 城市选择页面
	 * @param context
	 */
	public static void chooseCityPop(final Context context) {
		// Shows the same two login actions as loginPop with the same effects, except that the
		// tv_wx_btn path sends the auth request without checking WxWbTool first.
		View view = LayoutInflater.from(context).inflate(R.layout.choose_city_pop, null);
		final Dialog dialog = new Dialog(context, R.style.common_dialog_bg);
		dialog.setCancelable(false);
		LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view, params);
		dialog.setCanceledOnTouchOutside(true);
		
		TextView wxLoginBtn = (TextView)view.findViewById(R.id.tv_wx_btn);
		wxLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
				api.registerApp("YOUR_WECHAT_APP_ID");
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";  
				req.state = "wechat_login";  
				api.sendReq(req);
			}
		});
		
		TextView wbLoginBtn = (TextView)view.findViewById(R.id.tv_wb_btn);
		wbLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
		});
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
		localLayoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; 
		dialog.show();
	}
	
	/**
	 * 广场评论的复制、删除、回复评论
	 */
	public void recommendCopyDeleteReplay(final Context context, final int replyUserId) {
		// Comment action box of 120 by 144 dp: copy reports 0, tv_square_callback 1, delete 2 and
		// report 3. Any other id keeps type 0.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_recommend_copy_paste_report_callback, null);
		final Dialog dialog = new Dialog(context, R.style.common_dialog_bg);
		dialog.setContentView(view);
		final Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
		dialogWindow.setBackgroundDrawableResource(R.drawable.square_dialog_background);
		localLayoutParams.width = SizeFactory.dip2Px(120);
        localLayoutParams.height = SizeFactory.dip2Px(144);
        OnClickListener ol = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view != null) {
					int type = 0;
					switch (view.getId()) {
					case R.id.tv_square_copy:
						type = 0;
						break;
					case R.id.tv_square_callback:
						type = 1;
						break;
					case R.id.tv_square_delete:
						type = 2;
						break;
					case R.id.tv_square_report:
						type = 3;
						break;
					default:
						break;
					}
					// The dialog is closed before the callback, so a callback that opens another
					// dialog is not stacked under this one.
					closeDialog(dialog);
					mDialogcallback.dialogFeedback(type);
				}
			}
		};
		view.findViewById(R.id.tv_square_copy).setOnClickListener(ol);
		view.findViewById(R.id.tv_square_callback).setOnClickListener(ol);
		view.findViewById(R.id.tv_square_delete).setOnClickListener(ol);
		// Delete and report are mutually exclusive: if replyUserId equals the logged-in UID from
		// App.getConfig(), delete shows and report is hidden; otherwise the reverse.
		view.findViewById(R.id.tv_square_report).setOnClickListener(ol);
		//自己的评论，可以删除自己的评论
		if (replyUserId == App.getConfig().getUID()) {
			view.findViewById(R.id.tv_square_delete).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tv_square_report).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.tv_square_delete).setVisibility(View.GONE);
			view.findViewById(R.id.tv_square_report).setVisibility(View.VISIBLE);
		}
		dialog.show();
	}
	
	/**
	 * Tolerates a null or already closed dialog, so listeners can call it after the dialog is
	 * gone.
	 */
	private static void closeDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * 显示poi信息
	 * @param context
	 */
	public static void recommendLocationInfo(Context context, Poi poi) {
		// Place detail card of 290 by 390 dp; initView fills and wires it before show.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_recommend_location_info, null);
		final Dialog dialog = new Dialog(context, R.style.common_dialog_bg);
		dialog.setContentView(view);
		final Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
		dialogWindow.setBackgroundDrawableResource(R.drawable.recommend_dialog_background);
		localLayoutParams.width = SizeFactory.dip2Px(290);
        localLayoutParams.height = SizeFactory.dip2Px(390);
        initView(dialog, context, poi, view);
		dialog.show();
	}
	
	/**
	 * Fills the card from poi and hides rows with nothing to show. Only the close icon, the
	 * location row and the phone row get listeners. poi.pPoiTels must be non-null, since splitTels
	 * and the phone row call size() on it.
	 */
	private static void initView(final Dialog dialog, final Context context, final Poi poi, View view) {
		RelativeLayout rlRecommendDetailLocation = (RelativeLayout) view.findViewById(R.id.rl_recommend_detail_location);
		RelativeLayout rlRecommendTime = (RelativeLayout) view.findViewById(R.id.rl_recommend_time);
		RelativeLayout rlRecommendTel = (RelativeLayout) view.findViewById(R.id.rl_recommend_tel);
		TextView tvRecommendStoreName = (TextView) view.findViewById(R.id.tv_recommend_store_name);
		TextView tvRecommendStoreDistance = (TextView) view.findViewById(R.id.tv_recommend_store_distance);
		TextView tvRecommendStoreLocation = (TextView) view.findViewById(R.id.tv_recommend_store_location);
		TextView tvRecommendTime = (TextView) view.findViewById(R.id.tv_recommend_time);
		TextView tvRecommendTel = (TextView) view.findViewById(R.id.tv_recommend_tel);

		// Distance is formatted by Helper.transDistance, and tels are joined one per line for
		// display.
		final String distance = Helper.transDistance(poi.pDistance);
		final String address = poi.pAddress;
		final String name = poi.pName;
		final String time = poi.pPoiHour;
		final String tels = splitTels(poi.pPoiTels);
		
		tvRecommendStoreName.setText("" + name);
		tvRecommendStoreDistance.setText("" + distance);
		tvRecommendStoreLocation.setText("" + poi.pAddress);
		tvRecommendTime.setText("" + time);
		tvRecommendTel.setText(tels);
		
		// The location row hides only when name, address and distance are all empty. One non-empty
		// field keeps it visible.
		if ("".equals(name) && "".equals(address) && "".equals(distance)) {
			rlRecommendDetailLocation.setVisibility(View.GONE);
		}
		if ("".equals(time)) {
			rlRecommendTime.setVisibility(View.GONE);
		}
		if ("".equals(tels)) {
			rlRecommendTel.setVisibility(View.GONE);
		}
		final ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_recommend_dialog_close);
        OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					switch (v.getId()) {
					case R.id.rl_recommend_detail_location:
						// The row jumps to the map only when there is an address or a distance; a
						// row with only a name does nothing when tapped and stays open.
						if (!"".equals(address) || !"".equals(distance)) {
							Helper.jumpMainMap(context, poi);
							closeDialog(dialog);
						}
						break;
					case R.id.rl_recommend_tel:
						// Copies the list into an array because startDialDialog takes String[]; an
						// empty list makes it return early.
						ArrayList<String> tels = poi.pPoiTels;
						String[] numbers = new String[tels.size()];
						for (int i = 0; i < tels.size(); i++) {
							numbers[i] = tels.get(i);
						}
						startDialDialog(numbers, context);
						break;
					case R.id.iv_recommend_dialog_close:
						closeDialog(dialog);
						break;
					default:
						break;
					}
				}
			}

		};
		ivCancel.setOnClickListener(l);
		rlRecommendDetailLocation.setOnClickListener(l);
		rlRecommendTel.setOnClickListener(l);
	}
	
	/**
	 * Joins numbers with newlines and drops the trailing one, e.g. ["123","456"] builds
	 * "123\n456\n" of length 8, and removing index 7 gives "123\n456". An empty list returns "",
	 * which makes initView hide the phone row.
	 */
	private static String splitTels(ArrayList<String> al) {
		if (al.size() <= 0) {
			return "";
		} else {
			StringBuilder telString = new StringBuilder();
			for (String tel : al) {
				telString.append(tel);
				telString.append("\n");
			}
			int length = telString.length();
			if (length > 0) {
				telString.deleteCharAt(length - 1);
			}
			return telString.toString();
		}
	}
	
	/**
	 * 弹出电话拨号对话框
	 * 
	 * @param numbers
	 *            (个数>=1)
	 */
	public static void startDialDialog(final String[] numbers, final Context context) {
		// Null or empty input shows nothing.
		if (numbers == null || numbers.length == 0) {
			return;
		}
		// Lists each number as an item; the tapped index which selects the matching entry of
		// numbers.
		AlertDialog dialog = new AlertDialog.Builder(context).setItems(numbers, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (numbers != null) {
							//调用拨打电话的intent
							Uri uri = Uri.parse("tel:" + numbers[which]);
							// ACTION_DIAL opens the dialer with the number filled in and leaves
							// placing the call to the user.
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							context.startActivity(intent);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * 广场发布的文章分享对话框
	 */
	public void uploadSharedDialog() {
		// Share menu shown after publishing, 235 by 186 dp, placed 18 dp from the right and 53 dp
		// from the top. Codes match showShareDialog: ll_share_weibo 1, ll_share_weixin 2,
		// ll_share_friend_circle 3, plus -1 for cancel.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_upload_share_article, null);
		final Dialog dialog = new Dialog(mContext, R.style.common_dialog_bg);
		dialog.setContentView(view);
		final Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
		WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
		dialogWindow.setBackgroundDrawableResource(R.drawable.share_background);
		localLayoutParams.width = SizeFactory.dip2Px(235);
        localLayoutParams.height = SizeFactory.dip2Px(186);
        
        localLayoutParams.x = SizeFactory.dip2Px(18);
		localLayoutParams.y = SizeFactory.dip2Px(53);
        
        // These lookups go through the dialog, so they only find the views because setContentView
        // ran first.
        final LinearLayout llCancel = (LinearLayout) dialog.findViewById(R.id.ll_dialog_upload_share_cancel);
        final LinearLayout wxLL = (LinearLayout) dialog.findViewById(R.id.ll_share_weixin);
        final LinearLayout circleLL = (LinearLayout) dialog.findViewById(R.id.ll_share_friend_circle);
        final LinearLayout wbLL = (LinearLayout) dialog.findViewById(R.id.ll_share_weibo);
       
        
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
		    	// Codes are sent only while the dialog is still showing, so a second tap after
		    	// dismiss reports nothing; the dismiss below runs either way.
		    	if (dialog != null && dialog.isShowing()) {
			    	switch (id) {
			    	case R.id.ll_share_weixin:
						if(WxWbTool.isWXAppInstalledAndSupported(mContext)){
							mDialogcallback.dialogFeedback(ACTION2);
						}
						break;
					case R.id.ll_share_friend_circle:
						if(WxWbTool.isWXAppInstalledAndSupported(mContext)){
							mDialogcallback.dialogFeedback(ACTION3);
						}
						break;
					case R.id.ll_share_weibo:
						mDialogcallback.dialogFeedback(ACTION1);
						break;
			    	case R.id.ll_dialog_upload_share_cancel:
			    		// -1 lies outside the ACTION constants, so the receiver can tell cancel
			    		// apart from every share choice.
			    		mDialogcallback.dialogFeedback(-1);
			    		break;
			    	default:
			    		break;
			    	}
		    	}
				dialog.dismiss();
			}
		};

		llCancel.setOnClickListener(l);
		wxLL.setOnClickListener(l);
		wbLL.setOnClickListener(l);
		circleLL.setOnClickListener(l);
		
		
		dialog.show();
	}
	
	/**
	 * 发布文章失败
	 */
	public void uploadSharedDialogFailed() {
		// Shown when publishing failed, with the same size and position as uploadSharedDialog.
		// Retry reports ACTION0 and edit ACTION1, each then dismissing. Cancel dismisses with no
		// callback. Delete asks for confirmation first.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_upload_share_article_failed, null);
		final Dialog dialog = new Dialog(mContext, R.style.common_dialog_bg);
		dialog.setContentView(view);
		final Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
		WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
		dialogWindow.setBackgroundDrawableResource(R.drawable.share_background);
		localLayoutParams.width = SizeFactory.dip2Px(235);
        localLayoutParams.height = SizeFactory.dip2Px(186);
        
        localLayoutParams.x = SizeFactory.dip2Px(18);
		localLayoutParams.y = SizeFactory.dip2Px(53);
		
		final LinearLayout llCancel = (LinearLayout) dialog.findViewById(R.id.ll_dialog_upload_share_cancel);
		final LinearLayout retryLL = (LinearLayout) dialog.findViewById(R.id.ll_upload_retry);
		final LinearLayout editLL = (LinearLayout) dialog.findViewById(R.id.ll_upload_edit);
		final LinearLayout uploadLL = (LinearLayout) dialog.findViewById(R.id.ll_upload_delete);
		
		
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
		    	// Taps that arrive after the dialog has closed are ignored.
		    	if (dialog == null || !dialog.isShowing()) {
		    		return;
		    	}
		    	switch (id) {
				case R.id.ll_dialog_upload_share_cancel:
					dialog.dismiss();
					break;
				case R.id.ll_upload_retry:
					mDialogcallback.dialogFeedback(ACTION0);
					dialog.dismiss();
					break;
				case R.id.ll_upload_edit:
					mDialogcallback.dialogFeedback(ACTION1);
					dialog.dismiss();
					break;
				case R.id.ll_upload_delete:
					// 确认删除后才回调并关闭
					final CmDialog cmDialog = new CmDialog(mContext);
					// The failed dialog stays open behind the confirm prompt. Only the prompt's ok
					// (ACTION0) forwards ACTION2 to this instance's callback and closes it. The
					// prompt's cancel gives ACTION1, which leaves everything as it was.
					cmDialog.setDialogCallback(new Dialogcallback() {
						@Override
						public void dialogFeedback(int action) {
							if(action==ACTION0){
								mDialogcallback.dialogFeedback(ACTION2);
								dialog.dismiss();
							}
						}
					});
					cmDialog.showDialog(R.string.delte_article_tip, R.string.delete, R.string.cancel);
					break;
				default:
					break;
				}
			
			}
		};

		llCancel.setOnClickListener(l);
		retryLL.setOnClickListener(l);
		uploadLL.setOnClickListener(l);
		editLL.setOnClickListener(l);
		dialog.show();
	}
	
	/**
	 * 结果提示，1秒后自动关闭
	 * @param context
	 */
	public static void showEvaResult(Context context, final int drawable) {
		// Shows a box whose whole look comes from the drawable passed as its window background,
		// then closes it after one second.
		View view = LayoutInflater.from(context).inflate(R.layout.no_wifi, null);
		final Dialog dialog = new Dialog(context, R.style.common_dialog_bg);
		dialog.setContentView(view,new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setBackgroundDrawableResource(drawable);
		dialog.show();
		// A java.util.Timer runs the task on its own thread. Cancelling the timer inside the task
		// ends that thread once the one-shot run is done.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				dialog.dismiss();
				timer.cancel();
			}
		};
		timer.schedule(task, 1000); // 1s后执行
	
	
	}

	/**
	 * Has an empty body and shows nothing.
	 */
	public static void uploadSharedSuc(Context context) {
	}
	
	/**
	 * 订单状态检查提示框
	 */
	public static void orderCheck(Context ctx, final int image) {
		// The image is applied both to the window and to the inner layout, and tapping that layout
		// anywhere is the only wired way to dismiss.
		View v = LayoutInflater.from(ctx).inflate(R.layout.order_check_dialog, null);
		final Dialog dialog = new Dialog(ctx, R.style.loading_dialog_nobg);
		dialog.setContentView(v);
		
		final Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(image);
		dialogWindow.setGravity(Gravity.CENTER);

		LinearLayout bg = (LinearLayout) dialog.findViewById(R.id.ll_order_check_dialog);
		bg.setBackgroundResource(image);
		bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});		
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	/**
	 * 用于和Activity 交互回调
	 * 
	 */
	public interface Dialogcallback {
		/**
		 * Gets the result code of the dialog that fired. The same int means different choices in
		 * different dialogs, so the receiver must know which show method it called.
		 */
		void dialogFeedback(int type);
	}

}
