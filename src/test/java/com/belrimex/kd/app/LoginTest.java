/*
 * Robolectric tests of signing in and out through the app's screens, run against the test server
 * held by the base class. Each test drives the UI, then checks two things: what is on screen, and
 * the state kept off it, namely the user held by LocalData and the LastLogin string in the
 * account-manager preferences. A good login leaves a token in LocalData and the phone number in
 * LastLogin. Every rejected, logged-out or overridden session is checked to leave the token null
 * and LastLogin empty, so a later start restores nobody.
 */
package com.belrimex.kd.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.application.BaseConstants;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    @Test
    public void personalLoginShowsMyAppliancesAndStaysLoggedIn() {
        MainActivity main = login("13800000001");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_logined).getVisibility());
        // Logged in, the title bar's right button reads 删除; for a guest it reads 登录, as the logout
        // test checks.
        assertEquals("删除", texts(main.findViewById(R.id.titlebar_right)).trim());
        // the next start restores the user from LastLogin
        LocalData.getInstance().setUserInfo(null);
        // The in-memory user was just cleared, so this fresh MainActivity can only show the
        // logged-in panel if startup read the user back from LastLogin.
        MainActivity again = launch(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_logined).getVisibility());
        assertEquals("13800000001", LocalData.getInstance().getUserInfo().getMobilephone());
        // Only containment is checked, so the test does not depend on how LastLogin encodes the
        // user.
        assertTrue(lastLogin().contains("13800000001"));
    }

    @Test
    public void companyLoginShowsTheCompanyHome() {
        MainActivity main = login("13800000002");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_company_logined).getVisibility());
        // The company home and the personal home are exclusive: showing one hides the other.
        assertEquals(View.GONE, main.findViewById(R.id.ll_logined).getVisibility());
        assertEquals("快点", texts(main.findViewById(R.id.titlebar_name)).trim());
    }

    @Test
    public void mistakesToastAndLogNobodyIn() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        click(login, R.id.btn_login_getyzm);// empty phone: the server answers 301
        awaitToast("手机号不能为空!");
        type(login, R.id.et_login_phone, "1380000000");
        click(login, R.id.btn_login_getyzm);
        // This ten-digit number fails a check made on the device, so the toast is already there
        // and is read at once; server answers such as 验证码错误 have to be awaited.
        assertEquals("手机号填写不正确！", toast());
        click(login, R.id.btn_login_submit);
        assertEquals("手机号填写不正确！", toast());
        type(login, R.id.et_login_phone, "");
        // An empty phone gives a different message on submit than on the code button, because the
        // submit button checks locally before asking the server.
        click(login, R.id.btn_login_submit);
        assertEquals("请输入手机号码！", toast());
        type(login, R.id.et_login_phone, "13800000001");
        click(login, R.id.btn_login_submit);
        assertEquals("请输入短信验证码", toast());
        type(login, R.id.et_login_yzm, "000000");// no code was sent: the server refuses it
        click(login, R.id.btn_login_submit);
        awaitToast("验证码错误");
        assertEquals(6, ShadowToast.shownToastCount());// the local checks posted nothing
        // The screen stays open, no token is set and LastLogin stays empty, so a refused code logs
        // nobody in.
        assertFalse(login.isFinishing());
        assertNull(LocalData.getInstance().getUserInfo().getToken());
        assertEquals("", lastLogin());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        // The variable is final so the anonymous Condition below can read it.
        final MainActivity main = login("13800000001");
        // An appliance and a repair request are made while logged in, so the 订单 list would show an
        // entry if a token were still sent after logout.
        String uapp = api(BaseConstants.ADDAPP, "appliance_id", "101").getAsJsonObject().get("uapp_id").getAsString();
        api(BaseConstants.TRUESEND, "app_id", "101", "uapp_id", uapp, "breaks", "不制冷", "repair_time", "2030-01-01 10:00");
        click(main, R.id.rb_main_order);
        // This gives the 订单 tab time to load with the valid token before the centre is opened.
        later(300);
        click(main, R.id.tv_main_my);
        MySetActivity my = next(main, MySetActivity.class);
        click(my, R.id.btn_my_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认注销？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();
        next(my, LoginActivity.class);
        assertNull(LocalData.getInstance().getUserInfo().getToken());
        // After logout, LastLogin is emptied as well as the in-memory token, so the next start
        // also comes up as a guest.
        assertEquals("", lastLogin());
        // Back out of the login and the centre: the main screen is the guest's, and 订单 posts no stale token
        toMain(main, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notlogin).getVisibility());
        assertEquals("登录", texts(main.findViewById(R.id.titlebar_right)).trim());
        click(main, R.id.rb_main_order);
        await(new Condition() {
            public boolean holds() {
                return ((ListView) main.findViewById(R.id.lv_od_wait)).getAdapter() != null;
            }
        });
        // The extra wait leaves room for a late response to fill the list before it is counted.
        later(400);
        ListView wait = (ListView) main.findViewById(R.id.lv_od_wait);
        // Footer views are not orders, so they are subtracted from the count.
        assertEquals(0, wait.getCount() - wait.getFooterViewsCount());
    }

    @Test
    public void aTokenNoLongerValidToastsThenLogsInAgain() {
        MainActivity main = login("13800000001");
        // the same phone logs in elsewhere: the server issues another token
        api(BaseConstants.YZM_URL, "mobile", "13800000001");
        // smsCode reads the code the server sent to this phone. This login therefore succeeds and
        // replaces the token the app still holds.
        api(BaseConstants.LOGIN_URL, "mobile", "13800000001", "code", server.accounts().smsCode("13800000001"));
        // 订单 makes the next authenticated call, which carries the replaced token.
        click(main, R.id.rb_main_order);
        awaitToast("您的账号已经在别处登录，请重新登录");
        next(main, LoginActivity.class);
        assertNull(LocalData.getInstance().getUserInfo().getToken());
        assertEquals("", lastLogin());
    }

    private String lastLogin() {
        // Returns "" when no LastLogin has been saved, which is the logged-out state the tests
        // expect.
        return PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LastLogin", "");
    }
}
