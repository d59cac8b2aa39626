/*
 * Tests of OrderMain's order counts per state and of the Order list that opens from a tile. Zero
 * counts are hidden, and the toolbar title and menu work. An opened Order lists only the orders in
 * the chosen state.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OrdersTest extends ServerTestBase {

    @Test
    public void theSummaryShowsEachNonZeroCountAndHidesZeros() throws Exception {
        login("2");
        // One waitingPayment order for user 2 makes that tile read 1.
        server.data().getJSONArray("orders").put(new JSONObject().put("id", "8").put("uid", "2").put("stat", "waitingPayment"));
        OrderMain main = Robolectric.buildActivity(OrderMain.class).setup().get();
        waitFor(() -> text(main, R.id.tv_ordermains_user).equals("مریم احمدی"));
        assertEquals("1", text(main, R.id.tv_orders_waitingpayment));
        assertEquals("1", text(main, R.id.tv_orders_tahvilshode));
        // User 2 has no packing, marjoo or laghv orders, so those counts are hidden.
        for (int id : new int[]{R.id.tv_orders_packing, R.id.tv_orders_marjoo, R.id.tv_orders_laghv}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        assertEquals(main.getString(R.string.orders), text(main, R.id.tv_toolbar_title));
        main.findViewById(R.id.img_menu).performClick();
        assertEquals(Home.class.getName(), waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void aTileOpensOrderWithItsStateWhichListsOnlyThoseOrders() {
        login("1");
        OrderMain main = Robolectric.buildActivity(OrderMain.class).setup().get();
        ((View) main.findViewById(R.id.tv_orders_packing).getParent()).performClick();
        Intent intent = waitForStart(main);
        assertEquals("3", intent.getStringExtra("stat"));

        Order order = Robolectric.buildActivity(Order.class, intent).setup().get();
        ListView list = order.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // ListView creates no rows until it is measured and laid out, so a fixed 480 by 2000 size
        // is given. The two state-3 orders then show their number and grouped price on one line
        // and the date on the next.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("سفارش شماره 2 - 250,000 تومان\n2024/04/01\nسفارش شماره 3 - 48,000 تومان\n2024/03/28\n", allText(list));
    }
}
