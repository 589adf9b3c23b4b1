/*
 * Tests the featured feed inside the home screen's pager against the test backend. The first test
 * checks the order of headings, topics and selected articles, and then binds single rows by view
 * type to tap them: a topic opens its screen with data_id, and an article opens the detail screen
 * with its web address. The second test binds the banner row and checks the number of pages and
 * where the first and fourth pages lead.
 */
package com.galrovia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrovia.main.ActivityTopicActivity;
import com.galrovia.main.AdDetailActivity;
import com.galrovia.main.ArticleDetailActivity;
import com.galrovia.main.HomeActivity;
import com.galrovia.main.HomeActivityTest;
import com.galrovia.main.R;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Store;

/** The featured feed and its banner carousel: what they show and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class IndexsFragmentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void featuredShowsBannersTopicsAndSelectedArticlesThatOpenTheirPages() {
        HomeActivity activity = HomeActivityTest.start();
        // The feed is the RecyclerView found inside the home view pager.
        RecyclerView feed = Shown.find(activity.findViewById(R.id.home_viewpager), RecyclerView.class);
        TestBackend.idleUntil(() -> feed.getAdapter() != null, 5000);
        List<String> shown = Shown.texts(feed, R.id.title);
        // Section headings and topics must appear in this order before the selected articles;
        // 烤鸭初体验 is not among the selected ones.
        assertTrue(shown.toString(), Shown.inOrder(shown, "专题", "吃", "玩", "逛", "精选", "海淀书屋里的下午", "三里屯的周末咖啡"));
        assertTrue(!shown.contains("烤鸭初体验"));

        RecyclerView.Adapter adapter = feed.getAdapter();
        // View type 6 gives a topic row; it is bound at the title index plus one because position
        // 0 holds the banners.
        RecyclerView.ViewHolder topic = adapter.createViewHolder(feed, 6);
        adapter.bindViewHolder(topic, shown.indexOf("玩") + 1);
        topic.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityTopicActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("data_id", 0));

        // View type 3 gives an article row, bound with the same one-position offset.
        RecyclerView.ViewHolder article = adapter.createViewHolder(feed, 3);
        adapter.bindViewHolder(article, shown.indexOf("三里屯的周末咖啡") + 1);
        article.itemView.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The article opens with a url ending in web/article/1, the id of the tapped article.
        assertTrue(opened.getStringExtra("url").endsWith("web/article/1"));
    }

    @Test
    public void aBannerOpensAnAdOrATopic() {
        HomeActivity activity = HomeActivityTest.start();
        RecyclerView feed = Shown.find(activity.findViewById(R.id.home_viewpager), RecyclerView.class);
        TestBackend.idleUntil(() -> feed.getAdapter() != null, 5000);
        // View type 1 at position 0 is the banner row, whose pager holds the carousel pages.
        RecyclerView.ViewHolder banners = feed.getAdapter().createViewHolder(feed, 1);
        feed.getAdapter().bindViewHolder(banners, 0);
        ViewPager pages = Shown.find(banners.itemView, ViewPager.class);
        // There must be one page for each flash entry of city 11 in the backend store; in the test
        // backend's data, page 0 is an ad and page 3 is a topic.
        assertEquals(Store.all(TestBackend.start().store().flash, f -> f.city_id == 11).size(), pages.getAdapter().getCount());

        ((View) pages.getAdapter().instantiateItem(pages, 0)).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdDetailActivity.class.getName(), opened.getComponent().getClassName());
        // An ad page opens the ad screen with its title passed as adTitle.
        assertEquals("三里屯咖啡", opened.getStringExtra("adTitle"));

        ((View) pages.getAdapter().instantiateItem(pages, 3)).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityTopicActivity.class.getName(), opened.getComponent().getClassName());
        // A topic page opens the topic screen with that topic's id, here 1, as data_id.
        assertEquals(1, opened.getIntExtra("data_id", 0));
    }
}
