/*
 * Gson model for a section detail screen, plus the parsers that turn section attributes into
 * display text and tap actions. Body also serves as a shared instance: getInstance creates it
 * lazily, and init swaps in a freshly parsed body. The chosen point of interest is held in a
 * static field, so every body shares it. Each SectionAttr picks and caches a parser based on its
 * module type. The parser supplies the label and, for some types, opens a web view or an image
 * pager.
 */
package com.galrovia.main.retbean;

import android.app.Activity;
import android.content.Intent;

import com.galrovia.main.pojo.Article;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.ImagePagerActivity;
import com.galrovia.main.ui.WebViewActivity;
import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailBean extends StatusBean {

	@SerializedName("body")
	public Body body;

	public static class Body implements CmInterface.IViewType {
		@SerializedName("article_list")
		public List<Article> pArticleList = new ArrayList<Article>();

		/**
		 * Held as the int the server sends. This class gives no meaning to its values.
		 */
		@SerializedName("iscollect")
		public int pIsCollect;

		@SerializedName("poi_list")
		public ArrayList<Poi> pPoiList = new ArrayList<Poi>();

		@SerializedName("section_info")
		public SecInfo pSectionInfo;

		@SerializedName("status")
		public int status;

		/**
		 * Shared across the app through getInstance. init replaces it.
		 */
		private static Body mInstance;
		/**
		 * Static, so setChoosePoi on any body changes the value that every body sees.
		 */
		public static int choosePoi = 0;

		/**
		 * Creates an empty body on first use, so callers always get a non-null instance.
		 */
		public static Body getInstance() {
			if (mInstance == null) {
				mInstance = new Body();
			}
			return mInstance;
		}

		/**
		 * First empties the lists of the body it is called on, which for getInstance().init(x) is
		 * the old shared body. It then makes bean the shared instance by reference. bean itself is
		 * neither cleared nor copied.
		 */
		public void init(Body bean) {
			clear();
			mInstance = bean;
		}

		public void clear() {
			pArticleList.clear();
			pPoiList.clear();
		}

		public int getArticleCount() {
			return pArticleList.size();
		}

		public void setChoosePoi(int position) {
			choosePoi = position;
		}

		/**
		 * Creates an empty SecInfo on demand, so callers never see null even when section_info was
		 * absent.
		 */
		public SecInfo getSectionInfo() {
			if (pSectionInfo == null) {
				pSectionInfo = new SecInfo();
			}
			return pSectionInfo;
		}

		public int getChoosePoi() {
			return choosePoi;
		}

		@Override
		public int getType() {
			return 1;
		}

		/**
		 * Section fields as sent by the server. The section_attr entries each carry a module type
		 * that decides how their content is shown.
		 */
		public static class SecInfo implements CmInterface.IViewType {

			@SerializedName("address")
			public String pAddress;

			@SerializedName("special_list")
			public List<Tag> pSpecialList = new ArrayList<Tag>();

			@SerializedName("article_count")
			public long pArticleCount;

			@SerializedName("article_update_time")
			public long pAarticleUpdateTime;

			@SerializedName("pic_list")
			public ArrayList<String> pPicList = new ArrayList<String>();

			@SerializedName("isoutofdate")
			public int pIsoutofdate;

			@SerializedName("areaname")
			public String pAreaname;

			@SerializedName("can_show_map")
			public int pCanShowMap;

			@SerializedName("wxsharetxt")
			public String pWxsharetxt;

			@SerializedName("city_name")
			public String pCityName;

			@SerializedName("short_addr")
			public String pShortAddr;

			@SerializedName("abstract_content")
			public String pAbstractContent;

			@SerializedName("name")
			public String pName;

			@SerializedName("share_cnt")
			public int pShareCnt;

			/**
			 * Gson stores each attribute's content as an Object, so its runtime type depends on
			 * the JSON.
			 */
			@SerializedName("section_attr")
			public List<SectionAttr> pSectionAttrList = new ArrayList<DetailBean.Body.SecInfo.SectionAttr>();

			@Override
			public int getType() {
				return 1;
			}

			/**
			 * Section Attr
			 */
			public static class SectionAttr implements CmInterface.IViewType {
				@SerializedName("module_type")
				public int pModule_type;

				@SerializedName("icon")
				public String pIcon;

				@SerializedName("key")
				public String pKey;

				@SerializedName("show_name")
				public String pShowName;

				// url:map, string, pic
				@SerializedName("content")
				public Object pContent;

				public void setStringContent(String content) {
					pContent = content;
				}

				/**
				 * Throws ClassCastException if the content was parsed as a map.
				 */
				public String getStringContent() {
					return (String) pContent;
				}

				/**
				 * transient keeps the cached parser out of Java serialization. Gson also skips
				 * transient fields by default.
				 */
				private transient IContentParser parser;

				/**
				 * Builds the parser on the first call and returns the cached one afterward. Type 2
				 * gets a PicParser and type 4 a URLParser, both reading a map. Any other type,
				 * including 1 and 3, gets a StringParser, so for those the content must be a
				 * non-null string. Example: module_type 2 with content {"pic": "..."} yields a
				 * PicParser whose label is the fixed text.
				 */
				public IContentParser getParser() {
					if (parser != null)
						return parser;
					switch (pModule_type) {
					case TYPE_PIC:
						parser = new PicParser((Map<String, Object>) pContent);
						break;
					case TYPE_URL:
						parser = new URLParser((Map<String, Object>) pContent);
						break;
					default:
						parser = new StringParser((String) pContent, pKey);
						break;
					}
					return parser;
				}

				/**
				 * These are the module_type values. Only TYPE_PIC and TYPE_URL get a parser of
				 * their own; every other value falls through to StringParser.
				 */
				private static final int TYPE_PLAIN_TEXT = 1;
				private static final int TYPE_PIC = 2;
				private static final int TYPE_MAP = 3;
				private static final int TYPE_URL = 4;

				@Override
				public int getType() {
					return 1;
				}

			}

			/**
			 * getContent gives the text to display. hasAction tells whether the row should react
			 * to a tap, and startAction performs that reaction from the given activity.
			 */
			public static interface IContentParser {
				public String getContent();

				public void startAction(Activity activity);

				public boolean hasAction();
			}

			public static class URLParser implements IContentParser,
					Serializable {
				private static final long serialVersionUID = 1L;
				public String pText;
				public String pTitle;
				public String pURL;

				/**
				 * Reads the btntext and url keys; a missing key leaves the field null.
				 */
				public URLParser(Map<String, Object> map) {
					pText = (String) map.get("btntext");
					pURL = (String) map.get("url");
				}

				@Override
				public String getContent() {
					return pText;
				}

				/**
				 * Opens the web view with the stored URL and type 1. The title comes from the
				 * static DetailActivity.showTitle, so that value must be set before the tap.
				 */
				@Override
				public void startAction(Activity activity) {

					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("url", pURL);
					intent.putExtra("type", 1);
					intent.putExtra("title", DetailActivity.showTitle);
					activity.startActivity(intent);
				}

				@Override
				public boolean hasAction() {
					return true;
				}
			}

			public static class StringParser implements IContentParser,
					Serializable {
				private static final long serialVersionUID = 1L;
				public String pContent;
				private final String key;

				/**
				 * Every '#' becomes a line break, so "Mon#Tue" shows as two lines. A null content
				 * throws NullPointerException here.
				 */
				public StringParser(String content, String key) {
					this.key = key;
					pContent = content.replaceAll("#", "\n");
				}

				@Override
				public String getContent() {
					return pContent;
				}

				@Override
				public void startAction(Activity activity) {
					if ("c2".equals(key)) {

					} else if ("c5".equals(key)) {

					}
				}

				/**
				 * Only the keys c2 and c5 report an action; any other key, including null, does
				 * not.
				 */
				@Override
				public boolean hasAction() {
					if ("c2".equals(key)) {
						return true;
					} else if ("c5".equals(key)) {
						return true;
					}
					return false;
				}
			}

			public static class PicParser implements IContentParser,
					Serializable {
				private static final long serialVersionUID = 1L;
				public String pPic;
				/**
				 * Fixed label shown in place of the picture itself.
				 */
				private static final String CONTENT = "查看详细信息";

				/**
				 * Reads the picture address from the pic key; it is null when the key is absent.
				 */
				public PicParser(Map<String, Object> map) {
					pPic = (String) map.get("pic");
				}

				@Override
				public String getContent() {
					return CONTENT;
				}

				/**
				 * Opens the image pager with a one-item list that starts at index 0.
				 */
				@Override
				public void startAction(Activity activity) {
					ArrayList<String> url = new ArrayList<String>();
					url.add(pPic);
					Intent intent = new Intent(activity,
							ImagePagerActivity.class);
					intent.putStringArrayListExtra("piclist", url);
					intent.putExtra("image_index", 0);
					activity.startActivity(intent);
				}

				@Override
				public boolean hasAction() {
					return true;
				}
			}
		}
	}
}
