package com.galrovia.main.utils;

import com.google.gson.Gson;

public class GsonJson<T> {
	/**
	 * 用于对象与JSON之间相互转换的Gson实例。
	 */
	private Gson mGson;

	/**
	 * 构造函数
	 */
	public GsonJson() {
		this.mGson = new Gson();
	}

	/**
	 * 将对象转换成JSON
	 * 
	 * @param object
	 * @param classz
	 * @return
	 */
	public String obj2json(Object object, Class<T> classz) {
		return this.mGson.toJson(object, classz);
	}

	/**
	 * 将json转换成对象
	 * 
	 * @param json
	 * @param classz
	 * @return
	 */
	public Object json2obj(String json, Class<T> classz) {
		// Returns an instance of classz typed as Object, so callers must cast.
		return this.mGson.fromJson(json, classz);
	}
}
