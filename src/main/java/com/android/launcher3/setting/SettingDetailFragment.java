/*
 * Builds one settings detail page, chosen by the item number that newInstance stores in the
 * arguments. Every page gets a back button that pops the fragment back stack. Only the about item
 * gets content, a title and a version line; any other item leaves the container empty.
 */
package com.android.launcher3.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorletec.launcher.xiaohuo.R;

/**
 * A settings detail page; the about page shows the app's name and version.
 */
public class SettingDetailFragment extends Fragment {
    private static final String ARG_ITEM = "item";
    private SettingsActivity activity;

    public static SettingDetailFragment newInstance(int item) {
        SettingDetailFragment fragment = new SettingDetailFragment();
        Bundle args = new Bundle();
        // Keeping the item in the arguments means it survives when the system recreates the
        // fragment.
        args.putInt(ARG_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSettingActivity(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settings_detail, container, false);
        root.findViewById(R.id.settingDetail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the last back-stack transaction, such as the one showDetailFragment adds.
                getFragmentManager().popBackStack();
            }
        });
        ViewGroup content = (ViewGroup) root.findViewById(R.id.settingDetail_container);
        if (getArguments().getInt(ARG_ITEM) == SettingData.ITEM_ABOUT) {
            ((TextView) root.findViewById(R.id.settingDetail_title)).setText(R.string.setting_about);
            // With attachToRoot true the inflater returns the container, not the new view. Finding
            // R.id.version through it still works, because the new view is now inside.
            View about = inflater.inflate(R.layout.setting_view_about, content, true);
            // If the package lookup fails, the version stays empty and the line shows with no
            // version.
            String version = "";
            try {
                version = getActivity().getPackageManager()
                        .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // The app always finds itself.
            }
            ((TextView) about.findViewById(R.id.version)).setText(
                    getString(R.string.setting_version_info, version));
        }
        return root;
    }
}
