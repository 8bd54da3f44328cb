/*
 * Exercises sign-in, sign-up, password change and reset, profile edit, sign-out, LinkedIn linking
 * and profile deletion through the app's activities, with the stub server as backend. Before each
 * test the API environment preference is pointed at the local server and any signed-in user is
 * cleared. After each test every screen opened through start is paused, stopped and destroyed.
 * Helpers fill the material EditText fields and press the action buttons, then wait on
 * SessionState, CurrentUserState, toasts or the activity finishing. loginStatus calls the sign-in
 * API directly to learn whether the server still accepts given credentials.
 */
package com.sydato.android.app.activity.registration;

import static com.sydato.android.GuideTestSupport.idle;
import static com.sydato.android.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.ChangePasswordActivity;
import com.sydato.android.app.activity.LinkAccountActivity;
import com.sydato.android.app.activity.ResetPasswordActivity;
import com.sydato.android.app.activity.edit_settings.EditSettingsActivity;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.DeleteMyProfileRequest;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import support_retrofit.RetrofitError;
import support_retrofit.mime.TypedString;

/**
 * Account screens against the replacement server (stubs/server): each test signs up its own user
 * through the sign-up screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Password of every user signUp creates; the password-change test and the deletion check sign
     * in with it.
     */
    private static final String PASSWORD = "secret123";
    private Application app;
    /**
     * Controllers of the screens opened with start, kept so closeScreens can end each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void useLocalServer() throws Exception {
        StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_environment", app.getString(R.string.LOCALHOST)).commit();
        // Starts each test signed out and with toasts reset, so the session and latest-toast
        // checks see only this test's work.
        signOut();
    }

    /** Ends the screens, as leaving them would: EventBus and the app-wide user state keep listeners otherwise. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void logInWithRightPasswordSignsInAndWrongOneShowsError() throws Exception {
        // A seed user of the server (stubs/server/data/users.txt).
        String email = "grace@example.org";
        logIn(email, "wrongpass1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.getLatestToast() != null; }
        });
        // A wrong password must show the incorrect-credentials toast and leave no session.
        assertEquals(app.getString(R.string.INCORRECT_CREDENTIALS), ShadowToast.getTextOfLatestToast());
        assertNull(SessionState.getInstance(app).getData());

        // A second login screen with the seed password must finish with RESULT_OK once the user is
        // stored.
        Activity login = logIn(email, GuideTestSupport.SEED_PASSWORD);
        waitForSignIn();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void signUpCreatesTheUserAndSignsIn() throws Exception {
        signUp("Grace", "Hopper");
        assertEquals("Grace", CurrentUserState.getInstance(app).getData().getFirstName());
        assertTrue(SessionState.getInstance(app).getData() != null);
    }

    @Test
    public void changedPasswordLetsTheNewOneLogIn() throws Exception {
        String email = signUp("Alan", "Turing");
        Activity change = start(ChangePasswordActivity.class);
        // notmine789 is not the password signUp set, so the first save is refused.
        reyText(change, R.id.password, "notmine789");
        reyText(change, R.id.newPassword, "another456");
        reyText(change, R.id.confirmPassword, "another456");
        change.findViewById(R.id.saveButton).performClick();
        // A wrong current password is shown as such and leaves the user signed in.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.getLatestToast() != null; }
        });
        assertEquals(app.getString(R.string.INVALID_CREDENTIALS), ShadowToast.getTextOfLatestToast());
        assertTrue(SessionState.getInstance(app).isUserLoggedIn());

        // Only the current password is corrected; the new and confirmation fields still hold
        // another456.
        reyText(change, R.id.password, PASSWORD);
        change.findViewById(R.id.saveButton).performClick();
        waitForFinish(change);
        // Signing out before the next login shows that the new password works by itself, not
        // through the session still held.
        signOut();

        logIn(email, "another456");
        waitForSignIn();
    }

    @Test
    public void editProfileStoresTheNewName() throws Exception {
        signUp("Edsger", "Dijkstra");
        final Activity settings = start(EditSettingsActivity.class);
        text(settings, R.id.firstName, "Edsger W.");
        shadowOf(settings).clickMenuItem(1);
        // Polls the stored current user rather than the field, so it passes only once the edit has
        // reached app state.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return "Edsger W.".equals(CurrentUserState.getInstance(app).getData().getFirstName()); }
        });
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        signUp("Barbara", "Liskov");
        Activity settings = start(EditSettingsActivity.class);
        settings.findViewById(R.id.logout).performClick();
        // Logout is checked without waiting: the screen is finishing and both session and user
        // state are already cleared.
        assertTrue(settings.isFinishing());
        assertNull(SessionState.getInstance(app).getData());
        assertNull(CurrentUserState.getInstance(app).getData());
    }

    @Test
    public void resetPasswordIsSentForTheEmail() throws Exception {
        // Built directly with the email as an extra instead of through start, so it is not in
        // screens and closeScreens does not end it.
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent(app, ResetPasswordActivity.class).putExtra("email", "grace@example.org")).setup().get();
        reset.findViewById(R.id.resetButton).performClick();
        waitForFinish(reset);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals(app.getString(R.string.RESET_PASSWORD_SENT), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnyRequest() throws Exception {
        logIn("", PASSWORD);
        // No wait is needed, because the format toast is already shown after logIn's idle, before
        // any server answer.
        assertEquals(app.getString(R.string.BAD_EMAIL_FORMAT), ShadowToast.getTextOfLatestToast());
        assertNull(SessionState.getInstance(app).getData());
    }

    @Test
    public void linkedInLinkedFromItsRedirectIsUnlinkedOnTheServer() throws Exception {
        signUp("Tim", "Berners");
        // A code unique to this run, so the server's record of this link is told apart from
        // earlier runs.
        String code = "li" + System.nanoTime();
        waitForFinish(linkLinkedIn(code));

        Activity settings = start(EditSettingsActivity.class);
        final TextView button = (TextView) settings.findViewById(R.id.linkedinView).findViewById(R.id.linkButton);
        assertEquals(app.getString(R.string.ACCOUNT_LINKED), button.getText().toString());
        button.performClick();
        // Unlinking asks for confirmation first; the wait then ends when the button text goes back
        // to the link label.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return app.getString(R.string.ACCOUNT_LINK).equals(button.getText().toString()); }
        });
        // After unlinking, a sign-in through LinkedIn with the same code must get 404 from the
        // server.
        assertEquals(404, loginStatus("linkedin", "code=" + code));
    }

    @Test
    public void deletedProfileIsDroppedByTheServerAndSignedOut() throws Exception {
        String email = signUp("Ken", "Thompson");
        Activity settings = start(EditSettingsActivity.class);
        shadowOf(settings).clickMenuItem(2);
        // The positive button confirms the deletion. The screen must finish with
        // DeleteMyProfileRequest.RESULT_DELETE and the session must be cleared, and the old email
        // and PASSWORD then get 404.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFinish(settings);
        assertEquals(DeleteMyProfileRequest.RESULT_DELETE, shadowOf(settings).getResultCode());
        assertNull(SessionState.getInstance(app).getData());
        assertEquals(404, loginStatus("gb", new GuidebookCredentials(email, PASSWORD).toQuery()));
    }

    /** Starts linking LinkedIn and hands its sign-in page the redirect the service sends back with the code. */
    private Activity linkLinkedIn(String code) throws Exception {
        final FragmentActivity link = start(LinkAccountActivity.class);
        // Clicks the view labelled LinkedIn; the wait below ends once the fragment tagged
        // WebViewSignInFragment is attached.
        GuideTestSupport.click(link.getWindow().getDecorView(), "LinkedIn");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return link.getSupportFragmentManager().findFragmentByTag("WebViewSignInFragment") != null; }
        });
        DialogFragment signIn = (DialogFragment) link.getSupportFragmentManager().findFragmentByTag("WebViewSignInFragment");
        WebView page = (WebView) signIn.getView().findViewById(R.id.content);
        Uri asked = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // Reports a page start at the redirect address with the code and the same state the page
        // was asked with. For redirect_uri R and state S with code li42, the URL is
        // R?code=li42&state=S.
        shadowOf(page).getWebViewClient().onPageStarted(page, asked.getQueryParameter("redirect_uri")
                + "?code=" + code + "&state=" + asked.getQueryParameter("state"), null);
        return link;
    }

    /** The HTTP status of a sign-in with the credentials, as the server answers the app's call. */
    private int loginStatus(String provider, String credentials) {
        // A call that raises no RetrofitError counts as 200. An error returns the status the
        // server sent, such as 404 for credentials it no longer knows.
        try {
            ApiUtil.newApi(app).loginIn(new TypedString(provider), new TypedString(""), new TypedString(credentials));
            return 200;
        } catch (RetrofitError e) {
            return e.getResponse().getStatus();
        }
    }

    /** Signs up a fresh user through both sign-up pages and waits until it is signed in. */
    private String signUp(String first, String last) throws Exception {
        String email = first.toLowerCase().replace(" ", "") + System.nanoTime() + "@example.com";
        final Activity signUp = start(SignUpActivity.class);
        // The sign-up pager is the content view's first child; page 0 takes email and password,
        // and page 1 takes the names.
        final ViewPager pager = (ViewPager) ((ViewGroup) signUp.findViewById(android.R.id.content)).getChildAt(0);
        reyText(signUp, R.id.email_field, email);
        reyText(signUp, R.id.password_field, PASSWORD);
        signUp.findViewById(R.id.providerAction).performClick();
        // The unknown email moves the pager on to the profile page.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return pager.getCurrentItem() == 1; }
        });
        reyText(signUp, R.id.first_name_full, first);
        reyText(signUp, R.id.last_name_full, last);
        signUp.findViewById(R.id.submit).performClick();
        waitForSignIn();
        return email;
    }

    private Activity logIn(String email, String password) {
        Activity login = start(LoginActivity.class);
        reyText(login, R.id.email_field, email);
        reyText(login, R.id.password_field, password);
        login.findViewById(R.id.providerAction).performClick();
        // Idling runs the click's main-thread work so local checks, such as email format, show at
        // once; server answers are awaited by the callers.
        idle();
        return login;
    }

    private void signOut() {
        AccountUtil.setUserSignedOut(app);
        ShadowToast.reset();
        idle();
    }

    private void waitForSignIn() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return CurrentUserState.getInstance(app).getData() != null; }
        });
    }

    private void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return activity.isFinishing(); }
        });
    }

    /**
     * setup runs create, start and resume; each controller is recorded so closeScreens can take
     * the screen down.
     */
    private <T extends Activity> T start(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * For plain TextView fields such as the settings' first name.
     */
    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Sign-up, login and password fields are the rey material EditText, so they are cast to that
     * type.
     */
    private static void reyText(Activity activity, int id, String text) {
        ((com.rey.material.widget.EditText) activity.findViewById(id)).setText(text);
    }
}
