/*
 * Builds a food listing screen with three drop-down filter tabs (category, business area and sort
 * order) above a child FoodListFragment. Pressing a tab builds the matching chip grid or sort list
 * and shows it in one shared dialog anchored to the top, which slides down into view. Choosing an
 * entry slides the dialog back up, dismisses it, relabels the tab and calls applyFilter.
 * applyFilter reduces the current category, business unit and sort field to one id and one sort
 * key and hands them to FoodListFragment.loadFoods. The fields decorView and dialogHeight link the
 * opening and closing animations and are cleared whenever the dialog is dismissed.
 */
package com.galrovia.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.widget.LRTabButton;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

import unnamed.ApiResponse;
import unnamed.AppContext;
import com.umeng.analytics.MobclickAgent;
import unnamed.ArticleRequest;
import unnamed.BusinessUnit;
import unnamed.Category;
import unnamed.CategoryData;
import unnamed.CategoryDataSource;
import unnamed.FoodOrderAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import unnamed.SortAdapter;

@Instrumented
public class FoodFragment extends Fragment {
    /**
     * The three filter tabs. Each tab's onSelected handler resets the other two, and every close
     * path resets all three, so at most one tab appears selected while a menu is open.
     */
    private LRTabButton categoryTab;
    private LRTabButton areaTab;
    private LRTabButton orderTab;

    /**
     * Null until loadData receives a non-null response. The menu builders check for null and then
     * show only the "all" chip.
     */
    private ArrayList<Category> categories;
    private ArrayList<BusinessUnit> businessUnits;
    /**
     * Replaced on each successful loadData. buildSortMenu reads its options only once, when it
     * first builds the adapter.
     */
    private FoodOrderAdapter sortOptions;
    private FlowLayout categoryLayout;
    private FlowLayout businessLayout;
    /**
     * Chips of the menu built most recently, in display order, with the "all" chip first.
     * updateTabStyles walks these lists to highlight the current choice, and each rebuild clears
     * them.
     */
    private ArrayList<TextView> categoryViews;
    private ArrayList<TextView> businessViews;

    private SortAdapter sortAdapter;
    private ListView sortList;
    private Dialog dropdownDialog;
    private RelativeLayout dialogContainer;

    /**
     * Null means no category has been chosen. applyFilter then falls back to id 3, the same id the
     * synthetic "all" category carries.
     */
    private Category selectedCategory;
    /**
     * Stays null after the "all" business entry is chosen. A non-null value overrides the category
     * id in applyFilter.
     */
    private BusinessUnit selectedBusinessUnit;
    /**
     * Text shown on the order tab after a sort choice. Choosing "最新" turns it back into the tab's
     * own label "排序".
     */
    private String sortLabel = "";
    /**
     * Sort key passed to loadFoods. It defaults to "update_time", and any sort label the item
     * handler does not recognise also maps to it.
     */
    private String sortField = "update_time";

    /**
     * Set by initFoodList during onCreateView. applyFilter casts it to FoodListFragment, so
     * refresh or a menu choice must not run before that.
     */
    private Fragment foodListFragment;
    /**
     * Decor view of the open dialog's window, which the slide animations move. It is null while no
     * dropdown is showing, and the close handlers then dismiss at once without animating.
     */
    private View decorView;

