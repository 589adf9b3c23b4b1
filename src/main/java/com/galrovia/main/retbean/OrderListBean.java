/*
 * Gson target for a paged order list: inherited status fields plus a body with the orders, their
 * total and a next-page marker.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Order;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderListBean extends StatusBean {

	public static class Body {

		@SerializedName("next_page")
		public int next_page;

		@SerializedName("order_list")
		public ArrayList<Order> pOrderList = new ArrayList<Order>();

		@SerializedName("order_count")
		public int pOrderCount;

		public boolean isHasNextPage() {
			// Any nonzero next_page means more pages; 0, which is also the value when the key is
			// missing, ends paging.
			return next_page != 0;
		}

	}

	@SerializedName("body")
	public Body body;
}
