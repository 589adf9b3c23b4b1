/*
 * Shows a list of articles inside a rebounding scroll view. The fragment reads the article list
 * from its arguments, and when its view is created, refresh walks each article and feeds the inner
 * builder an author header, an optional title, and a text or image view for each content entry,
 * then attaches the built vertical layout to the article container. Image URLs are collected in
 * order in articlePicUrl while mPicNum counts them, and each image view's id is its position in
 * that list, so a tap opens ImagePagerActivity at the matching picture. Scroll offsets are passed
 * to a listener set from outside, and scrollto moves the scroll view.
 */
package com.galrovia.main.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.customCom.CusCircleImageView;
import com.galrovia.main.customCom.ReboundScrollView;
import com.galrovia.main.customCom.ReboundScrollView.OnScrollListener;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.Article;
import com.galrovia.main.ui.ImagePagerActivity;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 商品详情界面—文章
 */
public class GoodsArticelFragment extends BaseFragment implements
		OnScrollListener {
	private int mPicNum = 0;
	private CmInterface.onMyScrollListener mListener;
	public static GoodsArticelFragment mInstance;
	public static final int FRAG_ID01 = 1;
	private ReboundScrollView mParentView;
	private ArrayList<String> articlePicUrl = new ArrayList<String>();
	private LinearLayout articlePlace;
	private ArrayList<Article> mData = new ArrayList<Article>();

	/**
	 * Stores the list in the arguments under "article_list" so that onCreate can read it back,
	 * including when the fragment is recreated.
	 */
	public static Fragment getItem(ArrayList<Article> mData) {
		GoodsArticelFragment fragment = new GoodsArticelFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("article_list", mData);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the empty default list with the one given to getItem; a fragment built without
		// getItem has no arguments to read here.
		mData = (ArrayList<Article>) getArguments().getSerializable(
				"article_list");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mParentView = (ReboundScrollView) inflater.inflate(
				R.layout.goods_artical_frag, container, false);
		mParentView.setOnScrollListener(this);
		articlePlace = (LinearLayout) mParentView
				.findViewById(R.id.article_content);
		// refresh writes into articlePlace, so it can only run after the container has been looked
		// up.
		refresh();
		return mParentView;
	}

	private void refresh() {
		// Resetting the counter and the URL list keeps each image id equal to its URL's index; for
		// example, after two images mPicNum is 2, so the third image gets id 2, which is where its
		// URL lands.
		mPicNum = 0;
		articlePicUrl.clear();
		// 解析文章详情并载入文字和图片
		ArticleBuilder articlebuild = new ArticleBuilder(
				GoodsArticelFragment.this.getActivity());
		for (int i = 0; i < mData.size(); i++) {
			Article articleData = mData.get(i);
			articlebuild.addLL(articleData, i);
			// Titles that are null, "0" or empty are skipped.
			if (articleData.pTitle != null && !articleData.pTitle.equals("0")
					&& !"".equals(articleData.pTitle))
				articlebuild.addTitle(articleData.pTitle);
			for (int j = 0; j < articleData.getCount(); j++) {
				// Each content entry yields at most one view: text when pCh is set, otherwise an
				// image when pPic is set; an entry with neither adds nothing.
				if (articleData.pNewContent.get(j).pCh != null)
					articlebuild.addTextView(articleData.pNewContent.get(j).pCh
							.toString());
				else if (articleData.pNewContent.get(j).pPic != null) {
					// addImage reads mPicNum as the view id before the URL is added and the
					// counter is increased, so these three steps must keep this order.
					articlebuild
							.addImage(articleData.pNewContent.get(j).pPic);
					articlePicUrl
							.add(articleData.pNewContent.get(j).pPic);
					mPicNum++;
				}
			}

		}

		View testView = articlebuild.build();
		if (testView!= null) {
			articlePlace.addView(testView);
		}
		// Emptying the flow list leaves the built layout and the views already attached to it in
		// place.
		articlebuild.clear();
	}

	/**
	 * Collects views in flow in the order the add methods are called, then adds them all to one
	 * vertical LinearLayout in build.
	 */
	final class ArticleBuilder {

		private Context context;

		private LinearLayout layout;

		/**
		 * One params object is shared by every title and paragraph, and addTextView and addTitle
		 * each write their gravity into it.
		 */
		private final LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		/**
		 * Images span the full width and are as tall as the screen is wide.
		 */
		private final LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, SizeFactory.getScreenWidth());

		private float fontSize;
		private int fontColor;
		private float lineAdd;

		private int fontColorTitle;
		private float fontSizeTitle;
		private List<View> flow = new ArrayList<View>();

		public ArticleBuilder(Context ctx) {

			// The side margin applies to text, 16 dp goes below each image, and 12 dp goes below
			// each text view and above the whole layout.
			int marginHolizontal18 = SizeFactory.dip2Px(18);// 左右边距
			int marginVertical16 = SizeFactory.dip2Px(16);// 图片之间的距离
			int marginVertical12 = SizeFactory.dp2px(12);// 文字之间的距离
			context = ctx;
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(0, marginVertical12, 0, 0);
			layout.setLayoutParams(linearParams);
			txtParams.setMargins(marginHolizontal18, 0, marginHolizontal18,
					marginVertical12);
			imgParams.setMargins(0, 0, 0, marginVertical16);

			// getDimension returns pixels, which is why the text sizes are later set with
			// COMPLEX_UNIT_PX.
			fontSize = ctx.getResources().getDimension(R.dimen.font_article);
			fontColor = ctx.getResources().getColor(R.color.find_item);
			lineAdd = ctx.getResources().getDimension(R.dimen.line_add);

			fontColorTitle = ctx.getResources().getColor(R.color.search_tx);
			fontSizeTitle = ctx.getResources().getDimension(R.dimen.font_size_16);

		}

		public void addImageLocal(int resid) {

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(imgParams);
			iv.setScaleType(ScaleType.CENTER_CROP);

			iv.setImageResource(resid);

			flow.add(iv);
		}

		public void addImage(String url) {
			ImageView iv = new ImageView(context);
			iv.setId(mPicNum);
			iv.setLayoutParams(imgParams);
			iv.setScaleType(ScaleType.CENTER_CROP);

			UILManager.displayImage(url, iv);

			flow.add(iv);

			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
							Intent intent = new Intent(
									getActivity(), ImagePagerActivity.class);
							// Passes every collected URL along with the tapped view's id, so the
							// pager starts at that image.
							intent.putStringArrayListExtra("piclist", articlePicUrl);
							intent.putExtra("image_index", arg0.getId());
							getActivity().startActivity(intent);
				}
			});
		}

		public void addTextView(String text) {
			TextView ctv = new TextView(context);
			txtParams.gravity = Gravity.TOP;
			ctv.setText(text);
			ctv.setLayoutParams(txtParams);
			ctv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			ctv.setTextColor(fontColor);
			// Adds lineAdd pixels between lines and keeps a multiplier of 1.
			ctv.setLineSpacing(lineAdd, 1);
			flow.add(ctv);
		}

		public void addTitle(String text) {
			TextView title = new TextView(context);
			txtParams.gravity = Gravity.CENTER_VERTICAL;
			title.setText(text);
			title.setLayoutParams(txtParams);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeTitle);
			title.setTextColor(fontColorTitle);
			flow.add(title);
		}
		
		/**
		 * Builds the author header: the avatar and name come from pAuthorInfo, the comment and
		 * like fields are hidden, and tapping the avatar logs an analytics event and opens that
		 * author's user centre by pUID.
		 */
		public void addLL(final Article article, int i) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(
					GoodsArticelFragment.this.getActivity()).inflate(
					R.layout.detail_artical_info_frag, null);
			CusCircleImageView iv = (CusCircleImageView) ll
					.findViewById(R.id.tv_detail_article_author_icon);
			TextView tv1 = (TextView) ll
					.findViewById(R.id.tv_detail_article_author);
			TextView tv = (TextView) ll
					.findViewById(R.id.tv_detail_article_comment);
			TextView tv2 = (TextView) ll
					.findViewById(R.id.tv_detail_article_zan);
			ImageView iv_lifer = (ImageView) ll.findViewById(R.id.iv_lifer);
			UILManager.displayUnlogin39(article.pAuthorInfo.getAvatar200(), iv);
			Helper.setLiferIcon(article.pAuthorInfo, iv_lifer, 0);
			tv1.setText(article.pAuthorInfo.pName);
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getActivity(),"detail_articleAuthorClick");
					Helper.cmJumpUserCenter(getActivity(), null,
							article.pAuthorInfo.pUID);
				}
			});
			flow.add(ll);
		}

		public LinearLayout build() {
			for (int i = 0; i < flow.size(); ++i) {
				layout.addView(flow.get(i));
			}
			return layout;
		}

		public void clear() {
			flow.clear();
		}
	}

	// 滑动监听
	@Override
	public void onScroll(int scrollY) {
		// Scroll offsets are passed on only after setOnMyScrollListener has supplied a listener.
		if (mListener != null) {
			mListener.onMyScroll(scrollY);
		}
	}

	@Override
	public void onScrollBottom() {

	}

	public void setOnMyScrollListener(CmInterface.onMyScrollListener l) {
		mListener = l;

	}

	/**
	 * Scrolls vertically only, to offset i; mParentView is set in onCreateView, so this needs the
	 * view to exist.
	 */
	public void scrollto(int i) {
		mParentView.scrollTo(0, i);
	}
}
