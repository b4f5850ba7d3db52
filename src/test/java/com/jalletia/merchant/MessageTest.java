/*
 * Opens the message center, feedback and about screens from the home screen after a real login,
 * and checks what they show and send against the server's store. The first test seeds twenty old,
 * read messages dated ten or more days back, behind the four messages user 1 starts with. A first
 * page of twenty then holds the four plus sixteen old ones, and pulling up loads the last four.
 * Rows are checked through row(), which builds a detached view from the adapter. delete() opens
 * the swipe of an attached row and taps its menu.
 */
package com.jalletia.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalletia.merchant.activity.AboutUsActivity;
import com.jalletia.merchant.activity.AdviceFeedbackActivity;
import com.jalletia.merchant.activity.HomeActivity;
import com.jalletia.merchant.activity.MessageCenterActivity;
import com.jalletia.merchant.activity.MessageForDetailsActivity;
import com.jalletia.merchant.swipe.SwipeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

import merchantserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppCase {

    @Test
    public void messageCenterPagesShowsUnreadAndSwipeDeletes() {
        for (int i = 0; i < 20; i++) {
            Store.Message m = new Store.Message();
            // Ids 100 to 119 stay clear of the seeded ids; type alternates "0" and "1", and each
            // message is a day older than the last, so 旧消息19 is the oldest.
            m.id = "" + (100 + i);
            m.userId = "1";
            m.type = "" + i % 2;
            m.message = "旧消息" + i;
            m.createdDate = LocalDateTime.now().minusDays(10 + i).format(Store.DATE);
            m.isRead = true;
            server.store.messages.add(m);
        }
        MessageCenterActivity center = open(MessageCenterActivity.class, R.id.my_the_message);
        ListView list = center.findViewById(R.id.message_center_mList);
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertRow(list, 0, "维护通知", "3号车辆电量不足，请及时更换电池。", View.VISIBLE);
        assertRow(list, 1, "系统通知", "您有一笔新的租车订单，请及时确认。", View.VISIBLE);
        // Only the two newest seeded messages are unread: the dot shows on rows 0 and 1 and not on
        // row 2.
        assertRow(list, 2, "维护通知", "系统将于今晚24点进行维护，届时暂停服务30分钟。", View.GONE);

        PullToRefreshScrollView scroll = center.findViewById(R.id.message_center_scroll);
        // Pulling up requests the next page and appends it: 20 + 4 = 24 rows, ending with the
        // oldest.
        pull(scroll, false);
        assertEquals(24, list.getAdapter().getCount());
        assertEquals("旧消息19", text(row(list, 23), R.id.message_center_content));

        // Row 0 is message 4; removing it on the server first makes its delete fail with the
        // server's not-found message and leaves the list as it was.
        server.store.messages.removeIf(m -> m.id.equals("4"));
        delete(list, 0);
        assertEquals("消息不存在", toast());
        assertEquals(24, list.getAdapter().getCount());
        // Row 1 is message 3: this delete succeeds, the list drops to 23, and the former row 2
        // moves up with its swipe closed.
        delete(list, 1);
        assertEquals("删除成功!", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(23, list.getAdapter().getCount());
        // Lets queued UI work run so the swipe state read next is settled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SwipeLayout.Status.Close, ((SwipeLayout) list.getChildAt(1).findViewById(R.id.swipe)).getOpenStatus());
        assertEquals("系统将于今晚24点进行维护，届时暂停服务30分钟。", text(row(list, 1), R.id.message_center_content));
        assertFalse(server.store.messages.stream().anyMatch(m -> m.id.equals("3")));

        // leave one message on the server, refresh, delete it: the list reloads empty
        server.store.messages.removeIf(m -> m.userId.equals("1") && !m.id.equals("1"));
        // A pull down reloads from the first page, so only message 1 is left in the list.
        pull(scroll, true);
        assertEquals(1, list.getAdapter().getCount());
        delete(list, 0);
        assertEquals("删除成功!", toast());
        // Deleting the last message leaves an empty list and shows the empty-state image.
        waitFor(() -> center.findViewById(R.id.message_center_img).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(server.store.messages.stream().anyMatch(m -> m.userId.equals("1")));
    }

    @Test
    public void messageDetailsMarkReadAndListReloads() {
        MessageCenterActivity center = open(MessageCenterActivity.class, R.id.my_the_message);
        ListView list = center.findViewById(R.id.message_center_mList);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Row 1 (message 3) opens the details screen for a result, passing the message id as extra
        // "id".
        list.performItemClick(row(list, 1), 1, 1);
        Intent started = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals("3", started.getStringExtra("id"));
        MessageForDetailsActivity details = Robolectric.buildActivity(MessageForDetailsActivity.class, started).setup().get();
        waitFor(() -> !text(details.getWindow().getDecorView(), R.id.tv_content).isEmpty());
        View root = details.getWindow().getDecorView();
        // Index 2 of the store's list is the opened message; loading its details marks it read on
        // the server.
        Store.Message m = server.store.messages.get(2);
        assertEquals("您有一笔新的租车订单，请及时确认。", text(root, R.id.tv_content));
        assertEquals("系统通知", text(root, R.id.tv_title));
        assertEquals(m.createdDate, text(root, R.id.tv_time));
        assertTrue(m.isRead);

        click(details, R.id.ll_top_left);
        assertTrue(details.isFinishing());
        // Coming back, even with RESULT_CANCELED, makes the center reload: still four rows, row 1
        // has lost its unread dot and row 0 keeps it.
        shadowOf(center).receiveResult(started, Activity.RESULT_CANCELED, null);
        waitFor(() -> list.getAdapter().getCount() == 4
                && row(list, 1).findViewById(R.id.no_read_id).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.no_read_id).getVisibility());
        // The reload's URL is fixed when receiveResult queues it, so restoring the address right
        // after still lets it fail; the failed reload leaves the list empty once its loading
        // dialog closes.
        unreachable(() -> shadowOf(center).receiveResult(started, Activity.RESULT_CANCELED, null));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getCount());
    }

    @Test
    public void adviceFeedbackIsSent() {
        AdviceFeedbackActivity advice = open(AdviceFeedbackActivity.class, R.id.my_advice_feedback);
        click(advice, R.id.af_determine);
        // Empty content is refused on the device, so the toast is there without waiting and
        // nothing is stored.
        assertEquals("内容不能未空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.advices.isEmpty());
        type(advice, R.id.af_content, "希望增加夜间还车服务，谢谢");
        click(advice, R.id.af_determine);
        assertEquals("反馈成功！", toast());
        assertTrue(advice.isFinishing());
        assertEquals(1, server.store.advices.size());
        assertEquals("1", server.store.advices.get(0).userId);
        assertEquals("希望增加夜间还车服务，谢谢", server.store.advices.get(0).content);
    }

    @Test
    public void aboutUsShowsTheServersPage() {
        AboutUsActivity about = open(AboutUsActivity.class, R.id.my_about_us);
        WebView web = about.findViewById(R.id.ab_web);
        // The page comes from a request, so wait until the WebView has been handed data before
        // reading it.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("本平台是一家城市自行车租赁服务商"));
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
    }

    /**
     * Logs in on a fresh login screen, taps the given row of the home screen and returns the
     * screen it starts.
     */
    private <T extends Activity> T open(Class<T> type, int row) {
        HomeActivity home = login();
        click(home, row);
        return next(home, type);
    }

    /**
     * Builds a row through the adapter with no view to reuse, then measures it at exactly 480 px
     * wide with unbounded height and lays it out, so its texts and visibilities can be read
     * without attaching it to the list.
     */
    private static View row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        return row;
    }

    private static void assertRow(ListView list, int i, String title, String content, int dot) {
        View row = row(list, i);
        assertEquals(title, text(row, R.id.message_center_title));
        assertEquals(content, text(row, R.id.message_center_content));
        assertEquals(dot, row.findViewById(R.id.no_read_id).getVisibility());
    }

    /**
     * Uses the list's attached child at index i rather than a row from row(), so the swipe state
     * checked later is that of the row in the list.
     */
    private static void delete(ListView list, int i) {
        View row = list.getChildAt(i);
        ((SwipeLayout) row.findViewById(R.id.swipe)).open(false);
        row.findViewById(R.id.ll_menu).performClick();
    }
}
