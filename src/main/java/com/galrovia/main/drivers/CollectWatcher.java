/*
 * Sends a favorite add or drop request for one section and reports a confirmed success through an
 * onLikeStateListener. query picks the endpoint from the current state, fills in section_id and
 * the user's access token, and queues a GsonRequest on the shared DataProvider. The reply arrives
 * later on the Volley callback.
 */
package com.galrovia.main.drivers;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.NoResultBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;

import java.util.HashMap;
import java.util.Map;

public class CollectWatcher {

	private static CmInterface.onLikeStateListener mListener;
	private static DataProvider mProvider;
	
	public static void query(final Context context,final long sectionId,final boolean state,CmInterface.onLikeStateListener listener){
		
		// Being offline only shows the warning; the request is still built and queued.
		if(!Helper.isOnline(context)){
			
			SharedNotification.warnForNetworkDown(context);
		}
		
		// The static listener holds the latest caller; each reply is reported to the listener
		// passed with its own call.
		mListener = listener;
		final CmInterface.onLikeStateListener callListener = listener;
		
		// state is the current favorite state: true sends drop, false sends add.
		String action = state ? "v2/favorite/drop" : "v2/favorite/add";
		Map<String, String> params = new HashMap<String, String>();
		params.put("section_id", sectionId+"");
		params.put("access_token", App.getConfig().getUserToken());
		
		Response.Listener<NoResultBean> responseLis = new Response.Listener<NoResultBean>() {

			@Override
			public void onResponse(NoResultBean arg0) {
				
				// Only a non-null reply whose isOk() is true reaches the listener, and it gets the
				// same sectionId and state that were sent. Errors are only printed, so callers
				// hear nothing on failure.
				if(arg0 != null && arg0.isOk()){
					
					callListener.onLikeStateChanged(sectionId,state);
				}
			}
		};
		
		Response.ErrorListener errorLis = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				arg0.printStackTrace();
			}
		};
		
		String baseUrl = "https://apiv2.cityguide.example/"+action;
		mProvider = DataProvider.getProvider(context);
		mProvider.addRequest(context, new GsonRequest<NoResultBean>(baseUrl,API.getParams(params), NoResultBean.class, responseLis, errorLis));
	}
}
