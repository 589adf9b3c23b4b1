package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galrovia.fragment.DiscoveryListFrament;

import unnamed.ac;
import unnamed.v;

public class DiscoveryActivity extends BaseActivity {

	private Fragment listFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_activity_layout);
		showDiscoveryList();
	}
	
    private void showDiscoveryList(){
        v manager = this.f();
        ac transaction = manager.a();
        listFragment = manager.a("discovery_list_fragment");
        if (listFragment == null) {
        	listFragment = new DiscoveryListFrament();
            transaction.a(R.id.discovery_list_framelayout,listFragment, "discovery_list_fragment");
        } else {
            transaction.c(listFragment);
        }
        transaction.c();
	}

}
