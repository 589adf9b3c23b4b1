/*
 * Models a detail response. Its body carries one section's info, its articles and its points of
 * interest, and one static Body is shared through getInstance, which creates it lazily, and
 * through init. Each section attribute turns its loosely typed content into an IContentParser
 * chosen by module type. That parser supplies the text shown for the attribute and can open an
 * image pager or a web view for it.
 */
package com.galrovia.main.pojo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galrovia.main.drivers.CmInterface.IViewType;
import com.galrovia.main.ui.ImagePagerActivity;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.WebViewActivity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailBean extends StatusBean {

	public static class Body implements IViewType {
		public static class SecInfo implements IViewType {
			/**
			 * Gives each attribute display text, says whether it can be acted on, and starts that
			 * action from the given activity.
			 */
			public static interface IContentParser {
				String getContent();

				boolean hasAction();

				void startAction(Activity activity);
			}

			public static class PicParser implements IContentParser, Serializable {
				private static final long serialVersionUID = 1L;
				private static final String CONTENT = "查看详细信息";
				public String pPic;

				/**
				 * The map must hold a "pic" entry that is a String, or the cast throws.
				 */
				public PicParser(Map<String, Object> obj) {
					pPic = (String) obj.get("pic");
				}

				@Override
				public String getContent() {
					return CONTENT;
				}

				@Override
				public void startAction(Activity activity) {
					// The pager gets a one-element list, so index 0 is the only valid start.
					ArrayList<String> picList = new ArrayList<String>();
					picList.add(pPic);
					Intent intent = new Intent(activity, ImagePagerActivity.class);
					intent.putStringArrayListExtra("piclist", picList);
					intent.putExtra("image_index", 0);
					activity.startActivity(intent);
				}

				@Override
				public boolean hasAction() {
					return true;
				}
			}

			public static class StringParser implements IContentParser, Serializable {
				private static final long serialVersionUID = 1L;
				public String pContent;
				private final String key;

				public StringParser(String content, String key) {
					this.key = key;
					// Every '#' becomes a line break, so "a#b" is stored as "a\nb". The content
					// must be non-null, or the call throws.
					this.pContent = content.replaceAll("#", "\n");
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

				@Override
				public boolean hasAction() {
					// Only the keys "c2" and "c5" report an action.
					return "c2".equals(key) || "c5".equals(key);
				}
			}

			public static class URLParser implements IContentParser, Serializable {
				private static final long serialVersionUID = 1L;
				public String pText;
				public String pURL;
				public String pTitle;

				/**
				 * Reads the button text from "btntext" and the target from "url". Both must be
				 * Strings if present.
				 */
				public URLParser(Map<String, Object> map) {
					pText = (String) map.get("btntext");
					pURL = (String) map.get("url");
				}

				@Override
				public String getContent() {
					return pText;
				}

				@Override
				public void startAction(Activity activity) {
					// 跳转url
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("url", pURL);
					intent.putExtra("type", 1);
					// The title comes from a static field on DetailActivity, not from this parser.
					intent.putExtra("title", DetailActivity.showTitle);
					activity.startActivity(intent);
				}

				@Override
				public boolean hasAction() {
					return true;
				}
			}

			public static class SectionAttr implements IViewType {
				private static final int TYPE_MAP = 3;
				private static final int TYPE_PIC = 2;
				private static final int TYPE_PLAIN_TEXT = 1;
				private static final int TYPE_URL = 4;
				@SerializedName("key")
				public String pKey;

				@SerializedName("show_name")
				public String pShowName;

				/**
				 * The type is Object, so Gson stores a JSON string as a String and a JSON object
				 * as a Map. getParser relies on this when it casts.
				 */
				@SerializedName("content")
				public Object pContent;

				@SerializedName("icon")
				public String pIcon;

				@SerializedName("module_type")
				public int pModule_type;

				public void setStringContent(String content) {
					pContent = content;
				}

				public String getStringContent() {
					return (String) pContent;
				}

				/**
				 * The field is transient, so serialization skips it. It is built on the first
				 * getParser call.
				 */
				private transient IContentParser parser;

				/**
				 * Builds the parser once and caches it. Later changes to pContent or pModule_type,
				 * including setStringContent, do not reach a parser that already exists. Types 1
				 * and 4 need string or object content respectively. Type 2 needs object content.
				 * Any other value, including TYPE_MAP (3), falls back to the string parser, so
				 * content that is not a String then throws ClassCastException.
				 */
				public IContentParser getParser() {
					if (parser != null)
						return parser;
					switch (pModule_type) {
					case TYPE_PLAIN_TEXT:
						parser = new StringParser((String) pContent, pKey);
						break;
					case TYPE_URL:
						parser = new URLParser((Map<String, Object>) pContent);
						break;
					case TYPE_PIC:
						parser = new PicParser((Map<String, Object>) pContent);
						break;
					default:
						parser = new StringParser((String) pContent, pKey);
					}
					return parser;
				}

				@Override
				public int getType() {
					return 1;
				}
			}

			@SerializedName("name")
			public String pName;

			@SerializedName("abstract_content")
			public String pAbstractContent;

			@SerializedName("areaname")
			public String pAreaname;

			@SerializedName("can_show_map")
			public int pCanShowMap;

			@SerializedName("article_count")
			public long pArticleCount;

			@SerializedName("article_update_time")
			public long pAarticleUpdateTime;

			@SerializedName("share_cnt")
			public int pShareCnt;

			@SerializedName("city_name")
			public String pCityName;

			@SerializedName("address")
			public String pAddress;

			@SerializedName("short_addr")
			public String pShortAddr;

			@SerializedName("isoutofdate")
			public int pIsoutofdate;

			@SerializedName("pic_list")
			public ArrayList<String> pPicList = new ArrayList<String>();

			@SerializedName("wxsharetxt")
			public String pWxsharetxt;

			@SerializedName("special_list")
			public List<Tag> pSpecialList = new ArrayList<Tag>();

			@SerializedName("section_attr")
			public List<SectionAttr> pSectionAttrList = new ArrayList<SectionAttr>();

			@Override
			public int getType() {
				return 1;
			}
		}

		public static class Article implements IViewType {
			public static class NewContent implements IViewType {
				@SerializedName("ch")
				public String pCh;
				@SerializedName("pic")
				public String pPic;
				@Override
				public int getType() {
					return 1;
				}
			}

			public static class AuthorInfo implements IViewType {
				@SerializedName("userid")
				public String pUserid;

				@SerializedName("name")
				public String pName;

				@SerializedName("role")
				public int pRole;

				@SerializedName("gender")
				public int pGender;

				@SerializedName("describe")
				public String pDescribe;

				@SerializedName("uname")
				public String pUname;

				@SerializedName("uavatar")
				public String pUavatar;

				@SerializedName("provincename")
				public String pProvincename;

				@SerializedName("cityname")
				public String pCityName;

				@SerializedName("timeat")
				public long pTimeat;

				@SerializedName("is_exp_user")
				public int pIsExpUser;

				@Override
				public int getType() {
					return 1;
				}
			}

			@SerializedName("art_title")
			public String pTitle;

			@SerializedName("view_count")
			public int pNewViews;

			public boolean hasTitle() {
				// Both an empty title and the literal "0" count as no title. For example, "0"
				// gives false and "Intro" gives true.
				return !TextUtils.isEmpty(pTitle) && !"0".equals(pTitle);
			}

			@SerializedName("viewcount")
			public int pViews;

			@SerializedName("like_count")
			public int pLikeN;

			@SerializedName("share_count")
			public int pShareN;

			@SerializedName("user_id")
			public int pUID;

			@SerializedName("article_id")
			public long pArticleId;

			@SerializedName("is_show")
			public int pIsShow;

			@SerializedName("author_info")
			public AuthorInfo pAuthorInfo;
			
			@SerializedName("newcontent")
			public List<NewContent> pNewContent = new ArrayList<NewContent>();

			public int getCount() {
				return pNewContent.size();
			}

			@Override
			public int getType() {
				return 1;
			}

		}

		public static class Poi implements IViewType {

			@SerializedName("distance")
			public long pDistance;

			@SerializedName("poi_id")
			public int pPoiId;

			@SerializedName("poi_lat")
			public String pPoilat;

			@SerializedName("poi_lng")
			public String pPoilng;

			@SerializedName("poi_name")
			public String pPoiname;

			@SerializedName("city_id")
			public int pCityId;

			@SerializedName("map_icon")
			public String pMapIcon;

			@SerializedName("map_icon_big")
			public String pMapIconBig;
			
			@SerializedName("poi_tel")
			public List<String> poiphone;
			
			@SerializedName("poi_address")
			public String pPoiAddress;
			
			@SerializedName("poi_area")
			public String pPoiArea;
			
			@SerializedName("poi_hour")
			public String pBusinessHour;
			@Override
			public int getType() {
				return 1;
			}
		}

		/**
		 * clear() empties this object's own lists before it is stored in the static slot. The body
		 * it replaces is left as it was.
		 */
		public void init(Body bean) {			
				clear();
			mInstance = bean;
		}

		@SerializedName("status")
		public int status;

		@SerializedName("iscollect")
		public int pIsCollect;

		@SerializedName("section_info")
		public SecInfo pSectionInfo;

		@SerializedName("article_list")
		public List<Article> pArticleList = new ArrayList<Article>();

		@SerializedName("poi_list")
		public List<Poi> pPoiList = new ArrayList<Poi>();

		public void clear() {
			pArticleList.clear();
			pPoiList.clear();
		}

		public int getArticleCount() {
			return pArticleList.size();
		}

		/**
		 * The field is static, so the chosen index is shared by every Body, not kept per instance.
		 */
		public static int choosePoi=0;
		public void setChoosePoi(int position) {
			choosePoi=position;			
		}

		public SecInfo getSectionInfo() {
			// Creates an empty SecInfo on demand, so this method never returns null.
			if(pSectionInfo==null){
				pSectionInfo=new SecInfo();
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
	}

	private static Body mInstance;
	
	/**
	 * Lazily makes an empty Body the first time no body has been stored yet.
	 */
	public static Body getInstance(){
		if(mInstance==null){
			mInstance=new Body();
		}
		return mInstance;
	}
	
	@SerializedName("body")
	public Body body;
	
}
