/*
 * Groups the request parameter objects the client fills in and turns into JSON with Gson, each as
 * a nested static class of public fields. Most fields carry @SerializedName, so the JSON keys stay
 * snake_case even where the Java name differs, such as pCatType for cat_type. A few classes
 * implement CmInterface.IViewType and return a fixed type number. CreatePoi and SectionList are
 * Serializable, and SectionList can also be cloned to copy a filter set. Callers create an
 * instance and set the fields a call needs; no class checks its own values.
 */
package com.galrovia.main.pojo;

import com.galrovia.main.utils.CmInterface;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts only as a namespace with no fields or methods of its own; every nested class is static, so
 * it can be built without a Params instance.
 */
public class Params {

	/**
	 * Wraps a request as app_id, a params string holding the combined parameters as JSON text, and
	 * a verify code sent alongside it.
	 */
	public static class BaseParam implements CmInterface.IViewType {
		/** 应用ID */
		@SerializedName("app_id")
		public String appId;
		/** 参数组合json串 */
		@SerializedName("params")
		public String params;
		/** 参数验证码 */
		@SerializedName("verify")
		public String verify;

		/**
		 * Returns the fixed value 1, the same as ArticleViewParam, HotTagParam and LikeAddParam.
		 */
		@Override
		public int getType() {
			return 1;
		}
	}

	public static class ReportParam implements CmInterface.IViewType {
		/**
		 * 1：登录的SESSIONKEY。游客模式不传
		 */
		@SerializedName("access_token")
		public String access_token;
		/**
		 * 城市ID
		 */
		@SerializedName("city_id")
		public int city_id;
		/**
		 * 举报类型 1：文章 2：备注 3：用户
		 */
		@SerializedName("report_type")
		public int report_type;
		/**
		 * 对应的文章id，备注id，用户id
		 */
		@SerializedName("report_id")
		public int report_id;
		/**
		 * 举报原因类型
		 */
		@SerializedName("report_reason_type")
		public int report_reason_type;
		/**
		 * 举报内容
		 */
		@SerializedName("report_content")
		public String report_content;

		/**
		 * Returns 0, the only getType in this file that does not return 1.
		 */
		@Override
		public int getType() {
			return 0;
		}

	}

	/**
	 * Unset int fields such as curpage and perpage are still sent as 0. An unset access_token
	 * stays null and, under Gson's default settings, is left out of the JSON, which fits the guest
	 * mode described on that field.
	 */
	public static class RemarkParam {
		/**
		 * 1：登录的SESSIONKEY。游客模式不传
		 */
		@SerializedName("access_token")
		public String access_token;
		/**
		 * 城市ID
		 */
		@SerializedName("city_id")
		public int city_id;
		/**
		 * 被访问用户ID，not null
		 */
		@SerializedName("other_uid")
		public int other_uid;
		/**
		 * 备注类型 0：城迷备注 1：待去的地方 2：去过的地方
		 */
		@SerializedName("remark_type")
		public int remark_type;

		@SerializedName("curpage")
		public int curpage;;

		@SerializedName("perpage")
		public int perpage;
	}

	/**
	 * before_at is a long because a millisecond timestamp near 10^12 is far above
	 * Integer.MAX_VALUE of 2,147,483,647 and would not fit in an int.
	 */
	public static class FollowParam {
		/**
		 * 1：登录的SESSIONKEY。游客模式不传
		 */
		@SerializedName("access_token")
		public String access_token;
		/**
		 * 城市ID
		 */
		@SerializedName("city_id")
		public int city_id;
		/**
		 * 毫秒数的时间戳
		 */
		@SerializedName("before_at")
		public long before_at;

		@SerializedName("curpage")
		public int curpage;

		@SerializedName("perpage")
		public int perpage;
	}

