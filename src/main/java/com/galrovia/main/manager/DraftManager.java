/*
 * Keeps the user's article draft in an in-memory list, which in practice holds at most one item.
 * The list is backed by the app config store under "CreateDraft" plus the user ID. It is loaded
 * once when an instance is created. addDraft, saveDraft and updateDraft change memory only, so
 * syncDraftListToCache or destroy must run to persist them, while delDraft and setDrafState
 * persist on their own. destroy writes the list back and drops the singleton, so the next
 * getInstance reloads.
 */
package com.galrovia.main.manager;

import com.galrovia.main.pojo.DraftItem;
import com.galrovia.main.utils.App;

import java.util.ArrayList;

/**
 * 文章草稿,目前只提供一篇草稿
 */
public class DraftManager {
    private static DraftManager mInstance = null;

    /**
     * Combined with the UID so that each user's draft is stored under its own key.
     */
    private final String KEY = "CreateDraft";

    /**
     * 文章草稿
     */
    private ArrayList<DraftItem> mDraftList;

    public static DraftManager getInstance() {
        if (mInstance == null) {
            mInstance = new DraftManager();
        }
        return mInstance;
    }

    /**
     * Because loading happens here, a draft stored under another UID is only seen after destroy
     * and a new getInstance.
     */
    public DraftManager() {
        mDraftList = syncDraftListFromCache();
    }

    /**
     * 获取文章草稿的图片状态
     * 
     * @return
     */
    public int getDraftState() {

        // Returns 0 when there is no draft.
        int state = 0;
        if (getDraftCount() > 0) {
            DraftItem item = getDraftItem(0);
            state = item.getState();
        }

        return state;

    }

    /**
     * 设置文章草稿的图片状态
     *
     * @param state
     */
    public void setDrafState(int state) {

        if (getDraftCount() > 0) {
            // The save and sync go through the singleton, which is this object only when it was
            // obtained via getInstance.
            getDraftItem(0).setState(state);
            DraftManager.getInstance().saveDraft(getDraftItem(0));
            DraftManager.getInstance().syncDraftListToCache();
        }
    }

    /**
     * 添加文章草稿
     * 
     * @param draftItem
     * @return
     */
    public boolean addDraft(DraftItem draftItem) {
        if (draftItem != null) {
            if (mDraftList == null) mDraftList = new ArrayList<DraftItem>();
            // Slot 0 is replaced rather than appended, so this never grows the list past one item.
            // A null item is ignored, yet true is still returned.
            if(mDraftList.size() > 0){
                mDraftList.set(0, draftItem);
            }else{
                mDraftList.add(0, draftItem);
            }
        }
        return true;
    }

    /**
     * 根据position删除指定草稿
     */
    public void delDraft(int position) {
        if (mDraftList != null && position >= 0 && position < mDraftList.size()) {
            mDraftList.remove(position);
        }
        // Persists even when the position was out of range and nothing was removed.
        syncDraftListToCache();
    }

    // =============================================================================================
    // 同步草稿
    // =============================================================================================

    public void destroy() {
        syncDraftListToCache();
        mInstance = null;
    }

    /**
     * 获取草稿个数
     *
     * @return
     */
    public int getDraftCount() {
        return mDraftList != null ? mDraftList.size() : 0;
    }

    /**
     * 根据postition 获取草稿内容
     *
     * @param position
     *            索引
     * @return
     */
    public DraftItem getDraftItem(int position) {
        return (mDraftList != null && position >= 0 && position < mDraftList.size()) ? mDraftList
                .get(position) : null;
    }

    /**
     * 获取文章草稿
     * 
     * @return
     */
    public ArrayList<DraftItem> getDraftList() {
        return mDraftList;
    }

    /**
     * 临时保存文章草稿
     * 
     * @param draftItem
     * @return
     */
    public boolean saveDraft(DraftItem draftItem) {
        if (draftItem != null) {
            if (mDraftList == null) mDraftList = new ArrayList<DraftItem>();
            if (mDraftList.size() > 0) {
                mDraftList.set(0, draftItem);
            } else {
                mDraftList.add(0, draftItem);
            }
        }
        return true;
    }

    /**
     * 从缓存同步文章草稿
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    public ArrayList<DraftItem> syncDraftListFromCache() {
        try {
            // If the store returns null for a missing entry, mDraftList becomes null, and
            // getDraftCount and getDraftItem treat that as empty.
            mDraftList = (ArrayList<DraftItem>) App.getConfig().getObject(
                    KEY + App.getConfig().getUID());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read replaces any previous contents with an empty list.
            mDraftList = new ArrayList<DraftItem>();
        }

        return mDraftList;
    }

    /**
     * 同步文章草稿到缓存
     */
    public void syncDraftListToCache() {
        try {
            // Write failures are swallowed, so the caller gets no signal that the draft was not
            // persisted.
            App.getConfig().saveObject(
                    KEY + App.getConfig().getUID(), mDraftList);
        } catch (Exception e) {
        }
    }

    /**
     * 根据postition 更新草稿内容
     * 
     * @param newDraftItem
     * @param currentPos
     * 
     * @return
     */
    public boolean updateDraft(DraftItem newDraftItem, int currentPos) {
        boolean needUpdateDrafts = false;
        // For an out-of-range index this returns false and changes nothing. A successful update is
        // not persisted here.
        if (mDraftList != null && currentPos >= 0 && currentPos < mDraftList.size()) {
            mDraftList.set(currentPos, newDraftItem);
            needUpdateDrafts = true;
        }
        return needUpdateDrafts;
    }

}
