/*
 * Groups the app's callback interfaces as nested types of a class that extends the drivers
 * package's CmInterface, so callers reach both the inherited interfaces and these through one
 * name. Each interface here has a single method, which a screen or view implements and another
 * component calls when a filter, like, follow, city, poi, upload or unread state changes.
 */
package com.galrovia.main.utils;

import com.galrovia.main.pojo.Poi;
import com.galrovia.main.pojo.Tag;

/**
 * 存放系统所有自定义的接口（新版）。其余接口沿用 drivers.CmInterface，这里只声明新版签名不同的接口和新增的接口。
 */
public class CmInterface extends com.galrovia.main.drivers.CmInterface {

	/**
	 * 应用内容切换接口
	 */
	public interface onBarClick {

		public void refreshByFilter(int type, Tag tag, boolean isCancel);
	}

	/**
	 * 点赞状态改变接口
	 */
	public interface onLikeStateListener {

		/**
		 * Takes the section id first and the state second, the reverse of the order in
		 * OnLikeClickListener.
		 */
		public void onLikeStateChanged(int sectionId, boolean state);
	}

	/**
	 * 点赞点击回调接口
	 */
	public interface OnLikeClickListener {

		/**
		 * The like flag comes before the section id here, unlike onLikeStateChanged.
		 */
		public void onLikeClick(boolean isLike, int sectionId);
	}

	/**
	 * 刷新用户状态接口
	 */
	public interface OnUsrStateListener {

		public void onStateChanged();
	}

	/**
	 * 城市切换回调
	 */
	public interface onCityStateListener {

		public void onCityChanged(int citycode);
	}

	/**
	 * 城市设置回调
	 */
	public interface onCitySetListener {

		public void onCitySetChanged(int cityCode, int type);
	}

	/**
	 * 关注状态改变接口
	 */
	public interface onFollowStateListener {

		public void onFollowStateChanged(boolean isFollowed);
	}

	/**
	 * 筛选项点击回调
	 */
	public interface onItemClickCallBack {

		public void refreshList(Tag tag);
	}

	/**
	 * 列表滚动回调
	 */
	public interface onMyScrollListener {

		public void onMyScroll(int offset);
	}

	/**
	 * 选择地点时的UI同步
	 */
	public interface onPoiSelectedListener {

		public void updatePoiUI(Poi poi);
	}

	/**
	 * 关注动态未读回调
	 */
	public interface onUnReadFollowListener {

		public void onUnReadFollowChanged();
	}

	/**
	 * 消息未读回调
	 */
	public interface onUnReadNewsListener {

		public void onUnReadNewsChanged(int visibility);
	}

	/**
	 * 文章上传状态回调
	 */
	public interface onUploadStateListener {

		public void onUploadStateChanged(int type);
	}

	/**
	 * 文章点赞状态回调
	 */
	public interface onZanClickListener {

		public void onZanChanged(int articleId, boolean isZan);
	}
}