    /**
     * Height in pixels of the open dialog window, copied from its layout params. Closing
     * animations slide to -dialogHeight, so the panel moves up by its own height.
     */
    private int dialogHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.food_activity_layout, container, false);

        categoryTab = (LRTabButton) fragmentView.findViewById(R.id.category_tab);
        areaTab = (LRTabButton) fragmentView.findViewById(R.id.area_tab);
        orderTab = (LRTabButton) fragmentView.findViewById(R.id.order_tab);

        // Every tab gets the same text size, colours and triangle icons from setupTab. Only the
        // label differs.
        setupTab("类别", categoryTab);
        setupTab("商圈", areaTab);
        setupTab("排序", orderTab);

        // Opening one tab builds its menu and resets the other two, so their pressed styling
        // clears while this menu is shown.
        categoryTab.setOnSwitchListener(new LRTabButton.OnSwitchListener() {
            @Override
            public void onSelected() {
                MobclickAgent.onEvent(getActivity(), "FoodCard_ClickCategory");
                // Passing the stored selection lets the rebuilt chips highlight the category
                // chosen last time, or "全部" when none has been chosen.
                buildCategoryMenu(selectedCategory);
                areaTab.reset();
                orderTab.reset();
            }

            // Does nothing. Closing is driven by the dialog's dismiss handling, which resets the
            // tabs itself.
            @Override
            public void onUnselected() {

            }
        });

        areaTab.setOnSwitchListener(new LRTabButton.OnSwitchListener() {
            @Override
            public void onSelected() {
                MobclickAgent.onEvent(getActivity(), "FoodCard_ClickBusinessUnit");
                // Rebuilt with the current business unit so its chip is highlighted. This is null
                // after the "all" entry was chosen.
                buildBusinessMenu(selectedBusinessUnit);
                categoryTab.reset();
                orderTab.reset();
            }

            @Override
            public void onUnselected() {

            }
        });

        orderTab.setOnSwitchListener(new LRTabButton.OnSwitchListener() {
            @Override
            public void onSelected() {
                MobclickAgent.onEvent(getActivity(), "FoodCard_ClickSort");
                // The sort menu needs no selection argument. Its list and adapter persist between
                // openings.
                buildSortMenu();
                categoryTab.reset();
                areaTab.reset();
            }

            @Override
            public void onUnselected() {

            }
        });


        // Created before any tab can be pressed because the menu builders call clear on them
        // unconditionally. A null list here would fail on the first tab press.
        categoryViews = new ArrayList<TextView>();
        businessViews = new ArrayList<TextView>();
        // loadData runs before initFoodList. initFoodList does not call applyFilter, so no
        // filtered load is requested from this fragment until a menu choice or refresh.
        loadData();
        initFoodList();

        return fragmentView;
    }


    /**
     * Re-requests the category and business data, then reloads the list with the current
     * selections and sort field. It relies on onCreateView having already run initFoodList.
     */
    public void refresh(){
        loadData();
        applyFilter();
    }

    /**
     * Marks the chip or chips whose text equals selectedText with the filled background and white
     * text, and gives every other chip the bordered background and dark text. If two chips share a
     * name, both are highlighted. If none matches, all chips look unselected.
     */
    private void updateTabStyles(String selectedText, ArrayList<TextView> textViews) {
        for (int i = 0; i < textViews.size(); i++) {
            TextView textView = textViews.get(i);
            if (!textView.getText().equals(selectedText)) {
                textView.setBackgroundResource(R.drawable.easy_login_button_border_shap);
                textView.setTextColor(Color.parseColor("#333333"));
            } else {
                textView.setBackgroundResource(R.drawable.easy_login_login_button_shap);
                textView.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Only a non-null response replaces the stored lists, so a failed load keeps the previous
     * data. The response is cast to CategoryData, and sortOptions is created here or, if still
     * unset, by buildSortMenu.
     */
    private void loadData() {
        // A new data source is created for every call, and results arrive through the callback.
        // The lists are only replaced inside onDataLoaded.
        CategoryDataSource categoryDataSource = new CategoryDataSource();
        categoryDataSource.load(new ArticleRequest.DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                if (response != null) {
                    // The cast assumes the data source only returns CategoryData. Any other
                    // response type would throw ClassCastException here.
                    CategoryData categoryData = (CategoryData) response;
                    categories = categoryData.categories;
                    businessUnits = categoryData.businessUnits;
                    sortOptions = new FoodOrderAdapter();
                }
            }
        });
    }

    /**
     * Rebuilds the category chips on each call and shows them in the dropdown, so the chips
     * reflect the latest loaded categories and the current selection is highlighted.
     */
    private void buildCategoryMenu(final Category selected) {
        // Created once and reused across openings. Only its children are rebuilt.
        if (categoryLayout == null) {
            categoryLayout = new FlowLayout(getActivity());
            categoryLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Removing the old chips and clearing categoryViews together keeps the two in step.
        // Otherwise updateTabStyles would style chips that are no longer shown.
        categoryLayout.removeAllViews();
        categoryViews.clear();
        if (categoryLayout.getChildCount() == 0) {
            //全部按钮
            TextView all = new TextView(AppContext.getInstance().getContext());
            all.setText("全部");
            all.setTextColor(Color.parseColor("#333333"));
            all.setBackgroundResource(R.drawable.easy_login_button_border_shap);
            // The "all" chip's LayoutParams: 10dp left margin, 5dp top and bottom. Each category chip
            // below gets its own copy, since FlowLayout keeps a chip's place in its LayoutParams.
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 10f);
            layoutParams.topMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5f);
            layoutParams.bottomMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5f);
            categoryLayout.addView(all, layoutParams);

            // Synthetic entry standing for all categories. Its id 3 equals applyFilter's fallback,
            // so choosing it and choosing nothing send the same id, provided no business unit is
            // selected.
            final Category allCategory = new Category();
            allCategory.name = "全部";
            allCategory.id = 3;

            all.setTag(allCategory);
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    MobclickAgent.onEvent(getActivity(), "FoodCard_ClickAllCategory");
                    // Runs only while the dialog is visible. A chip click on a dialog that is no
                    // longer showing still applies the choice but skips the closing animation.
                    if (dropdownDialog != null && dropdownDialog.isShowing()) {
                        if (decorView != null) {
                            // Animates from the panel's current translation up to -dialogHeight.
                            // For example, with dialogHeight 1491 the panel moves 1491 pixels
                            // upward over 500 ms.
                            ObjectAnimator mAnim = ObjectAnimator.ofFloat(decorView, "translationY", -dialogHeight);
                            mAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Dismissing in onAnimationEnd lets the slide finish on screen
                                    // first. Dismissing earlier would cut the animation off.
                                    dropdownDialog.dismiss();
                                    categoryTab.reset();
                                    orderTab.reset();
                                    areaTab.reset();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            mAnim.setDuration(500).start();
                        } else {
                            // With no decor view recorded there is nothing to animate, so the
                            // dialog closes immediately and the tabs reset the same way.
                            dropdownDialog.dismiss();
                            categoryTab.reset();
                            orderTab.reset();
                            areaTab.reset();
                        }
                    }

                    // The tab shows the chosen name, and markSelected keeps its selected look even
                    // after the reset calls above.
                    categoryTab.getTextView().setText(allCategory.name);
                    categoryTab.markSelected();
                    // Only the category changes here. A previously chosen business unit stays set
                    // and still wins in applyFilter.
                    selectedCategory = allCategory;
                    applyFilter();
                }
            });
            categoryViews.add(all);

            // Before a successful load, categories is null and the menu holds only the "all" chip.
            if (categories != null) {
                for (int i = 0; i < categories.size(); i++) {
                    final TextView textView = new TextView(AppContext.getInstance().getContext());
                    final Category category = categories.get(i);
                    textView.setText(category.name);
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.setBackgroundResource(R.drawable.easy_login_button_border_shap);
                    // Each chip gets its own LayoutParams copied from the "all" chip's sizes and
                    // left, top and bottom margins, with a right margin of 0.
                    FlowLayout.LayoutParams chipParams = new FlowLayout.LayoutParams(layoutParams.width, layoutParams.height);
                    chipParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);
                    categoryLayout.addView(textView, chipParams);
                    categoryViews.add(textView);

                    // The tag holds the Category object behind the chip. The click handler uses
                    // the captured final variable rather than reading the tag back.
                    textView.setTag(category);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            MobclickAgent.onEvent(getActivity(), "FoodCard_ClickSubCategory");
                            if (dropdownDialog != null && dropdownDialog.isShowing()) {
                                if (decorView != null) {
                                    ObjectAnimator mAnim = ObjectAnimator.ofFloat(decorView, "translationY", -dialogHeight);
                                    mAnim.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            dropdownDialog.dismiss();
                                            categoryTab.reset();
                                            orderTab.reset();
                                            areaTab.reset();

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    mAnim.setDuration(500).start();
                                } else {
                                    dropdownDialog.dismiss();
                                    categoryTab.reset();
                                    orderTab.reset();
                                    areaTab.reset();
                                }
                            }

                            categoryTab.getTextView().setText(category.name);
                            categoryTab.markSelected();
                            selectedCategory = category;
                            applyFilter();
                        }
                    });
                }
            }

            // Highlights by name rather than by id. A category whose name matches the selected one
            // is highlighted even if it is a different object from a newer load.
            if (selected != null) {
                updateTabStyles(selected.name, categoryViews);
            } else {
                updateTabStyles("全部", categoryViews);
            }
        }

        // Hands the freshly built grid to the shared dialog, which detaches whatever menu it
        // showed before.
        showDropdown(categoryLayout);
    }

    /**
     * Same rebuild rule as buildCategoryMenu. Here the "all" entry is labelled "商圈", the tab's
     * own label, so it is the default highlight.
     */
    private void buildBusinessMenu(final BusinessUnit selected) {
        // Lazily created and reused like categoryLayout, so only the chips are rebuilt on each
        // opening.
        if (businessLayout == null) {
            businessLayout = new FlowLayout(getActivity());
            businessLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Old chips and their list entries are dropped together so updateTabStyles only sees chips
        // currently in the layout.
        businessLayout.removeAllViews();
        businessViews.clear();
        if (businessLayout.getChildCount() == 0) {
            TextView all = new TextView(AppContext.getInstance().getContext());
            all.setText("全部");
            all.setBackgroundResource(R.drawable.easy_login_button_border_shap);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 10f);
            layoutParams.topMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5f);
            layoutParams.bottomMargin = AppContext.dpToPx(AppContext.getInstance().getContext(), 5f);
            businessLayout.addView(all, layoutParams);
            all.setTextColor(Color.parseColor("#333333"));

            final BusinessUnit allUnit = new BusinessUnit();
            allUnit.name = "商圈";
            // Id 3 matches applyFilter's default. Choosing it clears selectedBusinessUnit, so it has
            // the same effect as choosing no business unit and the category id is sent again.
            allUnit.id = 3;

            all.setTag(allUnit);
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    MobclickAgent.onEvent(getActivity(), "FoodCard_ClickAllBusinessUnit");
                    if (dropdownDialog != null && dropdownDialog.isShowing()) {
                        if (decorView != null) {
                            ObjectAnimator mAnim = ObjectAnimator.ofFloat(decorView, "translationY", -dialogHeight);
                            mAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    dropdownDialog.dismiss();
                                    categoryTab.reset();
                                    orderTab.reset();
                                    areaTab.reset();

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            mAnim.setDuration(500).start();
                        } else {
                            dropdownDialog.dismiss();
                            categoryTab.reset();
                            orderTab.reset();
                            areaTab.reset();
                        }
                    }

                    // The tab shows "商圈", the synthetic unit's name, rather than the chip text
                    // "全部".
                    areaTab.getTextView().setText(allUnit.name);
                    areaTab.markSelected();
                    // Clears the business unit instead of storing allUnit. applyFilter then sends
                    // the selected category's id, or 3 when none is chosen.
                    selectedBusinessUnit = null;
                    applyFilter();
                }
            });

            businessViews.add(all);

            // If no business data has loaded, only the "all" chip is offered.
            if (businessUnits != null) {
                for (int i = 0; i < businessUnits.size(); i++) {
                    TextView textView = new TextView(AppContext.getInstance().getContext());
                    final BusinessUnit businessUnit = businessUnits.get(i);
                    textView.setText(businessUnit.name);
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.setBackgroundResource(R.drawable.easy_login_button_border_shap);
                    FlowLayout.LayoutParams chipParams = new FlowLayout.LayoutParams(layoutParams.width, layoutParams.height);
                    chipParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);
                    businessLayout.addView(textView, chipParams);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            MobclickAgent.onEvent(getActivity(), "FoodCard_ClickSubBusinessUnit");
                            if (dropdownDialog != null && dropdownDialog.isShowing()) {
                                if (decorView != null) {
                                    ObjectAnimator mAnim = ObjectAnimator.ofFloat(decorView, "translationY", -dialogHeight);
                                    mAnim.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            dropdownDialog.dismiss();
                                            categoryTab.reset();
                                            orderTab.reset();
                                            areaTab.reset();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    mAnim.setDuration(500).start();
                                } else {
                                    dropdownDialog.dismiss();
                                    categoryTab.reset();
                                    orderTab.reset();
                                    areaTab.reset();
                                }
                            }

                            areaTab.getTextView().setText(businessUnit.name);
                            areaTab.markSelected();
                            // From now on this unit's id replaces the category id in every
                            // applyFilter call, until the "all" business entry clears it.
                            selectedBusinessUnit = businessUnit;
                            applyFilter();
                        }
                    });
                    businessViews.add(textView);
                }
            }

            // The default text "商圈" is passed when no unit is selected. Only a chip whose text
            // equals it is highlighted.
            if (selected != null) {
                updateTabStyles(selected.name, businessViews);
            } else {
                updateTabStyles("商圈", businessViews);
            }
        }

        showDropdown(businessLayout);
    }

    /**
     * The list view and adapter are created once. If no successful loadData has set sortOptions
     * yet, it is created here.
     */
    private void buildSortMenu() {
        // Inflated once with a null parent. showDropdown attaches it to the dialog container on
        // each opening.
        if (sortList == null) {
            sortList = (ListView) getActivity().getLayoutInflater().inflate(R.layout.food_order_list_layout, null);
        }

        // Covers the case where no successful loadData has run before the sort tab is first
        // pressed.
        if (sortOptions == null) {
            sortOptions = new FoodOrderAdapter();
        }
        // The adapter and click listener are set up only once, using the options available at that
        // moment. Later sortOptions replacements do not rebuild it.
        if (sortAdapter == null) {
            sortAdapter = new SortAdapter(AppContext.getInstance().getContext(), sortOptions.getOptions());
            sortList.setAdapter(sortAdapter);

            sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // The label comes from the item's toString. The chain below maps the three
                    // known labels to sort keys.
                    sortLabel = sortAdapter.getItem(position).toString();
                    // Reset first, so any label other than the three below sorts by "update_time".
                    sortField = "update_time";
                    if (sortLabel.equals("最热")) {
                        sortField = "colcnt";
                        MobclickAgent.onEvent(getActivity(), "FoodCard_ClickSort_Hotest");
                    } else if (sortLabel.equals("最新")) {
                        sortField = "update_time";
                        // "最新" is the default order, so the tab goes back to its plain "排序" label
                        // while the sort key stays "update_time".
                        sortLabel = "排序";
                        MobclickAgent.onEvent(getActivity(), "FoodCard_ClickSort_Latest");
                    } else if (sortLabel.equals("最近")) {
                        // "最近" selects the key "distance". For example, tapping that item sets
                        // sortField to "distance" and keeps "最近" as the tab text.
                        sortField = "distance";
                        MobclickAgent.onEvent(getActivity(), "FoodCard_ClickSort_Nearest");
                    }

                    if (dropdownDialog != null && dropdownDialog.isShowing()) {
                        if (decorView != null) {
                            ObjectAnimator mAnim = ObjectAnimator.ofFloat(decorView, "translationY", -dialogHeight);
                            mAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    dropdownDialog.dismiss();
                                    categoryTab.reset();
                                    orderTab.reset();
                                    areaTab.reset();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            mAnim.setDuration(500).start();
                        } else {
                            dropdownDialog.dismiss();
                            categoryTab.reset();
                            orderTab.reset();
                            areaTab.reset();
                        }
                    }

                    // Relabel and re-mark the tab before reloading, using the sortLabel computed
                    // above, which may have been changed back to "排序".
                    orderTab.getTextView().setText(sortLabel);
                    orderTab.markSelected();
                    applyFilter();
                }
            });
        }

        showDropdown(sortList);
    }

    /**
     * Builds the single id sent to the list. The default is 3, a chosen category replaces it, and
     * a chosen business unit replaces that in turn.
     */
    private void applyFilter() {
        int cityId = 3;
        if (selectedCategory != null) {
            cityId = selectedCategory.id;
        }

        // Checked after the category, so the business unit takes precedence. For example, category
        // id 12 with business unit id 40 sends 40, and category 12 alone sends 12. The id and the
        // current sortField then go to FoodListFragment.loadFoods.
        if (selectedBusinessUnit != null) {
            cityId = selectedBusinessUnit.id;
        }

        ((FoodListFragment) foodListFragment).loadFoods(cityId, sortField);
    }

    private void showDropdown(View content) {
        // One dialog and container are created on first use and reused by all three menus.
        if (dropdownDialog == null) {
            dropdownDialog = new Dialog(getActivity(), R.style.foodDialog);
            dialogContainer = new RelativeLayout(getActivity());
            // ARGB colour with partial alpha, giving a translucent dark backdrop behind the menu
            // content.
            dialogContainer.setBackgroundColor(Color.parseColor("#b2333333"));
            dropdownDialog.setContentView(dialogContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Removing the previous child first is needed because a view can have only one parent.
        // Re-adding a menu that was still attached would throw IllegalStateException, and the
        // menus would otherwise stack.
        dialogContainer.removeAllViews();
        dialogContainer.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // This listener is replaced a few lines below by a second setOnDismissListener call. Only
        // that later listener runs on dismiss.
        dropdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                categoryTab.reset();
                orderTab.reset();
                areaTab.reset();
            }
        });

        // Taps outside the window cancel the dialog, which also goes through the dismiss listener.
        dropdownDialog.setCanceledOnTouchOutside(true);
        Window w = dropdownDialog.getWindow();
        w.setGravity(Gravity.TOP);

        // The window is as wide as the screen, offset 118 dp from the top and as tall as the
        // remaining space. For example, with a 1920-pixel screen, a 75-pixel status bar and 354
        // pixels for 118 dp, the height is 1920 - 75 - 354 = 1491.
        WindowManager.LayoutParams params = w.getAttributes();
        params.width = AppContext.getInstance().getScreenWidth();
        params.y = AppContext.dpToPx(AppContext.getInstance().getContext(), 118f);
        params.height = AppContext.getInstance().getScreenHeight() - AppContext.getInstance().getStatusBarHeight() - AppContext.dpToPx(AppContext.getInstance().getContext(), 118f);
        w.setAttributes(params);
        VdsAgent.showDialog(dropdownDialog);

        // The listener that stays in effect. It clears decorView and dialogHeight so closing code
        // knows no dropdown is showing, then resets all three tabs.
        dropdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                decorView = null;
                dialogHeight = 0;
                categoryTab.reset();
                orderTab.reset();
                areaTab.reset();
            }
        });

        // Recorded after the dismiss listener is set, for use by the open animation below and by
        // every close handler.
        decorView = w.getDecorView();

        // tapping the dimmed area slides the dropdown back up before dismissing it
        dialogContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A backdrop tap closes the dialog the same way a choice does, with the slide-up
                // when a decor view is recorded and an immediate dismiss otherwise.
                if (decorView != null) {
                    ObjectAnimator mAnim = ObjectAnimator.ofFloat(decorView, "translationY", -dialogHeight);
                    mAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dropdownDialog.dismiss();
                            categoryTab.reset();
                            orderTab.reset();
                            areaTab.reset();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mAnim.setDuration(500).start();
                } else {
                    dropdownDialog.dismiss();
                    categoryTab.reset();
                    orderTab.reset();
                    areaTab.reset();
                }
            }
        });

        // Stored so close handlers slide by exactly the window height, 1491 pixels in the example
        // above.
        dialogHeight = params.height;
        // Starts the panel one full height above its final position and slides it down to 0 over
        // 800 ms.
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(decorView, "translationY", -dialogHeight, 0);
        mAnim.setDuration(800).start();
    }

    /**
     * Attaches the list fragment to the child fragment manager under a fixed tag. An existing
     * fragment with that tag is reused and shown, so no duplicate list is added.
     */
    private void initFoodList() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Looked up by tag first so a child fragment restored by the fragment manager is kept
        // rather than replaced.
        foodListFragment = fragmentManager.findFragmentByTag("food_list_fragment");
        if (foodListFragment == null) {
            foodListFragment = new FoodListFragment();
            transaction.add(R.id.food_list_framelayout, foodListFragment, "food_list_fragment");
        } else
            transaction.show(foodListFragment);
        // commit schedules the transaction, but foodListFragment is already assigned, so
        // applyFilter can reach it before the transaction runs.
        transaction.commit();
    }

    /**
     * Applies the shared tab style: label text, 15 sp text, teal when pressed and dark grey
     * otherwise, with matching triangle icons.
     */
    private void setupTab(String text, LRTabButton tabButton) {
        tabButton.setText(text);
        tabButton.getTextView().setTextSize(15f);
        tabButton.setPressedTextColor(Color.parseColor("#16cfd0"));
        tabButton.setNormalTextColor(Color.parseColor("#333333"));
        tabButton.setNormalImageId(R.drawable.icon_triangle_black);
        tabButton.setPressedImageId(R.drawable.icon_triangle_green);
    }


    /**
     * Each lifecycle override calls the superclass first and then reports the same event to
     * VdsAgent.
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
