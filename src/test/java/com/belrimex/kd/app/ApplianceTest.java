/*
 * Robolectric tests for the appliance grid on the main screen, the add-appliance flow and its
 * invoice photo upload, the company home tiles and the guest path through login. Data is seeded
 * with api() and the helper address(), then screens are driven with taps and chooser results
 * handed back with back(). rows() waits until a list renders exactly the expected texts, built by
 * items() as comma-ended rows, and returns it for further clicks. submit() presses 确定 and returns
 * the intent it starts, and form() chains a tile, the first catalogue entry, a brand and an
 * address. upload() checks both the result URL and the file written under the storage folder that
 * the kdx.oss.dir property points to.
 */
package com.belrimex.kd.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrimex.application.BaseConstants;
import com.belrimex.kd.bean.ApiConfig;
import com.belrimex.kd.bean.LocalData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplianceTest extends AppTest {
    /**
     * Phone number of the default user, used both to log in and as the address's mobile.
     */
    private static final String ME = "13800000001";

    @Test
    public void myAppliancesShowHowCompleteTheyAreAndRefreshOnPull() throws Exception {
        // The grid loaded before withTwo added the appliances, so it starts empty.
        MainActivity main = withTwo();
        assertEquals("", items((AdapterView<?>) main.findViewById(R.id.gv_appliances)));
        pull(main.findViewById(R.id.swipeLayout1));
        // Only a pull to refresh loads the two appliances; "0% 冰箱,空调," is the expected rendering
        // of both rows.
        rows(main, R.id.gv_appliances, "0% 冰箱,空调,");
    }

    @Test
    public void deleteModeAsksThenRemovesTheAppliance() {
        withTwo();
        // A newly launched main screen loads both appliances without a pull.
        MainActivity main = launch(MainActivity.class, new Intent());
        AdapterView<?> grid = rows(main, R.id.gv_appliances, "0% 冰箱,空调,");
        // titlebar_right switches the grid into delete mode and its label to 取消.
        click(main, R.id.titlebar_right);
        assertEquals("取消", text(main, R.id.titlebar_right));
        // In delete mode an item tap asks for confirmation instead of opening the details.
        clickItem(grid, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除该电器?", ((TextView) d.getWindow().findViewById(R.id.message)).getText().toString());
        d.getWindow().findViewById(R.id.ok).performClick();
        awaitToast("电器删除成功！");
        assertEquals("空调,", items(grid));
        // The server also has one appliance left.
        assertEquals(1, ((JsonArray) api(BaseConstants.USERAPPLIST_URL)).size());
        // 取消: an item opens its details again
        click(main, R.id.titlebar_right);
        clickItem(grid, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplianceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The remaining item is the 空调, seeded with appliance id 201.
        assertEquals("201", detail.getStringExtra("app_id"));
    }

    @Test
    public void addAnApplianceFromTheAddTile() {
        MainActivity main = login(ME);
        // An address must exist for chooseAddress to pick.
        address();
        tap(main.findViewById(R.id.iv_add_app));
        ApplianceListActivity list = next(main, ApplianceListActivity.class);
        rows(list, R.id.lv_appliancelist_right, "冰箱,油烟机,洗碗机,");
        // Typing into the search box filters the right-hand list, here to two rows.
        type(list, R.id.tv_appliancelist_search, "洗");
        // Row 1 of the filtered list is 洗衣机.
        clickItem(rows(list, R.id.lv_appliancelist_right, "洗碗机,洗衣机,"), 1);
        AddAppliancesInfoActivity add = next(list, AddAppliancesInfoActivity.class);
        // Submitting without a brand is refused before anything else is checked.
        click(add, R.id.titlebar_right);
        assertEquals("请填入品牌", toast());
        brand(add, 1);
        assertEquals("美的", text(add, R.id.et_appliances_trademark));
        click(add, R.id.titlebar_right);
        assertEquals("请填入电器地址", toast());
        // The refused submit starts no screen.
        assertNull(shadowOf(add).getNextStartedActivity());
        chooseAddress(add);
        click(add, R.id.tv_addapp_option);
        click(add, R.id.layout_addappinfo_timebuy);
        // Confirming the date popup without scrolling keeps today's date.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_confirm).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(add, R.id.et_appliances_timebuy));
        type(add, R.id.tv_appliances_placebuy, "国美");
        Intent home = submit(add);
        // The screen it goes on to carries action 20.
        assertEquals(20, home.getIntExtra("action", 0));
        toMain(main, home);
        rows(main, R.id.gv_appliances, "33% 洗衣机,");
    }

    @Test
    public void invoicePhotoFromGalleryOrCameraIsUploadedAndReturned() throws Exception {
        login(ME);
        // Launched directly with the extras the catalogue would pass, so the test starts at the
        // form.
        AddAppliancesInfoActivity add = launch(AddAppliancesInfoActivity.class, new Intent()
                .putExtra("id", "101").putExtra("appName", "冰箱").putExtra("loginType", "1"));
        click(add, R.id.layout_addappinfo_photo);
        AddInvoicePhotoActivity photo = next(add, AddInvoicePhotoActivity.class);
        click(photo, R.id.titlebar_right); // 完成 with no picture: nothing happens
        assertFalse(photo.isFinishing());
        // button2 of the photo popup chooses the gallery.
        pick(photo, R.id.button2);
        Intent gallery = shadowOf(photo).getNextStartedActivity();
        // Answers the gallery intent with the URI of a small PNG written into the cache folder.
        shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png")))));
        String url = upload(photo);
        back(photo, add);
        assertEquals("已选取", text(add, R.id.et_appliances_pic));
        // again, from the camera, which writes the picture where the app asked
        click(add, R.id.et_appliances_pic);
        photo = next(add, AddInvoicePhotoActivity.class);
        pick(photo, R.id.button1);
        Intent camera = shadowOf(photo).getNextStartedActivity();
        // The camera intent carries the output URI in EXTRA_OUTPUT; the picture is written to that
        // path.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Null result data is allowed, since the picture was already written to the requested
        // path.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        // A second upload gets a different URL; the key holds a number segment between the user id
        // and the file name.
        assertFalse(url.equals(upload(photo)));
        // view mode shows the stored photo only
        AddInvoicePhotoActivity view = launch(AddInvoicePhotoActivity.class, new Intent()
                .putExtra("action", "发票照片：").putExtra("photoUrl", url));
        // With action and photoUrl given, the screen hides 完成 and the photo cannot be tapped.
        assertEquals(View.GONE, view.findViewById(R.id.titlebar_right).getVisibility());
        assertFalse(view.findViewById(R.id.iv_addphoto).hasOnClickListeners());
    }

    /** Job 5: 电器维修 / 电器养护 add the appliance and go on to the request; 集团延保 opens its form. */
    @Test
    public void companyHomeLeadsToRepairAndMaintenance() {
        // This user's main screen shows the company tiles.
        MainActivity main = login("13800000002");
        address();
        // The repair tile's form, once submitted, goes on to a repair request for appliance 101.
        Intent repair = submit(form(main, R.id.iv_company_dqwx));
        assertEquals(RepairOrderActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals("101", repair.getStringExtra("app_id"));
        Intent keep = submit(form(main, R.id.iv_company_dqby));
        // The maintenance tile goes on with option 3.
        assertEquals(3, keep.getIntExtra("option", 0));
        // Both submits added an appliance to the server.
        assertEquals(2, ((JsonArray) api(BaseConstants.USERAPPLIST_URL)).size());
        // Launching the chooser with that same intent lists a single maintenance item.
        rows(launch(TypeActivity.class, keep), R.id.lv_type_choice, "冰箱除味清洁,");
        tap(main.findViewById(R.id.iv_company_jtyb));
        next(main, GroupDelayAcitivity.class);
    }

    /**
     * Job 6: a guest gets the catalogue and brands; the address is a form, not a choice. 确定 opens the login; back
     * from it unlogged nothing is posted; after a login the address is, and 确定 again adds the appliance to the new
     * session, shown on the main screen.
     */
    @Test
    public void guestFillsTheFormThenLogsInToAddIt() {
        LocalData.getInstance().setUserInfo(null); // a fresh start: nobody in memory
        MainActivity main = launch(MainActivity.class, new Intent());
        tap(main.findViewById(R.id.iv_add_app));
        ApplianceListActivity list = next(main, ApplianceListActivity.class);
        // Row 0 of the catalogue is 冰箱.
        clickItem(rows(list, R.id.lv_appliancelist_right, "冰箱,油烟机,洗碗机,"), 0);
        final AddAppliancesInfoActivity add = next(list, AddAppliancesInfoActivity.class);
        brand(add, 0);
        tap(add.findViewById(R.id.actv_appliances_address));
        AddAddressActivity form = next(add, AddAddressActivity.class);
        // For a guest the address row opens a new-address form in add mode instead of a list of
        // addresses.
        assertEquals("add", form.getIntent().getStringExtra("action"));
        type(form, R.id.et_add_username, "王五");
        type(form, R.id.et_add_phoneno, "13900000003");
        click(form, R.id.ll_add_area);
        AddAppAddrActivity pick = next(form, AddAppAddrActivity.class);
        pickRegion(pick, 0, 2);
        click(pick, R.id.btn_addapp_submit);
        back(pick, form);
        click(form, R.id.btn_add_submit);
        back(form, add);
        // The chosen region's text fills the form's address row.
        assertEquals("北京市北京市朝阳区", text(add, R.id.actv_appliances_address));
        click(add, R.id.titlebar_right);
        // Without a session, 确定 opens the login instead of posting.
        LoginActivity login = next(add, LoginActivity.class);
        // back from the login without logging in: nothing is posted (no spinner), no login is asked for again
        tap(login.findViewById(R.id.titlebar_back));
        back(login, add);
        // No spinner is left showing after the login screen is left without logging in.
        assertFalse(add.getlDialog().isShowing());
        // peek rather than get, so the check does not consume a started intent.
        assertNull(shadowOf(add).peekNextStartedActivity());
        click(add, R.id.titlebar_right);
        login = next(add, LoginActivity.class);
        // The login knows it was opened to add an appliance.
        assertEquals("addApp", login.getIntent().getStringExtra("action"));
        signIn(login, ME);
        back(login, add);
        awaitClosed(add);
        // After the login the guest's address is posted to the new session and is the first in its
        // list.
        JsonObject a = api(BaseConstants.ADRSLIST_URL).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("王五 北京市北京市朝阳区 39.9088", a.get("user_name").getAsString() + " "
                + a.get("district").getAsString() + " " + a.get("latitude").getAsString());
        // 确定 again now adds the appliance, and the screen it starts is handed to main.
        toMain(main, submit(add));
        rows(main, R.id.gv_appliances, "0% 冰箱,");
    }

    private String upload(final AddInvoicePhotoActivity photo) {
        // 完成 starts the upload; the screen finishes only once it has succeeded.
        click(photo, R.id.titlebar_right);
        await(new Condition() {
            public boolean holds() {
                return photo.isFinishing();
            }
        });
        assertEquals("发票照片上传成功", toast());
        // The result carries the uploaded file's URL as invoicePath.
        String url = shadowOf(photo).getResultIntent().getStringExtra("invoicePath");
        // The URL must begin with ApiConfig.urlAliyun, or the substring would not give the storage
        // key.
        String key = url.substring(ApiConfig.urlAliyun.length());
        // The key has the form users/invoice/<user id>/<digits>/invoice.png.
        assertTrue(key, key.matches("users/invoice/" + LocalData.getInstance().getUserInfo().getId() + "/\\d+/invoice.png"));
        // The storage folder comes from the kdx.oss.dir property, falling back to kdx-oss in the
        // temp folder, with files under appliance/ plus the key.
        File stored = new File(System.getProperty("kdx.oss.dir", System.getProperty("java.io.tmpdir") + "/kdx-oss"),
                "appliance/" + key);
        // A non-empty stored file shows that the bytes were written, not just the URL returned.
        assertTrue(stored + "", stored.length() > 0);
        return url;
    }

    private void pick(AddInvoicePhotoActivity photo, int button) {
        // Tapping the photo opens a popup; button1 is the camera and button2 the gallery.
        tap(photo.findViewById(R.id.iv_addphoto));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    private File picture(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // A blank 40 by 30 PNG is enough to stand for a chosen picture.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** TypeActivity option 2's brand at the row, handed back. */
    private void brand(AddAppliancesInfoActivity add, int row) {
        // The trademark row opens the brand chooser; a null row text makes rows() wait for any
        // rows.
        tap(add.findViewById(R.id.et_appliances_trademark));
        TypeActivity type = next(add, TypeActivity.class);
        clickItem(rows(type, R.id.lv_type_choice, null), row);
        back(type, add);
    }

    private void chooseAddress(AddAppliancesInfoActivity add) {
        tap(add.findViewById(R.id.actv_appliances_address));
        MyAddressActivity choose = next(add, MyAddressActivity.class);
        // Row 0 of the user's addresses is chosen.
        clickItem(rows(choose, R.id.lv_myaddr_addrs, null), 0);
        back(choose, add);
        // The chosen address must now fill the row.
        assertFalse(text(add, R.id.actv_appliances_address).isEmpty());
    }

    /** A tile → the first appliance → its form with brand and address. */
    private AddAppliancesInfoActivity form(MainActivity main, int tile) {
        // Tile, then the first catalogue entry, then its form with brand row 0 and address row 0.
        tap(main.findViewById(tile));
        ApplianceListActivity list = next(main, ApplianceListActivity.class);
        clickItem(rows(list, R.id.lv_appliancelist_right, null), 0);
        AddAppliancesInfoActivity add = next(list, AddAppliancesInfoActivity.class);
        brand(add, 0);
        chooseAddress(add);
        return add;
    }

    /** 确定, and the screen it goes on to. */
    private Intent submit(final AddAppliancesInfoActivity add) {
        // The screen that follows is started asynchronously after the save.
        click(add, R.id.titlebar_right);
        await(new Condition() {
            public boolean holds() {
                // peek leaves the intent in place, so the following get can return and consume it.
                return shadowOf(add).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(add).getNextStartedActivity();
    }

    /** The list, once it shows the given rows (or any, for null). */
    private AdapterView<?> rows(Activity a, int id, final String rows) {
        final AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
        await(new Condition() {
            public boolean holds() {
                // null accepts any non-empty list; "" matches only a list with no adapter or no
                // rows, as anEmptyCategoryStaysEmpty uses.
                return rows == null ? items(v).length() > 0 : rows.equals(items(v));
            }
        });
        return v;
    }

    /** Logged in, with a bare 冰箱 and a fully described 空调. */
    private MainActivity withTwo() {
        MainActivity main = login(ME);
        // Both appliances share one new address.
        String addr = address();
        api(BaseConstants.ADDAPP, "nums", "1", "appliance_id", "101", "brand_id", "1", "address_id", addr);
        // The 空调 gets every optional field; the 冰箱 only what is required.
        api(BaseConstants.ADDAPP, "nums", "1", "appliance_id", "201", "brand_id", "3", "address_id", addr, "type_id", "6",
                "module", "KFR-35", "barcode", "690123", "buy_time", "2020-05-01", "buy_address", "国美", "invoice_pic", "http://p");
        return main;
    }

    /** An address of the user's (a precondition); returns its id. */
    private String address() {
        // Posts an address for ME in 朝阳区, then takes the last list entry as the new one, relying
        // on insertion order.
        api(BaseConstants.ADDADRS_URL, "user_name", "张三", "mobile", ME, "district", "朝阳区");
        JsonArray all = (JsonArray) api(BaseConstants.ADRSLIST_URL);
        return all.get(all.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    private static void clickItem(AdapterView<?> v, int pos) {
        // The real row view and item id are passed, so listeners that read either get actual
        // values.
        v.performItemClick(v.getAdapter().getView(pos, null, (ViewGroup) v), pos, v.getAdapter().getItemId(pos));
    }

    /** Each row's visible texts, rows ended by a comma. */
    private static String items(AdapterView<?> v) {
        StringBuilder sb = new StringBuilder();
        // An adapter that is null or empty gives "".
        for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
            // Newlines inside a row become spaces, so one row reads as one entry such as "0% 冰箱".
            sb.append(texts(v.getAdapter().getView(i, null, (ViewGroup) v)).trim().replace('\n', ' ')).append(',');
        }
        return sb.toString();
    }

    /** A category with no appliances stays empty after another category was shown. */
    @Test
    public void anEmptyCategoryStaysEmpty() {
        // Row 3 of the left list is the category with no appliances.
        MainActivity main = login(ME);
        tap(main.findViewById(R.id.iv_add_app));
        ApplianceListActivity list = next(main, ApplianceListActivity.class);
        AdapterView<?> left = rows(list, R.id.lv_appliancelist_left, null);
        clickItem(left, 3);
        rows(list, R.id.lv_appliancelist_right, "");
        clickItem(left, 0);
        rows(list, R.id.lv_appliancelist_right, "冰箱,油烟机,洗碗机,");
        // Showing the empty category again must not keep the rows of the category shown before it.
        clickItem(left, 3);
        rows(list, R.id.lv_appliancelist_right, "");
    }

    /** A turned screen keeps the form's texts but not its choices: 确定 asks for them again. */
    @Test
    public void aTurnedFormAsksForItsChoicesAgain() {
        login(ME);
        address();
        ActivityController<AddAppliancesInfoActivity> c = Robolectric.buildActivity(AddAppliancesInfoActivity.class,
                new Intent().putExtra("id", "101").putExtra("appName", "冰箱").putExtra("loginType", "1")).setup();
        brand(c.get(), 0);
        chooseAddress(c.get());
        // recreate() rebuilds the activity as a rotation would, keeping the brand text but
        // dropping the choices behind it.
        AddAppliancesInfoActivity add = c.recreate().get();
        assertEquals("海尔", text(add, R.id.et_appliances_trademark));
        click(add, R.id.titlebar_right);
        // The brand must be chosen again; the address is asked for next.
        assertEquals("请填入品牌", toast());
        brand(add, 0);
        click(add, R.id.titlebar_right);
        assertEquals("请填入电器地址", toast());
    }

    /** A brand list that fails to load and an invoice upload that fails let go of the spinner; 完成 can be tried again. */
    @Test
    public void failedBrandListAndUploadLetTheUserGoOn() throws Exception {
        login(ME);
        AddAppliancesInfoActivity add = launch(AddAppliancesInfoActivity.class, new Intent()
                .putExtra("id", "101").putExtra("appName", "冰箱").putExtra("loginType", "1"));
        // The brand list call fails, so the chooser closes and a failure toast appears.
        server.fail("appliance/brandlist");
        tap(add.findViewById(R.id.et_appliances_trademark));
        awaitClosed(next(add, TypeActivity.class));
        assertTrue(toast().startsWith(" 原因："));
        click(add, R.id.layout_addappinfo_photo);
        AddInvoicePhotoActivity photo = next(add, AddInvoicePhotoActivity.class);
        pick(photo, R.id.button2);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(new File(cache, "gallery.png")))));
        // The old value is kept so the finally block can restore it for later tests.
        String dir = System.getProperty("kdx.oss.dir");
        File blocked = new File(cache, "blocked");// a file where the storage's folder would go
        blocked.createNewFile();
        // Storage goes to a path that is a plain file, so creating its folder fails and the upload
        // with it.
        System.setProperty("kdx.oss.dir", blocked.getPath());
        try {
            click(photo, R.id.titlebar_right);
            awaitToast("发票照片上传失败，请重试");
        } finally {
            // A property that was unset before is cleared rather than set, so upload() falls back
            // to the temp folder again.
            if (dir == null) {
                System.clearProperty("kdx.oss.dir");
            } else {
                System.setProperty("kdx.oss.dir", dir);
            }
        }
        // The failure lets go of the spinner and leaves 完成 clickable.
        assertFalse(photo.getlDialog().isShowing());
        assertTrue(photo.findViewById(R.id.titlebar_right).isClickable());
        // With the storage folder restored, the same picture now uploads.
        upload(photo);
    }
}
