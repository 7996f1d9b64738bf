/*
 * Shows the stored tags in a list and lets the user add, rename, delete and open them.
 * TagPresenter owns the stored data and reports changes through the two onChangeData callbacks:
 * one passes a whole list, the other passes a single ADD, UPDATE or DELETE action with a position.
 * The fragment keeps cloned copies in tagInfos and hands that list to TagAdapter. Opening a tag,
 * adding one from the button and deleting one all go through admob.showInterstitialAd, with the
 * real action passed as a callback. The presenter is created in onCreate, refreshed in onResume
 * and saved in both onPause and onDestroy.
 */
package lp.me.offlinebrowser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lp.me.offlinebrowser.Admob;
import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.activity.BRActivity;
import lp.me.offlinebrowser.activity.TagActivity;
import lp.me.offlinebrowser.adapter.TagAdapter;
import lp.me.offlinebrowser.model.TagInfoRealm;
import lp.me.offlinebrowser.presenter.TagPresenter;
import lp.me.offlinebrowser.util.AppUtils;

public class TagFragment extends Fragment implements TagPresenter.ITagView, TagAdapter.OnTagEditListener {

    RecyclerView mRecyclerView;

    LinearLayout mViewWhenEmpty;

    FloatingActionButton mFab;

    private TagAdapter tagAdapter;
    private TagPresenter tagPresenter;
    /**
     * Holds clones of the presenter's items, not the items themselves. onChangeData refills this
     * same instance rather than replacing it, because it is the list given to TagAdapter's
     * constructor.
     */
    private List<TagInfoRealm> tagInfos;

    Admob admob;

    public TagFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        tagPresenter = new TagPresenter(this, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tag, container, false);
        // initUI must run before loadData, because loadData uses mRecyclerView and mViewWhenEmpty.
        // The listeners set in initUI only read admob when they fire, so admob being created
        // afterwards in initAdmob is fine.
        initUI(view);

