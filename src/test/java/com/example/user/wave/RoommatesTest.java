/*
 * Robolectric tests of the roommate features, run against an in-memory SnoreServer that Support
 * starts on a local port before each test and stops after it. Two users are registered for each
 * test, and a login is simulated by writing the user id into the CurrentUser preferences that the
 * screens read. The app's network answers arrive on another thread, so assertions that depend on
 * them go through Support.waitFor, which polls while stepping the main looper. Server state is
 * checked through the server's own queries or through lastPush, and a Camera shadow records
 * whether the flash light was started.
 */
package com.example.user.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import snoreserver.SnoreServer;

/**
 * Registering Torch here makes Robolectric use it as the Camera shadow for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoommatesTest.Torch.class)
public class RoommatesTest {

    /** Tells whether the camera light went on. */
    @Implements(Camera.class)
    public static class Torch extends ShadowCamera {
        /**
         * Static and shared by all tests, so the push test resets it first. It is volatile so that
         * a write from another thread is seen by the polling loop.
         */
        static volatile boolean lit;

        @Implementation
        protected void startPreview() {
            // Calling the parent keeps ShadowCamera's own preview state before the light is
            // recorded.
            super.startPreview();
            lit = true;
        }
    }

    /**
     * Phone numbers serve as user ids on the server.
     */
    private static final String ME = "13800000001";
    private static final String HIM = "13800000002";
    private final Application app = RuntimeEnvironment.getApplication();
    private SnoreServer server;

    @Before
    public void startServer() throws Exception {
        server = Support.startServer();
        // ME keeps the name addUser gives it, which the server sets to the id itself, while HIM is
        // renamed Him. This is why the lists show Him for HIM but the bare number for ME.
        Support.ask("addUser", "user_id=" + ME);
        Support.ask("addUser", "user_id=" + HIM);
        Support.ask("setUsername", "userid=" + HIM + "&username=Him");
    }

    @After
    public void stopServer() {
        Support.stopServer();
    }

    private void logIn(String userId) {
        // commit writes synchronously, so a screen opened right after already sees the user.
        app.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();
    }

    private void roommates() throws Exception {
        // HIM sends ME a request, which is then confirmed. The server marks HIM-to-ME confirmed
        // and adds a confirmed ME-to-HIM relation, so each side has one roommate.
        Support.ask("addRelationInfo", "myid=" + HIM + "&hisid=" + ME);
        Support.ask("updateRelationshipInfo", "myid=" + HIM + "&hisid=" + ME + "&flag=true");
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Lets posted adapter updates reach the list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View row(Activity activity, int id) {
        RecyclerView list = list(activity);
        // Robolectric does not lay out views by itself, so the list is measured and laid out at
        // 480 by 800 pixels. Without this no view holder exists at position 0 and the lookup gives
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private static FriendsControlActivity control() throws Exception {
        FriendsControlActivity activity = Robolectric.buildActivity(FriendsControlActivity.class).setup().get();
        // The screen counts as loaded once its swipe refresh stops. waitFor fails the test after
        // five seconds.
        Support.waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return activity;
    }

    private static void opens(NavigationDrawerActivity drawer, int item, Class<?> screen) {
        drawer.onNavigationItemSelected(((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // The 300 ms clock advance gives a delayed activity start time to happen before the
        // started Intent is checked by class name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(screen.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerOpensLoginUntilAUserIsSaved() {
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // Without a saved user, the manual-control and friendship items lead to login, while
        // settings opens either way.
        opens(drawer, R.id.nav_manual, LoginActivity.class);
        opens(drawer, R.id.nav_friendship, LoginActivity.class);
        opens(drawer, R.id.nav_settings, SeetingsActivity.class);
        // The same drawer then opens the actual screens, so the user check is made when an item is
        // selected, not when the drawer is created.
        logIn(ME);
        opens(drawer, R.id.nav_manual, FriendsControlActivity.class);
        opens(drawer, R.id.nav_friendship, FriendshipActivity.class);
    }

    @Test
    public void listLoadsAndVibrateReachesTheServer() throws Exception {
        logIn(ME);
        control();
        // With no confirmed relation the list is empty. A toast tells the user there is no
        // roommate to control yet and to add one at the top right.
        assertEquals("您还没有舍友可以控制，点击右上角添加", ShadowToast.getTextOfLatestToast());

        roommates();
        FriendsControlActivity activity = control();
        assertEquals("Him", ((TextView) row(activity, R.id.textView_username)).getText().toString());
        Button vibrate = (Button) row(activity, R.id.button_vibrate);
        vibrate.performClick();
        // The click must reach the server as a controlOthersPhone call for HIM with type virbate,
        // spelled as the app sends it.
        Support.waitFor(() -> "virbate".equals(server.lastPush(HIM)));
        shadowOf(Looper.getMainLooper()).idle();
        // The button then counts down. Either 10 or 9 seconds is accepted, since a second may pass
        // between the click and this check.
        assertTrue(vibrate.getText().toString().matches("\\((10|9)s\\)"));
    }

    /**
     * Opens the add dialog from the menu, types the number and presses the positive button to
     * start the search.
     */
    private static void add(FriendsControlActivity activity, String number) {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(number);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void confirm() throws Exception {
        // The confirmation dialog appears only after the search answer, so the test waits for it
        // before pressing its positive button.
        Support.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void addFindsUnknownAndRepeatedNumbers() throws Exception {
        logIn(ME);
        FriendsControlActivity activity = control();
        add(activity, "13999999999");
        // An unknown number gives a toast saying the other side has not registered, and no
        // confirmation dialog.
        Support.waitFor(() -> "对方还没有注册".equals(ShadowToast.getTextOfLatestToast()));

        add(activity, HIM);
        confirm();
        // Once confirmed, a registered number gets a request. A toast says it was sent and awaits
        // approval, FriendshipActivity opens and the server holds a ME-to-HIM relation.
        Support.waitFor(() -> "发送成功，等待对方同意".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(FriendshipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Support.ask("getRelationByHisID", "hisid=" + HIM).contains("\"myid\":\"" + ME + "\""));

        add(activity, HIM);
        confirm();
        // Asking again for HIM gives a toast saying you are already friends. The server answers
        // exists when a relation is found in either direction, even an unconfirmed one.
        Support.waitFor(() -> "你们已经是好友了".equals(ShadowToast.getTextOfLatestToast()));

        add(activity, "13999999999");
        Support.waitFor(() -> "对方还没有注册".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown number after a known one must still show no dialog, so the earlier
        // confirmation dialog is expected to be closed.
        assertFalse("no dialog for the number found before", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAcceptedRequestListsBothSides() throws Exception {
        // An unconfirmed request from ME to HIM, viewed by HIM.
        Support.ask("addRelationInfo", "myid=" + ME + "&hisid=" + HIM);
        logIn(HIM);
        FriendshipActivity requests = Robolectric.buildActivity(FriendshipActivity.class).setup().get();
        Support.waitFor(() -> list(requests).getAdapter().getItemCount() == 1);
        assertEquals(ME, ((TextView) row(requests, R.id.textView_username)).getText().toString());
        Button accept = (Button) row(requests, R.id.button_action_status);
        // The button reads accept (通过) until pressed. After the server confirms, it must read
        // added (已添加).
        assertEquals("通过", accept.getText().toString());
        accept.performClick();
        Support.waitFor(() -> Support.ask("getRelationByHisID", "hisid=" + HIM).contains("\"ifconfirm\":\"true\""));
        Support.waitFor(() -> "已添加".equals(((Button) row(requests, R.id.button_action_status)).getText().toString()));

        // HIM's control list now has ME. After switching the saved user, ME's list has HIM, since
        // confirming adds the confirmed reverse relation.
        assertEquals(1, list(control()).getAdapter().getItemCount());
        logIn(ME);
        assertEquals(1, list(control()).getAdapter().getItemCount());
    }

    @Test
    public void deleteEndsTheRelationBothWays() throws Exception {
        roommates();
        logIn(ME);
        FriendsControlActivity activity = control();
        row(activity, R.id.button_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The row is expected gone right after the dialog's positive button. The wait then checks
        // that both confirmed directions are gone on the server.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        Support.waitFor(() -> "[]".equals(Support.ask("getConfirmedRelationByMyID", "myid=" + ME))
                && "[]".equals(Support.ask("getConfirmedRelationByMyID", "myid=" + HIM)));
    }

    private void push(String content) {
        // An explicit broadcast to PushReceiver carrying the extra content, which the receiver's
        // base class turns into a pass-through message. Idling delivers it.
        app.sendBroadcast(new Intent().setClassName(app, PushReceiver.class.getName()).putExtra("content", content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPushVibratesOrFlashesOnlyWhileControlIsAllowed() throws Exception {
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A virbate push must start the vibrator and toast that a roommate vibrated your phone.
        push("virbate");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals("舍友震动了你的手机", ShadowToast.getTextOfLatestToast());
        Torch.lit = false;
        // A splash push must start the camera preview and toast that a roommate turned on your
        // flash.
        push("splash");
        Support.waitFor(() -> Torch.lit);
        assertEquals("舍友打开了你的闪光灯", ShadowToast.getTextOfLatestToast());

        SeetingsActivity settings = Robolectric.buildActivity(SeetingsActivity.class).setup().get();
        Switch control = (Switch) settings.findViewById(R.id.switch_control);
        // The control switch starts checked, and a click must save false under switch_control in
        // the control preferences.
        assertTrue(control.isChecked());
        control.performClick();
        assertFalse(app.getSharedPreferences("control", Context.MODE_PRIVATE).getBoolean("switch_control", true));
        // Toasts and vibration are cleared so that the next checks see only the effect of the push
        // sent while control is off.
        ShadowToast.reset();
        vibrator.cancel();
        push("virbate");
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
