/*
 * Runs the login, nickname and discussion screens against a local SnoreServer that is started
 * before each test and stopped after it. Network calls run on real background threads, so the
 * tests poll with Support.waitFor until server state or the UI changes. Support.ask queries the
 * server directly to confirm what arrived. Dialog input always goes to the most recently shown
 * MaterialDialog.
 */
package com.example.user.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import snoreserver.SnoreServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAndServerTest {

    /**
     * An 11-digit number that passes the login form's checks, while the 7-digit "1380000" below
     * fails them.
     */
    private static final String NUMBER = "13800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gives access to what the server recorded, such as the last code issued to a number.
     */
    private SnoreServer server;

    @Before
    public void startServer() throws Exception {
        server = Support.startServer();
    }

    @After
    public void stopServer() {
        Support.stopServer();
    }

    private SharedPreferences currentUser() {
        return app.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
    }

    /**
     * Fills the input of the latest dialog and presses its positive button; the cast throws if
     * that dialog is not a MaterialDialog.
     */
    private static void answer(String input) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Only sets the two fields and clicks nothing.
     */
    private static void fill(LoginActivity activity, String number, String code) {
        ((EditText) activity.findViewById(R.id.editText_userid)).setText(number);
        ((EditText) activity.findViewById(R.id.editText_vcode)).setText(code);
    }

    @Test
    public void loginWithTheCodeTheServerMadeSavesUserNicknameAndAlias() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(activity, NUMBER, "");
        Button getCode = (Button) activity.findViewById(R.id.btn_getcode);
        getCode.performClick();
        // The code request runs off the main thread, so the test waits until the server has issued
        // a code.
        Support.waitFor(() -> server.lastCode(NUMBER) != null);
        // The button turns into a countdown in parentheses between 110 and 129 seconds, such as
        // "(119s)".
        assertTrue(getCode.getText().toString().matches("\\(1[12]\\ds\\)"));

        fill(activity, NUMBER, server.lastCode(NUMBER));
        activity.findViewById(R.id.btn_login).performClick();
        // The nickname dialog shows up only after login has finished.
        Support.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(NUMBER, currentUser().getString("user_id", null));
        // Login also stores the number as the push alias.
        assertEquals(NUMBER, app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("alias", null));

        answer("小明");
        // Confirming the nickname closes the login screen.
        assertTrue(activity.isFinishing());
        assertEquals("小明", currentUser().getString("user_name", null));
        // The nickname reaches the server asynchronously, so the test polls the user lookup until
        // it is there.
        Support.waitFor(() -> Support.ask("searchUserByUserID", "hisid=" + NUMBER).contains("小明"));
    }

    @Test
    public void loginErrorsShowTheirToasts() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = activity.findViewById(R.id.btn_login);
        // Each row holds a number, a code and the expected toast. The toast is read right after
        // the click, so these checks run on the main thread before any request is sent.
        String[][] cases = {
                {"", "123456", "手机号码未填写"},
                {"1380000", "123456", "手机号码格式不正确"},
                {NUMBER, "", "验证码未填写"},
                {NUMBER, "1234", "验证码格式不正确"},
        };
        for (String[] c : cases) {
            fill(activity, c[0], c[1]);
            login.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        // A well-formed code that the server is expected to reject.
        fill(activity, NUMBER, "000000");
        login.performClick();
        // The login button hides while the request is out and comes back with the error toast.
        assertEquals(View.INVISIBLE, login.getVisibility());
        Support.waitFor(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.getVisibility());
        // Nothing is stored when login fails.
        assertEquals("未设置", currentUser().getString("user_id", "未设置"));
    }

    @Test
    public void nicknameChangeReachesServerAndShowsOnReturn() throws Exception {
        // Registers the user on the server and marks them current, so the drawer starts with the
        // placeholder name.
        Support.ask("addUser", "user_id=" + NUMBER);
        currentUser().edit().putString("user_id", NUMBER).commit();
        ActivityController<NavigationDrawerActivity> controller = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        TextView username = (TextView) controller.get().findViewById(R.id.tv_username);
        assertEquals("未设置", username.getText().toString());

        username.performClick();
        answer("老王");
        Support.waitFor(() -> Support.ask("searchUserByUserID", "hisid=" + NUMBER).contains("老王"));
        // The test relies on a pause and resume to refresh the name label.
        controller.pause().resume();
        assertEquals("老王", username.getText().toString());
    }

    @Test
    public void discussOpensTheServersPageThroughTheSetting() throws Exception {
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // Robolectric records the started activity without running it, so BrowserActivity is built
        // from the recorded intent.
        shadowOf(drawer).clickMenuItem(R.id.action_discuss);
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        String url = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
        // The WebView's address must carry the wave.server prefix that NetWorkHelper.getUrl puts
        // on.
        assertEquals(System.getProperty("wave.server") + "/LendMeASeat/snore_server/discussion", url);
        // Also confirms the server answers that path with an HTML page.
        assertTrue(Support.ask("discussion", "").contains("<html>"));
    }
}
