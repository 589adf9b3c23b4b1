package com.galrovia.main.frag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.retbean.NoticeBean;
import com.galrovia.main.ui.ArticleEditActivityTest;
import com.galrovia.main.ui.CmMainAct;
import com.galrovia.main.ui.CmMainActTest;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.NewsZanAct;
import com.galrovia.main.utils.App;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Store;

/** A9: my messages with the unread counts of likes, comments and new fans; a message opens its target and is read. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private static final Store store = TestBackend.start().store();
    private List<Store.Message> unread;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void unreadAgain() {
        CmMainActTest.close();
        synchronized (store) {
            unread.forEach(m -> m.read = 0);
        }
        App.getConfig().clear();
    }

    private int unread(int type) {
        synchronized (store) {
            return Store.all(unread, m -> m.type == type).size();
        }
    }

    @Test
    public void myMessagesShowTheUnreadCountsAndOpenTheirTarget() {
        synchronized (store) {
            unread = Store.all(store.messages, m -> m.to_user == 1 && m.read == 0);
        }
        ArticleEditActivityTest.login(1, "test-token-1");
        CmMainAct main = CmMainActTest.start(new Intent());
        main.findViewById(R.id.rl_tab3).performClick();
        TestBackend.idleUntil(() -> main.findViewById(R.id.tv_zan_rednum) != null && main.findViewById(R.id.tv_zan_rednum).isShown(), 5000);
        TextView likes = (TextView) main.findViewById(R.id.tv_zan_rednum);
        assertEquals(String.valueOf(unread(4)), likes.getText().toString());
        assertEquals(String.valueOf(unread(3)), ((TextView) main.findViewById(R.id.tv_comment_rednum)).getText().toString());
        assertEquals(String.valueOf(unread(5)), ((TextView) main.findViewById(R.id.tv_fans_rednum)).getText().toString());

        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_notice)).getRefreshableView();
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof NoticeBean.Body.NoticeItem)
                || ((NoticeBean.Body.NoticeItem) list.getAdapter().getItem(row)).pMessageId != 2) {
            row++;
        }
        list.performItemClick(null, row, row); // 新店推荐: a place
        Intent toPlace = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), toPlace.getComponent().getClassName());
        assertEquals(3, toPlace.getIntExtra("section_id", 0));
        TestBackend.idleUntil(() -> store.message(2).read == 1, 5000);

        main.findViewById(R.id.rl_notice_laud).performClick();
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("news_from", -1));
        assertEquals(View.GONE, likes.getVisibility());
        TestBackend.idleUntil(() -> Store.all(store.messages, m -> m.to_user == 1 && m.type == 4 && m.read == 0).isEmpty(), 5000);
    }
}