	/**
	 * article_id is a long here and in LikeAddParam, but an int in ParamCommon,
	 * ArticleUploadParam, AddComment, FollowerFansParam and SectionShareParam, so ids above
	 * 2,147,483,647 fit only in these two classes.
	 */
	public static class ArticleViewParam implements CmInterface.IViewType {
		/**
		 * 1：登录的SESSIONKEY。游客模式不传
		 */
		@SerializedName("access_token")
		public String access_token;
		/**
		 * 城市ID
		 */
		@SerializedName("city_id")
		public int city_id;
		/**
		 * 文章ID
		 */
		@SerializedName("article_id")
		public long article_id;
		/**
		 * 坐标lat
		 */
		@SerializedName("lat")
		public String lat;
		/**
		 * 坐标lng
		 */
		@SerializedName("lng")
		public String lng;

		@Override
		public int getType() {
			return 1;
		}
	}

	/**
	 * Identifies the remark to drop by remark_id and the session token alone; no city or user id
	 * is sent.
	 */
	public static class RemarkDropParam {
		/**
		 * 1：登录的SESSIONKEY。游客模式不传
		 */
		@SerializedName("access_token")
		public String access_token;

		@SerializedName("remark_id")
		public int remark_id;
	}

	public static class RemarkAddParam {

		@SerializedName("access_token")
		public String access_token;

		@SerializedName("poi_id")
		public int poi_id;

		@SerializedName("section_id")
		public int section_id;

		@SerializedName("remark_type")
		public int remark_type;

		@SerializedName("content")
		public String content;
	}

	public static class ParamDelDiscuss {
		public String access_token;
		public int comment_id;
	}

	/**
	 * Holds article, section, position and paging fields together; the coordinates are Strings, so
	 * they go out as JSON strings rather than numbers.
	 */
	public static class ParamCommon {
		@SerializedName("access_token")
		public String access_token;

		@SerializedName("article_id")
		public int article_id;
		/** 城区id */
		@SerializedName("section_id")
		public int section_id;
		/** 当前坐标lat */
		@SerializedName("curlat")
		public String curlat;
		/** 当前坐标lng */
		@SerializedName("curlng")
		public String curlng;
		/** 当前页数 */
		@SerializedName("curpage")
		public int curpage;
		/** 每页数量 */
		@SerializedName("perpage")
		public int perpage;

	}

	/**
	 * Nothing in the class sets perpage to 20; if left unset, it is serialized as 0.
	 */
	public static class DiscoveryParam {
		/**
		 * 1：登录的SESSIONKEY。游客模式不传
		 */
		@SerializedName("access_token")
		public String access_token;
		/**
		 * 城市ID
		 */
		@SerializedName("city_id")
		public int city_id;
		/** 当前坐标lat */
		@SerializedName("curlat")
		public String curlat;
		/** 当前坐标lng */
		@SerializedName("curlng")
		public String curlng;
		/**
		 * 页数
		 */
		@SerializedName("curpage")
		public int curpage;
		/**
		 * 当前页的文章个数，默认20条
		 */
		@SerializedName("perpage")
		public int perpage;
	}

	/**
	 * By the field comments, message_type 0 asks for every type and read_status 0 asks for both
	 * read and unread. Both are ints, so a freshly created object already sends 0 for each and
	 * requests everything.
	 */
	public static class NewsParam {
		/**
		 * 1：登录的SESSIONKEY。游客模式不传
		 */
		@SerializedName("access_token")
		public String access_token;
		/**
		 * 城市ID
		 */
		@SerializedName("city_id")
		public int city_id;
		/**
		 * 消息类型 要同时取全部的类型的话 传0
		 * 号码=括号里的值：0：全部消息类，1：客户端消息类，2：服务端消息类，3：举报消息类 4：评论类（6条） 5：操作消息类（6条）
		 * 6：板块创建的官方描述（6条） 7：板块通知（6条）
		 */
		@SerializedName("message_type")
		public int message_type;

		/**
		 * 消息是否已读
		 * 号码=括号里的值：0：全部消息，1：未读消息，2：已读消息。默认为0
		 */
		@SerializedName("read_status")
		public int read_status;
		/**
		 * 毫秒数的时间戳
		 */
		@SerializedName("since_at")
		public long since_at;
		/**
		 * 页数
		 */
		@SerializedName("curpage")
		public int curpage;
		/**
		 * 当前页的文章个数，默认20条
		 */
		@SerializedName("perpage")
		public int perpage;
	}

	

