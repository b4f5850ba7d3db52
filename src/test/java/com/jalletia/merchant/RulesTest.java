/*
 * Checks view-level rules of the app: the wheel option pickers, and how list adapters turn raw
 * JSON fields into labels, colours and durations. It also checks how the order history screen
 * treats an empty first page compared with an empty later page. The adapter test builds info
 * objects straight from JSON strings through of(), with no server involved. The other two tests
 * log in and drive real screens.
 */
package com.jalletia.merchant;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalletia.merchant.View.WheelView.OptionsPopupWindowTwo;
import com.jalletia.merchant.View.WheelView.WheelView;
import com.jalletia.merchant.activity.HomeActivity;
import com.jalletia.merchant.activity.MessageCenterActivity;
import com.jalletia.merchant.activity.OrderHistoryActivity;
import com.jalletia.merchant.activity.QueryActivity;
import com.jalletia.merchant.adapter.IncomeDetailsAdapter;
import com.jalletia.merchant.adapter.MessageCenterAdapter;
import com.jalletia.merchant.adapter.RentSituationAdapter;
import com.jalletia.merchant.adapter.TheOrderAdapter;
import com.jalletia.merchant.adapter.VehicleAdapter;
import com.jalletia.merchant.info.IncomeDetailsInfo;
import com.jalletia.merchant.info.MessageCenterInfo;
import com.jalletia.merchant.info.RentSituationInfo;
import com.jalletia.merchant.info.TheOrderInfo;
import com.jalletia.merchant.info.VehicleInfo;
import com.jalletia.merchant.utils.FastJsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import merchantserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppCase {

    @Test
    public void optionPickers() {
        login();
        QueryActivity query = Robolectric.buildActivity(QueryActivity.class).setup().get();
        TextView spinner = query.findViewById(R.id.spinner_first_only);
        // Clicking before the spinner has a click listener would do nothing, so the test waits for
        // one.
        waitFor(spinner::hasOnClickListeners);
        spinner.performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView one = p.getContentView().findViewById(R.id.wv_option1);
        assertArrayEquals(new String[]{"全部", "山地车", "公路车", "电动车"}, one.getDisplayedValues());
        assertEquals(View.GONE, p.getContentView().findViewById(R.id.wv_option2).getVisibility());
        one.setCurrentItem(2);
        p.getContentView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("公路车", spinner.getText().toString());
        assertFalse(p.isShowing());

        // The five-column picker reports the index of each wheel through the listener on submit,
        // and not at all on cancel.
        OptionsPopupWindowTwo two = new OptionsPopupWindowTwo(query);
        List<int[]> got = new ArrayList<>();
        two.setOnoptionsSelectListener((a, b, c, d, e) -> got.add(new int[]{a, b, c, d, e}));
        ArrayList<String> l = new ArrayList<>(Arrays.asList("1", "2", "3"));
        two.setPicker(l, l, l, l, l, true);
        // Labels are appended to each item, so item 2 of the first wheel reads "3" followed by its
        // label.
        two.setLabels("年", "月", "日", "时", "分");
        two.setSelectOptions(2, 1, 2, 1, 2);
        View v = two.getContentView();
        WheelView[] w = {v.findViewById(R.id.wv_option1), v.findViewById(R.id.wv_option2),
                v.findViewById(R.id.wv_option3), v.findViewById(R.id.wv_option4), v.findViewById(R.id.wv_option5)};
        assertEquals("3年", w[0].getDisplayedValues()[2]);
        two.showAtLocation(spinner, Gravity.BOTTOM, 0, 0);
        v.findViewById(R.id.btnCancel).performClick();
        assertTrue(got.isEmpty());
        assertFalse(two.isShowing());
        two.showAtLocation(spinner, Gravity.BOTTOM, 0, 0);
        v.findViewById(R.id.btnSubmit).performClick();
        assertArrayEquals(new int[]{2, 1, 2, 1, 2}, got.get(0));
        // Moving the first wheel resets every later wheel to index 0.
        w[0].setCurrentItem(1);
        for (int i = 1; i < 5; i++) {
            assertEquals(0, w[i].getCurrentItem());
        }
        // Passing null for later lists hides those wheels, and submit then reports 0 for each of
        // them, giving {2, 1, 0, 0, 0}.
        two.setPicker(l, l, null, null, null, true);
        assertEquals(View.GONE, w[2].getVisibility());
        assertEquals(View.GONE, w[4].getVisibility());
        w[0].setCurrentItem(2);
        w[1].setCurrentItem(1);
        v.findViewById(R.id.btnSubmit).performClick();
        assertArrayEquals(new int[]{2, 1, 0, 0, 0}, got.get(1));
    }

    @Test
    public void adaptersMapStatusesAndTypes() {
        login();
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView parent = new ListView(a);
        String order = "{trueName:'null',userName:'13900000009',productName:'山地车',startTime:'2024-01-01 10:00:00',"
                + "endTime:'null',amount:'12.5',status:'";
        // Status codes 0 to 3 map to the four order labels and an unknown code such as 7 to an
        // empty label. The amount is shown as given, so 12.5 is not padded to two decimals.
        TheOrderAdapter orders = new TheOrderAdapter(a, of(TheOrderInfo.class, order + "0'}", order + "1'}",
                order + "2'}", order + "3'}", order + "7'}"));
        String[] states = {"待确认", "进行中", "取消", "完成", ""};
        for (int i = 0; i < 5; i++) {
            View row = orders.getView(i, null, parent);
            assertEquals(states[i], text(row, R.id.the_order_state));
            assertEquals("", text(row, R.id.the_order_h));
            assertEquals("¥12.5元", text(row, R.id.the_order_d));
        }

        String bike = "{status:'0',productName:'山地车',deviceNo:'JL0001',power:";
        // A power of 'null' is shown as 0%.
        VehicleAdapter bikes = new VehicleAdapter(a, of(VehicleInfo.class, bike + "'null'}", bike + "'80'}"));
        assertEquals("0%", text(bikes.getView(0, null, parent), R.id.power));
        assertEquals("80%", text(bikes.getView(1, null, parent), R.id.power));

        String income = "{description:'押金',orderNo:'NO1',createdDate:'2024-01-01',";
        IncomeDetailsAdapter incomes = new IncomeDetailsAdapter(a, of(IncomeDetailsInfo.class,
                income + "type:'3',amount:'-5.00'}", income + "type:'4',amount:'6.00'}", income + "type:'0',amount:'0.00'}",
                income + "type:'9',amount:'1.00'}"));
        // Types 3 and 4 use the wire colour and hide the order rows, while type 0 uses the title
        // colour and shows them. An amount that is not already negative gets a leading plus, so
        // 6.00 becomes +6.00.
        int[] colors = {R.color.wire, R.color.wire, R.color.title};
        String[] amounts = {"-5.00", "+6.00", "+0.00"};
        for (int i = 0; i < 3; i++) {
            View row = incomes.getView(i, null, parent);
            int shown = i == 2 ? View.VISIBLE : View.GONE;
            assertEquals(shown, row.findViewById(R.id.income_details_order).getVisibility());
            assertEquals(shown, row.findViewById(R.id.income_details_orderNo).getVisibility());
            TextView amount = row.findViewById(R.id.income_details_amount);
            assertEquals(amounts[i], amount.getText().toString());
            assertEquals(a.getColor(colors[i]), amount.getCurrentTextColor());
        }
        // Rendering type 9 into the recycled type-3 row must show the order rows again and reset
        // the colour. The adapter therefore has to set every field on each call.
        View reused = incomes.getView(3, incomes.getView(0, null, parent), parent);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.income_details_order).getVisibility());
        assertEquals(a.getColor(R.color.title), ((TextView) reused.findViewById(R.id.income_details_amount)).getCurrentTextColor());

        String rent = "{trueName:'李四',rentStore:'一号店',returnSotre:'null',amount:'8',startTime:'2024-01-01 10:00:00',endTime:";
        RentSituationAdapter rents = new RentSituationAdapter(a, of(RentSituationInfo.class,
                rent + "'2024-01-02 13:20:00'}", rent + "'2024-01-01 12:05:00'}", rent + "''}"));
        // The first span is 27 h 20 min and shows as 1 day 3 hours, with the minutes dropped. The
        // second is 2 h 5 min and shows hours and minutes. An empty end time gives an empty
        // duration, even on a recycled row that had one.
        assertEquals("1天3小时", text(rents.getView(0, null, parent), R.id.situatiom_time));
        View row = rents.getView(1, null, parent);
        assertEquals("2小时5分", text(row, R.id.situatiom_time));
        assertEquals("", text(row, R.id.situatiom_returnSotre));
        assertEquals("", text(rents.getView(2, row, parent), R.id.situatiom_time));

        String message = "{isRead:'false',createdDate:'2024-01-01',message:'null',id:'9',type:";
        // Types 0 and 1 map to two different titles, and a message of 'null' renders empty.
        MessageCenterAdapter messages = new MessageCenterAdapter(a, of(MessageCenterInfo.class,
                message + "'0'}", message + "'1'}"));
        assertEquals("系统通知", text(messages.getView(0, null, parent), R.id.message_center_title));
        row = messages.getView(1, null, parent);
        assertEquals("维护通知", text(row, R.id.message_center_title));
        assertEquals("", text(row, R.id.message_center_content));
    }

    @Test
    public void emptyFirstPageAgainstEmptyLaterPage() {
        // The history orders are gathered first so that removal from the store happens after the
        // loop.
        List<Store.Order> history = new ArrayList<>();
        for (Store.Order o : server.store.orders) {
            if (o.status.equals("2") || o.status.equals("3")) {
                history.add(o);
            }
        }
        server.store.orders.removeAll(history);
        HomeActivity home = login();
        home.findViewById(R.id.my_order_history).performClick();
        OrderHistoryActivity a = next(home, OrderHistoryActivity.class);
        ListView list = a.findViewById(R.id.order_history_mList);
        View img = a.findViewById(R.id.order_history_img);
        waitFor(() -> img.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        server.store.orders.addAll(history);
        PullToRefreshScrollView scroll = a.findViewById(R.id.order_history_scroll);
        // Refreshing after the orders return brings back all 6 and hides the image.
        pull(scroll, true);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(View.GONE, img.getVisibility());
        // The load-more pull finds nothing further, yet the 6 rows stay and the empty state does
        // not appear.
        pull(scroll, false);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, img.getVisibility());
    }

    /**
     * Parses each string into type in the given order, so row i of an adapter comes from json[i].
     */
    private static <T> List<T> of(Class<T> type, String... json) {
        List<T> rows = new ArrayList<>();
        for (String j : json) {
            rows.add(FastJsonUtil.getFastJson(j, type));
        }
        return rows;
    }
}
