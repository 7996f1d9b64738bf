/*
 * Robolectric tests of the tags list on the main screen and of TagActivity, the screen of a single
 * tag. The @Before step stores two dated tags and three tagged pages, opens BRActivity and
 * switches it to the tags list. Tests then add, rename and delete tags through the floating
 * button, the row popup menu and name dialogs, and reload the list with pause().resume() to check
 * what was stored. The last test opens a tag's own screen and its new-page form, which has a
 * download service reported as running.
 */
package lp.me.offlinebrowser;

import static lp.me.offlinebrowser.TestApp.address;
import static lp.me.offlinebrowser.TestApp.idle;
import static lp.me.offlinebrowser.TestApp.row;
import static lp.me.offlinebrowser.TestApp.storePage;
import static lp.me.offlinebrowser.TestApp.storeTag;
import static lp.me.offlinebrowser.TestApp.text;
import static lp.me.offlinebrowser.TestApp.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collections;

import lp.me.offlinebrowser.activity.BRActivity;
import lp.me.offlinebrowser.activity.NewPageActivity;
import lp.me.offlinebrowser.activity.TagActivity;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagJobsTest {

    /**
     * The controller is kept, not just the activity, so tests can pause and resume the screen to
     * make it reload from the store.
     */
    private ActivityController<BRActivity> controller;

    @Before
    public void storeTagsAndOpenTagList() {
        // Tag dates are set relative to now, with "News" later than "Work", and the tests expect
        // "News", "Work", "No Tag" in that order; "News" has two pages, "Work" one and "No Tag"
        // none.
        long now = System.currentTimeMillis();
        storeTag("News", now + 2000);
        storeTag("Work", now + 1000);
        storePage("n1", "News one", "News", "DOWNLOADED", 1000);
        storePage("n2", "News two", "News", "DOWNLOADED", 2000);
        storePage("w1", "Work one", "Work", "DOWNLOADED", 3000);
        controller = TestApp.open(BRActivity.class, null);
        // Switches the main screen from pages to tags.
        controller.get().findViewById(R.id.nav_tags).performClick();
    }

    @After
    public void closeScreens() {
        TestApp.closeAll();
    }

    private View screen() {
        // The content root holds the list and the tags list's floating button.
        return controller.get().findViewById(android.R.id.content);
    }

    /**
     * Types the name into the latest dialog and presses its positive button.
     */
    private static void answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) TestApp.find(dialog.getWindow().getDecorView(), view -> view instanceof EditText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void addTag(String name) {
        // The floating button is looked up under the content view, so it is the one on the tags
        // list.
        screen().findViewById(R.id.fab).performClick();
        answer(name);
    }

    private void popupAction(int position, int action) {
        // TestApp.row scrolls the row into view before its popup button is pressed.
        row(screen(), position).findViewById(R.id.popup_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(action).performClick();
        idle();
    }

    private static long pagesTagged(String tag) {
        // Counts stored pages with exactly this tag, straight from the store and not from the
        // screen.
        return Realm.getDefaultInstance().where(WebPageInfoRealm.class).equalTo("tag", tag).findAll().size();
    }

    @Test
    public void listsTagsWithCountsAndAddsTagRefusingBadNames() {
        assertEquals(Arrays.asList("News", "Work", "No Tag"), titles(screen()));
        // Counts are worded by number: 2 gives "2 items", 1 gives "One item" and 0 gives "Empty".
        assertEquals("2 items", text(row(screen(), 0), R.id.count));
        assertEquals("One item", text(row(screen(), 1), R.id.count));
        assertEquals("Empty", text(row(screen(), 2), R.id.count));

        addTag("");
        assertEquals("Please enter tag name!", ShadowToast.getTextOfLatestToast());
        // A name of 65 characters is refused as too long.
        addTag(String.join("", Collections.nCopies(65, "a")));
        assertEquals("Tag name is very long. Please retry!", ShadowToast.getTextOfLatestToast());
        // "news" differs from the stored "News" only in case and is still refused, so the test
        // expects the duplicate check to ignore case; the message, trailing space included, must
        // match exactly.
        addTag("news");
        assertEquals("Tag news is existed. Please add different tag! ", ShadowToast.getTextOfLatestToast());
        // None of the three refused names reached the list.
        assertEquals(3, titles(screen()).size());

        addTag("Travel");
        // The new tag is expected at the top of the list.
        assertEquals(Arrays.asList("Travel", "News", "Work", "No Tag"), titles(screen()));
    }

    @Test
    public void renamedTagStaysWithItsPagesAndDeletedTagMovesThemToNoTag() {
        // The first menu item on row 0 renames "News".
        popupAction(0, R.id.action_one);
        answer("World");
        // Reloading shows what was stored, not only what the adapter changed.
        controller.pause().resume();
        assertEquals(Arrays.asList("World", "Work", "No Tag"), titles(screen()));
        assertEquals("2 items", text(row(screen(), 0), R.id.count));
        // Both former "News" pages now carry the new name in the store.
        assertEquals(2, pagesTagged("World"));

        // The second menu item on row 1 deletes "Work", after the confirmation below.
        popupAction(1, R.id.action_two);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("World", "No Tag"), titles(screen()));
        // Work's one page now has "No Tag"; none of the stored pages had it before.
        assertEquals(1, pagesTagged("No Tag"));
        controller.pause().resume();
        assertEquals(Arrays.asList("World", "No Tag"), titles(screen()));
    }

    @Test
    public void rowsScrolledPastNoTagKeepTheirMenu() {
        for (int i = 0; i < 12; i++) {
            // Dates 0 to 11 ms after the epoch are older than the @Before tags, giving 15 rows,
            // more than fit on screen, so view holders get reused as the test scrolls.
            storeTag("Old " + i, i);
        }
        controller.pause().resume();
        for (int i = 0; i < 15; i++) {
            View row = row(screen(), i);
            // Only the "No Tag" row hides its menu button; a reused holder that last showed "No
            // Tag" must show the button again for any other tag.
            int menu = text(row, R.id.title).equals("No Tag") ? View.INVISIBLE : View.VISIBLE;
            assertEquals(text(row, R.id.title), menu, row.findViewById(R.id.popup_button).getVisibility());
        }
    }

    @Test
    public void tagScreenListsOnlyItsPagesAndFixesTheTagOfNewPages() throws Exception {
        // Row 0 is "News", so the intent must carry that tag.
        row(screen(), 0).performClick();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("News", open.getStringExtra("EXTRAS_TAG"));
        // Opened through TestApp.open so that closeAll destroys this screen too.
        ActivityController<TagActivity> tagScreen = TestApp.open(TagActivity.class, open);
        tagScreen.pause().resume();
        View screen = tagScreen.get().findViewById(android.R.id.content);
        // Only the two "News" pages are listed, the later date ("News two", 2000) first.
        assertEquals(Arrays.asList("News two", "News one"), titles(screen));
        assertEquals("News", tagScreen.get().getSupportActionBar().getTitle());

        screen.findViewById(R.id.fab).performClick();
        Intent form = shadowOf(tagScreen.get()).getNextStartedActivity();
        NewPageActivity newPage = Robolectric.buildActivity(NewPageActivity.class, form).setup().get();
        Spinner tags = newPage.findViewById(R.id.tag_spinner);
        assertEquals("News", tags.getSelectedItem());
        // The form opened from a tag's screen fixes the tag to that screen's tag.
        assertFalse(tags.isEnabled());

        // With a download running, the tag screen queues the new page behind it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(newPage, DownloadService.class);
        // The shadow ActivityManager now reports DownloadService as running.
        shadowOf((ActivityManager) newPage.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        HttpServer site = TestApp.site();
        ((EditText) newPage.findViewById(R.id.url_webpage)).setText(address(site));
        newPage.findViewById(R.id.fab).performClick();
        // poll takes the head of BRActivity's static queue, which must be the request just
        // submitted.
        assertEquals(address(site), BRActivity.download_queue.poll().getStringExtra("urlpath"));
        site.stop(0);
    }
}
