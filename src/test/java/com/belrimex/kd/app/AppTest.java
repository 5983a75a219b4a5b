package com.belrimex.kd.app;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.stub.StubServer;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in server, the bounded wait, and going through the screens as a user would, on a
 * 1080x1920 screen drawn for real (one graphics mode for all: a second would load the app, and its server, twice).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() {
        // Resetting clears the server's data, so no test sees the addresses or codes of another.
        server = StubServer.start();
        server.reset();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Idles the main looper (where Volley delivers) until the condition holds, for at most ten seconds. */
    protected void await(Condition c) {
        try {
            // 500 rounds with a 20 ms sleep bound the wait at about ten seconds, plus the idle
            // time.
            for (int i = 0; i < 500; i++) {
                // Idling first runs every task already posted, so the condition sees delivered
                // responses.
                shadowOf(Looper.getMainLooper()).idle();
                if (c.holds()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test instead of being retried.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected void later(long ms) {
        // This moves the looper's clock forward and runs the delayed tasks that fall due within
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends Activity> T launch(Class<T> c, Intent i) {
        // setup() takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Launches the activity that the given one started last, checking its class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> c) {
        // This takes the intent off the queue, so each start can be followed only once.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) {
            fail("nothing started from " + from.getClass().getSimpleName());
        }
        assertEquals(c.getName(), i.getComponent().getClassName());
        return launch(c, i);
    }

    /** Waits until the activity starts one of the given class, then launches it. */
    protected <T extends Activity> T awaitNext(Activity from, Class<T> c) {
        return launch(c, awaitStarted(from, c));
    }

    /** Waits until the activity starts one of the given class; the intent. */
    protected Intent awaitStarted(final Activity from, final Class<?> c) {
        await(new Condition() {
            public boolean holds() {
                // Peeking leaves the intent queued until it matches; it is then taken below.
                Intent i = shadowOf(from).peekNextStartedActivity();
                return i != null && c.getName().equals(i.getComponent().getClassName());
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The running main screen comes back to the front: MainActivity is singleTask, so a start of it (the intent, or
     * null for Back) goes to this one; Robolectric applies no launch modes.
     */
    protected void toMain(MainActivity main, Intent started) {
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // The order pause, new intent, then resume is the one the platform uses for a singleTask
        // activity that is brought back.
        ins.callActivityOnPause(main);
        if (started != null) {
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            ins.callActivityOnNewIntent(main, started);
        }
        ins.callActivityOnResume(main);
        later(10);
        assertFalse(main.isFinishing());
    }

    /** Waits until the screen closes, then hands its result to the screen that opened it. */
    protected void back(final Activity from, Activity to) {
        await(new Condition() {
            public boolean holds() {
                return from.isFinishing();
            }
        });
        // The original intent of the closing screen goes in as the request, together with its
        // result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        later(10);
    }

    /** Logs in through the app: 登录 on the logged-out 我的电器 tab, the SMS code, then back on the main screen. */
    protected MainActivity login(String phone) {
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main, R.id.titlebar_right);
        LoginActivity login = next(main, LoginActivity.class);
        signIn(login, phone);
        return next(login, MainActivity.class);
    }

    /** On the login screen: the phone, the new SMS code the server sent to it, 登录; waits until the screen closes. */
    protected void signIn(final LoginActivity login, final String phone) {
        // The old code is kept so that the wait is for a freshly sent one and not one left over.
        final String old = server.accounts().smsCode(phone);
        type(login, R.id.et_login_phone, phone);
        click(login, R.id.btn_login_getyzm);
        await(new Condition() {
            public boolean holds() {
                String code = server.accounts().smsCode(phone);
                return code != null && !code.equals(old);
            }
        });
        type(login, R.id.et_login_yzm, server.accounts().smsCode(phone));
        click(login, R.id.btn_login_submit);
        await(new Condition() {
            public boolean holds() {
                return login.isFinishing();
            }
        });
    }

    /**
     * A precondition made through the app's own client, as the logged-in user: posts the form to the API and waits for
     * the answer's data (status 200 expected). The jobs themselves go through the screens.
     */
    protected JsonElement api(String url, String... keyValues) {
        Map<String, String> p = new HashMap<String, String>();
        UserInfo u = LocalData.getInstance().getUserInfo();
        // This needs a logged-in user; with no UserInfo it throws here.
        p.put("user_id", u.getId());
        p.put("token", u.getToken());
        // Arguments go in key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        final DataResult<JsonElement>[] got = new DataResult[1];
        VolleyUtil.initialize(RuntimeEnvironment.getApplication());
        VolleyUtil.postObjectApi(url, p, new TypeToken<DataResult<JsonElement>>() {
        }.getType(), new ResponseListener<DataResult<JsonElement>>() {
            public void onErrorResponse(VolleyError error) {
                // A network error is thrown on the main looper, so it surfaces from await's idle
                // and fails the test.
                throw new AssertionError(error);
            }

            public void onResponse(DataResult<JsonElement> r) {
                got[0] = r;
            }
        });
        await(new Condition() {
            public boolean holds() {
                return got[0] != null;
            }
        });
        // The server's message becomes the failure text when the status is not 200.
        assertEquals(got[0].getMsg(), 200, got[0].getStatus());
        return got[0].getData();
    }

    /** 省市区 touched; the region picker's province and district wheels dragged down by that many rows, then 确定. */
    protected void pickRegion(Activity a, int province, int district) {
        tap(a.findViewById(R.id.et_addapp_pos));
        View pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        drag(pw.findViewById(R.id.pv_province), province);
        drag(pw.findViewById(R.id.pv_district), district);
        pw.findViewById(R.id.btn_confirm).performClick();
    }

    private void drag(View v, int rows) {
        // Each move puts the finger one more 40dp row up. PickerView then selects the next item
        // and resets its offset, so the selection moves forward by rows, stopping at the last
        // item.
        float h = 40 * v.getResources().getDisplayMetrics().density;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 1; i <= rows; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -h * i, 0));
        }
        // The release is what makes the wheel report its selection.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, -h * rows, 0));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void awaitToast(final String text) {
        await(new Condition() {
            public boolean holds() {
                return text.equals(toast());
            }
        });
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits until an order's detail has loaded the order. */
    protected void awaitOrder(final OrderDetailActivity d) {
        await(new Condition() {
            public boolean holds() {
                return text(d, R.id.tv_orderdetail_orderid).length() > 0;
            }
        });
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every visible text on the screen, in tree order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Views that are invisible or gone are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and every text found ends with \n.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** A finger's tap: the view is shown on the screen with a size and something drawn, and is touched at its centre. */
    protected void tap(View v) {
        // Letting pending layout run first gives the view its real size and position.
        later(20);
        int w = v.getWidth(), h = v.getHeight();
        assertTrue(v + " " + w + "x" + h, v.isShown() && w > 0 && h > 0);
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        // A blank bitmap of the same size is fully transparent, so matching it means the view drew
        // nothing.
        assertFalse(v + " shows nothing", drawn.sameAs(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View window = v.getRootView();
        float x = at[0] + w / 2f, y = at[1] + h / 2f;
        // The centre must fall inside the root view, or a finger could not reach it.
        assertTrue(v + " off the screen", x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        later(50);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The 300 ms also lets a list's delayed item click run.
        later(300);// a list shows its item pressed before it clicks it
    }

    /** Waits until the screen's request has answered, its loading dialog closed (a failure too). */
    protected void awaitClosed(final BaseActivity a) {
        await(new Condition() {
            public boolean holds() {
                // The dialog being shown by getlDialog is closed once the request has answered,
                // whether it succeeded or failed.
                return !a.getlDialog().isShowing();
            }
        });
    }

    /**
     * The user pulls a SwipeRefreshLayout down from its top, past the spinner's mark, and lets go: the spinner shows; its
     * move into place, which tells the screen to refresh, is never drawn here, so the test tells it.
     */
    protected static void pull(View v) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The touch starts 20px below the view's top.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + 20;
        long t = SystemClock.uptimeMillis();
        View window = v.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 80px, and then the release at 800px, pull well past the mark at which
            // the spinner starts refreshing.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 80 * i, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 800, 0));
        assertTrue(((SwipeRefreshLayout) v).isRefreshing());
        // The listener is read by reflection from the private field mListener; if that field is
        // missing, the test fails with NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
    }
}
