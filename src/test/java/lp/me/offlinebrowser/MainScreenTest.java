/*
 * Drives the main screen through its three tabs, using rows stored through TestApp. It also checks
 * that shared text reaches the new page form, and checks the tag icons of SimplePageAdapter.
 */
package lp.me.offlinebrowser;

import static lp.me.offlinebrowser.TestApp.idle;
import static lp.me.offlinebrowser.TestApp.row;
import static lp.me.offlinebrowser.TestApp.storePage;
import static lp.me.offlinebrowser.TestApp.storeTag;
import static lp.me.offlinebrowser.TestApp.text;
import static lp.me.offlinebrowser.TestApp.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;

import java.util.Arrays;

import lp.me.offlinebrowser.activity.BRActivity;
import lp.me.offlinebrowser.activity.NewPageActivity;
import lp.me.offlinebrowser.adapter.SimplePageAdapter;
import lp.me.offlinebrowser.model.WebPageInfoRealm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void closeScreens() {
        TestApp.closeAll();
    }

    @Test
    public void listsPagesNewestFirstAndSwitchesToTagsAndSettings() {
        BRActivity activity = TestApp.open(BRActivity.class, null).get();
        // After idling, an empty store leaves the empty view visible.
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewWhenEmpty).getVisibility());

        storePage("f1", "older page", "No Tag", "DOWNLOADED", 1000);
        storePage("f2", "Newer page", "Work", "INTERRUPTED", 2000);
        // A time a minute ahead makes Work newer than the seeded No Tag, and the tags tab lists it
        // first.
        storeTag("Work", System.currentTimeMillis() + 60000);
        // Clicking a tab replaces the fragment, and the new fragment loads the rows stored above.
        activity.findViewById(R.id.nav_tags).performClick();
        assertEquals(Arrays.asList("Work", "No Tag"), titles(activity.findViewById(android.R.id.content)));
        assertEquals("Tags", activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.nav_pages).performClick();
        View screen = activity.findViewById(android.R.id.content);
        // Newer page, stored with 2000, comes before older page, stored with 1000.
        assertEquals(Arrays.asList("Newer page", "older page"), titles(screen));
        assertEquals(View.GONE, activity.findViewById(R.id.viewWhenEmpty).getVisibility());
        // Row 1 is older page, and its DOWNLOADED status shows the download button and hides the
        // progress bar.
        View row = row(screen, 1);
        assertEquals("www.example.com", text(row, R.id.link));
        assertEquals("No Tag", text(row, R.id.tag));
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_button).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());

        activity.findViewById(R.id.nav_settings).performClick();
        // The settings screen is a framework PreferenceFragment, found through getFragmentManager
        // rather than the support manager. Idling runs its pending work before the lookup.
        idle();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.preference_container);
        ListPreference defaultTag = (ListPreference) settings.findPreference("defaultTag");
        // The default tag choices come in the same order as the tags tab.
        assertArrayEquals(new CharSequence[]{"Work", "No Tag"}, defaultTag.getEntries());
    }

    @Test
    public void sharedTextOpensNewPageFormWithTheUrl() {
        // An ACTION_SEND intent of type text/plain is the case that BRActivity turns into a
        // NewPageActivity start.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://www.example.com/shared");
        BRActivity activity = TestApp.open(BRActivity.class, share).get();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPageActivity.class.getName(), form.getComponent().getClassName());
        // Building the form from the recorded intent checks that the extra lands in the URL field.
        NewPageActivity newPage = Robolectric.buildActivity(NewPageActivity.class, form).setup().get();
        assertEquals("http://www.example.com/shared", ((EditText) newPage.findViewById(R.id.url_webpage)).getText().toString());
    }

    @Test
    public void simplePageRowsShowWhetherThePageHasTheTag() {
        BRActivity activity = TestApp.open(BRActivity.class, null).get();
        WebPageInfoRealm inTag = storePage("a", "in tag", "Work", "DOWNLOADED", 1000);
        WebPageInfoRealm other = storePage("b", "other", "No Tag", "DOWNLOADED", 1000);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The home list's RecyclerView gets a SimplePageAdapter with "Work" as its tag in place of
        // its own adapter.
        list.setAdapter(new SimplePageAdapter(activity, Arrays.asList(inTag, other), "Work"));
        View screen = activity.findViewById(android.R.id.content);
        assertEquals("www.example.com", text(row(screen, 0), R.id.link));
        // The page tagged Work gets ic_add_tag, and the other page gets ic_remove_tag.
        assertEquals(R.drawable.ic_add_tag, icon(row(screen, 0)));
        assertEquals(R.drawable.ic_remove_tag, icon(row(screen, 1)));
    }

    private static int icon(View row) {
        // Returns the resource id that the change tag button's drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.but_change_tag)).getDrawable()).getCreatedFromResId();
    }
}
