package lp.me.offlinebrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.fragment.HomeFragment;
import lp.me.offlinebrowser.fragment.SettingFragment;
import lp.me.offlinebrowser.fragment.TagFragment;
import lp.me.offlinebrowser.util.AppConstants;

/**
 * The main screen: saved pages, tags and settings, one section at a time in one container.
 */
public class BRActivity extends AppCompatActivity {

    /**
     * No banner is shown, so the fragments keep room for one below their FAB.
     */
    public static boolean isAdShowedSuccess = false;

    /**
     * Intents waiting for DownloadService: HomeFragment adds them while the service runs, and the
     * service takes them from its own thread.
     */
    public static final Queue<Intent> download_queue = new ConcurrentLinkedQueue<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_br);
        setSupportActionBar(findViewById(R.id.toolbar));

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // Replacing the fragment runs the old one's onPause save and the new one's onResume load.
        navigation.setOnNavigationItemSelectedListener(item -> {
            Fragment fragment;
            if (item.getItemId() == R.id.nav_tags) {
                fragment = new TagFragment();
            } else if (item.getItemId() == R.id.nav_settings) {
                fragment = new SettingFragment();
            } else {
                fragment = new HomeFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            getSupportActionBar().setTitle(item.getTitle());
            return true;
        });
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.nav_pages);
        }

        // Text shared from another app opens the new page form with it as the URL.
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            Intent newPage = new Intent(this, NewPageActivity.class);
            newPage.putExtra(AppConstants.EXTRAS_TEXT_FROM_SHARE, intent.getStringExtra(Intent.EXTRA_TEXT));
            startActivity(newPage);
        }
    }
}
