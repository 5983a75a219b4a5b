/*
 * Robolectric tests for the appliance detail screen, driven the way a user would. Each test logs
 * in, seeds an address and an appliance through api(), reaches the detail screen with open(), then
 * taps rows, finishes chooser screens and answers popups. It checks on-screen texts, toasts,
 * started intents and the server's stored appliance. The fields main and uapp carry state from a
 * test to its helpers, so percent() is valid only once open() or a login has set main. camera()
 * stands in for the camera app by writing a PNG and delivering RESULT_OK to the screen's pending
 * request.
 */
package com.belrimex.kd.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrimex.application.BaseConstants;
import com.belrimex.ui.BillDialog;
import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplianceDetailTest extends AppTest {
    /**
     * Set by open() and by the voucher-back test; percent() reads its grid, so it must not be null
     * when percent() runs.
     */
    private MainActivity main;
    /**
     * Id returned by add(); tests look up the stored appliance with it through
     * server.appliances().get(uapp).
     */
    private String uapp;

    @Test
    public void viewShowsTheDetailsAndTheRepairHistory() {
        login("13800000001");
        // Every optional row is filled here, including invoice_pic, so the detail shows "已选取" for
        // the photo.
        uapp = add("101", "address_id", address("文三路"), "module", "BCD-200", "barcode", "6901234567892",
                "buy_time", "2020-05-01", "buy_address", "苏宁", "invoice_pic", "http://oss/invoice.png");
        // a finished repair of this appliance
        String repair = api(BaseConstants.TRUESEND, "app_id", "101", "uapp_id", uapp, "breaks", "不制冷",
                "repair_time", "2020-06-01 10:00").getAsJsonObject().get("repair_id").getAsString();
        // A quote for the repair gives an offer id, which the order needs before it can be
        // advanced.
        String offer = server.orders().quote(repair, "501", "50", "0", "0");
        // The order is created from the offer and advanced through server.orders(), so the history
        // list has one entry for this appliance.
        server.orders().advance(api(BaseConstants.ADDORDER, "repair_id", repair, "offer_id", offer)
                .getAsJsonObject().get("order_id").getAsString(), 170);

        ApplianceDetailActivity d = open();
        String t = texts(d.getWindow().getDecorView());
        // The message of each failed assertion is the missing text, which shows which row did not
        // render.
        for (String s : new String[]{"冰箱", "海尔", "西湖区文三路100号", "BCD-200", "6901234567892", "2020-05-01", "苏宁", "已选取"}) {
            assertTrue(s, t.contains(s));
        }
        AdapterView<?> lv = (AdapterView<?>) d.findViewById(R.id.lv_appliancedetail_hty);
        // History starts hidden; the click on rl_xgjl below must make it visible.
        assertEquals(View.GONE, lv.getVisibility());
        click(d, R.id.rl_xgjl);
        assertEquals(View.VISIBLE, lv.getVisibility());
        // Row 0 is rendered straight from the adapter with a null convertView, so the check works
        // even though the list has not been laid out.
        String h = texts(lv.getAdapter().getView(0, null, lv));
        assertTrue(h, h.startsWith("1、订单号：KD") && h.contains("不制冷"));
        // in view mode the invoice photo is only shown
        click(d, R.id.layout_appliancedetail_photo);
        // Outside edit mode the photo row starts a viewer that gets the stored URL as photoUrl and
        // the label as action.
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals("发票照片：", i.getStringExtra("action"));
        assertEquals("http://oss/invoice.png", i.getStringExtra("photoUrl"));
    }

    @Test
    public void editChangesTheRowsAndThePercent() {
        login("13800000001");
        String addr = address("文三路");
        // A second address exists so that row 1 of the address chooser is this one, which the
        // detail later shows as 西湖区莫干山路100号.
        address("莫干山路");
        uapp = add("101", "address_id", addr);
        ApplianceDetailActivity d = open();
        // An appliance with only an address shows 0% on the main grid.
        assertEquals("0%", percent());
        // The first edit click enters edit mode; the second, after the rows are changed, saves
        // them.
        click(d, R.id.btn_appliancedetail_edit);
        click(d, R.id.layout_appliancedetail_brand);
        pick(d, TypeActivity.class, R.id.lv_type_choice, 1);
        click(d, R.id.layout_appliancedetail_category);
        pick(d, TypeActivity.class, R.id.lv_type_choice, 1);
        click(d, R.id.layout_appliancedetail_addr);
        pick(d, MyAddressActivity.class, R.id.lv_myaddr_addrs, 1);
        click(d, R.id.layout_appliancedetail_time);
        // Confirming the date popup without scrolling keeps today's date, which is why today is
        // among the expected texts.
        popup(R.id.btn_confirm);
        type(d, R.id.tv_appliancedetail_type, "BCD-300");
        type(d, R.id.tv_appliancedetail_buyplace, "国美");
        click(d, R.id.btn_appliancedetail_edit);
        awaitToast("保存成功");
        // After a successful save the button returns to its view-mode label.
        assertEquals("编 辑", texts(d.findViewById(R.id.btn_appliancedetail_edit)).trim());

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String t = texts(d.getWindow().getDecorView());
        for (String s : new String[]{"美的", "双门", "西湖区莫干山路100号", "BCD-300", today, "国美"}) {
            assertTrue(s, t.contains(s));
        }
        // The percent is checked on the server record, not only on screen.
        assertEquals("66", server.appliances().get(uapp).get("percent"));
        // back on 我的电器 the list is reloaded with the new percent
        d.onBackPressed();
        // Robolectric does not hand a finished activity's result to its caller on its own, so it
        // is delivered to main here, with d's intent standing for the request.
        shadowOf(main).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // The grid reloads asynchronously, so the test waits for the new percent instead of
        // reading it once.
        await(new Condition() {
            public boolean holds() {
                return "66%".equals(percent());
            }
        });
    }

    @Test
    public void completingTheInformationEarnsAVoucher() throws Exception {
        login("13800000001");
        // Every row except the invoice photo is filled, so adding the photo is the step that
        // completes the appliance.
        uapp = add("101", "address_id", address("文三路"), "type_id", "1", "module", "BCD-200",
                "barcode", "6901234567892", "buy_time", "2020-05-01", "buy_address", "苏宁");
        ApplianceDetailActivity d = open();
        click(d, R.id.btn_appliancedetail_edit);
        click(d, R.id.layout_appliancedetail_photo);
        final AddInvoicePhotoActivity photo = next(d, AddInvoicePhotoActivity.class);
        click(photo, R.id.iv_addphoto);
        // button1 of the photo popup is the camera choice, which camera() then answers.
        popup(R.id.button1);
        camera(photo, "test.jpg", "INVOICE-1");
        click(photo, R.id.titlebar_right);
        // The upload runs asynchronously; the photo screen finishes only when it is done.
        await(new Condition() {
            public boolean holds() {
                return photo.isFinishing();
            }
        });
        back(photo, d);
        assertEquals("已选取", texts(d.findViewById(R.id.tv_appdetail_photo)).trim());

        // With every row now complete, saving brings up the voucher dialog instead of just a
        // toast.
        click(d, R.id.btn_appliancedetail_edit);
        await(new Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof BillDialog;
            }
        });
        Dialog bill = ShadowDialog.getLatestDialog();
        String t = texts(bill.getWindow().getDecorView());
        // The dialog shows the voucher amount 10 and its validity label.
        assertTrue(t, t.contains("10") && t.contains("有效期限："));
        bill.findViewById(R.id.btn_billpop_judge).performClick();
        awaitToast("领取成功");
        // Claiming the voucher leads on to the main screen with action "billreturn".
        assertEquals("billreturn", next(d, MainActivity.class).getIntent().getStringExtra("action"));
        // it is among the unused vouchers
        MybillActivity bills = launch(MybillActivity.class, new Intent());
        final AdapterView<?> lv = (AdapterView<?>) bills.findViewById(R.id.lv_bill);
        await(new Condition() {
            public boolean holds() {
                // Exactly one voucher is expected, the one just claimed.
                return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
            }
        });
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("¥10.00"));
    }

    @Test
    public void scanningABarcodeFillsTheRow() throws Exception {
        login("13800000001");
        uapp = add("101", "address_id", address("文三路"));
        ApplianceDetailActivity d = open();
        click(d, R.id.btn_appliancedetail_edit);
        // The barcode hint icon is shown in edit mode while the barcode row is empty; it is hidden
        // once a code is filled in.
        assertEquals(View.VISIBLE, d.findViewById(R.id.im_barcode).getVisibility());
        click(d, R.id.layout_appliancedetail_barcode);
        MipcaActivityCapture scan = next(d, MipcaActivityCapture.class);
        // a picture without a barcode is refused, and the screen stays
        click(scan, R.id.btn_capture_camera);
        // A null text makes camera() write an all-white image, so no barcode can be found.
        camera(scan, "barcode.jpg", null);
        assertEquals("未识别到条形码", toast());
        // A failed scan leaves the capture screen open so the user can retry.
        assertFalse(scan.isFinishing());
        click(scan, R.id.btn_capture_camera);
        // This time the image holds a CODE 128 barcode of the number, and the screen finishes with
        // it.
        camera(scan, "barcode.jpg", "6901234567892");
        assertTrue(scan.isFinishing());
        back(scan, d);
        assertEquals("6901234567892", texts(d.findViewById(R.id.tv_appliancedetail_barcode)).trim());
        assertEquals(View.GONE, d.findViewById(R.id.im_barcode).getVisibility());
    }

    @Test
    public void harmlessMistakesPostNothing() {
        login("13800000001");
        // An empty address_id gives an appliance with no address, which the save below must
        // refuse.
        uapp = add("103", "address_id", "");
        ApplianceDetailActivity d = open();
        // Outside edit mode the empty photo row only toasts a hint and starts nothing.
        click(d, R.id.layout_appliancedetail_photo);
        assertEquals("点击编辑添加发票照片", toast());
        click(d, R.id.btn_appliancedetail_edit);
        // Submitting while still in edit mode is refused with a reminder to press 完成 first.
        click(d, R.id.btn_appliancedetail_submit);
        assertEquals("请点完成保存您的更改", toast());
        // 洗碗机 has no specs
        click(d, R.id.layout_appliancedetail_category);
        TypeActivity types = next(d, TypeActivity.class);
        awaitToast("此类电器无需选择规格");
        // The chooser stays open for this category and posts nothing.
        assertFalse(types.isFinishing());
        // no address: refused, and 完成 can still be pressed after choosing one
        type(d, R.id.tv_appliancedetail_type, "WQP-1");
        click(d, R.id.btn_appliancedetail_edit);
        assertEquals("请输入电器地址", toast());
        // The module on the server is still empty, so the refused save posted nothing.
        assertEquals("", server.appliances().get(uapp).get("module"));
        // The refusal must leave the button clickable and in its edit-mode label so the user can
        // retry after choosing an address.
        assertTrue(d.findViewById(R.id.btn_appliancedetail_edit).isClickable());
        assertEquals("完 成", texts(d.findViewById(R.id.btn_appliancedetail_edit)).trim());
    }

    /** The details that the voucher dialog opens (tag 1): the back arrow goes on to the main screen, reloaded. */
    @Test
    public void backFromTheVoucherDetailsShowsTheMainScreenReloaded() {
        main = login("13800000001");
        uapp = add("101", "address_id", address("文三路"));
        // Launched directly with tag 1, which makes the back arrow lead on to the main screen
        // instead of just closing.
        ApplianceDetailActivity d = launch(ApplianceDetailActivity.class, new Intent().putExtra("uapp_id", uapp)
                .putExtra("app_id", "101").putExtra("tag", 1));
        click(d, R.id.titlebar_back);
        // toMain hands the started intent to the existing main activity.
        toMain(main, shadowOf(d).getNextStartedActivity());
        assertTrue(d.isFinishing());
        final GridView gv = (GridView) main.findViewById(R.id.gv_appliances);
        await(new Condition() {
            public boolean holds() {
                return gv.getAdapter() != null && gv.getAdapter().getCount() == 1;
            }
        });
    }

    private String address(String road) {
        // The new address belongs to the logged-in user; the same phone number is used as its
        // mobile_phone.
        api(BaseConstants.ADDADRS_URL, "user_name", "张三", "mobile_phone", "13800000001", "district", "西湖区",
                "address", road, "street", "100号", "latitude", "30.28", "longitude", "120.14");
        JsonArray l = api(BaseConstants.ADRSLIST_URL).getAsJsonArray();
        // The newest address is taken as the last list entry, so this relies on the list keeping
        // insertion order.
        return l.get(l.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    private String add(String appId, String... fields) {
        // Defaults come first: one unit, the given appliance id and brand 1; the caller's fields
        // follow as key, value pairs.
        List<String> kv = new ArrayList<String>(Arrays.asList("nums", "1", "appliance_id", appId, "brand_id", "1"));
        kv.addAll(Arrays.asList(fields));
        // The list goes to api() as its varargs, so fields must hold an even count of strings.
        return api(BaseConstants.ADDAPP, kv.toArray(new String[0])).getAsJsonObject().get("uapp_id").getAsString();
    }

    /** 我的电器 from the app's start, then a tap on the (only) appliance. */
    private ApplianceDetailActivity open() {
        // A fresh MainActivity is launched so its grid loads the appliances just seeded.
        main = launch(MainActivity.class, new Intent());
        final GridView gv = (GridView) main.findViewById(R.id.gv_appliances);
        await(new Condition() {
            public boolean holds() {
                // Exactly one appliance is expected, so item 0 is the one the test added.
                return gv.getAdapter() != null && gv.getAdapter().getCount() == 1;
            }
        });
        // A null view and id are enough for the grid's item listener here.
        gv.performItemClick(null, 0, 0);
        final ApplianceDetailActivity d = next(main, ApplianceDetailActivity.class);
        await(new Condition() {
            public boolean holds() {
                // The detail loads asynchronously; a non-empty appliance type text marks it as
                // loaded.
                return texts(d.findViewById(R.id.tv_appliancedetail_appliancetype)).length() > 0;
            }
        });
        return d;
    }

    private String percent() {
        GridView gv = (GridView) main.findViewById(R.id.gv_appliances);
        // Row 0's progress view text, trimmed, gives strings such as "0%" or "66%"; it needs
        // main's grid adapter to be set.
        return texts(gv.getAdapter().getView(0, null, gv).findViewById(R.id.roundProgressBar)).trim();
    }

    /** The row's chooser: waits for its list, taps an item and hands the result back. */
    private <T extends Activity> void pick(Activity from, Class<T> c, int list, final int pos) {
        final T a = next(from, c);
        final AdapterView<?> lv = (AdapterView<?>) a.findViewById(list);
        await(new Condition() {
            public boolean holds() {
                // Waits until the list has more than pos rows, so the tapped position exists.
                return lv.getAdapter() != null && lv.getAdapter().getCount() > pos;
            }
        });
        lv.performItemClick(null, pos, 0);
        // back() returns the chooser's result to the screen that opened it.
        back(a, from);
    }

    private void popup(int button) {
        // The popup is found as the application's latest popup window, so it must be the one just
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** The camera app: writes a picture (a CODE 128 barcode of the text, or blank) where the screen asked, then OK. */
    private void camera(Activity a, String name, String text) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 160, Bitmap.Config.ARGB_8888);
        // CODE 128 cannot encode an empty or null text, so "-" is encoded when text is null; the
        // pixels below ignore it and stay white.
        BitMatrix m = new MultiFormatWriter().encode(text == null ? "-" : text, BarcodeFormat.CODE_128, 400, 160);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 160; y++) {
                // Black where the matrix is set and text is given, white everywhere else.
                b.setPixel(x, y, text != null && m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The file goes under external storage in the app's root folder, where the screen reads
        // the captured picture.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + BaseConstants.Save_RootFile, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Answers the camera intent the screen started with RESULT_OK and an empty intent; the
        // picture itself is read from the file.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    /** A save that fails is told, and 完成 can be pressed again. */
    @Test
    public void aFailedSaveCanBeTriedAgain() {
        login("13800000001");
        uapp = add("101", "address_id", address("文三路"));
        ApplianceDetailActivity d = open();
        click(d, R.id.btn_appliancedetail_edit);
        // From here the update call fails, so the save click below gets an error.
        server.fail("UserApp/Update");
        final View edit = d.findViewById(R.id.btn_appliancedetail_edit);
        edit.performClick();
        await(new Condition() {
            public boolean holds() {
                // The button is disabled while saving; clickable again means the failed save has
                // been handled.
                return edit.isClickable();
            }
        });
        // The failure toast begins with " 原因：" followed by the reason.
        assertTrue(toast().startsWith(" 原因："));
        // The button stays in edit mode so 完成 can be pressed again.
        assertEquals("完 成", texts(d.findViewById(R.id.btn_appliancedetail_edit)).trim());
    }
}
