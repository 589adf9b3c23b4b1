/*
 * Lets the user pick tags in two areas. The associate area shows chosen tags as removable chips,
 * and the hot area shows tags loaded by a HotTagRequest; tapping a hot tag adds it as a chip.
 * Chips start from the list stored in DataStore under "associateTags", or from a placeholder text
 * when that entry is absent. addTag and the chip delete buttons keep the chips, the selectedTags
 * list and the placeholder in step. SelectionListener is told when the list goes from empty to one
 * tag and back to empty.
 */
package com.galrovia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.HotTagRequest;
import unnamed.TagInfo;
import unnamed.TagListResponse;

@Instrumented
public class TagSearchHotFragment extends Fragment implements DataCallback {
    private View rootView;

    private FlowLayout associateFlowLayout;

    private FlowLayout hotFlowLayout;

    private ArrayList<TagInfo> selectedTags;

    private ArticleRequest dataSource;

    private ArticleDetailLoader presenter;

    /**
     * Starts true so the first addTag call removes the placeholder. initTags sets it true again
     * when it builds one.
     */
    private boolean showingPlaceholder = true;

    private LayoutInflater inflater;

    private LinearLayout emptyLayout;

    private TextView emptyText;

    /**
     * Used for the placeholder text inside emptyLayout and, when the last chip is deleted, for
     * re-adding emptyLayout itself.
     */
    private LinearLayout.LayoutParams emptyParams;

    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tag_search_hot_layout, container, false);
        associateFlowLayout = (FlowLayout) rootView.findViewById(R.id.tag_search_associate_flowlayout);
        hotFlowLayout = (FlowLayout) rootView.findViewById(R.id.tag_search_hot_flowlayout);

        // Kept because addTag inflates chip layouts long after this method returns.
        this.inflater = inflater;
        dataSource = new HotTagRequest();
        // initTags runs right after this. It creates selectedTags, which addTag needs before any
        // hot tag or stored tag can be added.
        presenter = new ArticleDetailLoader(this, dataSource, true);
        presenter.load();
        initTags();
        return rootView;
    }

    private void initTags() {
        selectedTags = new ArrayList<TagInfo>();
        Object object = DataStore.getInstance().get("associateTags");

        // A stored list is replayed through addTag, so an entry equal to an earlier one gets no
        // second chip, and the listener fires on the first entry. An absent entry builds the
        // placeholder instead.
        if(object != null) {
            ArrayList<TagInfo> associateTags = (ArrayList<TagInfo>) object;
            for(int i = 0; i < associateTags.size(); i ++) {

                addTag(associateTags.get(i));
            }
        } else {
            emptyLayout = new LinearLayout(AppContext.getInstance().getContext());
            emptyText = new TextView(AppContext.getInstance().getContext());
            emptyText.setText("你还没有关联标签");
            emptyText.setGravity(Gravity.CENTER_VERTICAL);
            // The height is 50 dp and the left margin 20 dp, both converted to pixels for the
            // current screen density.
            emptyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppContext.dpToPx(AppContext.getInstance().getContext(), 50));
            emptyParams.leftMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 20);
            emptyParams.gravity = Gravity.CENTER_VERTICAL;
            emptyLayout.addView(emptyText, emptyParams);
            associateFlowLayout.addView(emptyLayout);
            showingPlaceholder = true;
        }
    }

    /**
     * Notified only when the selection becomes non-empty or becomes empty again, not on every
     * change.
     */
    public interface SelectionListener {
        void onFirstTagAdded();

        void onAllTagsRemoved();
    }

    public void addSelectedTag(TagInfo tag) {

        selectedTags.add(tag);

        // Fires only on the change from zero to one tag; for example, adding a third tag sends
        // nothing.
        if (selectedTags.size() == 1) {

            if (listener != null) {
                listener.onFirstTagAdded();
            }
        }
    }

    public void removeSelectedTag(TagInfo tag) {

        // remove drops the first element equal to tag and does nothing if none matches. The
        // listener fires whenever the list is empty after this call.
        selectedTags.remove(tag);

        if (selectedTags.size() == 0) {

            if (listener != null) {
                listener.onAllTagsRemoved();
            }
        }
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        if(response != null) {
            TagListResponse result = (TagListResponse) response;

            // Each hot tag becomes a bordered TextView with a 10 dp left margin and 5 dp top and
            // bottom margins. Its click handler captures its own final tag, and addTag's equality
            // check ignores repeat taps.
            for (int i = 0; i < result.tags.size(); i++) {
                final TagInfo tag = result.tags.get(i);
                TextView textView = new TextView(AppContext.getInstance().getContext());
                textView.setText(tag.name);
                textView.setTextColor(Color.parseColor("#333333"));

                textView.setBackgroundResource(R.drawable.easy_login_button_border_shap);

                FlowLayout.LayoutParams textViewParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewParams.leftMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 10);
                textViewParams.topMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5);
                textViewParams.bottomMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5);
                hotFlowLayout.addView(textView, textViewParams);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        addTag(tag);
                    }
                });
            }
        }
    }

    /**
     * Returns the live list, so a caller that changes it also changes what addTag checks against.
     */
    public ArrayList<TagInfo> getSelectedTags () {
        return selectedTags;
    }

    public void addTag(final TagInfo tag) {

        // Runs even when the tag is already chosen, so any call clears the placeholder flag.
        if (showingPlaceholder) {

            associateFlowLayout.removeView(emptyLayout);
            showingPlaceholder = false;
        }

        // A tag equal to one already chosen is ignored. A new tag gets a chip first and is then
        // added to selectedTags, which may notify the listener.
        if(!selectedTags.contains(tag)) {

            // Inflated with no parent, so the FlowLayout params are set below when the chip is
            // added.
            final View tagView = inflater.inflate(R.layout.tag_remove_layout, null);
            TextView textView = (TextView) tagView.findViewById(R.id.selected_text_view);
            textView.setText(tag.name);

            ImageView deleteImageView = (ImageView) tagView.findViewById(R.id.delete_image_view);

            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The chip is removed first, so the child count checked below already excludes
                    // it.
                    associateFlowLayout.removeView(tagView);

                    removeSelectedTag(tag);

                    // Show the placeholder again once no tag is left
                    if (associateFlowLayout.getChildCount() == 0 && emptyLayout != null) {
                        // emptyLayout exists only when initTags found no stored tags. After
                        // starting from stored tags, deleting every chip leaves the area blank.
                        associateFlowLayout.addView(emptyLayout,emptyParams);
                        showingPlaceholder = true;
                    }
                }
            });

            FlowLayout.LayoutParams textViewParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewParams.leftMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 10);
            textViewParams.topMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5);
            textViewParams.bottomMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5);
            associateFlowLayout.addView(tagView, textViewParams);

            // Done after the chip is shown, so a listener told about the first tag finds it
            // already on screen.
            addSelectedTag(tag);

        }
    }

    /**
     * This and the three overrides below call super, then forward the event to VdsAgent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
