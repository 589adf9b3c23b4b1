/*
 * Hosts a DiscoveryListFrament inside discovery_activity_layout and adds nothing else to
 * BaseActivity's behaviour.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galrovia.fragment.DiscoveryListFrament;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

public class DiscoveryActivity extends BaseActivity {

	private Fragment listFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_activity_layout);
		showDiscoveryList();
	}
	
    /**
     * The tag lookup reuses a fragment restored after recreation. A new list fragment is added
     * only when none carries the "discovery_list_fragment" tag.
     */
    private void showDiscoveryList(){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        listFragment = manager.findFragmentByTag("discovery_list_fragment");
        if (listFragment == null) {
        	listFragment = new DiscoveryListFrament();
            transaction.add(R.id.discovery_list_framelayout,listFragment, "discovery_list_fragment");
        } else {
            transaction.show(listFragment);
        }
        transaction.commit();
	}

}
