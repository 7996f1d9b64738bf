/*
 * Shows the settings screen: the support fragment inflates its layout and places a preference
 * fragment inside it. That inner fragment fills the defaultTag list with tag names read from
 * Realm, newest first, and falls back to a single No Tag choice when none are stored.
 */
package lp.me.offlinebrowser.fragment;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.model.TagInfoRealm;

public class SettingFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // PreferenceFragment is a framework fragment, so it must go through the activity's
        // framework fragment manager, not a support one; each call here commits a fresh
        // replacement.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.preference_container, new MainSettingsFragment()).commit();
        return view;
    }

    public static class MainSettingsFragment extends PreferenceFragment {
        String[] realmArr = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref);
            loadData();
            // Only taken when loadData found no tags, so the list never ends up with zero entries.
            if (realmArr == null) {
                realmArr = new String[]{"No Tag"};
            }
            ListPreference listPreference = (ListPreference) getPreferenceScreen().findPreference("defaultTag");
            // Entries and values are the same array, so the saved preference is the tag name
            // itself.
            listPreference.setEntries(realmArr);
            listPreference.setEntryValues(realmArr);
            listPreference.setDefaultValue("No Tag");
        }

        void loadData() {
            Realm realm = Realm.getDefaultInstance();
            // With tag A dated later than tag B, the array becomes A then B; names are copied out
            // before close because results cannot be read once the Realm is closed.
            RealmResults<TagInfoRealm> listRealm = realm.where(TagInfoRealm.class).findAllSorted("dateTag", Sort.DESCENDING);
            if (listRealm != null && listRealm.size() > 0) {
                realmArr = new String[listRealm.size()];
                for (int i = 0; i < listRealm.size(); i++) {
                    realmArr[i] = listRealm.get(i).getName();
                }
            }
            realm.close();
        }
    }
}
