/*
 * Static helpers that add, show, hide, replace or remove support-library fragments, finding them
 * by tag and committing each change in its own fade transaction. showFragment and hideFragment
 * work as a pair: a tagged fragment is added once and is then toggled rather than re-created.
 */
package com.galrovia.main.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrovia.main.frag.BaseFragment;

public class FragmentTool {

	public static void showFragment(FragmentManager fm, int id,
			BaseFragment fragment, String tag) {
		BaseFragment frag = (BaseFragment) fm.findFragmentByTag(tag);
		// The passed fragment is used only on first show; later calls reuse the existing tagged
		// instance and ignore the argument.
		if (frag == null) {
			fm.beginTransaction().add(id, fragment, tag).commit();
		} else {
			fm.beginTransaction().show(frag)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}
	}

	public static void hideFragment(FragmentManager fm, String tag) {
		BaseFragment frag = (BaseFragment) fm.findFragmentByTag(tag);
		fm.beginTransaction().hide(frag)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	public static void repalceFragment(FragmentManager fm, int id,
			Fragment fragment) {
		if (fm == null) {
			return;
		}
		fm.beginTransaction().replace(id, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	public static void closeFragment(FragmentManager fm, String tag) {
		BaseFragment frag = (BaseFragment) fm.findFragmentByTag(tag);
		if (frag != null) {
			// commitAllowingStateLoss lets removal go ahead even after the host has saved its
			// state, where a plain commit would throw.
			fm.beginTransaction().remove(frag)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commitAllowingStateLoss();
		}
	}

}
