/*
 * Shows one section's detail screen: a row of collector avatars loaded from the network, then each
 * article's author header, optional title, text paragraphs and images, built from the shared
 * DetailBean.Body instance. onCreate reads the section id and registers with App for collect and
 * like changes, which onDestroy undoes. onCreateView inflates the layout, binds the collectors
 * row, starts the collectors request and builds the article views with ArticleBuilder. Like state
 * is kept per article id in three public maps that addLL fills and onZanChanged updates. The
 * ArticleBuilder constructor clears those maps, so building articles always resets them.
 */
package com.galrovia.main.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.DetailBean;
import com.galrovia.main.retbean.SectionCollectorBean;
import com.galrovia.main.ui.CollectorsActivity;
import com.galrovia.main.ui.DiscussActivity;
import com.galrovia.main.ui.ImagePagerActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description 文章详情fragment
 */
public class DetailArticleFragment extends BaseFragment implements
		CmInterface.onCollectStateChangeLintener,
		CmInterface.onZanClickListener {

	public static DetailArticleFragment mInstance = null;
	/**
	 * Read from the "section_id" argument; sent as section_id in the collectors request and as the
	 * "SectionId" extra when opening the full collectors list.
	 */
	private int mSectionId;
	private View mParentView;
	/**
	 * Shared instance, not a copy; refresh reads its pArticleList each time it builds the article
	 * views.
	 */
	private DetailBean.Body mData;
	/**
	 * Running picture index during refresh; each image view takes the current value as its id,
	 * which equals that picture's position in articlePicUrl.
	 */
	private int mPicNum = 0;
	/**
	 * Every picture URL in display order, handed whole to the image pager so it can page through
	 * all pictures of the section.
	 */
	private ArrayList<String> articlePicUrl = new ArrayList<String>();
	private FrameLayout articlePlace;
	/**
	 * Shared instance whose list and count are overwritten by each collectors response and whose
	 * list is cleared in onDestroyView.
	 */
	private SectionCollectorBean.Body mSectionCollectorBean;
	private Params.ParamCommon param;
	private LinearLayout mCollectors;
	/**
	 * Tiles made by createCollectors, in display order; a tile's position here becomes its view id
	 * in build.
	 */
	private List<View> vList;

	/**
	 * description 新建一个DetailArticleFragment
	 * 
	 * @param section_id 活动id
	 */
	public static Fragment getItem(int section_id) {
		DetailArticleFragment fragment = new DetailArticleFragment();

		Bundle args = new Bundle();
		// The same key is read back in onCreate, so the fragment must be created through this
		// method or getArguments() there returns null.
		args.putInt("section_id", section_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionId = this.getArguments().getInt("section_id");
		// Registration lasts until onDestroy, so the callbacks can arrive while no view exists.
		App.registupdateCollectorsListner(this);
		App.registZanStateListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.detail_artical_frag, container,
				false);
		articlePlace = (FrameLayout) mParentView
				.findViewById(R.id.article_content);
		// initView comes before initData because the collectors request needs mParentView and its
		// response fills mCollectors; initData comes before refresh because refresh reads mData.
		initView();
		initData();
		refresh();
		return mParentView;
	}

	private void initData() {
		mData = DetailBean.Body.getInstance();
		mSectionCollectorBean = SectionCollectorBean.Body.getInstance();
		vList = new ArrayList<View>();
		initCollectors();
	}

	private void initView() {
		mCollectors = (LinearLayout) mParentView
				.findViewById(R.id.ll_detail_article_collectors);
	}

	/**
	 * Always asks for the first page, with the section id, the user's token and the standard page
	 * size.
	 */
	private String getParams() {
		param = new Params.ParamCommon();
		param.curpage = 1;
		param.access_token = App.getConfig().getUserToken();
		param.section_id = mSectionId;
		param.perpage = CmConstant.PERPAGE;
		return new Gson().toJson(param);
	}
	
	/**
	 * description 获取活动收藏用户列表
	 */
	private void initCollectors() {
		mParentView.findViewById(R.id.v_collector_line).setVisibility(
				View.VISIBLE);
		mParentView.findViewById(R.id.tv_collector_title).setVisibility(
				View.VISIBLE);

		// Each response replaces the shared list and favourite count and redraws the row; on an
		// error nothing changes, so the previous row stays on screen.
		query(new GsonRequest<SectionCollectorBean>("https://apiv25.app.example/v2/section/favoriteuserlist",
				API.getParamsV25(getParams()),SectionCollectorBean.class,
				new Response.Listener<SectionCollectorBean>() {
					@Override
					public void onResponse(SectionCollectorBean response) {
						mSectionCollectorBean.pCollectList = response.body.pCollectList;
						mSectionCollectorBean.pFavCount = response.body.pFavCount;
						updateCollectorsUI();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));

	}

	/**
	 * Builds at most six tiles: one avatar per collector for the first five, plus a count tile
	 * when there are more. For example 7 collectors give 5 avatars and the count tile, while
	 * exactly 5 give 5 avatars and no count tile.
	 */
	protected void updateCollectorsUI() {
		vList.clear();
		int num = mSectionCollectorBean.pCollectList.size();
		if (num != 0) {
			for (int i = 0; i < num; i++) {
				CMUser tempInfo = mSectionCollectorBean.pCollectList.get(i);
				// Reached only when a sixth collector exists, so the count tile stands for
				// everyone past the fifth; the loop stops here.
				if (i >= 5) {
					createCollectors(null);
					break;
				}
				createCollectors(tempInfo);
			}
			build();
		} else {
			// An empty list returns before build(), so any tiles already in mCollectors are
			// removed here.
			mCollectors.removeAllViews();
			return;
		}
	}

	/**
	 * A null collector means the count tile; any other collector gives an avatar tile. Either tile
	 * is appended to vList and is shown only when build runs.
	 */
	public void createCollectors(CMUser collector){
		LinearLayout ll_item;
		
		int width = SizeFactory.getScreenWidth();
		int marginLeftRight = SizeFactory.dp2px(36);
		int wei = SizeFactory.dp2px(2);
		int imageWidth = SizeFactory.dp2px(38);
		int numWidth = SizeFactory.dp2px(35);
		
		// Screen width left after the side margins, five avatars, the count tile and a small
		// extra. For example at 1080 px and 3 px per dp: 1080 - 108 - 570 - 105 - 6 = 291.
		float remainWidth = width - marginLeftRight - imageWidth * 5 - numWidth - wei;

		// Spread as the right margin of each of the five avatars: 291 / 5 = 58.2, rounded half-up
		// to 58 px.
		float marginRightF = remainWidth/5f;
		
		String s=marginRightF+"";
		BigDecimal bd = new BigDecimal(s).setScale(0,BigDecimal.ROUND_HALF_UP);
		int marginRight = bd.intValue();
		
		ll_item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.colletor_item, null);
	
		//设置params
		LinearLayout.LayoutParams marginRightParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		marginRightParam.setMargins(0, 0, marginRight, 0);
		ll_item.setLayoutParams(marginRightParam);
		CusCircleImageView iv = (CusCircleImageView) ll_item.findViewById(R.id.cc_iv_collector_item);
		ImageView iv_lifer = (ImageView) ll_item.findViewById(R.id.iv_lifer);
		
		if(collector != null){
			
			UILManager.displayUnlogin35(collector.getAvatar200(), iv);
			Helper.setLiferIcon(collector, iv_lifer, 0);
			vList.add(ll_item);
			
		}else{
		
			// The count tile keeps no right margin and is exactly numWidth wide, the width already
			// reserved in the margin sum above.
			FrameLayout ll_item1 = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.colletor_item_withtext, null);
			
			//设置params
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			param.width = numWidth;
			ll_item1.setLayoutParams(param);
			
			CusCircleImageView iv1 = (CusCircleImageView) ll_item1.findViewById(R.id.cc_iv_collector_item);
			iv1.setImageResource(R.drawable.collectors_more);
			
			TextView tv = (TextView) ll_item1.findViewById(R.id.tv_collector_count);
			// Shows the total favourite count from the response, not the number of collectors left
			// over.
			String sSollecters = Helper.num2String((int)mSectionCollectorBean.pFavCount);
			tv.setText(sSollecters);
			vList.add(ll_item1);
			
		}
	}
	
	/**
	 * Clears the row before adding, so repeated responses never stack tiles.
	 */
	public void build() {
		mCollectors.removeAllViews();
		int index = 0;
		for (View v : vList) {
			// Ids 0..n follow vList order, which matches pCollectList order for the first five
			// tiles, so the click handler below can use the id as a list index.
			v.setId(index ++);
			mCollectors.addView(v);
		}
		
		int num = vList.size()>5?5:vList.size();
		for(int i=0;i<num;i++){
			vList.get(i).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(getActivity(), "detail_collectorIconClick");
										// v.getId() is the tile's position, so it selects the
										// collector shown on that avatar.
										Helper.cmJumpUserCenter(getActivity(), null,mSectionCollectorBean.pCollectList.get(v.getId()).pUID);
									}
								});
			
		}
		// True only when the count tile exists; it sits at index 5 and opens the full collectors
		// screen instead of a user page.
		if (vList.size() > 5) {
			vList.get(num).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "detail_collectorsListClick");
					Intent intent = new Intent();
					intent.putExtra("SectionId", mSectionId);
					intent.setClass(getActivity(), CollectorsActivity.class);
					startActivity(intent);
				}
			});
		}
	}


	private void refresh() {

		// Resets the picture index and URL list so image ids and pager positions start at 0 for
		// this build.
		mPicNum = 0;
		articlePicUrl.clear();

		ArticleBuilder builder = new ArticleBuilder(getActivity());
		for (int i = 0; i < mData.getArticleCount(); i++) {
			Article article = mData.pArticleList.get(i);
			builder.addLL(article,i);
			// A title of null, "0" or empty adds no title view.
			if(article.pTitle != null && !article.pTitle.equals("0") && !article.pTitle.equals("")){
				builder.addTitle(article.pTitle);
			}
			for (int j = 0; j < article.getCount(); j++) {
				// Each content item becomes text if it has text; otherwise it becomes an image if
				// it has a picture URL. An item with neither adds nothing.
				if (article.pNewContent.get(j).pCh != null) {
					builder.addTextView(article.pNewContent.get(j).pCh.toString());
				} else if (article.pNewContent.get(j).pPic != null) {
					builder.addImage(article.pNewContent.get(j).pPic);
					// Added after addImage read mPicNum, so the URL's index in the list equals the
					// image view's id.
					articlePicUrl.add(article.pNewContent.get(j).pPic);
					mPicNum++;
				}
			}

		}
		View v =builder.build();
		if(v != null)
			articlePlace.addView(v);
		// Drops the builder's references to the views; the built layout, now inside articlePlace,
		// keeps them.
		builder.clear();
	}

	/**
	 * Collects views in order through the add methods, then build places them all in one vertical
	 * LinearLayout.
	 */
	final class ArticleBuilder {
		private Context context;
		private LinearLayout layout;
		/**
		 * One instance is given to every text view, every title view and the container, so their
		 * margins, 18 dp each side and 12 dp below, are shared.
		 */
		private final LinearLayout.LayoutParams txtParams;
		private final LinearLayout.LayoutParams imgParams;
		private List<View> flow;
		private float fontSize;
		private int fontColor;
		private float lineAdd;
		private int fontColorTitle;
		private float fontSizeTitle;

		public ArticleBuilder(Context ctx) {
			txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Images fill the width and are as tall as the screen is wide, with centre crop, so
			// each shows as a square.
			imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					SizeFactory.getScreenWidth());
			flow = new ArrayList<View>();
			context = ctx;
			layout = new LinearLayout(ctx);
			layout.setOrientation(LinearLayout.VERTICAL);
			// the container shares txtParams with the text views
			layout.setLayoutParams(txtParams);

			int dp18 = SizeFactory.dip2Px(18);
			int dp16 = SizeFactory.dip2Px(16);
			int dp12 = SizeFactory.dp2px(12);
			
			txtParams.setMargins(dp18, 0, dp18, dp12);
			imgParams.setMargins(0, 0, 0, dp16);

			// getDimension returns pixels, which is why the text sizes are later set with
			// COMPLEX_UNIT_PX.
			fontSize = ctx.getResources().getDimension(R.dimen.font_article);
			fontColor = ctx.getResources().getColor(R.color.find_item);
			lineAdd = ctx.getResources().getDimension(R.dimen.line_add);
			
			fontColorTitle = ctx.getResources().getColor(R.color.search_tx);
			fontSizeTitle = ctx.getResources().getDimension(R.dimen.font_size_16);
			
			// Empties the fragment's like maps so that only articles added through addLL on this
			// builder are tracked.
			mArticleZanCount.clear();
			mZanViewList.clear();
			mZanState.clear();
		}

		public void addImageLocal(int resid) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(imgParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(resid);
			flow.add(iv);
		}

		public void addImage(String url) {
			ImageView iv = new ImageView(context);
			// Holds this picture's index, which the click handler passes as the pager's start
			// position.
			iv.setId(mPicNum);
			iv.setLayoutParams(imgParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			UILManager.displayImage(url, iv);
			flow.add(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_photo = new Intent(getActivity(),
							ImagePagerActivity.class);
					// Passes the field itself; by the time a click happens, refresh has added
					// every picture to it.
					intent_photo.putStringArrayListExtra("piclist",
							articlePicUrl);
					intent_photo.putExtra("image_index", v.getId());
					getActivity().startActivity(intent_photo);
				}
			});
		}

		public void addTextView(String text) {
			TextView tv = new TextView(context);
			txtParams.gravity = Gravity.TOP;
			tv.setText(text);
			tv.setLayoutParams(txtParams);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			tv.setTextColor(fontColor);
			// Adds a fixed extra spacing between lines, with no scaling of line height.
			tv.setLineSpacing(lineAdd, 1f);
			flow.add(tv);
		}

		public void addTitle(String text) {
			TextView tv = new TextView(context);
			txtParams.gravity = Gravity.CENTER_VERTICAL;
			tv.setText(text);
			tv.setLayoutParams(txtParams);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeTitle);
			tv.setTextColor(fontColorTitle);
			flow.add(tv);
		}
		
		/**
		 * Makes one article's header: author avatar and name, comment count and like count, each
		 * with its click action.
		 */
		public void addLL(final Article article,int i) {
			LinearLayout parent = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.detail_artical_info_frag, null);
			CusCircleImageView iv = (CusCircleImageView) parent.findViewById(R.id.tv_detail_article_author_icon);
			TextView authorTv = (TextView) parent.findViewById(R.id.tv_detail_article_author);
			TextView commentTv = (TextView) parent.findViewById(R.id.tv_detail_article_comment);
			TextView zancountTv = (TextView) parent.findViewById(R.id.tv_detail_article_zan);
			ImageView iv_lifer = (ImageView) parent.findViewById(R.id.iv_lifer);
			
			UILManager.displayUnlogin39(article.pAuthorInfo.getAvatar200(), iv);
			Helper.setLiferIcon(article.pAuthorInfo, iv_lifer, 0);
			authorTv.setText(article.pAuthorInfo.pName);
			final int cNum = article.pDiscussCount;
			// Zero or a negative count leaves the comment label empty.
			if(cNum > 0)
				commentTv.setText(cNum+"");
			else
				commentTv.setText("");
			
			// All three maps must hold the article before setZan, which reads the like view and
			// count from them.
			mZanState.put(article.pArticleId, article.pIsZan == 1 ? true : false);
			mZanViewList.put(article.pArticleId,zancountTv);
			mArticleZanCount.append(article.pArticleId,article.pLikeCnt);
			setZan(article.pArticleId,article.pIsZan == 1 ? true : false);
			
			iv.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												MobclickAgent.onEvent(getActivity(), "detail_articleAuthorClick");
												Helper.cmJumpUserCenter(getActivity(), null, article.pAuthorInfo.pUID);
											}
										});
			commentTv.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												MobclickAgent.onEvent(getActivity(), "v25_section_detail_comment_click");
												Intent intent = new Intent();
												intent.putExtra("discuss_flag", 0);
												intent.putExtra("article_id",article.pArticleId);
												intent.putExtra("comment_num", cNum);
												intent.setClass(getActivity(), DiscussActivity.class);
												startActivity(intent);
											}
										});
			
			zancountTv.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												MobclickAgent.onEvent(getActivity(), "v25_section_detail_zan_click");
												// The click only sends the current state; the count
												// and icon on screen change only when onZanChanged
												// is called.
												APIManager.zanState(getActivity(),article.pArticleId,mZanState.get(article.pArticleId));
											}
										});
			
			flow.add(parent);
			
		}

        /**
         * A view can have only one parent, so build is meant to run once per builder.
         */
        public LinearLayout build() {
            for (View v : flow) {
                layout.addView(v);
            }
            return layout;
        }

        public void clear() {
            flow.clear();
        }

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Empties the shared list when the view goes; the next collectors response refills it.
		mSectionCollectorBean.pCollectList.clear();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		App.unregistupdateCollectorsListner(this);
		App.unregistZanStateListener(this);
	}

	@Override
	public void onCollectStateChanged() {
		// Asks the server again for the collectors and redraws the row from the new response.
		initCollectors();
	}
	
	/**
	 * Like count, like label and liked state per article id, filled by addLL and used by
	 * onZanChanged and setZan.
	 */
	public SparseIntArray mArticleZanCount = new SparseIntArray();
	public HashMap<Integer,TextView> mZanViewList = new HashMap<Integer,TextView>();
	public HashMap<Integer,Boolean> mZanState = new HashMap<Integer,Boolean>();

	@Override
	public void onZanChanged(int Articleid, boolean IsZan) {
		// Ignores articles not shown by this fragment, so the lookups below always find an entry.
		if (!mZanViewList.containsKey(Articleid))
			return;
		int tempCount = mArticleZanCount.get(Articleid);
		// Changes the stored count by one. For example 4 liked becomes 5; 1 unliked becomes 0, and
		// setZan then clears the label.
		mArticleZanCount.append(Articleid, IsZan?(tempCount+1):(tempCount-1));
		setZan(Articleid, IsZan);
	}
	
	/**
	 * Saves the state, then draws that article's like label: the filled icon when liked, the
	 * outline icon when not, and the count only when it is above zero.
	 */
	private void setZan(int articleId,boolean IsZan){
		mZanState.put(articleId,IsZan);
		TextView zantv = mZanViewList.get(articleId);
		int zanCount = mArticleZanCount.get(articleId);
		
		int Zan_icon;
		if(IsZan == true){
			Zan_icon =  R.drawable.profile_litile_lauded;
		}else{
			Zan_icon = R.drawable.profile_litile_laud;
		}
		
		zantv.setCompoundDrawables(Helper.getTextViewIcon(getActivity(),Zan_icon), null,null, null);
		
		if(zanCount > 0)
			zantv.setText(zanCount+"");
		else
			zantv.setText("");
	}

}
