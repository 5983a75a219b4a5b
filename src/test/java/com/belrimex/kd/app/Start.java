package com.belrimex.kd.app;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): the stand-in server up, the app pointed at it, StartActivity launched as Robolectric
 * hosts it, and after the 3 s splash what MainActivity shows is printed (with -Dkdx.login=phone, after logging in).
 */
public class Start extends AppTest {
    @Test
    public void start() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The splash starts MainActivity only after 3 s, so the clock is moved past that first.
        later(3000);
        MainActivity main = next(splash, MainActivity.class);
        String phone = System.getProperty("kdx.login");// -Dkdx.login=手机号：登录后的主界面
        if (phone != null) {
            main = login(phone);
        }
        // Gives the main screen's loads time to show before printing.
        later(500);
        System.out.println("== " + main.getClass().getSimpleName() + " (API " + server.baseUrl() + ")\n"
                + texts(main.getWindow().getDecorView()));
    }
}
