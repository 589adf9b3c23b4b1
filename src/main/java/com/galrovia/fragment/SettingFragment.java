/*
 * Builds the settings screen and wires each row to its action. Logout signs the user out and
 * closes the host activity, and clear cache empties the image loader's disk and memory caches
 * behind a loading indicator. Feedback opens only for a logged-in user, about opens its screen,
 * and check update runs an update check that can end in starting a download service. All wiring
 * happens in onCreateView, which also shows the stored app version. Feedback and about are started
 * through the activity held by AppContext, while the update flow uses the fragment's own activity.
 */
package com.galrovia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.download.DownloadService;
import com.galrovia.main.AboutUsActivity;
import com.galrovia.main.FeedBackActivity;
import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.AppContext;
import unnamed.AppPrefs;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ToastManager;
import unnamed.UpdateChecker;
import unnamed.UpdateDialog;

/**
 * 设置Fragment
 *
 */
@Instrumented
public class SettingFragment extends Fragment {

    private View rootView;

    private Button logoutButton;

    private RelativeLayout clearCacheItem;

    private RelativeLayout feedBackItem;

    private RelativeLayout aboutUsItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settting_fragment_layout, container, false);
        clearCacheItem = (RelativeLayout) rootView.findViewById(R.id.setting_clear_catch);
        feedBackItem = (RelativeLayout) rootView.findViewById(R.id.setting_feed_back);
        aboutUsItem = (RelativeLayout) rootView.findViewById(R.id.setting_about_us);
        logoutButton = (Button) rootView.findViewById(R.id.settin_logout_button);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // Logout comes first; getActivity is null-checked because a fragment that is no
                // longer attached has no activity to finish.
                LoginManager.getInstance().logout();

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        clearCacheItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The indicator stays up for a fixed 2000 ms, however long the two clears take.
                LoadingManager.getInstance().show();
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();

                // postDelayed on the row's view runs the dismiss on the UI thread after 2000 ms.
                clearCacheItem.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LoadingManager.getInstance().dismiss();

                    }
                }, 2000);
            }
        });

        feedBackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // Feedback needs a logged-in user; otherwise a toast asks the user to log in and
                // no screen opens.
                if (LoginManager.getInstance().isLoggedIn()){
                    Intent intent=new Intent();
                    // The activity from AppContext is both the Intent's context and the one that
                    // starts FeedBackActivity.
                    intent.setClass(AppContext.getInstance().getActivity(), FeedBackActivity.class);
                    AppContext.getInstance().getActivity().startActivity(intent);
                }else{
                    ToastManager.getInstance().show("请您登陆");
                }
            }
        });

        aboutUsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent=new Intent();
                intent.setClass(AppContext.getInstance().getActivity(), AboutUsActivity.class);
                AppContext.getInstance().getActivity().startActivity(intent);

            }
        });

        rootView.findViewById(R.id.setting_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The callback only handles an available update; url, version and pageUrl are not
                // used here.
                new UpdateChecker(getActivity()).checkUpdate(new UpdateChecker.UpdateCheckCallback() {
                    @Override
                    public void onUpdateAvailable(String url, String version, String pageUrl) {
                        new UpdateDialog(getActivity(), new UpdateDialog.UpdateDialogListener() {
                            @Override
                            public void onAction(int action) {
                                // 1: user chose to update
                                if (action == 1) {
                                    // DownloadService is started with an Intent that carries no
                                    // extras, and any other action value does nothing here.
                                    Intent intent = new Intent(getActivity(), DownloadService.class);
                                    getActivity().startService(intent);
                                }
                            }
                        }).show();
                    }
                });
            }
        });

        TextView currVersion = (TextView) rootView.findViewById(R.id.curr_version);
        // Prefixing "" turns the version into text, so setText never gets a bare int, which it
        // would treat as a string resource ID.
        currVersion.setText("" + AppPrefs.getInstance().getAppVersion());

        return rootView;
    }

    /**
     * This and the three overrides below call the superclass first and then pass the new state to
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
