/*
 * Exercises LoginActivity against the stub server AppTest starts. Each sign-in test reaches the
 * login screen the way MainActivity's login check opens it on a second start, then signs in. It
 * checks the user PrefUtil saved and that MainActivity is started again with loginLater 1, then
 * signs out from a new LoginActivity. The helpers take started intents off the application's queue
 * in order, so each assert expects the next start to be the one it names.
 */
package com.norrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.norrelio.users.domain.User;
import com.norrelio.util.IntentUtil;
import com.norrelio.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    @Test
    public void googleSignInSavesTheUserThenSignOutLogsOut() throws Exception {
        LoginActivity login = openLoginFromMain().get();
        // The user taps the button SignInButton draws inside itself.
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The click must start an activity for result with code 9001. The test builds that
        // activity from the very same intent and hands its result code and data back to login, as
        // happens on return from it.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        Activity google = Robolectric.buildActivity(SignInStandInActivity.class, request.intent).setup().get();
        shadowOf(login).receiveResult(request.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());

        assertSavedAndBackToMain("1001", "Ana", "Lopez", "");

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a user saved, a new screen hides the sign-in button; after sign-out it shows again
        // once PrefUtil reports nobody logged in.
        assertEquals(View.GONE, again.findViewById(R.id.sign_in_button).getVisibility());
        again.findViewById(R.id.sign_out_button).performClick();
        waitFor(() -> !PrefUtil.get().isLoggedIn());
        assertEquals(View.VISIBLE, again.findViewById(R.id.sign_in_button).getVisibility());
        assertMainStartedWithLoginLater();
    }

    @Test
    public void facebookLoginSavesTheUserThenLogoutLogsOut() throws Exception {
        // The expected social id 2002 is set here before the login screen exists. It is cleared in
        // finally, so later tests in the same JVM never see it, even when an assert fails.
        System.setProperty("norrelio.signin.id", "2002");
        try {
            ActivityController<LoginActivity> login = openLoginFromMain();
            login.get().findViewById(R.id.login_button).performClick();
            assertSavedAndBackToMain("2002", "Ana", "Lopez", "1990-01-31");
            // The finished screen stops tracking the token, as the host stops it.
            login.pause().stop().destroy();
        } finally {
            System.clearProperty("norrelio.signin.id");
        }

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the user saved, the same button logs out rather than in, so isLoggedIn turns false.
        again.findViewById(R.id.login_button).performClick();
        assertFalse(PrefUtil.get().isLoggedIn());
    }

    @Test
    public void loginLaterTermsAndPolicy() throws Exception {
        LoginActivity login = openLoginFromMain().get();
        login.findViewById(R.id.txtTerms).performClick();
        assertDialogLoads("http://localhost:8089/terms");
        login.findViewById(R.id.txtPolicy).performClick();
        // Only the address up to lang= is compared, so any language the app appends passes.
        assertDialogLoads("http://localhost:8089/policy?lang=");
        // The stub server answers both with a page.
        assertTrue(Seed.http("GET", "terms", null).contains("<title>"));
        assertTrue(Seed.http("GET", "policy?lang=en", null).contains("<title>"));

        // Logging in later finishes the login screen and starts MainActivity with loginLater 1,
        // just as after a sign-in or a sign-out.
        login.findViewById(R.id.txtLoginLater).performClick();
        assertTrue(login.isFinishing());
        assertMainStartedWithLoginLater();
    }

    @Test
    public void accessTokenScreenShowsTheStoredToken() throws Exception {
        Seed.login("ana");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With ana logged in, the started intent must name AccessTokenActivity. Built from that
        // intent, the screen shows the stored token as the text of its first content view.
        new IntentUtil(login).showAccessToken();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(AccessTokenActivity.class.getName(), intent.getComponent().getClassName());
        AccessTokenActivity screen = Robolectric.buildActivity(AccessTokenActivity.class, intent).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals("token-ana", ((TextView) content.getChildAt(0)).getText().toString());
    }

    /** Second start of the app, nobody logged in: the login check opens LoginActivity. */
    private ActivityController<LoginActivity> openLoginFromMain() {
        // Without skipFirstStart, MainActivity would open the intro instead. The controller is
        // returned after setup, so a caller can later drive the screen through pause, stop and
        // destroy.
        skipFirstStart();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    private void assertSavedAndBackToMain(String social, String name, String surname, String birthday) throws Exception {
        // A non-zero id means the save has finished. Each field of the saved user is then
        // compared, with an empty birthday expected from the Google sign-in.
        waitFor(() -> PrefUtil.get().getIdUser() != 0);
        User user = PrefUtil.get().getUser();
        assertTrue(PrefUtil.get().isLoggedIn());
        assertEquals(social, user.getIdUserSocial());
        assertEquals(name, user.getNameUser());
        assertEquals(surname, user.getSurnameUser());
        assertEquals(birthday, user.getBirthday());
        Seed.http("GET", "Users/" + social + "/Pets", null);   // 200: the server knows the user
        // The stored id must be exactly 1, not just non-zero, and MainActivity must be the next
        // screen started.
        assertEquals(1, PrefUtil.get().getIdUser());
        assertMainStartedWithLoginLater();
    }

    private void assertMainStartedWithLoginLater() {
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // getIntExtra falls back to 0, so a start without the loginLater extra fails here.
        assertEquals(1, main.getIntExtra("loginLater", 0));
    }

    /** The dialog on screen shows a WebView loading the address. */
    private void assertDialogLoads(String urlStart) {
        // Takes the latest dialog, checks that it is showing, finds its WebView in the window's
        // views and dismisses the dialog before the next step.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = findWebView(dialog.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(urlStart));
        dialog.dismiss();
    }

    private static WebView findWebView(View v) {
        // Depth-first search that returns the first WebView, or null when the tree has none.
        WebView found = v instanceof WebView ? (WebView) v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = findWebView(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }
}
