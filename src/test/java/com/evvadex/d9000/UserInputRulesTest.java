/*
 * Drives each user screen under Robolectric and reads the toast a click leads to, which pins down
 * the order of the input checks and shows that nothing is sent before they pass. On the register
 * screens the policy box is checked before the phone, the phone before the code, and the code
 * before the passwords. Input that passes every check reaches a request, which here ends in the
 * access-denied message. Every screen is opened through open, so it has seen the connectivity
 * broadcast before its first click. The shared helpers click, type and text come from UserTest.
 */
package com.evvadex.d9000;

import static com.evvadex.d9000.UserTest.click;
import static com.evvadex.d9000.UserTest.text;
import static com.evvadex.d9000.UserTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The input checks of the login, register and forgotten-password screens: each stops with its
 * message before anything is sent; input that passes them goes to the service, which can't be
 * reached here (access denied).
 */
@RunWith(RobolectricTestRunner.class)
public class UserInputRulesTest {

    /**
     * Eleven digits, the one length the phone check lets through; used wherever a test must get
     * past that check.
     */
    private static final String PHONE = "13800000000";
    /**
     * Any address that gets past the email screens' empty check.
     */
    private static final String EMAIL = "user@example.com";

    /** Opens the screen, which learns the network state from the system's connectivity broadcast. */
    private static <T extends UserActivity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Robolectric's connectivity manager reports a network by default, so after this broadcast
        // the screen treats itself as online unless a test removed the active network first.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the screen time to handle the broadcast before any click.
        Host.run(50);
        return activity;
    }

    /** Opens a register screen with its policy box ticked. */
    private static <T extends UserActivity> T openTicked(Class<T> screen, int policyBox) {
        T activity = open(screen);
        // A click toggles the box, so this ticks it only because a fresh screen opens with it
        // clear; a second click would clear it again.
        activity.findViewById(policyBox).performClick();
        return activity;
    }

    @Test
    public void emptyPhoneOrEmailIsAskedFor() {
        String phone = text(R.string.error_phoneisnull);
        String email = text(R.string.error_emailisnull);
        // With nothing typed, every screen stops at its first field: phone screens with the
        // null-phone message, email screens with the null-email one.
        assertEquals(phone, click(open(UserActivityPassword.class), R.id.user_button_p_login));
        UserActivityMobile mobile = open(UserActivityMobile.class);
        assertEquals(phone, click(mobile, R.id.user_button_m_getcode));
        assertEquals(phone, click(mobile, R.id.user_button_m_login));
        // The register screens need the box ticked first, or the policy message would come before
        // the phone one.
        assertEquals(phone, click(openTicked(UserActivityRegisterMobile.class, R.id.user_check_rm_policy), R.id.user_button_rm_register));
        assertEquals(phone, click(openTicked(UserActivityRegister.class, R.id.user_check_r_policy), R.id.user_button_r_getcode));
        assertEquals(phone, click(open(UserActivityForgetMobile.class), R.id.user_button_fm_foget));
        assertEquals(phone, click(open(UserActivityForget.class), R.id.user_button_f_getcode));
        assertEquals(email, click(open(UserActivityEmail.class), R.id.user_button_e_login));
        assertEquals(email, click(open(UserActivityRegisterEmail.class), R.id.user_button_re_getcode));
        assertEquals(email, click(open(UserActivityForgetEmail.class), R.id.user_button_fe_getcode));
    }

    @Test
    public void phoneMustBeElevenDigits() {
        String illegal = text(R.string.error_phoneillegal);
        UserActivityMobile mobile = open(UserActivityMobile.class);
        // Ten digits, twelve digits, and eleven characters with a letter: both the length and the
        // digits are checked.
        for (String bad : new String[]{"1380000000", "138000000001", "1380000000a"}) {
            type(mobile, R.id.user_edit_m_phone, bad);
            assertEquals(bad, illegal, click(mobile, R.id.user_button_m_getcode));
        }
        type(mobile, R.id.user_edit_m_phone, PHONE);
        // A valid number gets past every local check, so the toast now comes from the request,
        // which is refused.
        assertEquals(text(R.string.error_access_denied), click(mobile, R.id.user_button_m_getcode));
        // the register screens check it again on submit
        UserActivityRegisterMobile register = openTicked(UserActivityRegisterMobile.class, R.id.user_check_rm_policy);
        // No code is typed here, so getting the illegal-phone message rather than the empty-code
        // one shows the phone is checked before the code.
        type(register, R.id.user_edit_rm_phone, "1380000000a");
        assertEquals(illegal, click(register, R.id.user_button_rm_register));
        UserActivityRegister old = openTicked(UserActivityRegister.class, R.id.user_check_r_policy);
        // Five digits are refused by the older register screen as well.
        type(old, R.id.user_edit_r_phone, "12345");
        assertEquals(illegal, click(old, R.id.user_button_r_register));
    }

    @Test
    public void codeMustBeGivenAndBeTheOneSent() {
        String empty = text(R.string.error_phonecodenull);
        String wrong = text(R.string.error_phonecodeerror);
        UserActivityMobile mobile = open(UserActivityMobile.class);
        type(mobile, R.id.user_edit_m_phone, PHONE);
        // Phone valid, code empty: the login stops at the empty-code message before any request.
        assertEquals(empty, click(mobile, R.id.user_button_m_login));

        // no code was sent (the service), so any code typed is wrong
        UserActivityRegisterMobile register = openTicked(UserActivityRegisterMobile.class, R.id.user_check_rm_policy);
        type(register, R.id.user_edit_rm_phone, PHONE);
        // An empty code is caught before it is compared with the sent one.
        assertEquals(empty, click(register, R.id.user_button_rm_register));
        type(register, R.id.user_edit_rm_code, "123456");
        assertEquals(wrong, click(register, R.id.user_button_rm_register));
        UserActivityForgetMobile forget = open(UserActivityForgetMobile.class);
        type(forget, R.id.user_edit_fm_phone, PHONE);
        assertEquals(empty, click(forget, R.id.user_button_fm_foget));
        type(forget, R.id.user_edit_fm_code, "123456");
        assertEquals(wrong, click(forget, R.id.user_button_fm_foget));

        UserActivityRegisterEmail byEmail = openTicked(UserActivityRegisterEmail.class, R.id.user_check_re_policy);
        type(byEmail, R.id.user_edit_re_mail, EMAIL);
        // The email register asks for its code first, as the phone one does.
        assertEquals(text(R.string.error_emailcodenull), click(byEmail, R.id.user_button_re_register));
        UserActivityForgetEmail forgetEmail = open(UserActivityForgetEmail.class);
        type(forgetEmail, R.id.user_edit_fe_email, EMAIL);
        // The email forget screen is given a code at once, so only the mismatch case is seen
        // there.
        type(forgetEmail, R.id.user_edit_fe_code, "123456");
        assertEquals(text(R.string.error_emailcodeerror), click(forgetEmail, R.id.user_button_fe_foget));
    }

    @Test
    public void passwordMustBeGivenAndRepeatedAlike() {
        String empty = text(R.string.error_password1isnull);
        UserActivityPassword login = open(UserActivityPassword.class);
        type(login, R.id.user_edit_p_phone, PHONE);
        assertEquals(empty, click(login, R.id.user_button_p_login));
        UserActivityEmail byEmail = open(UserActivityEmail.class);
        type(byEmail, R.id.user_edit_e_mail, EMAIL);
        assertEquals(empty, click(byEmail, R.id.user_button_e_login));

        UserActivityRegisterMobile register = openTicked(UserActivityRegisterMobile.class, R.id.user_check_rm_policy);
        // Setting the field directly makes the typed code match, so the checks that come after the
        // code check can be reached.
        register.messagecode = "123456"; // the code the service would have sent
        type(register, R.id.user_edit_rm_phone, PHONE);
        type(register, R.id.user_edit_rm_code, "123456");
        // Order on submit: first password empty, then second password empty, then the two differ,
        // then the request.
        assertEquals(empty, click(register, R.id.user_button_rm_register));
        type(register, R.id.user_edit_rm_pass1, "secret1");
        assertEquals(text(R.string.error_password2isnull), click(register, R.id.user_button_rm_register));
        type(register, R.id.user_edit_rm_pass2, "secret2");
        assertEquals(text(R.string.error_passwordnotmatch), click(register, R.id.user_button_rm_register));
        type(register, R.id.user_edit_rm_pass2, "secret1");
        // Equal passwords of seven characters pass, so only the refused request is left.
        assertEquals(text(R.string.error_access_denied), click(register, R.id.user_button_rm_register));

        UserActivityForgetMobile forget = open(UserActivityForgetMobile.class);
        forget.messagecode = "123456";
        type(forget, R.id.user_edit_fm_phone, PHONE);
        type(forget, R.id.user_edit_fm_code, "123456");
        type(forget, R.id.user_edit_fm_pass1, "secret1");
        type(forget, R.id.user_edit_fm_pass2, "secret2");
        // The forget screen also stops differing passwords before any request.
        assertEquals(text(R.string.error_passwordnotmatch), click(forget, R.id.user_button_fm_foget));
        type(forget, R.id.user_edit_fm_pass2, "secret1");
        assertEquals(text(R.string.error_access_denied), click(forget, R.id.user_button_fm_foget));
    }

    /** The register screens send no password outside 6 to 16 characters, and say nothing. */
    @Test
    public void registerPasswordMustHaveSixToSixteenCharacters() {
        UserActivityRegisterMobile register = openTicked(UserActivityRegisterMobile.class, R.id.user_check_rm_policy);
        register.messagecode = "123456";
        type(register, R.id.user_edit_rm_phone, PHONE);
        type(register, R.id.user_edit_rm_code, "123456");
        // Five and seventeen characters, one on each side of the 6 to 16 range; each is dropped
        // with no toast, so click returns null.
        for (String bad : new String[]{"12345", "12345678901234567"}) {
            type(register, R.id.user_edit_rm_pass1, bad);
            type(register, R.id.user_edit_rm_pass2, bad);
            assertNull(bad, click(register, R.id.user_button_rm_register));
        }
        // nothing was sent: the request would have encrypted the code
        assertEquals("123456", register.messagecode);
        // Six characters, the lower bound, are let through to the request.
        type(register, R.id.user_edit_rm_pass1, "123456");
        type(register, R.id.user_edit_rm_pass2, "123456");
        assertEquals(text(R.string.error_access_denied), click(register, R.id.user_button_rm_register));

        UserActivityRegisterEmail byEmail = openTicked(UserActivityRegisterEmail.class, R.id.user_check_re_policy);
        byEmail.messagecode = "123456";
        type(byEmail, R.id.user_edit_re_mail, EMAIL);
        type(byEmail, R.id.user_edit_re_code, "123456");
        // The email register keeps the same lower bound.
        type(byEmail, R.id.user_edit_re_pass1, "12345");
        type(byEmail, R.id.user_edit_re_pass2, "12345");
        assertNull(click(byEmail, R.id.user_button_re_register));
        assertEquals("123456", byEmail.messagecode);
    }

    @Test
    public void registerNeedsThePolicyAgreed() {
        String policy = text(R.string.error_policyisnull);
        // Opened without ticking, so the box is clear.
        UserActivityRegisterMobile register = open(UserActivityRegisterMobile.class);
        // Both buttons stop at the policy before looking at the empty phone field.
        assertEquals(policy, click(register, R.id.user_button_rm_getcode));
        assertEquals(policy, click(register, R.id.user_button_rm_register));
        // the submit also opens the policy, whose confirm ticks the box
        UserTest.confirm(R.string.dialog_msg_policy);
        assertTrue(((CheckBox) register.findViewById(R.id.user_check_rm_policy)).isChecked());

        UserActivityRegisterEmail byEmail = open(UserActivityRegisterEmail.class);
        assertEquals(policy, click(byEmail, R.id.user_button_re_register));
        // Here the policy is opened from its text and its confirm ticks the box, so the next check
        // reached is the code: the email was typed, the code wasn't.
        byEmail.findViewById(R.id.user_text_re_policy).performClick();
        UserTest.confirm(R.string.dialog_msg_policy);
        type(byEmail, R.id.user_edit_re_mail, EMAIL);
        assertEquals(text(R.string.error_emailcodenull), click(byEmail, R.id.user_button_re_register));

        // Starts ticked; pressing the dialog's negative button clears the box again.
        UserActivityRegister old = openTicked(UserActivityRegister.class, R.id.user_check_r_policy);
        old.findViewById(R.id.user_text_r_policy).performClick();
        Host.dialog(text(R.string.dialog_msg_policy)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the dialog close and the box change before the click.
        Host.run(50);
        assertEquals(policy, click(old, R.id.user_button_r_getcode));
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        // Robolectric shadows the app's connectivity manager, so removing the active network here
        // is what the screens see when they check.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so finally can put it back and the tests that follow are online again.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            String offline = text(R.string.error_neterror);
            UserActivityPassword login = open(UserActivityPassword.class);
            type(login, R.id.user_edit_p_phone, PHONE);
            type(login, R.id.user_edit_p_pass, "secret1");
            // Phone and password are both valid, so the network check is what stops the login.
            assertEquals(offline, click(login, R.id.user_button_p_login));
            UserActivityMobile mobile = open(UserActivityMobile.class);
            type(mobile, R.id.user_edit_m_phone, PHONE);
            assertEquals(offline, click(mobile, R.id.user_button_m_getcode));
            // An untouched register screen gives the offline message rather than the policy or
            // phone one, so on that screen the network is checked first.
            assertEquals(offline, click(open(UserActivityRegisterMobile.class), R.id.user_button_rm_getcode));
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Opening a screen sends the connectivity broadcast again, now with the network back.
            open(UserActivityPassword.class);
        }
    }
}
