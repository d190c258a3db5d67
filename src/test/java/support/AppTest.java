package support;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import camera.CameraManager;

/**
 * Base of the app's tests. Robolectric keeps one class loader for every test, so the app's singletons would carry
 * one test's cameras, listeners and sessions into the next: after each test the cameras are stopped and the
 * singletons dropped, and the next test's application builds them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String[] SINGLETONS = {"camera.CameraManager", "utils.CloudStorageUtils",
            "utils.DialogUtils", "utils.MediaPlayerUtils", "utils.SoundWaveUtils", "utils.HttpUtils",
            "utils.PushUtils"};

    @After
    public void resetApp() throws Exception {
        CameraManager.getInstance().stopAllCamera();
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
