package com.galrovia.main.utils;

/**
 * 图片尺寸后缀。
 */
public class ImageAdapter {
		
	/** 输出图片的尺寸：56。*/
	public static String SIZE_56 = "_mobile56";
	/** 输出图片的尺寸：68。*/
	public static String SIZE_68 = "_mobile68";
	/** 输出图片的尺寸：80。*/
	public static String SIZE_80 = "_mobile80";
	/** 输出图片的尺寸：130。*/
	public static String SIZE_130 = "_test130";
	/** 输出图片的尺寸：640。*/
	public static String SIZE_CM_640 = "_cmpic640";
	/** 输出图片的尺寸：130。*/
	public static String SIZE_CM_130 = "_cmpic130";
	
}
