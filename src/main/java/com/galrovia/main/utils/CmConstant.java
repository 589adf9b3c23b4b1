package com.galrovia.main.utils;

/**
 * 全局常量
 */
public class CmConstant {
	/** 列表每页条数 */
	public static final int PERPAGE = 10;
	/** 排序方式：最新、最近、最热（下标即排序项的 id） */
	public static final String[] SORTWAY = { "time", "distance", "hot" };
	/** 图片下载的连接与读取超时（毫秒） */
	public static final int TIMEOUT = 10000;
}
