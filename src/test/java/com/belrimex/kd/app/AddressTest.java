/*
 * Drives the address screens as a user would against the test server: the my-address list, the
 * add/edit form and the region-and-place picker. Where a test needs a user, it logs in through the
 * app and seeds rows through api or addAddress. It then taps, types and drags views, and checks
 * toasts, screen text, activity results and the server's stored addresses. Location answers come
 * from kdx.location.* system properties and place suggestions from the base URL in kdx.place.
 * clear removes the location properties and the stored user after each test.
 */
package com.belrimex.kd.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.belrimex.application.BaseConstants;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTest {
    /**
     * Suffixes of the kdx.location.* properties, in the same order as the values locateMe sets.
     */
    private static final String[] LOC = {"lat", "lng", "province", "city", "district", "addr"};

    @After
    public void clear() {
        for (String k : LOC) {
            System.clearProperty("kdx.location." + k);
        }
        // Dropping the stored user keeps one test's login from carrying into the next.
        LocalData.getInstance().setUserInfo(null);
    }

    /** Jobs 1-3: 我的 → 我的地址 → 新增地址, the region from the picker and a place from the suggestions, then listed. */
    @Test
    public void addAnAddressPickedFromTheSuggestions() {
        MainActivity main = login("13800000001");
        click(main, R.id.tv_main_my);
        MySetActivity set = next(main, MySetActivity.class);
        click(set, R.id.cb_my_address);
        final MyAddressActivity list = next(set, MyAddressActivity.class);
        click(list, R.id.btn_myaddr_add);
        AddAddressActivity add = next(list, AddAddressActivity.class);
        type(add, R.id.et_add_username, "张三");
        type(add, R.id.et_add_phoneno, "13900000009");
        click(add, R.id.ll_add_area);
        AddAppAddrActivity pick = next(add, AddAppAddrActivity.class);
        // Drags the province wheel three rows and the district wheel one row, which lands on the
        // region checked on the next line.
        pickRegion(pick, 3, 1);
        assertEquals("浙江省杭州市西湖区", text(pick, R.id.et_addapp_pos));
        type(pick, R.id.tv_addapp_detail, "文三");
        final AutoCompleteTextView detail = (AutoCompleteTextView) pick.findViewById(R.id.tv_addapp_detail);
        // Suggestions come from a background search, so the test waits for the popup instead of
        // checking at once.
        await(new Condition() {
            public boolean holds() {
                return detail.isPopupShowing();
            }
        });
        // The server answers one place for this text; tapping its row picks that place, which the
        // area text and the stored latitude show later.
        assertEquals(1, detail.getAdapter().getCount());
        ListView places = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(places.getChildAt(0));
        type(pick, R.id.tv_addapp_gate, "3幢201");
        click(pick, R.id.btn_addapp_submit);
        back(pick, add);
        assertEquals("浙江省杭州市西湖区文三路电子市场", text(add, R.id.tv_add_area));
        click(add, R.id.btn_add_submit);
        awaitToast("添加成功");
        // Lets 500ms of main-looper time pass before waiting for the form to close.
        later(500);
        back(add, list);
        // Row text as texts collects it, with each visible text followed by a newline; the \r is
        // part of the row's own address text.
        awaitListed(list, "张三\n13900000009\n浙江省杭州市西湖区\r文三路电子市场\n门楼号：3幢201\n设为默认");
        JsonObject a = api(BaseConstants.ADRSLIST_URL).getAsJsonArray().get(0).getAsJsonObject();
        // On the server's list, the only address carries the picked place's latitude and is
        // flagged as the default.
        assertEquals("30.2791 1", a.get("latitude").getAsString() + " " + a.get("is_default").getAsString());
    }

    /** Job 2's harmless mistakes: each is told, and nothing is posted. */
    @Test
    public void formMistakesPostNothing() {
        login("13800000001");
        AddAddressActivity add = launch(AddAddressActivity.class, new Intent().putExtra("action", "add"));
        // Each row holds a name, a phone and the expected toast. The checks run in this order, so
        // a phone of a single space fails as empty, and a ten-digit phone fails the format check.
        String[][] cases = {{"", "13900000009", "姓名不能为空"}, {"张三", " ", "手机号码不能为空"},
                {"张三", "1390000000", "手机号码格式不正确"}, {"张三", "13900000009", "请选择地区"}};
        for (String[] c : cases) {
            type(add, R.id.et_add_username, c[0]);
            type(add, R.id.et_add_phoneno, c[1]);
            click(add, R.id.btn_add_submit);
            assertEquals(c[2], toast());
        }
        // None of the four submissions reached the server.
        assertEquals(0, api(BaseConstants.ADRSLIST_URL).getAsJsonArray().size());
    }

    /** Job 3: nothing before a region; 定位 fills region, place and coordinates, or says it failed. */
    @Test
    public void locateMe() {
        AddAppAddrActivity pick = launch(AddAppAddrActivity.class, new Intent());
        // Without a region, touching the detail field and submitting only show toasts.
        click(pick, R.id.tv_addapp_detail);
        assertEquals("请先选择省市区", toast());
        click(pick, R.id.btn_addapp_submit);
        assertEquals("请选择省市区", toast());
        tap(pick.findViewById(R.id.ll_add_loc));
        // No kdx.location.* property is set yet, so locating fails.
        assertEquals("定位失败，无返回数据", toast());
        String[] v = {"30.2801", "120.1401", "浙江省", "杭州市", "西湖区", "中国浙江省杭州市西湖区文三路100号"};
        System.setProperty("kdx.location.lat", v[0]);// a fix with no address text has failed too
        System.setProperty("kdx.location.lng", v[1]);
        // Resets the last toast so that the same failure text has to be shown again.
        ShadowToast.reset();
        tap(pick.findViewById(R.id.ll_add_loc));
        assertEquals("定位失败，无返回数据", toast());
        for (int i = 0; i < LOC.length; i++) {
            System.setProperty("kdx.location." + LOC[i], v[i]);
        }
        tap(pick.findViewById(R.id.ll_add_loc));
        // The country and region prefix is cut from the address text, which leaves only the street
        // part.
        assertEquals("浙江省杭州市西湖区", text(pick, R.id.et_addapp_pos));
        assertEquals("文三路100号", text(pick, R.id.tv_addapp_detail));
        click(pick, R.id.btn_addapp_submit);
        // Result code 1, with region, place, latitude and longitude in the format that picked
        // builds.
        assertEquals("1 浙江省杭州市西湖区|文三路100号|30.2801|120.1401", picked(pick));
    }

    /** Job 3: a typed place not taken from the list gets the coordinates of the region's first place, in any city. */
    @Test
    public void typedPlaceTakesTheRegionsFirstPlace() {
        final AddAppAddrActivity pick = launch(AddAppAddrActivity.class, new Intent());
        pickRegion(pick, 0, 2);
        type(pick, R.id.tv_addapp_detail, "建国路1号");
        // Waits for the suggestion adapter, so the submit below runs after the search has
        // answered.
        await(new Condition() {
            public boolean holds() {
                return ((AutoCompleteTextView) pick.findViewById(R.id.tv_addapp_detail)).getAdapter() != null;
            }
        });
        click(pick, R.id.btn_addapp_submit);
        // Waits for the picker to close before its result is read.
        await(new Condition() {
            public boolean holds() {
                return pick.isFinishing();
            }
        });
        assertEquals("1 北京市北京市朝阳区|建国路1号|39.9088|116.4606", picked(pick));
    }

    /** Job 4: the edit icon opens the address; the change is saved (the form's phone goes as `mobile`) and listed. */
    @Test
    public void editAnAddress() {
        login("13800000001");
        // Seeds the address through the API; its district, address and street show up in the
        // form's area and detail fields.
        addAddress("李四", "13900000001");
        MyAddressActivity list = launch(MyAddressActivity.class, new Intent());
        tap(row(list, 0).findViewById(R.id.iv_myaddr_update));
        AddAddressActivity edit = next(list, AddAddressActivity.class);
        // The area field joins the district and address sent by addAddress.
        assertEquals("浙江省杭州市滨江区滨江区江南大道", text(edit, R.id.tv_add_area));
        assertEquals("1号", text(edit, R.id.et_add_detailaddrs));
        type(edit, R.id.et_add_username, "李四四");
        type(edit, R.id.et_add_phoneno, "13900000002");
        type(edit, R.id.et_add_detailaddrs, "2号");
        click(edit, R.id.btn_add_submit);
        awaitToast("修改成功");
        later(500);
        back(edit, list);
        awaitListed(list, "李四四\n13900000002\n浙江省杭州市滨江区\r滨江区江南大道\n门楼号：2号\n");
    }

    /** Jobs 5 and 6: make the second the default, delete the first, then choose the one left for the caller. */
    @Test
    public void setDefaultDeleteAndChoose() {
        login("13800000001");
        addAddress("甲", "13900000001");
        addAddress("乙", "13900000002");
        JsonArray all = api(BaseConstants.ADRSLIST_URL).getAsJsonArray();
        String first = all.get(0).getAsJsonObject().get("id").getAsString();
        String second = all.get(1).getAsJsonObject().get("id").getAsString();
        MyAddressActivity list = launch(MyAddressActivity.class, new Intent().putExtra("action", "choose"));
        // Opened with action choose, the list returns a clicked row as its result later in this
        // test.
        row(list, 1).findViewById(R.id.tv_myaddr_moren).performClick();
        awaitToast("设置成功");
        // Making the second address the default clears the flag on the first, on the server.
        assertEquals("0", server.addresses().get(first).get("is_default"));
        assertEquals("1", server.addresses().get(second).get("is_default"));
        tap(row(list, 0).findViewById(R.id.iv_myaddr_del));
        // the dialog's ✕ takes a slip back
        Dialog slip = ShadowDialog.getLatestDialog();
        // The ✕ closes the dialog without a delete; the second tap then confirms with ok.
        tap(slip.findViewById(R.id.iv_x));
        assertFalse(slip.isShowing());
        tap(row(list, 0).findViewById(R.id.iv_myaddr_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        awaitToast("删除成功");
        assertNull(server.addresses().get(first));
        ListView lv = (ListView) list.findViewById(R.id.lv_myaddr_addrs);
        assertEquals(1, lv.getAdapter().getCount());
        // In choose mode, a row click finishes the list with the chosen address as a serializable
        // extra.
        lv.performItemClick(row(list, 0), 0, 0);
        assertTrue(list.isFinishing());
        AddressInfo chosen = (AddressInfo) shadowOf(list).getResultIntent().getSerializableExtra("address");
        // Expects result code 1, then the second address's id, its name and default flag 1, joined
        // into one string.
        assertEquals(1 + second + "乙1", shadowOf(list).getResultCode() + chosen.getId() + chosen.getUserName() + chosen.getIsDefault());
    }

    /** Job 7: a guest (no token) gets the form back as a map (result 11); nothing is posted. */
    @Test
    public void guestGetsTheFormBack() {
        // A UserInfo with no token makes the form treat the user as a guest.
        LocalData.getInstance().setUserInfo(new UserInfo());
        AddAddressActivity add = launch(AddAddressActivity.class, new Intent().putExtra("action", "add"));
        type(add, R.id.et_add_username, "王五");
        type(add, R.id.et_add_phoneno, "13900000003");
        click(add, R.id.ll_add_area);
        final AddAppAddrActivity pick = next(add, AddAppAddrActivity.class);
        pickRegion(pick, 3, 0);
        click(pick, R.id.btn_addapp_submit);
        // Waits until the picker has set its result before handing it back to the form.
        await(new Condition() {
            public boolean holds() {
                return shadowOf(pick).getResultIntent() != null;
            }
        });
        back(pick, add);
        click(add, R.id.btn_add_submit);
        // Result 11 and a map extra stand in place of a server post; the map holds the form
        // fields, the picked region and the latitude, but no token.
        assertEquals(11, shadowOf(add).getResultCode());
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) shadowOf(add).getResultIntent().getSerializableExtra("map");
        assertEquals("王五|13900000003|浙江省杭州市下城区|30.2775", map.get("user_name") + "|" + map.get("mobile_phone")
                + "|" + map.get("district") + "|" + map.get("latitude"));
        assertFalse(map.containsKey("token"));
    }

    /**
     * Formats a picker result as "code region|detail|lat|lng" so a test can check it with a single
     * assertion.
     */
    private String picked(Activity pick) {
        Intent r = shadowOf(pick).getResultIntent();
        return shadowOf(pick).getResultCode() + " " + r.getStringExtra("province") + "|"
                + r.getStringExtra("detailadrs") + "|" + r.getStringExtra("lat") + "|" + r.getStringExtra("lng");
    }

    /**
     * Posts one fixed address for the given name and phone straight to the API, as a precondition.
     */
    private void addAddress(String name, String phone) {
        api(BaseConstants.ADDADRS_URL, "user_name", name, "mobile_phone", phone, "district", "浙江省杭州市滨江区",
                "address", "滨江区江南大道", "street", "1号", "latitude", "30.2084", "longitude", "120.2119");
    }

    private View row(MyAddressActivity list, final int i) {
        final ListView lv = (ListView) list.findViewById(R.id.lv_myaddr_addrs);
        await(new Condition() {
            public boolean holds() {
                // Each poll lets 20ms of looper time pass so the list can fill and lay out its
                // rows.
                later(20);
                return lv.getChildCount() > i;
            }
        });
        return lv.getChildAt(i);
    }

    private void awaitListed(MyAddressActivity list, final String text) {
        final View lv = list.findViewById(R.id.lv_myaddr_addrs);
        await(new Condition() {
            public boolean holds() {
                later(20);
                // Matches the whole expected block against all visible text in the list, in tree
                // order.
                return texts(lv).contains(text);
            }
        });
    }

    /** Job 6 after the default is deleted: another can be made the default; a failed delete keeps the address. */
    @Test
    public void deleteTheDefaultThenSetAnotherAndAFailedDeleteKeepsIt() {
        login("13800000001");
        addAddress("甲", "13900000001");
        addAddress("乙", "13900000002");
        String first = api(BaseConstants.ADRSLIST_URL).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        MyAddressActivity list = launch(MyAddressActivity.class, new Intent());
        // Makes the second address the default, then deletes it.
        tap(row(list, 1).findViewById(R.id.tv_myaddr_moren));
        awaitToast("设置成功");
        tap(row(list, 1).findViewById(R.id.iv_myaddr_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        awaitToast("删除成功");
        // With the default gone, the remaining row can still be made the default.
        tap(row(list, 0).findViewById(R.id.tv_myaddr_moren));
        awaitToast("设置成功");
        assertEquals("1", server.addresses().get(first).get("is_default"));
        // From here on, the server answers address/del with a failure.
        server.fail("address/del");
        tap(row(list, 0).findViewById(R.id.iv_myaddr_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(new Condition() {
            public boolean holds() {
                // A failed delete shows a toast that starts with " 原因：".
                return toast().startsWith(" 原因：");
            }
        });
        ListView lv = (ListView) list.findViewById(R.id.lv_myaddr_addrs);
        // The address stays, both in the adapter and in the drawn rows.
        assertEquals("甲", ((AddressInfo) lv.getAdapter().getItem(0)).getUserName());
        assertTrue(texts(lv).startsWith("甲\n"));
    }

    /** Job 3: 提交 with only a region while the place search answers nothing: the form stays, and nothing breaks. */
    @Test
    public void submitWhileThePlaceSearchFails() {
        AddAppAddrActivity pick = launch(AddAppAddrActivity.class, new Intent());
        pickRegion(pick, 3, 1);
        String place = System.getProperty("kdx.place");
        // getPlaceSuggestion reads kdx.place on each call, so the search from this submit goes to
        // a path under which it gets no answer.
        System.setProperty("kdx.place", place + "/gone");
        try {
            click(pick, R.id.btn_addapp_submit);
            final boolean[] searched = new boolean[1];
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {// runs once the search is done
                public void run() {
                    searched[0] = true;
                }
            });
            await(new Condition() {
                public boolean holds() {
                    return searched[0];
                }
            });
            // A little more looper time lets anything posted after the search run.
            later(10);
        } finally {
            // Restored in finally so later tests keep the working base URL.
            System.setProperty("kdx.place", place);
        }
        // With no suggestion, the picker stays open.
        assertFalse(pick.isFinishing());
    }
}
