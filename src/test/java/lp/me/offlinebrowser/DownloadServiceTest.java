/*
 * Runs DownloadService against a local HTTP site from TestApp while the main screen is open, so
 * pages posted through EventBus are stored and get their service intent from HomeFragment. Each
 * test checks the files in the page folder, how their references were rewritten, and the outcome
 * that is stored or shown.
 */
package lp.me.offlinebrowser;

import static lp.me.offlinebrowser.TestApp.address;
import static lp.me.offlinebrowser.TestApp.idleUntil;
import static lp.me.offlinebrowser.TestApp.pageFolder;
import static lp.me.offlinebrowser.TestApp.row;
import static lp.me.offlinebrowser.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import lp.me.offlinebrowser.activity.BRActivity;
import lp.me.offlinebrowser.event.SaveOrUpdatePageEvent;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.service.DownloadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private HttpServer site;
    private ActivityController<BRActivity> controller;
    private BRActivity activity;

    @Before
    public void startSite() throws Exception {
        site = TestApp.site();
        controller = TestApp.open(BRActivity.class, null);
        activity = controller.get();
    }

    @After
    public void stopSite() {
        site.stop(0);
        TestApp.closeAll();
    }

    /**
     * Starts DownloadService with the intent and waits until it stops itself.
     */
    static void run(Intent intent) throws InterruptedException {
        // create and startCommand hand the intent to IntentService's worker thread. Waiting for
        // the self stop also covers every intent polled from download_queue, because the worker
        // loops until that queue is empty.
        ShadowService service = shadowOf(Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get());
        idleUntil(service::isStoppedBySelf);
    }

    static List<String> files(String folder) {
        // list returns null when the folder does not exist, and sort then throws. Sorting makes
        // the order independent of the file system.
        String[] names = pageFolder(folder).list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    static String read(String folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(pageFolder(folder), name).toPath()), "UTF-8");
    }

    /**
     * Adds a page as NewPageActivity does, and returns the intent HomeFragment starts for it.
     */
    private Intent addPage(String url, String folder, boolean images, boolean pdfs, String depth, String links) {
        SaveOrUpdatePageEvent event = new SaveOrUpdatePageEvent();
        event.setUrl(url);
        event.setTitle("Page " + folder);
        event.setFolder(folder);
        event.setTag("No Tag");
        event.setDownloadImage(images);
        event.setDownloadPdf(pdfs);
        event.setMaxDepth(depth);
        event.setMaxLink(links);
        EventBus.getDefault().post(event);
        // Robolectric records the service start instead of running it, so the caller runs the
        // returned intent itself.
        return shadowOf(activity).getNextStartedService();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.download_button)).getDrawable()).getCreatedFromResId();
    }

    private static String status(String folder) {
        return Realm.getDefaultInstance().where(WebPageInfoRealm.class).equalTo("folder", folder).findFirst().getStatus();
    }

    @Test
    public void savesPageWithImagesPdfAndLinkedPageAsLocalFilesSkippingFailures() throws Exception {
        // The folder "my page" is saved as "mypage" because the service removes its spaces.
        run(addPage(address(site), "my page", true, true, "1", "5"));

        // Resource names come from the map's size: logo.png is entry 0, the failed none.png still
        // takes entry 1, so doc.pdf gets 2. second.html is the second queued page, so it becomes
        // page2.html.
        assertEquals(Arrays.asList("0_logo.png", "2_doc.pdf", "index.html", "page2.html"), files("mypage"));
        String index = read("mypage", "index.html");
        // The failed image keeps its attribute as written, while the link to the failed none.html
        // page is mended back to its absolute address.
        assertTrue(index, index.contains("src=\"0_logo.png\"") && index.contains("href=\"2_doc.pdf\"")
                && index.contains("href=\"page2.html\"") && index.contains("src=\"none.png\"")
                && index.contains("href=\"" + address(site) + "none.html\""));
        String second = read("mypage", "page2.html");
        // page2 reuses the logo already saved for index, and links back to index through the same
        // page map.
        assertTrue(second, second.contains("href=\"index.html\"") && second.contains("src=\"0_logo.png\""));
        assertEquals("PNG", read("mypage", "0_logo.png"));

        View row = row(activity.findViewById(android.R.id.content), 0);
        // Four files are saved and four are known, because each failure took one off the known
        // count; the row shows this as 100 %.
        assertEquals("100 %", text(row, R.id.txtProgress));
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_button).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void keepsOnlineReferencesWithFlagsOffAndNoLinks() throws Exception {
        // A link limit of 0 queues no page, and both flags are off, so only index.html is written
        // and no reference is rewritten.
        run(addPage(address(site), "plain", false, false, "1", "0"));

        assertEquals(Arrays.asList("index.html"), files("plain"));
        String index = read("plain", "index.html");
        assertTrue(index, index.contains("src=\"logo.png\"") && index.contains("href=\"doc.pdf\"")
                && index.contains("href=\"second.html\""));
    }

    @Test
    public void unreachablePageEndsInterruptedThenQueuedPageIsSaved() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the first fetch fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Intent first = addPage("http://127.0.0.1:" + closedPort + "/", "dead", true, false, "0", "0");
        // This is queued before the run, so the service takes it after the first intent ends
        // interrupted. Its own recorded service start is never run.
        BRActivity.download_queue.add(addPage(address(site), "queued", true, false, "0", "0"));
        // The rows are stored as the list pauses, and reloaded with the outcome when it resumes.
        controller.pause();
        run(first);
        assertEquals("INTERRUPTED", status("dead"));
        assertEquals("DOWNLOADED", status("queued"));
        assertEquals(Arrays.asList("0_logo.png", "index.html"), files("queued"));
        assertTrue(BRActivity.download_queue.isEmpty());

        controller.resume();
        View screen = activity.findViewById(android.R.id.content);
        // The queued page, added later, is row 0 with the downloaded icon, and the dead page shows
        // the warning icon.
        assertEquals(R.drawable.ic_status_downloaded, icon(row(screen, 0)));
        assertEquals(R.drawable.ic_status_warning, icon(row(screen, 1)));
    }
}
