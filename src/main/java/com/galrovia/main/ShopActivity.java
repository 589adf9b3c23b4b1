/*
 * Shows one store's list for the id passed as the int extra sec_id, by hosting ShopListFragment
 * under the tag shop_fragment and putting the section names it reports into the title bar. A
 * missing or zero id only shows an error toast and leaves the frame empty. The back button
 * finishes the screen.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.fragment.ShopListFragment;

import android.support.v4.app.FragmentTransaction;
import unnamed.ToastManager;
import android.support.v4.app.FragmentManager;

public class ShopActivity extends BaseActivity {

    private int secId;

    private ImageView backButton;
    private TextView titleText;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity_layout);
        assignViews();

        // getIntExtra falls back to 0, so an absent extra takes the error branch.
        secId = getIntent().getIntExtra("sec_id", 0);
        if (secId != 0) {
            loadShopFragment();
        } else {
            // TODO 处理错误情况
            ToastManager.getInstance().show("获取商铺信息错误");
        }
    }

    private void assignViews() {
        backButton = (ImageView) findViewById(R.id.shop_back_imageview);
        titleText = (TextView)findViewById(R.id.shop_title_textview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadShopFragment() {
        Bundle bundle = new Bundle();
        // The fragment receives the id as an argument under the same sec_id key.
        bundle.putInt("sec_id", secId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A fragment already registered under "shop_fragment" (one the system restored) is shown
        // again instead of adding a second one. Either way it gets this screen's title callback.
        currentFragment = fm.findFragmentByTag("shop_fragment");
        if (currentFragment == null) {// 未创建
            currentFragment = new ShopListFragment();
            currentFragment.setArguments(bundle);
            transaction.add(R.id.shop_framelayout, currentFragment, "shop_fragment");
        } else {
            transaction.show(currentFragment);
        }
        ((ShopListFragment)currentFragment).setCallback(new ShopListFragment.ShopTitleCallback() {
            @Override
            public void onTitleSelected(String moduleName) {
                titleText.setText(moduleName);
            }
        });

        // commit schedules the add or show to run after this method returns, not at once.
        transaction.commit();
    }
}