	/**
	 * Carries only the token, the city and a since_at millisecond timestamp, with no paging
	 * fields.
	 */
	public static class CheckNewParam{
		/**
		 * 1：登录的SESSIONKEY。游客模式不传
		 */
		@SerializedName("access_token")
		public String access_token;
		/**
		 * 城市ID
		 */
		@SerializedName("city_id")
		public int city_id;
		/**
		 * 毫秒数的时间戳
		 */
		@SerializedName("since_at")
		public long since_at;
		
	}
	public static class ReadParam{
		/**
		 * 1：登录的SESSIONKEY。游客模式不传
		 */
		@SerializedName("access_token")
		public String access_token;
		
		/**
		 * A single String, not a JSON array, so several ids must be combined into one string
		 * before this field is set.
		 */
		@SerializedName("message_id_list")
		public String message_id_list;
		
	}

	/**
	 * Sends no access_token, only city_id and tag_name; getType returns 1.
	 */
	public static class HotTagParam implements CmInterface.IViewType{
		/**
		 * 城市ID
		 */
		@SerializedName("city_id")
		public int city_id;
		
		@SerializedName("tag_name")
		public String tag_name;

		@Override
		public int getType() {
			return 1;
		}
	}

	/**
	 * 
	 * 获取下一页数据.<br>
	 */
	public static class ArticleParam {
		/** 1：登录的SESSIONKEY。游客模式不传 */
		@SerializedName("access_token")
		public String access_token;
		/** cat_type:创建分类 0或者不上传参数，表示获取全部（我的关注和待推荐） 1.表示我的关注 2.待推荐 */
		@SerializedName("cat_type")
		public String pCatType;
		/** 城市ID  */
		@SerializedName("city_id")
		public int city_id;
		/** 当前页数 */
		@SerializedName("curpage")
		public int curpage;
		/** 当前页的文章个数，默认20条  */
		@SerializedName("perpage")
		public int perpage;
		/** 热门标签id */
		@SerializedName("tag_id")
		public int tag_id;
		/** 当前坐标lat */
		@SerializedName("curlat")
		public String pCurLat;
		/** 当前坐标lng */
		@SerializedName("curlng")
		public String pCurLng;
		
		//非城迷用户的id
		@SerializedName("other_uid")
		public int other_uid;
		
	}
	public static class ArticleUploadParam {

		@SerializedName("access_token")
		public String access_token;

		/**
		 * The annotation maps this field to the key article_id, whatever the Java field is called.
		 */
		@SerializedName("article_id")
		public int articel_id;

		/**
		 * 提交的数据串，格式如下{ "content_array": [{ "pic": "12", "ch": "文字1" }, { "pic":
		 * "13", "ch": "文字描述2" }...... ] }
		 */
		@SerializedName("newcontent")
		public String pNewContent;

		@SerializedName("poi_id")
		public int poi_id;

		/**
		 * Has the same key layout as the newcontent text: serializing a ContentArray with Gson
		 * gives an object whose content_array key holds a list of pic and ch pairs. That text can
		 * then be stored in pNewContent as a String.
		 */
		public static class ContentArray {
			@SerializedName("content_array")
			public List<NewContent> pNewContentArray = new ArrayList<NewContent>();
		}

		/**
		 * One entry of content_array, with pPic mapped to pic and pCh to ch. ContentArray's list
		 * starts empty, so entries are added to it rather than assigned.
		 */
		public static class NewContent {
			@SerializedName("pic")
			public String pPic;

			@SerializedName("ch")
			public String pCh;
		}

		/** 修改之后的操作类型 1：添加 2：修改 3：删除 */
		@SerializedName("poi_type")
		public int poi_type;

		/**
		 * tags_id is a String, unlike the int ids elsewhere in this class.
		 */
		@SerializedName("tags_id")
		public String tags_id;
		@SerializedName("city_id")
		public int city_id;
	}

	public static class CreatePoi implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * 创建和修改的地点的名字
		 */
		public String poi_name;
		/**
		 * 电话：/拼接 电话2/电话3/电话4/电话5
		 */
		public String poi_tel;
		/**
		 * 地址
		 */
		public String poi_address;
		/**
		 * < 营业时间
		 */
		public String poi_hour;

