/*
 * Robolectric tests of start-up and of the main screen for a guest. The splash hands over to
 * MainActivity on a timer, and the guest sees 我的电器 with the login prompt. The 订单 tab's three lists
 * then load empty, with no toast and no redirect to login. From there, 我的 opens the personal
 * centre while the 订单 tab stays selected behind it.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {
    @Test
    public void startShowsSplashThenMyAppliancesLoggedOut() {
        // setup() takes the splash through create, start and resume, so its timer is already
        // running.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Nothing has started at 2900 ms. After a further 100 ms MainActivity has started, so the
        // handover falls inside that last step.
        later(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        later(100);
        MainActivity main = next(splash, MainActivity.class);
        // The splash finishes itself, so Back from the main screen does not return to it.
        assertTrue(splash.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_appliance)).isChecked());
        assertEquals("我的电器", ((TextView) main.findViewById(R.id.titlebar_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notlogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_logined).getVisibility());
        assertEquals("登录", ((TextView) main.findViewById(R.id.titlebar_right)).getText().toString());
    }

    @Test
    public void ordersTabShowsThreeEmptyListsLoggedOutAndMyOpensTheCentre() {
        final MainActivity main = launch(MainActivity.class, new Intent());
        click(main, R.id.rb_main_order);
        later(100);
        // Each sub-tab is selected once, so that all three lists are built and can be checked.
        click(main, R.id.rb_order_already);
        click(main, R.id.rb_order_complete);
        for (int id : new int[]{R.id.lv_od_wait, R.id.lv_od_already, R.id.lv_od_complete}) {
            final ListView lv = (ListView) main.findViewById(id);
            await(new Condition() {
                public boolean holds() {
                    return lv.getAdapter() != null;
                }
            });
            // Footer views are subtracted, so an empty list counts 0 even with a footer attached.
            assertEquals(0, lv.getCount() - lv.getFooterViewsCount());
        }
        later(500);
        // toast() is null only if no toast was shown, so the empty lists came with no error
        // message and no login prompt.
        assertNull(toast());// no error, no 201 and no login
        assertNull(shadowOf(main).peekNextStartedActivity());
        // The three sub-tab labels must appear in this order in the screen's joined text.
        assertTrue(texts(main.getWindow().getDecorView()).contains("待响应\n进行中\n已完成\n"));
        click(main, R.id.tv_main_my);
        MySetActivity my = next(main, MySetActivity.class);
        // Opening the centre leaves the main screen's 订单 tab checked.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_order)).isChecked());
        assertEquals("个人中心", ((TextView) my.findViewById(R.id.titlebar_name)).getText().toString());
    }
}
