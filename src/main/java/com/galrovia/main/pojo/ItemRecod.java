/*
 * Mutable pair of a top offset and a height, both zero until set.
 */
package com.galrovia.main.pojo;

public class ItemRecod {
	public int top = 0;
	public int height = 0;
}