		public String poi_area;

		public int city_id;
	}

	/**
	 * Keys are the plain field names because no field is annotated; other_uid, article_id and type
	 * go out as 0 when unset.
	 */
	public static class FollowerFansParam {

		public String access_token;
		public int other_uid;
		public int curpage;
		public int perpage;
		public int city_id;
		public int article_id;
		public int type;
	}

	
	/**
	 * Keys are the plain field names; reply_to_id stays 0 when it is left unset, as for a comment
	 * that answers no other comment.
	 */
	public static class AddComment {
		public String access_token;
		// 点赞的时候必填
		public int article_id;
		// comment_id:回复评论的时候 必填
		public int reply_to_id;
		// 回复内容
		public String content;

		public int city_id;

	}
	/**
	 *  添加用户数据
	 */
	public static class AddFollowParam {
		/**
		 * Sends only the session token and the id of the user being followed.
		 */
		@SerializedName("access_token")
		public String access_token;
		//被关注者的ID
		@SerializedName("follow_id")
		public int follow_id;
		
	}
	
	public static class LikeAddParam implements CmInterface.IViewType{
			@SerializedName("access_token")
			public String access_token;
			@SerializedName("article_id")
			public long article_id;
			
			@Override
			public int getType() {
				return 1;
			}
		}
	
	
	/**
	 * 分享调用
	 */
	public static class SectionShareParam {
		/**
		 * By its field comment, share_way runs from 1 to 5, so the unset value 0 matches none of
		 * the listed ways.
		 */
		@SerializedName("access_token")
		public String access_token;
		//城市板块id
		@SerializedName("section_id")
		public int section_id;
		//文章id
		@SerializedName("article_id")
		public int article_id;
		
		//分享方式，1.qq,2.微信,3.微博,4:短信,5:邮箱
		@SerializedName("share_way")
		public int share_way;
		
	}
	
	/**
	 * 热词查询
	 */
	
	public static class SearchOtherParam{
		
		/**
		 * Needs no token; only the keyword and the city go out.
		 */
		@SerializedName("keyword")
		public String keyword;
		@SerializedName("city_id")
		public int city_id;
	}
	/**
	 * Paged like RemarkParam, but keyed by section_id instead of city and user.
	 */
	public static class SectionRemarkParam {
		@SerializedName("access_token")
		public String access_token;
		@SerializedName("section_id")
		public int section_id;
		@SerializedName("remark_type")
		public int remark_type;

		@SerializedName("curpage")
		public int curpage;

		@SerializedName("perpage")
		public int perpage;
	}
	
	/**
	 * 搜索标签列表
	 */
	public static class SearchTagParam {
		/** 1：标签列表 2：目的地列表 */
		@SerializedName("group_id")
		public int group_id;
		/**
		 * By its comment, group_id 1 or 2 picks tags or destinations; left at 0, it names neither
		 * listed value.
		 */
		@SerializedName("city_id")
		public int city_id;
		/** 当前页数 */
		@SerializedName("curpage")
		public int curpage;
		/** 当前页的文章个数，默认15条 */
		@SerializedName("perpage")
		public int perpage;
	}
	
	/**
	 * 搜索poi列表
	 */
	public static class SearchCmpoiParam {

		/**
		 * is_current_city and nearby are both 0 when unset, which by their comments means
		 * nationwide places sorted by area.
		 */
		@SerializedName("city_id")
		public int city_id;
		/** 跟城市id无关的地点，0：全国，1：港澳台，2：国外 */
		@SerializedName("is_current_city")
		public int is_current_city;
		/** 待搜索poi的名称 */
		@SerializedName("poi_name")
		public String pPoiName;
		/** 当前坐标lat */
		@SerializedName("lat")
		public String pLat;
		/** 当前坐标lng */
		@SerializedName("lng")
		public String pLng;
		/** 0：按区域排序  1：按所搜索的name排序 2：按距离排序 */
		@SerializedName("nearby")
		public int nearby;
		/** 当前页数 */
		@SerializedName("curpage")
		public int curpage;
		/** 当前页的文章个数，默认15条 */
		@SerializedName("perpage")
		public int perpage;
	}
	
	/**
	 * 
	 * 获取Section数据.<br>
	 */
	public static class SectionList implements Serializable,Cloneable {
		/**
		 * The class is Serializable, and the fixed serialVersionUID keeps saved instances readable
		 * across builds as long as the fields stay compatible.
		 */
		private static final long serialVersionUID = 1L;
		
		/** cat_type:创建分类 0或者不上传参数，表示获取全部（我的关注和待推荐） 1.表示我的关注 2.待推荐 */
		@SerializedName("cat_type")
		public String cat_type;
		
		/** 搜索框里字段 */
		@SerializedName("keyword")
		public String keyword;

		/** 1：登录的SESSIONKEY。游客模式不传 */
		@SerializedName("access_token")
		public String access_token;

		/** 当前坐标lat */
		@SerializedName("curlat")
		public String curlat;

		/** 当前坐标lng */
		@SerializedName("curlng")
		public String curlng;

		/** 城市ID */
		@SerializedName("city_id")
		public int city_id;

		/** 当前页数 */
		@SerializedName("curpage")
		public int curpage;

		/** 当前页的文章个数，默认20条 */
		@SerializedName("perpage")
		public int perpage;

		/** 点击section里的标签搜索时需要传 城市Id */
		@SerializedName("local_areaid")
		public int local_areaid;

		/** 点击section里的标签搜索时需要传 标签Id */
		@SerializedName("local_tagid")
		public int local_tagid;

		/** 标签分组Id */
		@SerializedName("group_id")
		public String group_id;
		
		/** 标签Id */
		@SerializedName("tag_id")
		public String tag_id;
		
		/** 点击section里的标签搜索时需要传Label */
		@SerializedName("local_taglabel_id")
		public int local_taglabel_id;

		/** 是否是查看别人的页面，若是别人页面的话需要传别人的id */
		@SerializedName("other_uid")
		public int other_uid;
		
		/**  排序方式，0 为按推荐时间倒序正序 默认为 0，1 为推荐时间顺序，2为访问量倒序，3 为评论 倒序 ， 4按距离正序 */
		@SerializedName("sortway")
		public String sortway;

		/** A-old's filters: city key, area, category and sub-category ids, nearby flag and user id */
		@SerializedName("city")
		public String city;
		/**
		 * These keys are Strings, except user_id, so ids set here go out as JSON strings rather
		 * than numbers.
		 */
		@SerializedName("areaid")
		public String areaid;
		@SerializedName("catid")
		public String catid;
		@SerializedName("childcatid")
		public String childcatid;
		@SerializedName("is_nearby")
		public String is_nearby;
		@SerializedName("user_id")
		public int user_id;

		/**
		 * Makes a shallow copy through Object.clone; every field is a String or an int, so the
		 * copy's fields can be reassigned without touching the original.
		 */
		@Override
		public SectionList clone() {
			SectionList item = null;
			try {
				// Works because SectionList implements Cloneable; the cast is needed because
				// Object.clone returns Object.
				item = (SectionList) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			// This is null only if the catch above ran, and Object.clone throws only for classes
			// that are not Cloneable.
			return item;
		}
	}

	/**
	 * 用户信息（other_uid 为 0 时是自己）
	 */
	public static class UserParam {
		@SerializedName("access_token")
		public String access_token;
		@SerializedName("other_uid")
		public int other_uid;
		@SerializedName("city_id")
		public int city_id;
	}

	/**
	 * 标签详情
	 */
	public static class TagInfoParam {
		@SerializedName("access_token")
		public String access_token;
		@SerializedName("tag_id")
		public String tag_id;
		@SerializedName("curlat")
		public String curlat;
		@SerializedName("curlng")
		public String curlng;
	}

	/**
	 * 商品详情
	 */
	public static class GoodsViewParam {
		/**
		 * goods_id is a String here but an int in OrderSubmitParam, so the same id is sent as a
		 * JSON string for viewing and as a number for ordering.
		 */
		@SerializedName("goods_id")
		public String goods_id;
	}

	/**
	 * 我的订单列表
	 */
	public static class OrderListParam {
		@SerializedName("access_token")
		public String access_token;
		@SerializedName("curpage")
		public int curpage;
		@SerializedName("perpage")
		public int perpage;
	}

	/**
	 * 提交订单
	 */
	public static class OrderSubmitParam {
		@SerializedName("access_token")
		public String access_token;
		@SerializedName("goods_id")
		public int goods_id;
		@SerializedName("buy_number")
		public int buy_number;
		@SerializedName("receiver_name")
		public String receiver_name;
		@SerializedName("phone_number")
		public String phone_number;
		@SerializedName("receiver_address_region")
		public String receiver_address_region;
		@SerializedName("receiver_address_detail")
		public String receiver_address_detail;
		@SerializedName("note")
		public String note;
	}

	/**
	 * 订单详情
	 */
	public static class OrderViewParam {
		/**
		 * order_id is a String, while the goods_id in OrderSubmitParam is an int.
		 */
		@SerializedName("access_token")
		public String access_token;
		@SerializedName("order_id")
		public String order_id;
	}

	/**
	 * 收藏列表（旧接口）
	 */
	public static class FavoriteList {
		@SerializedName("city")
		public String city;
		@SerializedName("access_token")
		public String access_token;
		@SerializedName("areaid")
		public String areaid;
		@SerializedName("catid")
		public String catid;
		@SerializedName("childcatid")
		public String childcatid;
		@SerializedName("tag_id")
		public String tag_id;
		@SerializedName("curlat")
		public String curlat;
		@SerializedName("curlng")
		public String curlng;
		@SerializedName("curpage")
		public int curpage;
		@SerializedName("perpage")
		public int perpage;
		@SerializedName("sortway")
		public String sortway;
		@SerializedName("is_nearby")
		public String is_nearby;
		/**
		 * other_uid is a String here, while FavoriteMap and the other classes declare it as an
		 * int, so in this class it is sent as a JSON string.
		 */
		@SerializedName("other_uid")
		public String other_uid;
	}

	/**
	 * 收藏地图（旧接口）
	 */
	public static class FavoriteMap {
		@SerializedName("city")
		public String city;
		@SerializedName("areaid")
		public String areaid;
		@SerializedName("catid")
		public String catid;
		@SerializedName("childcatid")
		public String childcatid;
		@SerializedName("tag_id")
		public String tag_id;
		@SerializedName("curlat")
		public String curlat;
		@SerializedName("curlng")
		public String curlng;
		@SerializedName("sortway")
		public String sortway;
		@SerializedName("other_uid")
		public int other_uid;
	}

	/**
	 * Section 地图（旧接口）
	 */
	public static class SectionMap {
		/**
		 * Has the same filter keys as FavoriteMap plus user_id and is_nearby, but no other_uid.
		 */
		@SerializedName("city")
		public String city;
		@SerializedName("user_id")
		public int user_id;
		@SerializedName("areaid")
		public String areaid;
		@SerializedName("catid")
		public String catid;
		@SerializedName("childcatid")
		public String childcatid;
		@SerializedName("tag_id")
		public String tag_id;
		@SerializedName("curlat")
		public String curlat;
		@SerializedName("curlng")
		public String curlng;
		@SerializedName("sortway")
		public String sortway;
		@SerializedName("is_nearby")
		public String is_nearby;
	}

	/**
	 * 发现页的筛选条件（以 JSON 在界面间传递）
	 */
	public static class Find4ActExtras {
		/**
		 * Pairs catid, areaid and sortway with catName, areaName and sortName; those three name
		 * keys are camelCase, unlike the snake_case keys in the rest of the file.
		 */
		@SerializedName("catid")
		public String catid;
		@SerializedName("childcatid")
		public String childcatid;
		@SerializedName("catName")
		public String catName;
		@SerializedName("areaid")
		public String areaid;
		@SerializedName("areaName")
		public String areaName;
		@SerializedName("sortway")
		public String sortway;
		@SerializedName("sortName")
		public String sortName;
	}

	/**
	 * 附近分类
	 */
	public static class CategoryNearBy {
	}

}