        loadData();
        initAdmob();
        return view;
    }

    void initUI(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mViewWhenEmpty = view.findViewById(R.id.viewWhenEmpty);
        mFab = view.findViewById(R.id.fab);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A click shows the interstitial first and passes addTagClick as the action to run through
        // the ad.
        mFab.setOnClickListener(v -> {
            admob.showInterstitialAd(() -> addTagClick());
        });
        // The bottom margin depends on BRActivity.isAdShowedSuccess: 50dp when it is false, 0 when
        // it is true. The right margin is 20dp in both cases.
        if (!BRActivity.isAdShowedSuccess) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFab.getLayoutParams();
            layoutParams.setMargins(0,0, AppUtils.dpToPx(20, getContext()), AppUtils.dpToPx(50, getContext()));
            mFab.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFab.getLayoutParams();
            layoutParams.setMargins(0,0, AppUtils.dpToPx(20, getContext()), 0);
            mFab.setLayoutParams(layoutParams);
        }
    }

    /**
     * The input is checked in a fixed order: empty, then longer than 64 characters, then already
     * existing. A 64-character name passes and a 65-character name is rejected. The same checks
     * appear again in the Enter-key handler below, so a change to one must be copied to the other.
     */
    void addTagClick() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle("Enter New Tag");

        final EditText input = new EditText(getContext());
        int margin = AppUtils.dpToPx(16, getContext());
        alert.setView(input, margin, margin, margin, margin);

        alert.setPositiveButton("Add", (dialog, whichButton) -> {
            String inputName = input.getText().toString();
            if (TextUtils.isEmpty(inputName)) {
                Toast.makeText(getContext(), "Please enter tag name!" + inputName, Toast.LENGTH_SHORT).show();
            } else if (inputName.length() > 64) {
                Toast.makeText(getContext(), "Tag name is very long. Please retry!", Toast.LENGTH_SHORT).show();
            } else if (tagPresenter.isExistTag(inputName)) {
                Toast.makeText(getContext(), "Tag " + inputName + " is existed. Please add different tag! ", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Add tag " + inputName + " successful!", Toast.LENGTH_SHORT).show();
                // This is the only path here that stores the tag. The presenter then calls back
                // onChangeData, which updates the list.
                tagPresenter.addTag(inputName);
            }
        });

        alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
        });

        // The dialog is kept after show() so that the Enter handler can dismiss it. Enter
        // dismisses it only when the add succeeds, so invalid input leaves the dialog open for
        // another try.
        AlertDialog alertDialog = alert.show();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        input.setOnKeyListener((v, keyCode, event) -> {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode
                    == KeyEvent.KEYCODE_ENTER) {
                    String text = input.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(getContext(), "Please enter tag name!" + text, Toast.LENGTH_SHORT).show();
                } else if (text.length() > 64) {
                    Toast.makeText(getContext(), "Tag name is very long. Please retry!", Toast.LENGTH_SHORT).show();
                } else if (tagPresenter.isExistTag(text)) {
                    Toast.makeText(getContext(), "Tag " + text + " is existed. Please add different tag! ", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Add tag " + text + " successful!", Toast.LENGTH_SHORT).show();
                    tagPresenter.addTag(text);
                    alertDialog.dismiss();
                }
                // Enter on key-down is always consumed, even when validation fails, so the key
                // never reaches the EditText. Other keys return false and are handled as normal.
                handled = true;
            }
            return handled;

        });
    }

    void loadData() {
        List<TagInfoRealm> list = tagPresenter.getData();

        // Each item is cloned so that edits made through the adapter do not touch the presenter's
        // objects directly.
        tagInfos = new ArrayList<>();

        for (TagInfoRealm temp : list) {
            tagInfos.add(temp.clone());
        }

        // This only ever shows the empty view; hiding it is left to the onChangeData callbacks.
        if (tagInfos.size() == 0) {
            mViewWhenEmpty.setVisibility(View.VISIBLE);
        }

        tagAdapter = new TagAdapter(getContext(), tagInfos);
        tagAdapter.setOnClickTagItemListener(this);

        mRecyclerView.setAdapter(tagAdapter);
    }

    @Override
    public void onChangeData(List<TagInfoRealm> listInfos) {
        tagInfos.clear();
        for (TagInfoRealm temp : listInfos) {
            tagInfos.add(temp.clone());
        }

        // The empty view follows tagPresenter.isEmpty() rather than tagInfos.size(), so it
        // reflects the presenter's own state.
        if (tagPresenter.isEmpty())
            mViewWhenEmpty.setVisibility(View.VISIBLE);
        else
            mViewWhenEmpty.setVisibility(View.GONE);

        if (tagAdapter != null)
            tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChangeData(TagPresenter.Action action, int position, TagInfoRealm tag) {

        // This callback does not change tagInfos itself. The adapter methods below apply the
        // single change, using the position the presenter supplies.
        if (tagPresenter.isEmpty())
            mViewWhenEmpty.setVisibility(View.VISIBLE);
        else
            mViewWhenEmpty.setVisibility(View.GONE);

        if (tagAdapter != null) {
            // Insertion is notified at position 0, so addNewTag must place the tag at the head of
            // the list or the rows will drift out of step.
            if (action.equals(TagPresenter.Action.ADD)) {
                tagAdapter.addNewTag(tag);
                tagAdapter.notifyItemInserted(0);
            } else if (action.equals(TagPresenter.Action.UPDATE)) {
                tagAdapter.updateTag(position, tag);
                tagAdapter.notifyItemChanged(position);
            } else if (action.equals(TagPresenter.Action.DELETE)) {
                // removeTag runs before notifyItemRemoved, so the adapter's data already matches
                // when the RecyclerView asks for rows.
                tagAdapter.removeTag(position, tag);
                tagAdapter.notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void onItemClicked(int position, TagInfoRealm data) {

        admob.showInterstitialAd(() -> {
            Intent intent = new Intent(getContext(), TagActivity.class);
            // The tag is identified to TagActivity by its name under the key EXTRAS_TAG, not by
            // its position.
            intent.putExtra("EXTRAS_TAG", data.getName());
            startActivity(intent);
        });
    }

    @Override
    public void onItemEdit(int position, TagInfoRealm data) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle("Rename Tag");

        final EditText input = new EditText(getContext());
        int margin = AppUtils.dpToPx(16, getContext());
        // The field starts with the current name, so the user edits it rather than retyping it.
        input.setText(data.getName());
        alert.setView(input, margin, margin, margin, margin);

        alert.setPositiveButton("Rename", (dialog, whichButton) -> {
            String inputName = input.getText().toString();
            if (TextUtils.isEmpty(inputName)) {
                Toast.makeText(getContext(), "Please enter tag name!" + inputName, Toast.LENGTH_SHORT).show();
            } else if (inputName.length() > 64) {
                Toast.makeText(getContext(), "Tag name is very long. Please retry!", Toast.LENGTH_SHORT).show();
            } else if (!inputName.equalsIgnoreCase(data.getName())) {
                if (tagPresenter.isExistTag(inputName))
                    Toast.makeText(getContext(), "Tag " + inputName + " is existed. Please add different tag! ", Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(getContext(), "Rename tag " + inputName + " successful!", Toast.LENGTH_SHORT).show();
                    // The presenter renames the tag by position, so position must still match the
                    // presenter's order when the button is pressed.
                    tagPresenter.renameTag(inputName, position);
                }
            }
        });

        alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
            // Canceled.
        });

        AlertDialog alertDialog = alert.show();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        input.setOnKeyListener((v, keyCode, event) -> {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode
                    == KeyEvent.KEYCODE_ENTER) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(getContext(), "Please enter tag name!" + text, Toast.LENGTH_SHORT).show();
                } else if (text.length() > 64) {
                    Toast.makeText(getContext(), "Tag name is very long. Please retry!", Toast.LENGTH_SHORT).show();
                } else if (!text.equalsIgnoreCase(data.getName())) {
                    if (tagPresenter.isExistTag(text))
                        Toast.makeText(getContext(), "Tag " + text + " is existed. Please add different tag! ", Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(getContext(), "Rename tag " + text + " successful!", Toast.LENGTH_SHORT).show();
                        tagPresenter.renameTag(text, position);
                        alertDialog.dismiss();
                    }
                }
                handled = true;
            }
            return handled;
        });
    }

    @Override
    public void onItemDelete(int position, TagInfoRealm data) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setMessage("Are you sure to delete this tag?");
        alertDialogBuilder.setPositiveButton("Yes", (dialog, whichButton) -> {
            // Deletion is by position; the presenter then reports DELETE through onChangeData,
            // which removes the row.
            tagPresenter.deleteTag(position);
        });
        alertDialogBuilder.setNegativeButton("No", null);

        // The dialog is built here but shown only from inside the interstitial callback.
        AlertDialog alertDialog = alertDialogBuilder.create();
        admob.showInterstitialAd(() -> {
            alertDialog.show();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the presenter's data on every resume, including after returning from
        // TagActivity.
        tagPresenter.refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves pending changes each time the fragment pauses.
        tagPresenter.saveChanges();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Saves once more before tearing down the presenter. Calling tagPresenter.onDestroy first
        // would leave saveChanges running against a destroyed presenter.
        tagPresenter.saveChanges();

        tagPresenter.onDestroy();
    }

    void initAdmob() {
        admob = new Admob(getContext());
        // Called from onCreateView, so an interstitial is requested each time the view is created,
        // with no follow-up action.
        admob.showInterstitialAd(null);
    }
}
