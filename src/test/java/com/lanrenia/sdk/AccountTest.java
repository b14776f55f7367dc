/*
 * Drives the account screens end to end against the local backend: phone registration, binding a
 * phone, changing the password, switching account, saving the account image and logging out. Each
 * test starts from the state the base class resets, then initialises or signs in. It finds views
 * by resource name, types and clicks, and waits on the main looper for replies from the SDK's
 * workers. Results are checked on the screens, in YConfig and preferences, and in the user record
 * the backend keeps. submitWithCode fills the code field only after the backend has issued a code
 * for that phone.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lanrenia.sdk.activity.PersonInfoActivity;
import com.lanrenia.sdk.activity.SYAccountInfoActivity;
import com.lanrenia.sdk.activity.SYBindMobileActivity;
import com.lanrenia.sdk.activity.SYMobileLoginActivity;
import com.lanrenia.sdk.activity.YLoginActivity;
import com.lanrenia.sdk.callback.YGameInitCallBack;
import com.lanrenia.sdk.config.YConfig;
import com.lanrenia.sdk.utils.MD5Utils;
import com.lanrenia.sdk.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /** Gets a code for the phone and submits it with the password on a phone screen. */
    private void submitWithCode(android.app.Activity screen, String mobile, String pass) {
        type(screen, "sy_input_phone", mobile);
        click(screen, "sy_tv_get_code");
        // The button already reads 60S right after the click, so the countdown starts without
        // waiting for any reply.
        assertEquals("60S", ((TextView) view(screen, "sy_tv_get_code")).getText().toString());
        // The code is issued on a worker, so the backend is polled until it holds one for this
        // number; reading it sooner would type null into the code field.
        waitFor(() -> backend.code(mobile) != null);
        type(screen, "sy_input_code", backend.code(mobile));
        type(screen, "sy_input_pass", pass);
        // The registration, binding and password screens all use this same submit id, which is why
        // one helper serves all three.
        click(screen, "ys_btn_login");
    }

    @Test
    public void phoneRegisterSignsInAndAWrongPhoneIsRefused() {
        initSdk();
        agree();
        // Login is started from a bare Activity with a null callback; the SDK then starts
        // YLoginActivity, which open takes from the started intents.
        YMannager.login(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        YLoginActivity login = open(YLoginActivity.class);
        click(login, "ys_register");
        SYMobileLoginActivity phone = open(SYMobileLoginActivity.class);
        assertEquals("手机登录", ((TextView) view(phone, "sy_title")).getText().toString());

        // An 11-digit number that fails the phone check only gets a toast, before any code is
        // requested.
        type(phone, "sy_input_phone", "12345678901");
        click(phone, "sy_tv_get_code");
        waitForToast("请输入正确的手机号码");
        type(phone, "sy_input_phone", "13900000002");
        // A three-character code is refused with its own toast before a real code is used.
        type(phone, "sy_input_code", "123");
        click(phone, "ys_btn_login");
        waitForToast("请输入正确的验证码");

        // With a real code, registration must sign the user in and mark it as a registered user.
        submitWithCode(phone, "13900000002", "newpass");
        waitFor(() -> YConfig.yUser != null);
        assertEquals("13900000002", YConfig.yUser.getMobile());
        assertTrue(YConfig.yUser.isRegister());
        // The backend holds the MD5 of the typed password, so a match proves the screen hashed
        // newpass before sending it.
        assertEquals(MD5Utils.getMD5String("newpass"), backend.user(YConfig.yUser.getUserCode()).optString("pass"));
    }

    @Test
    public void personInfoBindsAPhoneAndChangesAccount() {
        signIn();
        PersonInfoActivity info = org.robolectric.Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        assertEquals("账号:" + YConfig.yUser.getUserCode(), ((TextView) view(info, "person_info")).getText().toString());
        assertEquals("未绑定", ((TextView) view(info, "sy_tv_bind_mobile")).getText().toString());
        // With no phone bound, the password button only toasts instead of opening the password
        // screen.
        click(info, "pass");
        assertEquals("未绑定手机号码", ShadowToast.getTextOfLatestToast());

        click(info, "bind");
        SYBindMobileActivity bind = open(SYBindMobileActivity.class);
        submitWithCode(bind, "13900000003", "bound1");
        waitForToast("绑定手机号码成功");
        assertTrue(bind.isFinishing());
        // The binding is confirmed on the backend's record, not only on the screen.
        assertEquals("13900000003", backend.user(YConfig.yUser.getUserCode()).optString("mobile"));

        // A new info screen is built after binding; its change button clears the signed-in user,
        // sets the change flag in preferences and starts the login screen, which open waits for.
        info = org.robolectric.Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        click(info, "change");
        assertNull(YConfig.yUser);
        assertTrue(SharedPreferencesUtils.getChange(info));
        open(YLoginActivity.class);
    }

    @Test
    public void changePasswordNeedsABoundPhone() {
        signIn();
        // The phone is set both locally and on the backend record, so the screen and the server
        // agree it is bound.
        YConfig.yUser.setMobile("13900000004");
        try {
            backend.user(YConfig.yUser.getUserCode()).put("mobile", "13900000004");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        PersonInfoActivity info = org.robolectric.Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        assertEquals("已绑定", ((TextView) view(info, "sy_tv_bind_mobile")).getText().toString());
        // With a bound phone the same button opens the phone screen, this time titled for a
        // password change.
        click(info, "pass");
        SYMobileLoginActivity phone = open(SYMobileLoginActivity.class);
        assertEquals("修改密码", ((TextView) view(phone, "sy_title")).getText().toString());
        String userCode = YConfig.yUser.getUserCode();
        submitWithCode(phone, "13900000004", "changed");
        // The change is visible only on the backend, so the stored hash is polled until it equals
        // MD5 of the new password.
        waitFor(() -> MD5Utils.getMD5String("changed").equals(backend.user(userCode).optString("pass")));

        // Closing the phone screen starts person info again, which open waits for.
        click(phone, "sy_tv_close");
        open(PersonInfoActivity.class);
    }

    @Test
    public void theAccountImageIsSavedOnceStorageIsAllowed() {
        SYAccountInfoActivity info = org.robolectric.Robolectric.buildActivity(SYAccountInfoActivity.class).setup().get();
        // Without WRITE_EXTERNAL_STORAGE the save button only toasts and the screen stays open.
        click(info, "ys_btn_login");
        assertEquals("需要文件存储权限才能保存账号", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, "ys_btn_login");
        assertTrue(info.isFinishing());
        // Once allowed, saving inserts into the external images collection and deletes nothing.
        assertTrue(shadowOf(info.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
        assertTrue(shadowOf(info.getContentResolver()).getDeletedUris().isEmpty());
    }

    @Test
    public void logoutClearsTheUserAndCallsBack() {
        signIn();
        // A one-element array lets the anonymous callback set a flag the test can read.
        boolean[] called = new boolean[1];
        YMannager.setLogoutCallback(new YGameInitCallBack() {
            @Override
            public void onSuccess() {
                called[0] = true;
            }
        });
        // isVip is set first so the test can see that logout clears it.
        YConfig.isVip = true;
        YMannager.logout(RuntimeEnvironment.getApplication());
        // The flag is read straight after logout without waiting, so the callback runs inside the
        // logout call.
        assertTrue(called[0]);
        assertNull(YConfig.yUser);
        assertFalse(YConfig.isVip);
        assertNull(YMannager.getUserCode());
        assertNull(YMannager.getUserToken());
        waitForToast("用户未登录");
    }
}
