/*
 * Lets the user search tags, pick them into a selection and return that selection to the caller. A
 * hot fragment holding the selected tags is shown at start. Typing shows a result fragment and
 * forwards the text to it, and choosing a result adds it to the hot fragment and hides the
 * results. The cancel view finishes plainly while nothing is selected. Once a tag is selected, it
 * instead stores the selection in DataStore under associateTags and finishes with result code
 * 3026. Submitted searches are also appended to a preference-backed history list if not already
 * present.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galrovia.fragment.TagSearchHotFragment;
import com.galrovia.fragment.TagSearchResultFragment;
import com.galrovia.widget.SearchView;

import java.util.List;

import com.galrovia.main.utils.PreferenceWrapper;
import unnamed.AppContext;
import unnamed.DataStore;
import unnamed.TagInfo;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

public class TagSearchActivity extends BaseActivity {
	private SearchView searchView;
	private TextView cancelView;
	private Fragment hotFragment;
	private Fragment resultFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tag_activity_layout);

		searchView = (SearchView) findViewById(R.id.tag_searchview);
		cancelView = (TextView) findViewById(R.id.tag_cancel_search_textview);

		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void onSearch(String searchString) {
				((TagSearchResultFragment)resultFragment).search(searchString);
				// The history list is read, extended only with a string not already in it, and
				// written back whole, so duplicates never enter.
				List<String> tags = PreferenceWrapper.of(AppContext.getInstance().getContext(), "com.galrovia.main.tag_search_history").getStringList("tagSearchHistory");
				if (tags.contains(searchString) == false) {
					tags.add(searchString);
					PreferenceWrapper.of(AppContext.getInstance().getContext(), "com.galrovia.main.tag_search_history").edit().putStringList("tagSearchHistory", tags).commit();
				}
			}

			@Override
			public void onTextChanged2(String searchString) {
				// An empty string still shows the result fragment but sends no search.
				if (searchString.equals("")){
					showResultFragment();
				} else {
					showResultFragment();
					((TagSearchResultFragment)resultFragment).search(searchString);
				}
			}
		});
		
		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchView.hideKeyboard();
				finish();
			}
		});

		// hotFragment is assigned here, before any listener that casts it can run.
		showHotFragment();
	}

	private void showHotFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		hotFragment = fm.findFragmentByTag("tag_associate");
		// The selection listener is set on every call, whether the fragment was just created or
		// found by its tag.
		if (hotFragment == null) {
			hotFragment = new TagSearchHotFragment();
			ft.add(R.id.tag_search_framelayout, hotFragment, "tag_associate");
		} else {
			ft.show(hotFragment);
		}
		
		((TagSearchHotFragment)hotFragment).setListener(new TagSearchHotFragment.SelectionListener() {

			@Override
			public void onFirstTagAdded() {
				cancelView.setText("完成");
				cancelView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						searchView.hideKeyboard();

						DataStore.getInstance().put("associateTags", ((TagSearchHotFragment)hotFragment).getSelectedTags());
						// The caller gets 3026 as the result code and must read the tags from
						// DataStore, since no result Intent carries them.
						setResult(3026);
						finish();
					}
				});
			}

			@Override
			public void onAllTagsRemoved() {
				cancelView.setText("取消");
				cancelView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						searchView.hideKeyboard();
						finish();
					}
				});
			}
		});

		ft.commit();
	}

	/**
	 * Looks up the result fragment by tag again and hides it if present; this commit is
	 * asynchronous, unlike the one in showResultFragment.
	 */
	private void hideResultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		resultFragment = fm.findFragmentByTag("tag_result");
		if (resultFragment != null) {
			ft.hide(resultFragment);
		}
		ft.commit();
	}

	/**
	 * Adds or shows the result fragment and sets its selection listener. commitNow applies the
	 * transaction at once, so the fragment is attached before onTextChanged2 calls search on it.
	 */
	private void showResultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		resultFragment = fm.findFragmentByTag("tag_result");
		if (resultFragment == null) {
			resultFragment = new TagSearchResultFragment();
			ft.add(R.id.tag_result_framelayout, resultFragment, "tag_result");
		} else {
			ft.show(resultFragment);
		}
		
		((TagSearchResultFragment)resultFragment).setListener(new TagSearchResultFragment.TagSelectListener() {

			@Override
			public void onTagSelected(TagInfo info) {
				((TagSearchHotFragment)hotFragment).addTag(info);
				hideResultFragment();
			}
		});

		ft.commitNow();
	}
}
