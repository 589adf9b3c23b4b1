/*
 * Publishes the article held in the shared CreateArticleItem: each start command loads its content
 * (from the first draft when not modifying), uploads every picture that is not already on the
 * server on its own thread, and sends the article once those threads meet at a CyclicBarrier.
 * Picture threads record server URLs in mBackPicMap and post messages to a Handler on the thread
 * that created the service, which broadcasts progress on ACTION_UPDATE. The final result is
 * broadcast as 100, -1 or -2 when creating, or shown as a toast when modifying. Success, a
 * rejected response and errorFinish each end with stopMySelf.
 */
package com.galrovia.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.DraftManager;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.CreattingItem;
import com.galrovia.main.pojo.DraftItem;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.ArticleRetBean;
import com.galrovia.main.retbean.UploadPicBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.UploadUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;

public class UploadArticleService extends Service
{

	/*
	 * 在这里为每张本地图片启动一个线程上传到服务器，当全部上传完毕后，再上传全部内容
	 */

	/*
	 * 用来更新进度条的intent value 取值＝〉0-99，代表上传图片的进度。 等于100代表上传完成。 -1
	 * 上传失败，-2 被禁言。
	 */

	private Params.ArticleUploadParam uploadP;

	/**
	 * Set in onCreate; query adds requests to it with the service as tag, so cancelAll(this) in
	 * onDestroy drops any still pending.
	 */
	static DataProvider mProvider;

	/**
	 * mTotalPicCount counts picture items (type 2) in mList; mCurPicCount grows by one for each
	 * progress message the handler receives.
	 */
	private int mTotalPicCount = 0, mCurPicCount; 

	/**
	 * Message code that the handler treats as one finished picture; messages with any other what
	 * value are ignored.
	 */
	public static final int UPLOAD_ONE_MEG = 1024 * 8 + 1;

	public static final String ACTION_UPDATE = "cm.broadcast.action.upload";

	/**
	 * True while no failure has been reported for the current run; errorFinish flips it to false
	 * so only its first call acts, and prePublish sets it back to true.
	 */
	private boolean isErrorInterupt = true;

	/*
	 * handler 用来发送更新进度的消息
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == UPLOAD_ONE_MEG)
			{
				mCurPicCount++;

				int curProgress;
				// Progress stays below 100 until the article itself is accepted, e.g. with 3
				// pictures the messages give 33, 66 and then 99 once the count reaches the total.
				if (mCurPicCount < mTotalPicCount)
					curProgress = (int) (100 * ((float) mCurPicCount / mTotalPicCount));
				else
					curProgress = 99;
				Intent in = new Intent(ACTION_UPDATE);
				in.putExtra("cur_progress", curProgress);
				mySendBroadcast(in);
			}
			return false;
		}
	});

	/**
	 * When modifying an existing article no broadcasts go out at all; the outcome is reported by
	 * toasts instead.
	 */
	protected void mySendBroadcast(Intent in)
	{

		if (!CreateArticleItem.getInstance().isModify)
			sendBroadcast(in);

	}

	/**
	 * Synchronized because picture threads, the barrier action and the network error listener can
	 * all call it; the flag makes the failure broadcast or toast and the stop happen once.
	 */
	public synchronized void errorFinish()
	{

		if (isErrorInterupt)
		{
			isErrorInterupt = !isErrorInterupt;

			if (CreateArticleItem.getInstance().isModify)
			{

				CmNotification.showMyToast(R.drawable.publish_failed);
			} else
			{

				Intent in = new Intent(ACTION_UPDATE);
				in.putExtra("cur_progress", -1);

				mySendBroadcast(in);

			}
			stopMySelf();
		}

	}

	private final IBinder mBinder = new LocalBinder();
	private ArrayList<CreattingItem> mList = new ArrayList<CreattingItem>();

	@Override
	public IBinder onBind(Intent arg0)
	{
		Log.i("TAG", "onBind~~~~~~~~~~~~");
		return mBinder;
	}

	public class LocalBinder extends Binder
	{

		public String stringToSend = "I'm the test String";

		public UploadArticleService getService()
		{
			Log.i("TAG", "getService ---> " + UploadArticleService.this);

			return UploadArticleService.this;
		}
	}

