/*
 * Shows a form for adding a page to download or editing a saved one, then sends the result as a
 * SaveOrUpdatePageEvent on the default EventBus and closes. onCreate first loads tag names from
 * Realm. It then either fills the form from the saved page named by the "folder" extra or fills
 * defaults from PrefManager. Last, it locks the tag spinner when a "BUNDLE_TAG_NAME" extra is
 * given. Saving and going back may each show an interstitial ad first. The activity reads Realm
 * but never writes to it.
 */
package lp.me.offlinebrowser.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmResults;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import lp.me.offlinebrowser.Admob;
import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.event.SaveOrUpdatePageEvent;
import lp.me.offlinebrowser.model.TagInfoRealm;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.util.AppUtils;
import lp.me.offlinebrowser.util.LogUtils;
import lp.me.offlinebrowser.util.PrefManager;

import org.greenrobot.eventbus.EventBus;

public class NewPageActivity extends AppCompatActivity {

    /**
     * An index into this array is the links spinner position, so entries must stay in the
     * spinner's item order.
     */
    private static final int[] MAX_LINK_VALUES = new int[]{0, 5, 10, 50, 100, 500, 1000, 5000};

    EditText mEditUrl, mEditTitle;

    Spinner mSpinnerDepth, mSpinnerLinks, mSpinnerTags;
    Switch mSwitchImage, mSwitchPdf, mSwitchScript, mSwitchTitle;
    FloatingActionButton mFab;

