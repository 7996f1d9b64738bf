/*
 * Checks app start: a second run of the application's onCreate leaves exactly one stored "No Tag",
 * and after 500 ms of main looper time the splash screen has started BRActivity and is finishing.
 */
package lp.me.offlinebrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.realm.Realm;

import java.time.Duration;

import lp.me.offlinebrowser.activity.BRActivity;
import lp.me.offlinebrowser.activity.SplashActivity;
import lp.me.offlinebrowser.model.TagInfoRealm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void closeScreens() {
        TestApp.closeAll();
    }

    @Test
    public void startSeedsNoTagOnceAndSplashOpensMainScreen() {
        // The app has started once already; a second start reads the stored "No Tag".
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(1, Realm.getDefaultInstance().where(TagInfoRealm.class).equalTo("name", "No Tag").findAll().size());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash must start the main screen within this 500 ms of main looper time, or the
        // next check finds no started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(BRActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.get().isFinishing());
        // Opening BRActivity with the splash's own intent checks that the main screen starts from
        // it.
        TestApp.open(BRActivity.class, next);
    }
}
