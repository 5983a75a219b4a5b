/*
 * Robolectric tests of the personal centre reached from 我的: editing name, sex and avatar, changing
 * the phone number with a code sent to each phone, the used and unused voucher lists, and the
 * about page. Each test logs in as the personal user and works the screens. It then checks the
 * server's record through server.userById and the LastLogin preference, so both the remote account
 * and the locally kept login are seen to change. Toast counts are reset where earlier toasts would
 * spoil them.
 */
package com.belrimex.kd.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrimex.application.BaseConstants;
import com.belrimex.kd.bean.ApiConfig;
import com.belrimex.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MySetTest extends AppTest {
    @Test
    public void editNameSexAndAvatarShowsInTheCentre() {
        final MySetActivity my = centre(login("13800000001"));
        // The centre shows the user's name and then the phone.
        assertTrue(texts(my.getWindow().getDecorView()).contains("张三\n13800000001\n"));
        click(my, R.id.ll_head);
        final EditPersonalInfoActivity edit = next(my, EditPersonalInfoActivity.class);
        assertEquals("张三", texts(edit.findViewById(R.id.et_editmy_name)).trim());
        type(edit, R.id.et_editmy_name, "李四");
        sex(edit, R.id.rb_female);
        sex(edit, R.id.rb_male); // 女 then 男: 男 is the one kept
        // the photo choice closed by a touch above it: the screen is no longer dimmed
        click(edit, R.id.rl_editmy_head);
        // The popup's root view receives the touch, because its content view alone would not see a
        // point outside it.
        View choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        // The touch lands at y = -10, above the popup's content.
        choice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, -10, 0));
        // A delta of 0 requires the window's alpha to be exactly 1 again.
        assertEquals(1f, edit.getWindow().getAttributes().alpha, 0);
        // the avatar: from the gallery, cropped, then uploaded
        click(edit, R.id.rl_editmy_head);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button2).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picked image's URI is returned, and the screen answers by starting a crop.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        await(new Condition() {
            public boolean holds() {
                return ((ImageView) edit.findViewById(R.id.iv_editmy_head)).getDrawable() != null;
            }
        });
        // Saving sends the name, sex and avatar to the server.
        click(edit, R.id.titlebar_right);
        back(edit, my);
        assertTrue(texts(my.getWindow().getDecorView()).contains("李四\n13800000001\n"));
        // The sex icon is checked by the drawable resource it was made from: male, the choice made
        // last.
        assertEquals(R.drawable.male, shadowOf(((ImageView) my.findViewById(R.id.iv_my_sex)).getDrawable()).getCreatedFromResId());
        Map<String, Object> u = server.userById("1");
        assertEquals("李四", u.get("real_name"));
        // The male choice is stored on the server as "1".
        assertEquals("1", u.get("sex"));
        assertEquals(ApiConfig.urlAliyun + "users/1/logo/logo.png", u.get("logo"));
        // The uploaded avatar exists as a non-empty file at the logo URL's path.
        assertTrue(new File(Uri.parse((String) u.get("logo")).getPath()).length() > 0);
        assertTrue(lastLogin().contains("李四"));
    }

    @Test
    public void changePhoneWithACodeToEachPhone() {
        MySetActivity my = centre(login("13800000001"));
        click(my, R.id.cb_my_shouji);
        MyPhoneActivity phone = next(my, MyPhoneActivity.class);
        assertEquals("13800000001", texts(phone.findViewById(R.id.tv_oldphone)).trim());
        ShadowToast.reset();// the login's own code toast must not count
        click(phone, R.id.btn_myphone_getyzm1);
        awaitToast("验证码已发送");
        // Reset again, so the second code's toast is awaited on its own.
        ShadowToast.reset();
        type(phone, R.id.et_newphone, "13900000009");
        click(phone, R.id.btn_myphone_getyzm2);
        awaitToast("验证码已发送");
        // Each field takes the code the server sent to that phone: the old one first, the new one
        // second.
        type(phone, R.id.et_yzm1, server.accounts().smsCode("13800000001"));
        type(phone, R.id.et_yzm2, server.accounts().smsCode("13900000009"));
        click(phone, R.id.btn_myphone_submit);
        back(phone, my);
        assertEquals("13900000009", texts(my.findViewById(R.id.tv_my_phone)).trim());
        // The server record and LastLogin both carry the new number, so a restart logs in with it.
        assertEquals("13900000009", server.userById("1").get("mobilephone"));
        assertTrue(lastLogin().contains("13900000009"));
    }

    @Test
    public void phoneMistakesToastAndAWrongCodeIsRefused() {
        MySetActivity my = centre(login("13800000001"));
        click(my, R.id.cb_my_shouji);
        MyPhoneActivity phone = next(my, MyPhoneActivity.class);
        ShadowToast.reset();
        // Seven digits fails the format check for the new phone.
        type(phone, R.id.et_newphone, "1390000");
        click(phone, R.id.btn_myphone_getyzm2);
        assertEquals("新手机号填写不正确！", toast());
        // The new phone may not equal the old one.
        type(phone, R.id.et_newphone, "13800000001");
        click(phone, R.id.btn_myphone_getyzm2);
        assertEquals("新手机号不能与旧手机号一致！", toast());
        type(phone, R.id.et_newphone, "13900000009");
        click(phone, R.id.btn_myphone_submit);
        assertEquals("请输入旧手机短信验证码", toast());
        type(phone, R.id.et_yzm1, "123456");
        click(phone, R.id.btn_myphone_submit);
        assertEquals("请输入新手机短信验证码", toast());
        type(phone, R.id.et_yzm2, "654321");
        click(phone, R.id.btn_myphone_submit);
        awaitToast("验证码错误");
        assertEquals(5, ShadowToast.shownToastCount());// the local checks posted nothing
        assertFalse(phone.isFinishing());
        // After the refused code the server still holds the old number.
        assertEquals("13800000001", server.userById("1").get("mobilephone"));
    }

    @Test
    public void vouchersUnusedAndUsed() {
        MainActivity main = login("13800000001");
        // The 50 voucher is claimed and marked used on the server, then the 20 voucher is claimed,
        // leaving one voucher in each list.
        claim("50");
        // ADDNOTUSE lists unused vouchers; at this moment only the 50 exists, at index 0.
        server.vouchers().use(api(BaseConstants.ADDNOTUSE).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());
        claim("20");
        MySetActivity my = centre(main);
        click(my, R.id.cb_my_mybill);
        MybillActivity bill = next(my, MybillActivity.class);
        // The bill screen opens on the unused list, showing the 20.
        awaitList(bill, "¥20.00\n");
        click(bill, R.id.iv_bill_ysy);
        awaitList(bill, "¥50.00\n");
        click(bill, R.id.iv_bill_wsy);
        awaitList(bill, "¥20.00\n");
        // The used list's call fails, and tapping its tab must not leave the screen loading.
        server.fail("voucher/uselist");
        tap(bill.findViewById(R.id.iv_bill_ysy));
        awaitClosed(bill);
    }

    /** 设置 → 关于我们: a page of this machine's site. */
    @Test
    public void settingsShowAboutUsFromTheSite() throws Exception {
        MySetActivity my = centre(login("13800000001"));
        click(my, R.id.cb_my_setting);
        SettingActivity set = next(my, SettingActivity.class);
        click(set, R.id.ll_setting_about);
        WebViewActivity web = next(set, WebViewActivity.class);
        assertEquals("关于我们", text(web, R.id.titlebar_name));
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The about page is loaded from the local test server's address.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // The "\\A" delimiter makes the Scanner return the whole response body as one token.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("快点"));
    }

    /** 性别: the choice tapped in the dialog, then 确定. */
    private void sex(EditPersonalInfoActivity edit, int choice) {
        tap(edit.findViewById(R.id.rl_sex));
        Dialog d = ShadowDialog.getLatestDialog();
        // The choice is only marked here; 确定 applies it.
        tap(d.findViewById(choice));
        d.findViewById(R.id.btn_sex_submit).performClick();
    }

    private MySetActivity centre(MainActivity main) {
        click(main, R.id.tv_main_my);
        return next(main, MySetActivity.class);
    }

    private void claim(String money) {
        Map<String, Object> o = server.vouchers().offer("1", money);
        // The claim posts the offered voucher's own start and end times with its amount.
        api(BaseConstants.ADDVOU, "start_time", (String) o.get("start_time"), "end_time", (String) o.get("end_time"),
                "voucher_money", money);
    }

    /** Waits for the list to show exactly this one voucher. */
    private void awaitList(Activity bill, final String money) {
        final ListView lv = (ListView) bill.findViewById(R.id.lv_bill);
        await(new Condition() {
            public boolean holds() {
                // Exactly one item is required, and its text must begin with the amount followed
                // directly by 有效期.
                return lv.getAdapter() != null && lv.getAdapter().getCount() == 1
                        && texts(lv.getAdapter().getView(0, null, lv)).startsWith(money + "有效期");
            }
        });
    }

    private String lastLogin() {
        return PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LastLogin", "");
    }
}
