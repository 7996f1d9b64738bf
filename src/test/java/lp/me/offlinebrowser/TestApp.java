/*
 * Shared helpers for the jobs' tests. Screens opened with open() are collected in a static list
 * until closeAll() destroys them, which the tests call after each test. storePage and storeTag
 * write fixed rows to the store; idle and idleUntil run the paused main looper; row, titles, find
 * and findText read what is on screen; site and address start and name a local web server.
 */
package lp.me.offlinebrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import lp.me.offlinebrowser.model.TagInfoRealm;
import lp.me.offlinebrowser.model.WebPageInfoRealm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Helpers of the jobs' tests: rows put into the store, a small site on this machine, and views
 * found on screen.
 */
public class TestApp {

    /**
     * Static, so it collects screens across a test until closeAll empties it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Starts a screen; closeAll destroys it, so that its fragments leave the app's EventBus.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so it is on screen when
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        // Screens built directly with Robolectric.buildActivity are not in this list and are not
        // destroyed here.
        opened.clear();
    }

    static WebPageInfoRealm storePage(String folder, String title, String tag, String status, long date) {
        WebPageInfoRealm page = new WebPageInfoRealm();
        page.setFolder(folder);
        page.setLink("http://www.example.com/" + folder);
        page.setTitle(title);
        page.setTag(tag);
        page.setStatus(status);
        // The date is milliseconds since the epoch, and the lists order rows by it; larger is
        // later.
        page.setDateWebpage(new Date(date));
        page.setMaxLinks("0");
        page.setDepth("0");
        page.setImageDownload("true");
        page.setPdfDownload("false");
        page.setDefaultTitle("false");
        page.setCount("1");
        page.setSize("0");
        page.setMaxSize("1");
        Realm.getDefaultInstance().insertOrUpdate(page);
        return page;
    }

    static void storeTag(String name, long date) {
        TagInfoRealm tag = new TagInfoRealm();
        tag.setName(name);
        tag.setDateTag(new Date(date));
        // The stored count is always "0", yet the tests expect counts taken from the tagged pages,
        // such as "2 items".
        tag.setCount("0");
        Realm.getDefaultInstance().insertOrUpdate(tag);
    }

    static File pageFolder(String folder) {
        // For example, "gone" gives OfflineBrowser/gone under the app's external files directory.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "OfflineBrowser/" + folder);
    }

    /**
     * Runs what the main looper has, frames included.
     */
    static void idle() {
        // Advances the main looper's clock by 20 ms and runs what falls due, so work posted with a
        // short delay, such as the next frame, also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads post to it.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 20 seconds of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // Real sleep gives background threads time to post their results before the next
            // round.
            Thread.sleep(20);
        }
        // One last run, then the check fails with "timed out" if the condition still does not
        // hold.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static View row(View screen, int position) {
        idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Scrolling and then running the looper lays the row out; if the position is never laid
        // out, the holder is null and .itemView throws.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> titles(View screen) {
        idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // Each row is scrolled into view in turn, so lists longer than the screen are read whole;
        // an empty adapter gives an empty list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(screen, i), R.id.title));
        }
        return titles;
    }

    static View find(View root, Predicate<View> match) {
        // Depth-first, root before children; the first match wins, and null means no view matched.
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findText(View root, String text) {
        // Matches the whole text exactly, not a part of it.
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /**
     * A site on 127.0.0.1: a start page with an image, a PDF link and a link to a second page,
     * which links back, and an image and a page that answer 404.
     */
    static HttpServer site() throws Exception {
        // Port 0 lets the system pick a free port, which address() reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = "<html><head><title>Home</title></head><body><img src=\"logo.png\"><img src=\"none.png\">"
                    + "<a href=\"doc.pdf\">PDF</a><a href=\"second.html\">Second</a><a href=\"none.html\">None</a></body></html>";
            String type = "text/html";
            int code = 200;
            // Covers both none.png and none.html, which answer 404 with the start page's body.
            if (path.startsWith("/none")) {
                code = 404;
            } else if (path.equals("/second.html")) {
                body = "<html><body><a href=\"/\">Home</a><img src=\"logo.png\"></body></html>";
            } else if (path.equals("/logo.png")) {
                body = "PNG";
                type = "image/png";
            } else if (path.equals("/doc.pdf")) {
                body = "%PDF-1.4";
                type = "application/pdf";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            // The length is that of the encoded bytes, so the body is sent with an exact
            // Content-Length.
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
