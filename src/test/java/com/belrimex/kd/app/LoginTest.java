package com.belrimex.kd.app;

import android.content.Intent;
import android.view.View;

import com.belrimex.application.BaseConstants;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.util.PreferencesUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    @Test
    public void personalLoginShowsMyAppliancesAndStaysLoggedIn() {
        MainActivity main = login("13800000001");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_logined).getVisibility());
        assertEquals("删除", texts(main.findViewById(R.id.titlebar_right)).trim());
        // the next start restores the user from LastLogin
        LocalData.getInstance().setUserInfo(null);
        MainActivity again = launch(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_logined).getVisibility());
        assertEquals("13800000001", LocalData.getInstance().getUserInfo().getMobilephone());
        assertTrue(PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LastLogin", "").contains("13800000001"));
    }
}