    /**
     * True when the intent carries a "folder" extra; it selects edit mode here and is sent on in
     * the event.
     */
    boolean mEditPage = false;
    /**
     * Folder of the page being edited; it stays null for a new page, which makes validateAndReturn
     * create a fresh folder name.
     */
    String path = null;
    /**
     * Saved title of the edited page, used when the default-title switch is on; for a new page it
     * stays null and the event gets "New Page".
     */
    String oldTitle = null;
    /**
     * Tag fixed by the caller; when set, it overrides any other tag choice and the spinner is
     * locked.
     */
    String tag = null;
    /**
     * Tag names in Realm result order; tag spinner positions index straight into this list.
     */
    List<String> tags;
    Admob admob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_page);

        initAdmob();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bindUI();

        // The list must be filled before the adapters, the edit branch and getSettingsData, since
        // all of them look up positions in it.
        tags = new ArrayList<>();
        tags.addAll(getListTag());

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The view is passed on so validation Snackbars anchor to it; with an ad, validation runs
        // only after the ad's callback.
        mFab.setOnClickListener(view ->
        {
            if (AppUtils.isShowAd() && admob != null) {
                admob.showInterstitialAd(() -> validateAndReturn(view));
            } else {
                validateAndReturn(view);
            }
        });

        if (getIntent().hasExtra("BUNDLE_TAG_NAME")) {
            tag = getIntent().getExtras().getString("BUNDLE_TAG_NAME");
        }

        // A fixed tag gets the disabled item layout; the spinner itself is disabled at the end of
        // onCreate.
        if (!TextUtils.isEmpty(tag)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.item_spinner_disable, tags);
            mSpinnerTags.setAdapter(adapter);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.item_spinner, tags);
            mSpinnerTags.setAdapter(adapter);
        }

        if (getIntent().hasExtra("folder")) {
            mEditPage = true;
        }

        // Title and button icon only reflect the mode: save for edit, download for new.
        if (mEditPage) {
            getSupportActionBar().setTitle(R.string.text_edit_page);
            mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_save));
        } else {
            getSupportActionBar().setTitle(R.string.text_new_page);
            mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_download));
        }

        if (mEditPage) {
            path = getIntent().getExtras().getString("folder");
            WebPageInfoRealm detail = getPageByFolder(path);
            oldTitle = detail.getTitle();

            // Finds the spinner position of the saved link limit; for example "50" stops the loop
            // at index 3. A value not in MAX_LINK_VALUES leaves i at 8, the array length.
            int maxLink = Integer.parseInt(detail.getMaxLinks());

            int i;
            for (i = 0; i < MAX_LINK_VALUES.length; i++)
                if (maxLink == MAX_LINK_VALUES[i])
                    break;

            mSpinnerLinks.setSelection(i);
            // The saved depth is used directly as the spinner position, so depth "2" selects item
            // 2.
            mSpinnerDepth.setSelection(Integer.parseInt(detail.getDepth()));
            // indexOf returns -1 when the saved tag name is no longer among the loaded tags.
            mSpinnerTags.setSelection(tags.indexOf(detail.getTag()));

            mEditUrl.setText(detail.getLink());
            // The link cannot be changed while editing; the page stays tied to the same folder.
            mEditUrl.setFocusable(false);
            mEditUrl.setEnabled(false);

            // Boolean.valueOf gives true only for "true", ignoring case, so null or any other
            // stored text leaves the switch off.
            mSwitchImage.setChecked(Boolean.valueOf(detail.getImageDownload()));
            mSwitchPdf.setChecked(Boolean.valueOf(detail.getPdfDownload()));
            boolean isDefault = Boolean.valueOf(detail.getDefaultTitle());
            mSwitchTitle.setChecked(isDefault);

            // The title box is hidden while the default title is used; otherwise it shows the
            // saved title with the cursor at its end.
            if (isDefault) {
                mEditTitle.setEnabled(false);
                mEditTitle.clearFocus();
                mEditTitle.setVisibility(View.GONE);
            } else {
                mEditTitle.setEnabled(true);
                mEditTitle.requestFocus();
                mEditTitle.setVisibility(View.VISIBLE);
                mEditTitle.setText(detail.getTitle());
                mEditTitle.selectAll();
                mEditTitle.setSelection(detail.getTitle().length());

            }

            // The listener is attached after setChecked, so the initial state does not trigger it.
            // Turning the switch off refills the box with the saved title, dropping anything typed
            // earlier, and asks for the keyboard.
            mSwitchTitle.setOnCheckedChangeListener((compoundButton, isChecked) ->
            {

                if (isChecked) {
                    mEditTitle.setEnabled(false);
                    mEditTitle.clearFocus();
                    mEditTitle.setVisibility(View.GONE);
                } else {
                    mEditTitle.setEnabled(true);
                    mEditTitle.requestFocus();
                    mEditTitle.setVisibility(View.VISIBLE);
                    mEditTitle.setText(detail.getTitle());
                    mEditTitle.selectAll();
                    mEditTitle.setSelection(detail.getTitle().length());
                    imm.showSoftInput(mEditTitle, InputMethodManager.SHOW_IMPLICIT);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    LogUtils.d(getClass(), "Request focus data: ........");
                }
            });

            mSwitchScript.setChecked(Boolean.valueOf(detail.getScriptDownload()));
        } else {
            // New page: defaults come from shared text and preferences.
            getSettingsData();
        }

        // Runs after both branches, so a fixed tag overrides both the saved page's tag and the
        // preferred default tag.
        if (!TextUtils.isEmpty(tag)) {
            LogUtils.d(getClass(), "Curernt tag : " + tag);
            mSpinnerTags.setSelection(tags.indexOf(tag));
            mSpinnerTags.setEnabled(false);
            mSpinnerTags.setClickable(false);
        }
    }

    void bindUI() {
        mSpinnerDepth = findViewById(R.id.depthSpinner);
        mSpinnerLinks = findViewById(R.id.linksSpinner);
        mSpinnerTags = findViewById(R.id.tag_spinner);
        mEditUrl = findViewById(R.id.url_webpage);
        mEditTitle = findViewById(R.id.title_webpage);
        mSwitchImage = findViewById(R.id.downloadImages);
        mSwitchPdf = findViewById(R.id.downloadPdf);
        mSwitchScript = findViewById(R.id.downloadScript);
        mSwitchTitle = findViewById(R.id.title_default);
        mFab = findViewById(R.id.fab);
    }

    /**
     * Copies the names into a plain list before closing Realm, because the query results cannot be
     * read once the instance is closed.
     */
    List<String> getListTag() {

        List<String> listTag = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        RealmResults<TagInfoRealm> listRealm = realm.where(TagInfoRealm.class).findAll();
        LogUtils.d(getClass(), "Size of tag: " + listRealm.size());

        for (TagInfoRealm temp : listRealm) {
            listTag.add(temp.getName());
        }
        realm.close();
        return listTag;
    }

    /**
     * Returns a copy of the first page with this folder, or null when there is none.
     */
    WebPageInfoRealm getPageByFolder(String path) {
        // findFirst gives null when no page has this folder; the clone is taken before close,
        // while the object can still be read.
        Realm realm = Realm.getDefaultInstance();
        WebPageInfoRealm page = realm.where(WebPageInfoRealm.class).equalTo("folder", path).findFirst();
        page = page != null ? page.clone() : null;
        realm.close();
        return page;
    }

    /**
     * Checks the URL and title and, when both pass, posts one event and finishes; any failure
     * returns early and leaves the form open for correction.
     */
    private void validateAndReturn(View view) {
        String urlToSave = mEditUrl.getText().toString();

        // Only text with no scheme gets one, so a host such as "httpbin.org" is prefixed too.
        if (!urlToSave.contains("://")) {
            urlToSave = "http://" + urlToSave;
        }

        // The URL object is built only to check its form and then dropped; any exception other
        // than MalformedURLException also aborts, but without a message.
        try {
            new URL(urlToSave);
        } catch (MalformedURLException e) {
            Toast.makeText(this, "Invalid URL", Toast.LENGTH_LONG).show();
            return;
        } catch (Exception e) {

            return;
        }

        // With the default-title switch on, the old title is kept, or null for a new page.
        String strTitle = oldTitle;
        if (!mSwitchTitle.isChecked()) {
            strTitle = mEditTitle.getText().toString();
            if (strTitle.trim().equals("")) {
                Snackbar.make(view, "Title cannot blank", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }
            // Upper-cases the first character, so "my page" becomes "My page"; the blank check
            // above ensures at least one character.
            strTitle = strTitle.substring(0, 1).toUpperCase() + strTitle.substring(1);
        }

        // Checked on the raw field, because urlToSave always has a scheme by this point.
        if (mEditUrl.getText().toString().trim().equals("")) {
            Snackbar.make(view, "URL cannot blank", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {
            SaveOrUpdatePageEvent event = new SaveOrUpdatePageEvent();
            event.setUrl(urlToSave);
            if (path == null) {
                // A new folder name is a number from 0 to 999, a dash, then a random UUID, such as
                // "417-" followed by the UUID.
                event.setFolder(new Random().nextInt(1000) + "-" + UUID.randomUUID());
            } else {
                event.setFolder(path);
            }

            // strTitle is null only for a new page with the default title on.
            if (strTitle != null) {
                event.setTitle(strTitle);
            } else {
                event.setTitle("New Page");
            }

            event.setDownloadImage(mSwitchImage.isChecked());
            event.setDownloadPdf(mSwitchPdf.isChecked());
            event.setDownloadScript(mSwitchScript.isChecked());
            // Depth and link limit are sent as the spinner's item text, not as positions.
            event.setMaxDepth(mSpinnerDepth.getSelectedItem().toString());
            event.setMaxLink(mSpinnerLinks.getSelectedItem().toString());
            event.setEdit(mEditPage);
            event.setTitleDefault(mSwitchTitle.isChecked());
            event.setTag(mSpinnerTags.getSelectedItem().toString());

            // The activity closes right after posting; what happens to the event depends on its
            // subscribers.
            EventBus.getDefault().post(event);
            finish();
        }
    }

    /**
     * Fills a new-page form with shared text as the URL, limits and download switches from
     * PrefManager, scripts off, the preferred tag or "No Tag", and the default title on.
     */
    void getSettingsData() {
        if (getIntent().hasExtra("text_from_share")) {
            mEditUrl.setText(getIntent().getExtras().getString("text_from_share"));
        }

        PrefManager prefManager = new PrefManager(getApplicationContext());

        // Same position lookup as in edit mode; for example a preference of "100" selects index 4.
        int maxLink = Integer.parseInt(prefManager.getMaxLink());
        LogUtils.d(getClass(), "Max link : " + maxLink);

        int i;
        for (i = 0; i < MAX_LINK_VALUES.length; i++)
            if (maxLink == MAX_LINK_VALUES[i])
                break;

        mSpinnerLinks.setSelection(i);

        int maxDepth = Integer.parseInt(prefManager.getMaxDepth());
        LogUtils.d(getClass(), "Max depth : " + maxDepth);
        mSpinnerDepth.setSelection(maxDepth);

        mSwitchImage.setChecked(prefManager.isImageDownload());
        mSwitchPdf.setChecked(prefManager.isPdfDownload());
        mSwitchScript.setChecked(false);

        String defaultTag = prefManager.getDefaultTag();

        int index = tags.indexOf(defaultTag);

        // When the preferred tag is missing, it falls back to "No Tag", which MainApplication
        // creates at startup.
        if (index != -1) {
            mSpinnerTags.setSelection(index);
        } else {
            mSpinnerTags.setSelection(tags.indexOf("No Tag"));
        }
        mEditTitle.setEnabled(false);
        mEditTitle.clearFocus();
        mEditTitle.setVisibility(View.GONE);
        // Checked before the listener is set, so no callback fires. Unlike edit mode, turning the
        // switch off here keeps whatever text the box already holds.
        mSwitchTitle.setChecked(true);

        mSwitchTitle.setOnCheckedChangeListener((compoundButton, isChecked) ->
        {
            if (isChecked) {
                LogUtils.d(getClass(), "Switch changed : " + isChecked);
                mEditTitle.setEnabled(false);
                mEditTitle.clearFocus();
                mEditTitle.setVisibility(View.GONE);
            } else {
                mEditTitle.setEnabled(true);
                mEditTitle.requestFocus();
                mEditTitle.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle back when back is click on toolbar
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the toolbar's up arrow through onBackPressed, so it gets the same ad
                // handling.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving may first show an interstitial; finish runs from its callback.
        if (AppUtils.isShowAd() && admob != null) {
            admob.showInterstitialAd(() -> finish());
        } else {
            finish();
        }
    }

    void initAdmob() {
        admob = new Admob(this);
        // Requests an interstitial as soon as the screen opens, with no follow-up action.
        admob.showInterstitialAd(null);
    }

    @Override
    public void onPause() {
        if (admob != null) {
            // The ad is paused before the activity's own pause and resumed after its own resume.
            admob.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (admob != null) {
            admob.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (admob != null) {
            // The ad is released before the activity is torn down.
            admob.destroy();
        }

        super.onDestroy();
    }
}
