/*
 * Hosts an ArticleZanFragment for the article id passed in the "article_id" extra (0 when absent),
 * with a back button that closes the screen.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galrovia.fragment.ArticleZanFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

public class ArticleZanActivity extends BaseActivity {

	private ImageView backImage;
	private int articleId;
	private Fragment zanFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		articleId = getIntent().getIntExtra("article_id", 0);
		setContentView(R.layout.article_zan_activity_layout);
		backImage = (ImageView) findViewById(R.id.article_zan_back_imageview);
		backImage.setOnClickListener(new View.OnClickListener() {@Override @Instrumented public void onClick(View view) {VdsAgent.onClick(this, view); finish(); }});
		showZanFragment();
	}
	
    /**
     * Looks the fragment up by tag first so that an instance restored after recreation is shown
     * again instead of a second copy being added. A new fragment receives the article id in its
     * arguments under the same key.
     */
    private void showZanFragment(){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        zanFragment = manager.findFragmentByTag("article_zan_fragment");
        if (zanFragment == null) {
        	Bundle bundle = new Bundle();
        	bundle.putInt("article_id",articleId);
        	zanFragment = new ArticleZanFragment();
        	zanFragment.setArguments(bundle);
            transaction.add(R.id.article_zan_fragmelayout,zanFragment, "article_zan_fragment");
        } else {
            transaction.show(zanFragment);
        }
        transaction.commit();
	}

}
