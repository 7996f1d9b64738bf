/*
 * Shows the pages of one tag by hosting HomeFragment with arguments that select the tag view and
 * carry the tag name from EXTRAS_TAG. The same name titles the toolbar, and up finishes the
 * screen.
 */
package lp.me.offlinebrowser.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.fragment.HomeFragment;
import lp.me.offlinebrowser.util.AppConstants;

/**
 * The pages of one tag, named by the extra EXTRAS_TAG.
 */
public class TagActivity extends AppCompatActivity {

    /**
     * No banner is shown, so HomeFragment keeps room for one below its FAB.
     */
    public static boolean isAdShowedSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        setSupportActionBar(findViewById(R.id.toolbar));

        // getStringExtra gives null when the extra is missing, and that null then reaches both the
        // title and the fragment's arguments.
        String tag = getIntent().getStringExtra(AppConstants.EXTRAS_TAG);
        getSupportActionBar().setTitle(tag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This runs only on first creation: after recreation the fragment manager restores the
        // fragment with its arguments, and replacing it here would put a fresh one in its place.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt(AppConstants.BUNDLE_VIEW_TYPE, AppConstants.BUNDLE_VIEW_TAG);
            arguments.putString(AppConstants.BUNDLE_TAG_NAME, tag);
            HomeFragment fragment = new HomeFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
