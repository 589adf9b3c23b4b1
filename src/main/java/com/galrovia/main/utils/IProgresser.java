/*
 * Lets shared code show, retitle and hide a progress indicator on a screen, with text given either
 * directly or as a string resource id.
 */
package com.galrovia.main.utils;

/**
 * 显示与隐藏进度框的界面
 */
public interface IProgresser {

	public void setProgressText(String text);

	public void setProgressText(int resId);

	public void showProgress(String text);

	public void showProgress(int resId);

	public void hideProgress();
}