	/**
	 * Tagging the request with this service is what lets onDestroy cancel it.
	 */
	public void query(Request<?> request)
	{
		mProvider.addRequest(this, request);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i("TAG", "onCreate~~~~~~~~~~");
		mProvider = DataProvider.getProvider(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mProvider.cancelAll(this);
		Log.i("TAG", "onDestroy~~~~~~~~~~~");
	}

	private HashMap<Long, String> mBackPicMap = new HashMap<Long, String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("TAG", "onStartCommand~~~~~~~~~~~~");

		// The same instance can receive several start commands, so the counters and the URLs of
		// the last article's pictures start from zero each time.
		mTotalPicCount = 0;
		mCurPicCount = 0;
		mBackPicMap.clear();

		initData();

		prePublish();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Must run before prePublish: it fills uploadP, which getRequestParams serializes, and mList,
	 * which both prePublish and constructParams walk.
	 */
	private void initData()
	{

		// For a new article the content comes from draft 0 of DraftManager, overwriting the
		// singleton's list, city, poi and tags.
		if (!CreateArticleItem.getInstance().isModify)
		{
			if (DraftManager.getInstance().getDraftCount() > 0)
			{
				DraftItem paramDraftItem = DraftManager.getInstance().getDraftItem(0);

				CreateArticleItem.getInstance().mCurCityCode = paramDraftItem.getArticleCityCode();

				CreateArticleItem.getInstance().setList(paramDraftItem.getCreattingList());

				CreateArticleItem.getInstance().setPoi(paramDraftItem.getPoi());

				CreateArticleItem.getInstance().setTags(paramDraftItem.getTagsList());

			}
		}
		uploadP = new Params.ArticleUploadParam();

		uploadP.access_token = App.getConfig().getUserToken();
		uploadP.city_id = CreateArticleItem.getInstance().mCurCityCode;
		uploadP.poi_id = CreateArticleItem.getInstance().getPoi().pId;
		uploadP.poi_type = CreateArticleItem.getInstance().getPoi().pPoiType;
		uploadP.articel_id = CreateArticleItem.getInstance().mArticleId;
		uploadP.tags_id = CreateArticleItem.getInstance().getUploadTags();

		mList = CreateArticleItem.getInstance().getList();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.i("TAG", "onUnbind~~~~~~~~~~~~~~~~");
		return super.onUnbind(intent);
	}

	/*
	 * 计算所有图片地址，并开始上传操作
	 */
	private void prePublish()
	{
		isErrorInterupt = true;
		mTotalPicCount = 0;
		int uploadCount = 0;

		// Every picture counts toward the total, but only pictures without a URL in mBackPicMap
		// need an upload thread and a barrier party.
		for (int i = 0; i < mList.size(); i++)
		{

			if (mList.get(i).getType() == 2)
			{
				mTotalPicCount++;
				if (mBackPicMap.containsKey(mList.get(i).getId()) == false)
					uploadCount++;
			}
		}

		// 上传
		if (uploadCount == 0)
		{
			// With nothing to upload, publishing starts at once on the calling thread.
			publish();
		} else
		{
			// One party per picture still to upload. The action runs on the last thread to arrive
			// and publishes only if every picture left a URL in mBackPicMap.
			CyclicBarrier barrier = new CyclicBarrier(uploadCount, new Runnable()
			{
				public void run()
				{
					if (mBackPicMap.size() == mTotalPicCount)
						publish();// 图片上传完毕后，真正开始发文章
					else
					{
						errorFinish();
					}

				}
			});

			for (int i = 0; i < mList.size(); i++)
			{
				if (mList.get(i).getType() == 2
						&& mBackPicMap.containsKey(mList.get(i).getId()) == false)
					uploadImage(barrier, mList.get(i));
			}
		}
	}

	/**
	 * Builds a multipart request with the user token as a field and the local file under the name
	 * "picture", then uploads it on a new thread.
	 */
	private void uploadImage(CyclicBarrier barrier, CreattingItem t_item)
	{
		File myFile = new File(t_item.getImagePath());

		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", App.getConfig().getUserToken());

		Map<String, File> files = new HashMap<String, File>();
		files.put("picture", myFile);

		new Thread(new UploadImageThread(barrier, params, files, "picture", mBackPicMap, t_item)).start();

	}

	/**
	 * Runs once per picture, records the picture's server URL under its item id, then waits at the
	 * shared barrier so the barrier action runs only after every thread has arrived.
	 */
	public class UploadImageThread implements Runnable
	{
		private Map<String, String> params;
		private Map<String, File> files;
		private String picParam;
		private Map<Long, String> backPicMap;
		private CyclicBarrier barrier;
		long ID;
		private CreattingItem item;

		public UploadImageThread(CyclicBarrier barrier, Map<String, String> t_params, Map<String, File> t_files,
				String t_param, Map<Long, String> backPicMap, CreattingItem item)
		{
			this.barrier = barrier;
			this.params = t_params;
			this.files = t_files;
			this.picParam = t_param;
			this.ID = item.getId();
			this.backPicMap = backPicMap;
			this.item = item;
		}

		@Override
		public void run()
		{
			try
			{

				// A picture that is already an http URL is not uploaded; its URI is stored as is.
				if (item.getIsHttpUrl())
				{
					synchronized (backPicMap)
					{
						backPicMap.put(ID, item.getUri());
					}

				} else
				{

					String picJson = UploadUtil.post("https://api.sample-host.example/v2/article/upload_article_pic", params,
							files, picParam);

					LogUtils.d(picJson);

					UploadPicBean bean = new Gson().fromJson(picJson, UploadPicBean.class);

					// An empty or null URL stores nothing, but the thread still reports progress
					// and reaches the barrier, where the map being short of mTotalPicCount makes
					// the action call errorFinish.
					if (bean.body.picture_url != null && !bean.body.picture_url.equals(""))
					{

						synchronized (backPicMap)
						{
							backPicMap.put(ID, bean.body.picture_url);
						}

					}
				}
				handler.sendEmptyMessage(UPLOAD_ONE_MEG);
				// Progress is posted before waiting because await blocks until the last picture
				// thread arrives.
				barrier.await();

			} catch (Exception e)
			{
				errorFinish();
				try
				{
					// A failing thread still arrives at the barrier; otherwise the other parties
					// would wait forever and the barrier action would never run.
					barrier.await();
				} catch (Exception ignored)
				{
				}

			}
		}
	}

	/*
	 * 图片上传完毕后，发布文章内容
	 */
	private void publish()
	{
		// Has to run first because it fills uploadP.pNewContent, which getRequestParams then
		// serializes.
		constructParams();
		String url = CreateArticleItem.getInstance().isModify ? "v2/article/update_article" : "v2/article/write";

		query(new GsonRequest<ArticleRetBean>("https://api.sample-host.example/" + url, API.getParamsV25(getRequestParams()),
				ArticleRetBean.class, new Response.Listener<ArticleRetBean>()
				{

					@Override
					public void onResponse(ArticleRetBean bean)
					{
						if (bean.isSuccess())
						{
							Intent in = new Intent(ACTION_UPDATE);
							in.putExtra("cur_progress", 100);
							in.putExtra("Article_info", bean.body.pArticleInfo);

							if (CreateArticleItem.getInstance().isModify)
							{
								CmNotification.showMyToast(R.drawable.publish_scucess);

							}
							else
							{// 发布成功，广播发出去

								mySendBroadcast(in);
							}

						} else if (bean.code == 2000035)
						{
							CmNotification.showMyToast(R.drawable.jinyan_tip);

							Intent in = new Intent(ACTION_UPDATE);
							in.putExtra("cur_progress", -2);

							mySendBroadcast(in);

						} else
						{

							if (CreateArticleItem.getInstance().isModify)
							{
								CmNotification.showMyToast(R.drawable.publish_failed);

							} else
							{
								Intent in = new Intent(ACTION_UPDATE);
								in.putExtra("cur_progress", -1);
								mySendBroadcast(in);
							}

						}
						// 不论发布成功与失败都要结束service实体
						stopMySelf();
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError arg0)
					{
						// A network or parse error takes the same path as a failed picture: one
						// failure report, then stop.
						errorFinish();

					}
				}));
	}

	/**
	 * Produces one entry per item in list order: type 0 carries its text, type 2 carries its
	 * uploaded URL, any other type an empty entry.
	 */
	private void constructParams()
	{
		Params.ArticleUploadParam.ContentArray cArray = new Params.ArticleUploadParam.ContentArray();
		for (int i = 0; i < mList.size(); i++)
		{
			CreattingItem it = mList.get(i);
			Params.ArticleUploadParam.NewContent nContent = new Params.ArticleUploadParam.NewContent();
			switch (it.getType())
			{
			case 0:
				nContent.pCh = it.getText();

				break;
			case 2:
				nContent.pPic = mBackPicMap.get(it.getId());
				break;

			}
			cArray.pNewContentArray.add(nContent);
		}

		String temp = new Gson().toJson(cArray);

		// Keeps only the JSON array inside the serialized wrapper, from its first "[" to its last
		// "]", so a wrapper like {"k":[{...}]} becomes [{...}].
		uploadP.pNewContent = temp.substring(temp.indexOf("["), temp.lastIndexOf("]") + 1);

	}

	public String getRequestParams()
	{

		return new Gson().toJson(uploadP);
	}

	public void stopMySelf()
	{
		if (this != null)
			this.stopSelf();
	}
}
