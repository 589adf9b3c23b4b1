/*
 * Shows another user's profile and lets the viewer follow or unfollow them. onCreateView binds the
 * header views, reads the user_id argument, asks FocusManager for the current follow state, wires
 * the fans, focus and follow controls, then starts a UserInfoRequest through ArticleDetailLoader.
 * The result arrives in onDataLoaded, which fills the avatar, name, description and the three
 * counts. The following flag is shared by the follow-state query, the follow button and its
 * callbacks, and it decides whether a tap follows or unfollows. The lifecycle overrides call super
 * and then forward the event to VdsAgent.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.widget.RoundImageViewByXfermode;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.ApiResponse;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.AppContext;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.FocusManager;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import unnamed.ToastManager;
import unnamed.UserInfoRequest;
import unnamed.UserInfoResponse;

@Instrumented
public class TAUserInfoFragment extends Fragment implements DataCallback {
    private ArticleRequest dataSource;

    private ArticleDetailLoader presenter;

    private View rootView;

    private RoundImageViewByXfermode avatar;

    private TextView userName;

    private TextView description;

    private TextView shareCount;

    private TextView fansCount;

    private TextView focusCount;

    private Button focusButton;

    private LinearLayout shareLayout;

    private LinearLayout fansLayout;

    private LinearLayout focusLayout;

    /**
     * Mirrors the label on focusButton. It is false until the follow-state query reports
     * otherwise, so a tap before that answer arrives sends a follow request.
     */
    private boolean following;

    /**
     * Set from the "user_id" argument in onCreateView. The click listeners read it only when
     * tapped, so they see that value even though they are registered first.
     */
    private int userId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView
                = inflater.inflate(R.layout.ta_user_info_fragment_layout, container, false);

        avatar = (RoundImageViewByXfermode) rootView.findViewById(R.id.ta_user_imageview);
        userName = (TextView) rootView.findViewById(R.id.ta_user_name_textview);
        shareCount = (TextView) rootView.findViewById(R.id.ta_user_share_textview);

        fansCount = (TextView) rootView.findViewById(R.id.ta_user_fans_count_textview);
        focusCount = (TextView) rootView.findViewById(R.id.ta_user_focus_textview);

        description = (TextView) rootView.findViewById(R.id.ta_user_description_textview);

        focusButton = (Button) rootView.findViewById(R.id.ta_user_focus_button);

        shareLayout = (LinearLayout) rootView.findViewById(R.id.ta_share_layout);

        fansLayout = (LinearLayout) rootView.findViewById(R.id.ta_fans_layout);

        focusLayout = (LinearLayout) rootView.findViewById(R.id.ta_focus_layout);

        fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Writes a flag and an empty title to the shared DataStore before opening the fans
                // list for userId. The key strings must match what reads them from DataStore.
                DataStore.getInstance().put("mine_fans", false);

                DataStore.getInstance().put("mine_fans_title", "");
                AppContext.getInstance().openFansList(userId);
            }
        });

        focusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only the title is reset here; unlike the fans handler, no flag is written before
                // opening the focus list.
                DataStore.getInstance().put("mine_focus_title", "");
                AppContext.getInstance().openFocusList(userId);
            }
        });


        // Read before the follow query and the user-info request below, which both need it. A
        // bundle without this key yields 0.
        userId = getArguments().getInt("user_id");
        // The answer comes through one of two callbacks, and each sets following and the button
        // label together so they stay in step.
        FocusManager.getInstance().queryFollowState(userId, new FocusManager.FocusCallback() {
            @Override
            public void onFollowed() {
                following = true;
                focusButton.setText("已关注");
            }

            @Override
            public void onUnfollowed() {
                following = false;
                focusButton.setText("关注TA");
            }
        });

        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // When not logged in, no request is sent and only a toast is shown.
                if (LoginManager.getInstance().isLoggedIn()) {
                    // The loading indicator is shown before either request, and every callback
                    // branch dismisses it. A new branch must dismiss it too, or the indicator
                    // stays up.
                    LoadingManager.getInstance().show();
                    // The current flag picks the action: false follows and true unfollows. On
                    // failure each callback restores the state from before the tap; for example, a
                    // failed unfollow sets following back to true along with the followed label.
                    if (!following) {
                        FocusManager.getInstance().follow(userId, new FocusManager.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                LoadingManager.getInstance().dismiss();
                                following = true;
                                focusButton.setText("已关注");
                                ToastManager.getInstance().show("关注成功");
                            }

                            @Override
                            public void onFailure() {
                                LoadingManager.getInstance().dismiss();
                                following = false;
                                focusButton.setText("关注TA");
                                ToastManager.getInstance().show("关注失败");
                            }
                        });

                    } else {
                        FocusManager.getInstance().unfollow(userId, new FocusManager.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                LoadingManager.getInstance().dismiss();
                                following = false;
                                focusButton.setText("关注TA");
                                ToastManager.getInstance().show("取消关注成功");
                            }

                            @Override
                            public void onFailure() {
                                LoadingManager.getInstance().dismiss();
                                following = true;
                                focusButton.setText("已关注");
                                ToastManager.getInstance().show("取消关注失败");
                            }
                        });
                    }
                } else {
                    ToastManager.getInstance().show("请您登陆");
                }
            }
        });


        // The loader gets this fragment as its callback, so the profile comes back through
        // onDataLoaded. Every view that method fills is bound above, which is why the load starts
        // last.
        dataSource = new UserInfoRequest(userId);
        presenter = new ArticleDetailLoader(this, dataSource);
        presenter.load();
        return rootView;
    }

    @Override
    public void onDataLoaded(ApiResponse response) {

        // A null response leaves the views with their layout defaults. Any other response is cast
        // to UserInfoResponse, so the request must produce that type.
        if (response != null) {
            UserInfoResponse result = (UserInfoResponse) response;
            AppContext.loadImage(result.data.user.avatarUrl, avatar);
            userName.setText(result.data.user.nickname);
            description.setText(result.data.user.description);

            // Concatenating with an empty string turns each count into text; for example, a count
            // of 12 is shown as "12".
            shareCount.setText("" + result.data.user.shareCount);
            fansCount.setText(""+ result.data.user.fansCount);
            focusCount.setText("" + result.data.user.focusCount);
        }
    }

    /**
     * This and the three overrides below run the framework handling first, then report the
     * fragment's visibility or lifecycle change to VdsAgent.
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
