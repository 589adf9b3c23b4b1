/*
 * Singleton that decides what happens when the user opens the article editor or an upload
 * finishes, based on the state of the first draft held by DraftManager. EditArticleRoute,
 * upLoadSuccess and upLoadFailed each show a CmDialog and act on the integer its callback reports.
 * Depending on that value they launch ArticleEditActivity, delete draft 0, share the article, or
 * start UploadArticleService through startUploadService. Every editor launch built here puts
 * edit_from set to false.
 */
package com.galrovia.main.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.galrovia.main.R;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.pojo.Article;
import com.galrovia.main.service.UploadArticleService;
import com.galrovia.main.ui.ArticleEditActivity;
import com.galrovia.main.ui.BaseActivity;
import com.galrovia.main.utils.App;

public class UploadManager {
	private ServiceConnection sc ;
	
	private static UploadManager mInstance = null;
	
	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static UploadManager getInstance(){
		if (mInstance == null){
			mInstance = new UploadManager();
		}
		return mInstance;
	}
	
	/** 进入文章编辑路由 */
	public void EditArticleRoute(final Context cx){
		// With no drafts the editor opens directly. Otherwise, draft state 1 reopens the failure
		// dialog, state 2 only shows the publishing toast, and any other state asks the user what
		// to do with the draft.
		if(DraftManager.getInstance().getDraftCount() > 0){				
			if (DraftManager.getInstance().getDraftState() == 1){
				upLoadFailed(cx);		
			}else if (DraftManager.getInstance().getDraftState() == 2){
				CmNotification.showMyToast(R.drawable.article_publishing);
			}else{
				CmDialog dialog = new CmDialog(cx);
				dialog.setDialogCallback(new CmDialog.Dialogcallback() {
					@Override 
					public void dialogFeedback( int type) {
						Intent i = new Intent();
						i.putExtra("edit_from", false);
						// Choice 0 opens the editor and keeps the draft, 1 does nothing, and 2
						// deletes draft 0 before opening the editor.
						switch (type) { 
						case 0:
							i.setClass(cx, ArticleEditActivity.class);
							cx.startActivity(i);
							break;
						case 1:
							break;
						case 2:
							DraftManager.getInstance().delDraft(0);
							i.setClass(cx, ArticleEditActivity.class);
							cx.startActivity(i);
							
							break;
						} 
					}
				});
				dialog.showArticleEnter();
			}
		}else{
			Intent i = new Intent();
			i.putExtra("edit_from", false); 
			i.setClass(cx, ArticleEditActivity.class);
			cx.startActivity(i);
		}
	}
	
	public void upLoadSuccess(final Context cx,final Article mArticleInfo,final Handler shareHandler){
		CmDialog cmDialog = new CmDialog(cx);
		cmDialog.setDialogCallback(new CmDialog.Dialogcallback() {
			@Override
			public void dialogFeedback(int type) {
				// Any type other than -1 goes to ShareManager with the article's first picture,
				// which is an empty string when the article has none. cx must be a BaseActivity
				// for the progress call. Draft 0 is deleted whether or not the user shares.
				if(-1 != type){					
					((BaseActivity)cx).showProgress("");
					String path = mArticleInfo.getFirstPic();
					ShareManager.share(type, path, shareHandler);
				}					
				DraftManager.getInstance().delDraft(0);
			}
		});
		cmDialog.uploadSharedDialog();
	}
	
	public void upLoadFailed(final Context cx){
		CmDialog cmDialog = new CmDialog(cx);
		cmDialog.setDialogCallback(new CmDialog.Dialogcallback() {
			@Override
			public void dialogFeedback(int type) {
				// 0 retries the upload, 1 reopens the editor and 2 discards draft 0. After that
				// the chosen type is passed to App.notifyUploadState in every case, including
				// values not listed here.
				switch (type) {
				case 0:
					startUploadService(cx);
					break;
				case 1:
					Intent i = new Intent();
					i.putExtra("edit_from", false);
					i.setClass(cx, ArticleEditActivity.class);
					cx.startActivity(i);
					break;
				case 2:
					DraftManager.getInstance().delDraft(0);
					break;
				}
				App.notifyUploadState(type);
			}
		});
		cmDialog.uploadSharedDialogFailed();
	}
	
	public void startUploadService(Context cx){
		// Draft state 2 only adds the publishing toast; the service is started either way.
		if(DraftManager.getInstance().getDraftItem(0).getState() == 2){
			CmNotification.showMyToast(R.drawable.article_publishing);
		}
		sc = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				UploadArticleService	mService = ((UploadArticleService.LocalBinder) service).getService();
				String stringToSend = ((UploadArticleService.LocalBinder) service).stringToSend;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				sc = null;
			}

		};
		
		// The service is started with startService rather than bound, so it keeps running after
		// this call returns.
		Intent service =  new Intent(cx,UploadArticleService.class);
		cx.startService(service); 
	        
	}
}
