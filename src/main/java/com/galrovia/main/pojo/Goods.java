/*
 * Gson-mapped product with a price, purchase limits, brand, timestamps, and lists of related
 * articles, pictures and places.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品类
 * 
 */
public class Goods implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson calls this no-argument constructor, so all three lists start empty and stay non-null
	 * when the JSON leaves them out.
	 */
	public Goods() {
		pArticles = new ArrayList<Article>();
		pPoiList = new ArrayList<Poi>();
		pPicList = new ArrayList<String>();
	}

	@SerializedName("goods_id")
	public int pGoodsId;
	@SerializedName("city_id")
	public int pCityId;
	@SerializedName("price")
	public double pPrice;
	@SerializedName("describes")
	public String pDescribes;
	@SerializedName("max_count")
	public int pMaxCount;
	@SerializedName("min_count")
	public int pMinCount;
	@SerializedName("type")
	public int pType;
	// 过期时间
	@SerializedName("expired_time")
	public long pExpiredTime;
	@SerializedName("is_purchase")
	public int pIsPurchase;
	@SerializedName("is_delete")
	public int pIsDelete;
	@SerializedName("detail")
	public String pDetail;
	@SerializedName("brand_id")
	public int pBrandId;
	//品牌名称
	@SerializedName("brand_name")
	public String pBrandName;
	@SerializedName("created_at")
	public long pCreatedAt;
	@SerializedName("title")
	public String pTitle;
	@SerializedName("update_time")
	public long pUpdateTime;
	
	
	@SerializedName("article_list")
	public ArrayList<Article> pArticles ;
	@SerializedName("pic_list")
	public ArrayList<String> pPicList ;
	@SerializedName("poi_list")
	public ArrayList<Poi> pPoiList ;
	
	
	/**
	 * Returns the first picture, or an empty string when the list is empty, so callers need no
	 * size check.
	 */
	public String getFirstPic() {
		return pPicList.size() > 0 ? pPicList.get(0) : "";
	}
	
}
