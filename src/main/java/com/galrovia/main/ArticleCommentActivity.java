/*
 * Hosts ArticleCommentFragment for the article whose id arrives in the "article_id" extra, with a
 * back image that finishes the activity. loadCommentFragment looks for the fragment by tag first,
 * creating and adding it with the id as an argument only when none exists.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galrovia.fragment.ArticleCommentFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ArticleCommentActivity extends BaseActivity{

    private int articleId;
    private ImageView backImage;
    private Fragment commentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0, and that value is passed on to the fragment.
        articleId = intent.getIntExtra("article_id", 0);
        setContentView(R.layout.article_comment_activity_layout);
        backImage = (ImageView) findViewById(R.id.article_comment_back_imageview);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        loadCommentFragment();
    }

    private void loadCommentFragment(){
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        // After recreation the FragmentManager may already hold the fragment under this tag, and
        // reusing it avoids adding a second copy.
        commentFragment = fragmentManager.findFragmentByTag("article_comment_fragment");
        if(commentFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("article_id", articleId);
            commentFragment = new ArticleCommentFragment();
            commentFragment.setArguments(bundle);
            transaction.add(R.id.article_comment_fragmelayout, commentFragment, "article_comment_fragment");
        }else{
            // An existing fragment keeps its original arguments; only its visibility is set.
            transaction.show(commentFragment);
        }
        transaction.commit();
    }
}
