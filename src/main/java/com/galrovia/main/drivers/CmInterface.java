/*
 * Groups the callback interfaces that screens and adapters implement to report clicks, search
 * actions, deletions, like and collect changes, message checks and city changes back to their
 * owners. Nested interfaces are static by the language, so they are named as CmInterface.onXxx and
 * need no instance; the class itself holds no state.
 */
package com.galrovia.main.drivers;

public class CmInterface {
	
	/**
	 * 存放系统所有自定义的接口
	 */
	
	/**
	 * 应用内容切换接口
	 */
	public interface onBarClick {

		/**
		 * Delivers the three filter values in one call, so an implementer reloads for the combined
		 * city, town id and category.
		 */
		public void refreshByFilter(String city, String townId, String category);
	}
	
	/**
	 * 通用搜索变更接口
	 */
	public interface onSearchComListener{
		
		/**
		 * 打开搜索界面接口
		 */
		public void onEditClick();
		
		/**
		 * 关闭搜索界面接口
		 */
		public void closeSearch();
		
		/**
		 * 显示搜索结果接口
		 */
		public void showSearchResult(String content);
	}
	
	/**
	 * 搜索适配器接口
	 */
	public interface onSearchAdapterListener{
		
		/**
		 * 删除item接口
		 */
		public void deleteItem(String keyword);
	}
	
	/**
	 * 列表项删除接口
	 */
	public interface onListDeleteListener{
		
		/**
		 * 删除子项的接口
		 * @param resultPos         	子面板索引
		 * @param itemPos     			子面板子项索引
		 */
		public void delete(int resultPos, int itemPos);
		
		/**
		 * 刷新子面板
		 * @param resultPos				子面板索引
		 */
		public void refresh(int resultPos);
	}
	
	/**
	 * 点赞状态改变接口
	 */
	public interface onLikeStateListener{
		
		/**
		 * 点赞状态改变回调
		 */
		public void onLikeStateChanged(long sectionId, boolean state);
	}
	
	/**
	 * 点赞点击回调接口
	 */
	public interface OnLikeClickListener{
		
		/**
		 * 点赞点击回调
		 */
		public void onLikeClick(boolean isLike, long sectionId);
	}
	
	/**
	 * 收藏状态改变接口
	 */
	public interface onCollectStateChangeLintener {
		
		/**
		 * 收藏状态改变回调
		 */
		public void onCollectStateChanged();
	}
	
	/**
	 * 筛选按钮的回调接口
	 */
	public interface onFilterClick {

		/**
		 * Receives a section index, a position within that section and a string value, in that
		 * order.
		 */
		public void refresh(int section,int pos, String shout);
	}
	
	/**
	 * 根据指定条件更新当前界面的接口
	 */
	public interface onRefreshByFilter{
		
		/**
		 * Receives only the index of the chosen entry.
		 */
		public void refresh(int selectIndex);
	}

	/**
	 * 欢迎界面接口
	 */
	public interface onWelcomeListener{
	
		public void onWelcomeClick();

		public void onCityClick();
	}
	
	/**
	 * 新消息检查接口
	 */
	public interface onCheckNewMessageListener{
		
		public void onMessageStateChanged(final int type);
	}
	
	/**
	 * 列表项获取视图类型的接口
	 */
	public interface IViewType{
		
		/**
		 * 获取当前项的类型
		 */
		public int getType();
	}
	
	/**
	 * 列表项置顶接口
	 */
	public interface onPinnedBarClick{
		
		/**
		 * 刷新指定位置上的项
		 */
		public void pinnedBarCallBack(int pos);
	}
	
	/**
	 * 刷新用户状态接口
	 */
	public interface OnUsrStateListener{
		
		/**
		 * 状态刷新回调
		 */
		public void onStateChanged(boolean isSuccess);
	}
	
	/**
	 * Implementers get two separate callbacks, so a push-driven switch can be handled differently
	 * from an ordinary one.
	 */
	public interface onCityStateListener{

		/**
		 * 城市切换回调
		 */
		public void onCityChanged();
		
		/**
		 * 推送城市切换回调
		 */
		public void onCityChanged4Push();
	}
}
