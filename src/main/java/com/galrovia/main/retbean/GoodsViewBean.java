/*
 * Gson model whose body is a single goods record, deserialized straight into Goods.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Goods;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodsViewBean extends StatusBean implements Serializable{

	private static final long serialVersionUID = 1L;
	@SerializedName("body")
	public Goods body;

}
