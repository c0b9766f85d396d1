/*
 * Drives GooglePlayAuthPlugin's login and logout through SignInService and checks the calls
 * NativeGame records. It covers an authorized account, an account found only by the unfiltered
 * request, and the failure codes for no provider, no account and cancel.
 */
package com.ralrofen.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/** Sign-in as the game drives it, with the sign-in provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayAuthPluginTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        NativeGame.calls.clear();
        // SignInService's lists and flag are static and shared by every test, so they are reset
        // here.
        SignInService.accounts.clear();
        SignInService.requests.clear();
        SignInService.cancel = false;
    }

    private GooglePlayAuthPlugin login() {
        GooglePlayAuthPlugin plugin = new GooglePlayAuthPlugin(context);
        // The constructor reports the plug-in itself as initialized; removing that last entry
        // leaves only the login's own calls to check.
        assertEquals("nativeOnPlatformConnectPluginInitialized[" + plugin + "]", NativeGame.calls.remove(NativeGame.calls.size() - 1));
        plugin.login();
        // The login's result arrives through the main looper, so the looper is idled before the
        // plug-in is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return plugin;
    }

    @Test
    public void loginWithAuthorizedAccountReportsItThenLogoutClearsState() {
        SignInService.install(context);
        SignInService.accounts.add(new SignInService.Account("id1", "Ann", "https://pictures.test/ann.png", true));
        GooglePlayAuthPlugin plugin = login();
        assertTrue(plugin.isLoggedIn());
        assertEquals(1, NativeGame.calls.size());
        // The token is two base64url parts followed by an empty signature, as SignInService builds
        // it.
        assertTrue(NativeGame.calls.get(0), NativeGame.calls.get(0).matches(
                "nativeOnPlatformConnectPluginLogin\\[id1, [\\w-]+\\.[\\w-]+\\., Ann, https://pictures.test/ann.png]"));
        plugin.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plugin.isLoggedIn());
    }

    @Test
    public void accountNotYetAuthorizedIsFoundOnSecondStep() {
        SignInService.install(context);
        SignInService.accounts.add(new SignInService.Account("id2", "Bob", null, false));
        assertTrue(login().isLoggedIn());
        // An account with no picture is reported with an empty string rather than null, hence the
        // ending ", Bob, ]".
        assertTrue(NativeGame.calls.get(0).endsWith(", Bob, ]"));
        // The first option matches only authorized accounts and misses Bob; the second drops that
        // filter and finds him.
        assertEquals(2, SignInService.requests.size());
        assertTrue(((GetGoogleIdOption) SignInService.requests.get(0)).getFilterByAuthorizedAccounts());
        assertFalse(((GetGoogleIdOption) SignInService.requests.get(1)).getFilterByAuthorizedAccounts());
    }

    @Test
    public void failuresReportTheirCodes() {
        // With the framework service off and no provider installed, login fails with code 2.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        assertFalse(login().isLoggedIn());
        SignInService.install(context);
        login();
        // With no accounts, three options are asked for, the last a GetSignInWithGoogleOption, and
        // login fails with code 3; under cancel, the next login fails with code 4.
        assertEquals(3, SignInService.requests.size());
        assertTrue(SignInService.requests.get(2) instanceof GetSignInWithGoogleOption);
        SignInService.cancel = true;
        login();
        assertEquals("[nativeOnPlatformConnectPluginFailed[2], nativeOnPlatformConnectPluginFailed[3], "
                + "nativeOnPlatformConnectPluginFailed[4]]", NativeGame.calls.toString());
    }
}
