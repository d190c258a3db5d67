/*
 * Exercises the cloud account screens against StubServerProcess, which is started once before the
 * class's tests. Activities are built directly, and next captures the intent whenever a screen
 * starts another. Results are handed back to the login screen through receiveResult, as if
 * returning from a child screen. Server calls finish off the main thread, so every check after a
 * network action goes through waitFor or waitForToast rather than asserting at once. Account state
 * and the CameraManager singleton carry over between the steps inside each test.
 */
package cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static settings.CameraTest.click;
import static settings.CameraTest.text;
import static settings.Cams.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import activity.CloudCountryActivity;
import activity.CloudForgetPwdActivity;
import activity.CloudLoginActivity;
import activity.CloudLogoutActivity;
import activity.CloudRegisterActivity;

import com.selmelin.MrCam.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import camera.Camera;
import camera.CameraManager;
import support.AppTest;
import utils.CloudStorageUtils;
import utils.SPUtils;

public class CloudAccountTest extends AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.start();
    }

    /** Country, register, reset the password by code, log in (password not kept; the bound camera joins), log out. */
    @Test
    public void accountIsRegisteredResetLoggedInAndOut() {
        // The stub's BOUND_ACCOUNT is used because logging in with it is expected to bring in the
        // camera checked further down.
        String user = StubServerProcess.BOUND_ACCOUNT;
        CloudLoginActivity login = open(CloudLoginActivity.class, null);
        Intent countryIntent = next(login, R.id.textView_login2, CloudCountryActivity.class);
        CloudCountryActivity country = open(CloudCountryActivity.class, countryIntent);
        RecyclerView countries = country.findViewById(R.id.recycler_country);
        // The country list loads from the server; six entries are expected, and position 1 is
        // United States.
        waitFor(() -> countries.getAdapter().getItemCount() == 6);
        countries.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(country.isFinishing());
        // Passing the country screen's result code back makes the login screen show the picked
        // country as name+code.
        shadowOf(login).receiveResult(countryIntent, shadowOf(country).getResultCode(), null);
        assertEquals("United States+US", text(login, R.id.textView_login2));

        Intent registerIntent = next(login, R.id.textView_login3, CloudRegisterActivity.class);
        CloudRegisterActivity register = register(registerIntent, user);
        // A successful registration shows the cloudStorageText24 toast, and the result puts the
        // account into the login field.
        assertEquals(register.getString(R.string.cloudStorageText24), ShadowToast.getTextOfLatestToast());
        shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), null);
        assertEquals(user, text(login, R.id.editText_user_login));

        CloudForgetPwdActivity forgot = open(CloudForgetPwdActivity.class,
                next(login, R.id.textView_login4, CloudForgetPwdActivity.class));
        // The reset screen opens with the account from the login field already filled in.
        assertEquals(user, text(forgot, R.id.editText_user_forget));
        click(forgot, R.id.textView_get_verification_code);
        // The stub records the code it issued, so the test can read it and type it back.
        waitFor(() -> StubServerProcess.resetCode(user) != null);
        waitForToast(forgot.getString(R.string.cloudStorageText28));
        type(forgot, R.id.editText_pwd_forget, "second2pass");
        type(forgot, R.id.editText_forget_verification_code, StubServerProcess.resetCode(user));
        click(forgot, R.id.button_forget_pwd);
        waitFor(forgot::isFinishing);
        assertEquals(forgot.getString(R.string.cloudStorageText29), ShadowToast.getTextOfLatestToast());

        type(login, R.id.editText_pwd_login, "second2pass");
        click(login, R.id.button_login);
        waitFor(login::isFinishing);
        assertEquals(login.getString(R.string.cloudStorageText14), ShadowToast.getTextOfLatestToast());
        assertTrue(CloudStorageUtils.getInstance().isLogin);
        // The saved login entry must not include the password typed above.
        assertFalse(SPUtils.getSPUtil(login).getString(CloudStorageUtils.TAG_LOGIN, "").contains("second2pass"));
        // The bound camera is added asynchronously after login, with the name, user and password
        // the server holds, including a password that contains a bar.
        waitFor(() -> CameraManager.getInstance().getCameraByDid("BOUND-000001-CLOUD") != null);
        Camera bound = CameraManager.getInstance().getCameraByDid("BOUND-000001-CLOUD");
        assertEquals("Garage", bound.getCamBean().getDeviceName());
        assertEquals("guest", bound.getCamBean().getDeviceUser());
        assertEquals("pass|word", bound.getCamBean().getDevicePwd());

        CloudLogoutActivity logout = open(CloudLogoutActivity.class, null);
        assertEquals(user, text(logout, R.id.textView_logout1));
        click(logout, R.id.id_linearLayout_logout2);
        waitFor(logout::isFinishing);
        // Logging out clears the isLogin flag by the time the screen finishes.
        assertFalse(CloudStorageUtils.getInstance().isLogin);
    }

    /** No country blocks login; the server's refusals (unknown account, wrong password, a country list) show. */
    @Test
    public void refusalsAreShown() {
        // A nanoTime-based address gives an account the stub has not seen, so the first login
        // fails as unknown.
        String user = "user" + System.nanoTime() + "@example.com";
        CloudLoginActivity noCountry = open(CloudLoginActivity.class, null);
        // With no country stored, pressing login only shows the cloudStorageText2 toast.
        click(noCountry, R.id.button_login);
        waitForToast(noCountry.getString(R.string.cloudStorageText2));

        // Storing the country JSON directly under TAG_COUNTRY lets a freshly opened login screen
        // use it without going through the picker.
        SPUtils.getSPUtil(RuntimeEnvironment.getApplication()).putString(CloudStorageUtils.TAG_COUNTRY,
                "{\"code\":\"GB\",\"chName\":\"英国\",\"enName\":\"United Kingdom\"}");
        CloudLoginActivity login = open(CloudLoginActivity.class, null);
        type(login, R.id.editText_user_login, user);
        type(login, R.id.editText_pwd_login, "first1pass");
        click(login, R.id.button_login);
        waitForToast(login.getString(R.string.cloudStorageText9));

        // After the account is registered with first1pass, a wrong password is refused and the
        // screen stays open.
        register(null, user);
        type(login, R.id.editText_pwd_login, "wrong1pass");
        click(login, R.id.button_login);
        waitForToast(login.getString(R.string.cloudStorageText10));
        assertFalse(login.isFinishing());

        CloudCountryActivity country = open(CloudCountryActivity.class, null);
        RecyclerView countries = country.findViewById(R.id.recycler_country);
        waitFor(() -> countries.getChildCount() > 0);
        // Feeding an error reply to the country callback empties the list that the server's first
        // reply filled.
        country.onSuccess(CloudStorageUtils.TAG_COUNTRY, "{\"errorCode\":\"030060\"}");
        waitFor(() -> countries.getChildCount() == 0);
    }

    /** Registers the account with password first1pass. */
    private static CloudRegisterActivity register(Intent intent, String user) {
        CloudRegisterActivity register = open(CloudRegisterActivity.class, intent);
        type(register, R.id.editText_user_register, user);
        type(register, R.id.editText_pwd_register1, "first1pass");
        type(register, R.id.editText_pwd_register2, "first1pass");
        click(register, R.id.button_register);
        waitFor(register::isFinishing);
        return register;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Without a given intent, one naming the activity class is made so the activity has a
        // component.
        return Robolectric.buildActivity(type, intent != null ? intent
                : new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Taps the view and returns the screen it starts. */
    private static Intent next(Activity activity, int id, Class<?> expected) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // caused by this tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by another one does not
        // count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
