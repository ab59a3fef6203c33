package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.cloud.RegisterResult;
import com.arcsoft.closeli.esd.GetAccessTokenByMobileResult;
import com.arcsoft.closeli.esd.Register3rdAccountByMobileResult;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.world.World;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private Context context;

    @Before
    public void start() {
        context = Sdk.start();
    }

    @After
    public void logout() {
        World.p2pSignInDown(false);
        Closeli.logout();
    }

    private static String phone() {
        return "1" + (System.nanoTime() % 10000000000L);
    }

    @Test
    public void registerLogsInAndLoginOpensASession() {
        String user = Sdk.unique("reg");
        RegisterResult registered = Closeli.register(user, "pass-1", true);
        assertEquals(0, registered.getCode());
        assertTrue(registered.isLoggedIn());
        assertNotNull(registered.getUnifiedId());
        assertNotNull(registered.getToken());
        assertEquals(P2pManager.Status_LoggedIn, P2pManager.getInstance().getP2pStatus());
        assertEquals(user, CloudManager.getInstance().getAccount());

        Closeli.logout();
        assertFalse(CloudManager.getInstance().isLoggedIn());
        assertEquals(0, Closeli.login(user, "pass-1").getCode());
        assertEquals(user, CloudManager.getInstance().getAccount());
        assertEquals("pass-1", CloudManager.getInstance().getPassword());
        assertEquals(registered.getUnifiedId(), CloudManager.getInstance().getUnifiedId());
        assertNotNull(CloudManager.getInstance().getToken());
    }

    @Test
    public void registerWithPhoneNumberStoresThePhoneAndRefusesATakenName() {
        String user = Sdk.unique("phone");
        String phone = phone();
        RegisterResult registered = Closeli.registerWithPhoneNumber(user, "pass-2", phone, false);
        assertEquals(0, registered.getCode());
        assertFalse(registered.isLoggedIn());
        assertEquals(phone, registered.getPhoneNumber());
        assertFalse(CloudManager.getInstance().isLoggedIn());

        assertEquals(10007, Closeli.register(user, "other", false).getCode());
        assertEquals(0, Closeli.login(phone, "pass-2").getCode());
        assertEquals(phone, CloudManager.getInstance().getPhoneNumber());
    }

    @Test
    public void loginRefusesAWrongPasswordAnUnknownAccountAndATokenNeverIssued() {
        String user = Sdk.unique("refused");
        Closeli.register(user, "right", false);
        assertEquals(10005, Closeli.login(user, "wrong").getCode());
        assertEquals(11205, Closeli.login(Sdk.unique("nobody"), "right").getCode());
        assertEquals(16007, Closeli.loginWithHeMuToken(user, "never-issued").getCode());
        assertFalse(CloudManager.getInstance().isLoggedIn());
    }

    @Test
    public void loginWithTokenWaitsForBothStepsWhenTheCallerIsInterrupted() {
        RegisterResult registered = Closeli.register(Sdk.unique("interrupted"), "pass-8", false);
        Thread.currentThread().interrupt();
        try {
            assertEquals(0, Closeli.loginWithToken(registered.getUnifiedId(), registered.getToken()).getCode());
        } finally {
            assertTrue("the interrupt is kept", Thread.interrupted());
        }
    }

    @Test
    public void loginWithHeMuTokenTakesATokenInPlaceOfThePassword() {
        String user = Sdk.unique("hemu");
        String token = Closeli.register(user, "pass-3", false).getToken();
        assertEquals(0, Closeli.loginWithHeMuToken(user, token).getCode());
        assertEquals(user, CloudManager.getInstance().getAccount());
        assertEquals(P2pManager.Status_LoggedIn, P2pManager.getInstance().getP2pStatus());
    }

    @Test
    public void loginWithTokenLogsInOnceAndRefusesATokenNeverIssued() {
        RegisterResult registered = Closeli.register(Sdk.unique("token"), "pass-4", false);
        assertEquals(16007, Closeli.loginWithToken(registered.getUnifiedId(), "never-issued").getCode());
        assertFalse(CloudManager.getInstance().isLoggedIn());

        assertEquals(0, Closeli.loginWithToken(registered.getUnifiedId(), registered.getToken()).getCode());
        assertEquals(registered.getToken(), CloudManager.getInstance().getToken());
        assertEquals(P2pManager.Status_LoggedIn, P2pManager.getInstance().getP2pStatus());
        assertEquals(4111, Closeli.loginWithToken(registered.getUnifiedId(), registered.getToken()).getCode());
    }

    @Test
    public void loginWithTokenWithoutForceKeepsTheCloudSessionAndLogsIntoP2pLater() {
        RegisterResult registered = Closeli.register(Sdk.unique("later"), "pass-5", false);
        World.p2pSignInDown(true);
        assertEquals(0, Closeli.loginWithToken(registered.getUnifiedId(), registered.getToken(), false).getCode());
        assertTrue(CloudManager.getInstance().isLoggedIn());
        assertNotEquals(P2pManager.Status_LoggedIn, P2pManager.getInstance().getP2pStatus());

        World.p2pSignInDown(false);
        Sdk.await(() -> P2pManager.getInstance().getP2pStatus() == P2pManager.Status_LoggedIn);
    }

    @Test
    public void loginWithTokenAndForceLogsOutWhenP2pFails() {
        RegisterResult registered = Closeli.register(Sdk.unique("force"), "pass-6", false);
        World.p2pSignInDown(true);
        assertEquals(-1, Closeli.loginWithToken(registered.getUnifiedId(), registered.getToken()).getCode());
        assertFalse(CloudManager.getInstance().isLoggedIn());
    }

    @Test
    public void forgetPasswordKnowsOnlyExistingAccounts() {
        String user = Sdk.unique("forget");
        Closeli.register(user, "pass-7", false);
        assertEquals(0, Closeli.forgetPassword(user).getCode());
        assertEquals(11205, Closeli.forgetPassword(Sdk.unique("ghost")).getCode());
    }

    @Test
    public void changePasswordReplacesTheOldOne() {
        String user = Sdk.unique("change");
        Closeli.register(user, "old-pass", true);
        assertEquals(10005, Closeli.changePassword(context, user, "not-the-old", "new-pass").getCode());
        assertEquals(0, Closeli.changePassword(context, user, "old-pass", "new-pass").getCode());
        Closeli.logout();

        assertEquals(10005, Closeli.login(user, "old-pass").getCode());
        assertEquals(0, Closeli.login(user, "new-pass").getCode());
    }

    @Test
    public void resetPasswordTakesOnlyTheCaptchaSentToThePhone() {
        String user = Sdk.unique("captcha");
        String phone = phone();
        Closeli.registerWithPhoneNumber(user, "forgotten", phone, false);
        assertEquals(0, Closeli.getCaptcha(phone, 1));
        String code = World.captchaSentTo(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";

        assertEquals(20004, Closeli.resetPassword(phone, "reset-pass", wrong));
        assertEquals(0, Closeli.resetPassword(phone, "reset-pass", code));
        assertEquals(0, Closeli.login(user, "reset-pass").getCode());
    }

    @Test
    public void subscribeNewsletterSetsTheSignedInAccountsFlag() {
        String user = Sdk.unique("news");
        assertEquals(16007, Closeli.subscribeNewsletter(true).getCode());
        Closeli.register(user, "pass-8", true);
        assertEquals(0, Closeli.subscribeNewsletter(true).getCode());
        assertTrue(World.newsletterSubscribed(user));
        assertEquals(0, Closeli.subscribeNewsletter(false).getCode());
        assertFalse(World.newsletterSubscribed(user));
    }

    @Test
    public void accessTokenByMobileRegistersOnRequestAndLogsIn() {
        String mobile = phone();
        assertEquals(11604, Closeli.getAccessTokenByMobile(mobile, false).getCode());
        GetAccessTokenByMobileResult token = Closeli.getAccessTokenByMobile(mobile, true);
        assertEquals(0, token.getCode());
        assertEquals(0, Closeli.loginWithToken(token.getUserId(), token.getAccessToken()).getCode());

        String other = phone() + "7";
        Register3rdAccountByMobileResult registered = Closeli.register3rdAccountByMobile(other);
        assertEquals(0, registered.getCode());
        assertEquals(registered.getUserId(), Closeli.getAccessTokenByMobile(other, false).getUserId());
        assertEquals(10007, Closeli.register3rdAccountByMobile(other).getCode());
    }
}
