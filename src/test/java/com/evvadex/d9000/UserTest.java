/*
 * Walks the user-facing screens from the splash under Robolectric, the way a user would. Each step
 * clicks a view, then waits for a toast or for the next started activity, which it builds from
 * that activity's intent. Since the account service gives no answer, each request is judged by the
 * failure toast it ends in. The static helpers click, type, next, confirm and text are shared with
 * UserInputRulesTest. Tests that change Env's static fields put them back in finally, and the
 * main-screen tests start from Host.main.
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvadex.d9000.branch.DialogWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import evvadex.android.Parameters;

/**
 * J17-J21, J30, J31: the login, register and forgotten-password screens, the user tab, user info,
 * the sound tab, the web viewer and the update check, from the start. The account service can't
 * be reached (every request returns null), so each request ends in the screen's own failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /** Clicks the view and returns the toast it leads to (null for none). */
    static String click(Activity activity, int id) {
        // Cleared first, so a toast left over from an earlier click can't be taken for this one's.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // Waits up to 1 s; a toast shown later than that is missed and null is returned.
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 1000);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets the text directly; no focus or key events are sent.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen the given one started next, created as the system does. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Waits up to 2 s for the screen to start another; peek leaves the intent in place so the
        // get below still finds it.
        Host.until(() -> shadowOf(from).peekNextStartedActivity() != null, 2000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A different screen fails here; if none was started, the intent is null and this throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Created from the very intent the screen sent, extras included.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Presses the confirm button of the showing dialog with this title or message. */
    static void confirm(int titleOrMessage) {
        // Host.dialog finds the showing dialog by this text; the short run lets the button's work
        // settle before the test goes on.
        Host.dialog(text(titleOrMessage)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(50);
    }

    static String text(int id) {
        // Resolved against the app's resources, so the expected strings follow the current locale.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** J18 and J19 by phone: login by password and by SMS code, register and forgotten password. */
    @Test
    public void phoneLoginRegisterAndForgetEndInTheServiceFailure() throws Exception {
        String denied = text(R.string.error_access_denied);
        // splash(false): no user is stored, so the splash opens the password login.
        UserActivityPassword login = next(Host.splash(false), UserActivityPassword.class);
        // no WeChat app id here, so no WeChat login is offered
        assertEquals(View.INVISIBLE, login.findViewById(R.id.user_button_p_wechat).getVisibility());
        type(login, R.id.user_edit_p_phone, "13800000000");
        type(login, R.id.user_edit_p_pass, "secret1");
        assertEquals(denied, click(login, R.id.user_button_p_login));

        // The verify link leads to the SMS-code login.
        login.findViewById(R.id.user_text_p_verify).performClick();
        UserActivityMobile mobile = next(login, UserActivityMobile.class);
        type(mobile, R.id.user_edit_m_phone, "13800000000");
        assertEquals(denied, click(mobile, R.id.user_button_m_getcode));
        type(mobile, R.id.user_edit_m_code, "123456");
        assertEquals(denied, click(mobile, R.id.user_button_m_login));

        mobile.findViewById(R.id.user_text_m_register).performClick();
        UserActivityRegisterMobile register = next(mobile, UserActivityRegisterMobile.class);
        // The policy is agreed through its dialog, since the register screens refuse while the box
        // is clear.
        register.findViewById(R.id.user_text_rm_policy).performClick();
        confirm(R.string.dialog_msg_policy);
        type(register, R.id.user_edit_rm_phone, "13800000000");
        assertEquals(denied, click(register, R.id.user_button_rm_getcode));
        type(register, R.id.user_edit_rm_code, "123456");
        type(register, R.id.user_edit_rm_pass1, "secret1");
        type(register, R.id.user_edit_rm_pass2, "secret1");
        // no code came from the service, so none typed can match
        assertEquals(text(R.string.error_phonecodeerror), click(register, R.id.user_button_rm_register));

        // Back from register starts the password login rather than only closing, which is why next
        // finds it.
        register.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        login = next(register, UserActivityPassword.class);
        login.findViewById(R.id.user_text_p_forget).performClick();
        UserActivityForgetMobile forget = next(login, UserActivityForgetMobile.class);
        type(forget, R.id.user_edit_fm_phone, "13800000000");
        // The forget screen's own get-code button also ends in the refusal.
        assertEquals(denied, click(forget, R.id.user_button_fm_getcode));
        forget.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        next(forget, UserActivityPassword.class);
    }

    /** J18 and J19 by email, the screens of the build outside China (Env.VERSION_CN false). */
    @Test
    public void emailLoginRegisterAndForgetEndInTheServiceFailure() throws Exception {
        String denied = text(R.string.error_access_denied);
        // False makes the splash open the email login instead of the phone one.
        Env.VERSION_CN = false;
        try {
            UserActivityEmail login = next(Host.splash(false), UserActivityEmail.class);
            type(login, R.id.user_edit_e_mail, "user@example.com");
            type(login, R.id.user_edit_e_pass, "secret1");
            assertEquals(denied, click(login, R.id.user_button_e_login));

            login.findViewById(R.id.user_text_e_register).performClick();
            UserActivityRegisterEmail register = next(login, UserActivityRegisterEmail.class);
            register.findViewById(R.id.user_text_re_policy).performClick();
            confirm(R.string.dialog_msg_policy);
            type(register, R.id.user_edit_re_mail, "user@example.com");
            assertEquals(denied, click(register, R.id.user_button_re_getcode));
            register.onKeyDown(KeyEvent.KEYCODE_BACK, null);

            login = next(register, UserActivityEmail.class);
            login.findViewById(R.id.user_text_e_forget).performClick();
            UserActivityForgetEmail forget = next(login, UserActivityForgetEmail.class);
            type(forget, R.id.user_edit_fe_email, "user@example.com");
            assertEquals(denied, click(forget, R.id.user_button_fe_getcode));
            forget.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            next(forget, UserActivityEmail.class);
        } finally {
            // Env's fields are static, so both are put back for the tests that run afterwards.
            Env.VERSION_CN = true;
            Env.UPDATE_REGION = 0;
        }
    }

    /** J20: the user tab shows the stored user; the language choice is stored and the next screen shows it. */
    @Test
    public void userTabShowsTheUserAndSwitchesLanguage() throws Exception {
        // Host.main gives a main screen with the user already signed in.
        MainActivity main = Host.main();
        ((TabHost) main.findViewById(R.id.main_view_tabhost)).setCurrentTabByTag("USER");
        // the user as signed in (Host.signIn): the phone number kept encrypted, as a login stores it
        assertEquals("13800000000", ((TextView) main.findViewById(R.id.tab_user_head_name)).getText().toString());

        // The preferences file the language choice is written to, under D9000_LANGUAGE.
        Parameters params = new Parameters(main, "D9000_PARAM");
        // Taken before any choice, to compare against once the system language is chosen again.
        Locale system = main.getResources().getConfiguration().getLocales().get(0);
        chooseLanguage(main, R.id.tab_user_button_setting_tc);
        // Traditional Chinese is stored as CN_tw and applied to the configuration at once.
        assertEquals("CN_tw", params.ReadString("D9000_LANGUAGE", null));
        assertEquals(Locale.TRADITIONAL_CHINESE, main.getResources().getConfiguration().getLocales().get(0));
        // The About label shows which strings the next screen loads: traditional, then simplified,
        // then English.
        assertEquals("隱私權政策", aboutPolicy(main));
        chooseLanguage(main, R.id.tab_user_button_setting_sc);
        assertEquals("隐私政策", aboutPolicy(main));
        chooseLanguage(main, R.id.tab_user_button_setting_en);
        assertEquals("Privacy policy", aboutPolicy(main));
        chooseLanguage(main, R.id.tab_user_button_setting_sys);
        // The system choice stores an empty string and brings back the locale read above.
        assertEquals("", params.ReadString("D9000_LANGUAGE", null));
        assertEquals(system, main.getResources().getConfiguration().getLocales().get(0));

        main.findViewById(R.id.tab_user_button_setting_manual).performClick();
        // The manual opened is the China one, since Env.VERSION_CN is true here.
        assertEquals(Env.MANUAL_URL_CN, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Opens About from the user tab and returns its privacy policy label, then goes back. */
    static String aboutPolicy(MainActivity main) {
        main.findViewById(R.id.tab_user_button_setting_about).performClick();
        // Lets the About view show before its label is read.
        Host.run(300);
        String label = ((TextView) main.findViewById(R.id.tab_user_about_policy)).getText().toString();
        // Back leaves About, so the next call starts from the user tab again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Host.run(300);
        return label;
    }

    static void chooseLanguage(MainActivity main, int button) {
        main.findViewById(R.id.tab_user_button_setting_language).performClick();
        // The language buttons sit in the dialog's own view, so they are found through its window.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(button).performClick();
        Host.run(100);
    }

    /** J21: every edit of the user info takes its failure path; logout returns to the login screen. */
    @Test
    public void userInfoEditsFailAndLogoutReturnsToLogin() throws Exception {
        MainActivity main = Host.main();
        // a user with no phone bound yet: user info offers the binding only then
        Env.UserInfo.user_tel_num = null;
        ((TabHost) main.findViewById(R.id.main_view_tabhost)).setCurrentTabByTag("USER");
        main.findViewById(R.id.tab_user_button_setting_user).performClick();
        Host.run(300);
        // The info screen shows the account name of the signed-in user.
        assertEquals("UID00001", ((TextView) main.findViewById(R.id.tab_userinfo_user_name)).getText().toString());

        main.findViewById(R.id.tab_user_info_button_change_pass).performClick();
        Host.run(300);
        type(main, R.id.user_edit_cp_old, "secret1");
        type(main, R.id.user_edit_cp_new1, "secret2");
        type(main, R.id.user_edit_cp_new2, "secret2");
        // Matching new passwords get past the local checks; the save then fails.
        assertEquals(text(R.string.execute_save_failed), click(main, R.id.tab_user_info_cp_button_confirm));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Host.run(300);

        main.findViewById(R.id.tab_user_info_button_bindphone).performClick();
        Host.run(300);
        type(main, R.id.userinfo_bind_phone_num, "13900000000");
        // Binding a new number asks for a code and is refused.
        assertEquals(text(R.string.error_access_denied), click(main, R.id.userinfo_bind_phone_getcode));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Host.run(300);

        // The WeChat binding ends in its own error toast.
        assertEquals(text(R.string.error_wechat_error), click(main, R.id.tab_user_info_button_bindwechat));

        // head image: the permissions granted, a picture picked and cropped, then the upload
        main.findViewById(R.id.tab_userinfo_head_image).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // A results array of zeros grants every permission asked, since
        // PackageManager.PERMISSION_GRANTED is 0.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        // Picks the second item of the chooser that opens once the permissions are granted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity screen = shadowOf(main);
        // Answers the picker with an image URI; the screen then asks for a crop.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The crop is told to write to the file in its output extra; three bytes are written there
        // so the upload has a file to read.
        Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), new byte[]{1, 2, 3});
        ShadowToast.reset();
        // The crop result carries no data, so the screen must take the picture from the output
        // file.
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        String upload = ShadowToast.getTextOfLatestToast();
        // Either failure is accepted: the network check or the upload itself may refuse.
        assertTrue(upload, upload.equals(text(R.string.error_neterror)) || upload.equals(text(R.string.userinfo_upload_error)));

        main.findViewById(R.id.tab_user_info_button_unregister).performClick();
        // Reset after the click and before the confirm, so the toast read is the unregister
        // result.
        ShadowToast.reset();
        confirm(R.string.userinfo_unregister_message);
        assertEquals(text(R.string.userinfo_unregister_failed), ShadowToast.getTextOfLatestToast());
        // A failed unregister keeps the user on the screen.
        assertFalse(main.isFinishing());

        // Earlier started activities are cleared so the one read next is the exit's.
        screen.clearNextStartedActivities();
        main.findViewById(R.id.tab_user_info_button_exit).performClick();
        confirm(R.string.userinfo_exit_message);
        assertEquals(UserActivityPassword.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(0, Env.UserID);
        // A default of -1 would show a missing key; 0 means logout wrote the cleared ID.
        assertEquals(0, new Parameters(main, "D9000_PARAM").ReadInt("D9000_PARAM_USERID", -1));
    }

    /** J17: the sound tab loads its list (empty: the service), and its search dialog searches again. */
    @Test
    public void soundTabSearchesAndTheListTakesTheFailure() throws Exception {
        MainActivity main = Host.main();
        ((TabHost) main.findViewById(R.id.main_view_tabhost)).setCurrentTabByTag("SOUND");
        ListView list = main.findViewById(R.id.tab_sound_list);
        // each load holds the search button for 3 s
        assertTrue(Host.until(() -> {
            main.findViewById(R.id.tab_sound_button_search).performClick();
            return Host.dialog(text(R.string.dialog_sound_search)) != null;
        }, 60000));
        AlertDialog search = Host.dialog(text(R.string.dialog_sound_search));
        ((EditText) shadowOf(search).getView()).setText("BR 218");
        // Kept to tell when the search replaces the adapter.
        ListAdapter before = list.getAdapter();
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> list.getAdapter() != before, 5000));
        // The list wraps its adapter for header or footer views; the wrapped list is empty because
        // the service returns nothing.
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // A click straight after the search falls within the 3 s hold and only gets the wait
        // message.
        assertEquals(text(R.string.sound_list_refresh_delay), click(main, R.id.tab_sound_button_search));
    }

    /** J30: the web viewer opens the page it is given and keeps links inside. */
    @Test
    public void webViewerOpensTheGivenPage() throws Exception {
        MainActivity main = Host.main();
        // Host's local HTTP server serves the download folder.
        String server = "http://127.0.0.1:" + Host.HTTP_PORT + "/download/";
        String page = server + "androidversion.txt";
        DialogWindow.CreateWebActivity(main, page);
        H5Viewer viewer = next(main, H5Viewer.class);
        WebView web = viewer.findViewById(R.id.h5view_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String link = server + "apkversion.txt";
        // True means the viewer takes the link itself and loads it in the same WebView, as the
        // next assert shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    /** J31: the main screen reads the download server's version code (30 > 29) and offers the update. */
    @Test
    public void mainScreenOffersTheNewerApp() throws Exception {
        MainActivity main = Host.main();
        // The version check runs on its own once the screen opens; the test waits up to 5 s for
        // its dialog.
        assertTrue(Host.until(() -> Host.dialog(text(R.string.dialog_msg_update_app)) != null, 5000));
        confirm(R.string.dialog_msg_update_app);
        // Confirm starts a view of the download page on the same server.
        assertEquals("http://127.0.0.1:" + Host.HTTP_PORT + "/download/d9000.html", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
