/*
 * Robolectric tests that drive the main list screen through its page jobs: adding a page from the
 * NewPageActivity form, the form's refusals, opening a saved page offline or through a chooser,
 * and editing, deleting and downloading again from a row's popup menu. Each test puts rows into
 * the store with TestApp.storePage or fills the form, opens BRActivity with TestApp.open, and
 * reads the list back through TestApp.row and TestApp.titles. Downloads go to a local HttpServer
 * from TestApp.site, and a captured service intent is handed to DownloadServiceTest.run. The
 * @After step destroys every screen that TestApp.open started.
 */
package lp.me.offlinebrowser;

import static lp.me.offlinebrowser.TestApp.address;
import static lp.me.offlinebrowser.TestApp.idle;
import static lp.me.offlinebrowser.TestApp.idleUntil;
import static lp.me.offlinebrowser.TestApp.pageFolder;
import static lp.me.offlinebrowser.TestApp.row;
import static lp.me.offlinebrowser.TestApp.storePage;
import static lp.me.offlinebrowser.TestApp.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import lp.me.offlinebrowser.activity.BRActivity;
import lp.me.offlinebrowser.activity.NewPageActivity;
import lp.me.offlinebrowser.activity.OfflineActivity;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.service.DownloadService;
import lp.me.offlinebrowser.util.PrefManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    /**
     * Set by each test before screen(), openForm() or popupAction() run, since those helpers all
     * read it.
     */
    private BRActivity activity;

    @After
    public void closeScreens() {
        // Destroys every screen opened through TestApp.open, so list screens from one test do not
        // stay registered on the app's EventBus for the next.
        TestApp.closeAll();
    }

    private View screen() {
        // The content root is what TestApp.row and TestApp.titles search for R.id.recyclerView.
        return activity.findViewById(android.R.id.content);
    }

    private NewPageActivity openForm() {
        // Takes the next recorded start from the shadow's queue, so a second call needs a second
        // start.
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPageActivity.class.getName(), form.getComponent().getClassName());
        // Built from the captured intent so that the form receives the extras the list screen put
        // on it.
        return Robolectric.buildActivity(NewPageActivity.class, form).setup().get();
    }

    private void popupAction(int position, int action) {
        // TestApp.row scrolls to the position first, so rows below the fold can also be used.
        row(screen(), position).findViewById(R.id.popup_button).performClick();
        // The item is picked by id from the latest popup window, which is the menu just opened by
        // the click above.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(action).performClick();
        idle();
    }

    private static File savedFile(String folder, String name) throws Exception {
        // For example, savedFile("saved", "index.html") gives an empty file at
        // OfflineBrowser/saved/index.html under the app's external files directory, which is where
        // the app looks for a saved page.
        File file = new File(pageFolder(folder), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog, then runs the looper so the confirmed
        // job starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addsPageFromTheFormAndStartsItsDownload() throws Exception {
        // The site serves a page titled "Home", which is the title this test waits for.
        HttpServer site = TestApp.site();
        activity = TestApp.open(BRActivity.class, null).get();
        activity.findViewById(R.id.fab).performClick();
        NewPageActivity form = openForm();
        ((EditText) form.findViewById(R.id.url_webpage)).setText(address(site));
        form.findViewById(R.id.fab).performClick();
        // A valid submit closes the form on its own.
        assertTrue(form.isFinishing());

        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(address(site), download.getStringExtra("urlpath"));
        // "false" marks a first download; the row-menu refresh in downloadsAgainFromRowMenu sends
        // "true" instead.
        assertEquals("false", download.getStringExtra("download"));
        // The default title is fetched from the page itself.
        idleUntil(() -> titles(screen()).equals(Collections.singletonList("Home")));
        // Delay 0 stops the server at once.
        site.stop(0);
    }

    @Test
    public void storesNewPageWhoseDownloadEndsWhileTheListIsCovered() throws Exception {
        HttpServer site = TestApp.site();
        ActivityController<BRActivity> controller = TestApp.open(BRActivity.class, null);
        activity = controller.get();
        activity.findViewById(R.id.fab).performClick();
        // Pausing before the form is submitted keeps the list covered for the whole download,
        // which is the case this test checks.
        controller.pause();
        NewPageActivity form = openForm();
        ((EditText) form.findViewById(R.id.url_webpage)).setText(address(site));
        form.findViewById(R.id.fab).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        // Runs the download the form requested, while the list is still paused.
        DownloadServiceTest.run(download);
        controller.resume();

        WebPageInfoRealm page = Realm.getDefaultInstance().where(WebPageInfoRealm.class)
                .equalTo("folder", download.getStringExtra("folerpath")).findFirst();
        assertEquals("DOWNLOADED", page.getStatus());
        assertEquals("Home", page.getTitle());
        // Going to the tags list and back rebuilds the pages list from the store, so the title
        // shown must come from the stored row.
        activity.findViewById(R.id.nav_tags).performClick();
        activity.findViewById(R.id.nav_pages).performClick();
        assertEquals(Collections.singletonList("Home"), titles(screen()));
        site.stop(0);
    }

    @Test
    public void formRefusesBadUrlBlankTitleAndBlankUrl() {
        activity = TestApp.open(BRActivity.class, null).get();
        activity.findViewById(R.id.fab).performClick();
        NewPageActivity form = openForm();
        EditText url = form.findViewById(R.id.url_webpage);

        // A scheme other than http or https is refused with a toast.
        url.setText("httpx://www.example.com");
        form.findViewById(R.id.fab).performClick();
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());

        // With the title switch off and the title field left empty, the test expects the title
        // message shown in the form's view tree, not the URL toast.
        url.setText("www.example.com");
        ((Switch) form.findViewById(R.id.title_default)).setChecked(false);
        form.findViewById(R.id.fab).performClick();
        idle();
        assertNotNull(TestApp.findText(form.getWindow().getDecorView(), "Title cannot blank"));

        // An empty URL with a title filled in gives the URL message.
        url.setText("");
        ((EditText) form.findViewById(R.id.title_webpage)).setText("my page");
        form.findViewById(R.id.fab).performClick();
        idle();
        assertNotNull(TestApp.findText(form.getWindow().getDecorView(), "URL cannot blank"));
        // After all three refusals the form is still open and nothing has been added to the list.
        assertFalse(form.isFinishing());
        assertEquals(0, titles(screen()).size());
    }

    @Test
    public void opensSavedPageOfflineOrInChooserAndRefusesMissingFile() throws Exception {
        // The later date puts "saved" at row 0 and "lost" at row 1; only "saved" gets an
        // index.html below.
        storePage("saved", "Saved", "No Tag", "DOWNLOADED", 2000);
        storePage("lost", "Lost", "No Tag", "DOWNLOADED", 1000);
        File index = savedFile("saved", "index.html");
        activity = TestApp.open(BRActivity.class, null).get();

        row(screen(), 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.example.com/saved", open.getStringExtra("url"));
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, open).setup().get();
        // The offline screen loads the saved index.html as a file URL rather than the page's web
        // link.
        assertEquals("file://" + index.getPath(), shadowOf((android.webkit.WebView) offline.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Saved", offline.getSupportActionBar().getTitle());

        row(screen(), 1).performClick();
        // The "lost" row has no saved file, so clicking it shows a toast and starts no screen.
        assertEquals("Website is Interrupted, Download Again!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With this preference set to false, the same click opens the system chooser instead of
        // the offline screen.
        new PrefManager(activity).setDefaultBrowser(false);
        row(screen(), 0).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void editsPageFromRowMenuWithItsStoredSettings() {
        // storePage returns the object it stored, so the two setters below change nothing in the
        // store until insertOrUpdate runs again.
        WebPageInfoRealm page = storePage("edit", "Stored title", "No Tag", "DOWNLOADED", 1000);
        page.setMaxLinks("1000");
        page.setDepth("2");
        Realm.getDefaultInstance().insertOrUpdate(page);
        ActivityController<BRActivity> controller = TestApp.open(BRActivity.class, null);
        activity = controller.get();

        popupAction(0, R.id.action_edit);
        NewPageActivity form = openForm();
        assertEquals("Edit Page", form.getSupportActionBar().getTitle());
        assertEquals("1000", ((Spinner) form.findViewById(R.id.linksSpinner)).getSelectedItem());
        assertEquals("2", ((Spinner) form.findViewById(R.id.depthSpinner)).getSelectedItem());
        EditText url = form.findViewById(R.id.url_webpage);
        assertEquals("http://www.example.com/edit", url.getText().toString());
        // The URL can't be changed while editing.
        assertFalse(url.isEnabled());

        ((EditText) form.findViewById(R.id.title_webpage)).setText("changed title");
        ((Switch) form.findViewById(R.id.downloadScript)).setChecked(true);
        form.findViewById(R.id.fab).performClick();
        // The title typed as "changed title" is listed as "Changed title", so the list expects its
        // first letter upper-cased.
        assertEquals(Collections.singletonList("Changed title"), titles(screen()));
        // Editing saves the settings but requests no download.
        assertNull(shadowOf(activity).getNextStartedService());
        controller.pause();
        // The script switch's value is read from the store only after the list has been paused.
        assertEquals("true", Realm.getDefaultInstance().where(WebPageInfoRealm.class).findFirst().getScriptDownload());
    }

    @Test
    public void deletesPageFromRowMenuWithItsFolder() throws Exception {
        storePage("gone", "Gone", "No Tag", "DOWNLOADED", 2000);
        storePage("kept", "Kept", "No Tag", "DOWNLOADED", 1000);
        File index = savedFile("gone", "index.html");
        activity = TestApp.open(BRActivity.class, null).get();
        // Counts the threads that hold an open store instance before the deletion, to compare
        // afterwards.
        int openRealms = Realm.getGlobalInstanceCount(new RealmConfiguration.Builder().build());

        // The row's view is kept so that it can be clicked after its page is gone.
        View goneRow = row(screen(), 0);
        popupAction(0, R.id.action_delete);
        confirm();
        // The deletion finishes on another thread, so the looper is run until the list shrinks to
        // one row.
        idleUntil(() -> titles(screen()).size() == 1);
        assertEquals(Collections.singletonList("Kept"), titles(screen()));
        assertFalse(index.getParentFile().exists());
        assertNull(Realm.getDefaultInstance().where(WebPageInfoRealm.class).equalTo("folder", "gone").findFirst());
        // The deletion's thread holds no Realm open, and the removed row's view opens nothing.
        assertEquals(openRealms, Realm.getGlobalInstanceCount(new RealmConfiguration.Builder().build()));
        // A click on the removed row's old view must not open anything.
        goneRow.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadsAgainFromRowMenu() throws Exception {
        HttpServer site = TestApp.site();
        WebPageInfoRealm page = storePage("again", "Again", "No Tag", "DOWNLOADED", 1000);
        // The link is pointed at the local site so the new download can reach it.
        page.setLink(address(site));
        Realm.getDefaultInstance().insertOrUpdate(page);
        // A leftover file in the folder; the expected file list below no longer holds it.
        savedFile("again", "stale.html");
        activity = TestApp.open(BRActivity.class, null).get();

        popupAction(0, R.id.action_refresh);
        confirm();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals("true", download.getStringExtra("download"));
        assertEquals("again", download.getStringExtra("folerpath"));
        DownloadServiceTest.run(download);
        // The folder ends with only the image that loaded and the start page: none.png answers
        // 404, and storePage stores pdfDownload as "false".
        assertEquals(Arrays.asList("0_logo.png", "index.html"), DownloadServiceTest.files("again"));
        site.stop(0);
    }
}
