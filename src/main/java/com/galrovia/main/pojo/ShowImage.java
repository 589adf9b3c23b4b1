/*
 * Holds a section's title, id and address together with the image URLs to show for it.
 */
package com.galrovia.main.pojo;

import java.util.ArrayList;

public class ShowImage {
	public String address;
	public String sectionTitle;
	public int sectionId;
	public ArrayList<String> urls = new ArrayList<String>();
}
