package com.galrovia.fragment;

import unnamed.DataStore;

/** A topic's page: the header and items that ExploreListFragment shows, for the topic set here. */
public class ActivityTopicFragment extends ExploreListFragment {

    /** Called before the fragment is added; its view loads this topic. */
    public void setTopicId(int topicId) {
        DataStore.getInstance().put("data_id", topicId);
    }
}
