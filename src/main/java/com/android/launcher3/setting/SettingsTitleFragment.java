/*
 * Drives the top-level settings menu: it inflates the settings_title layout once, finds each
 * SettingItemView row and routes every tap through onClick by view id. Taps on lock rows flip
 * their check box, which saves and broadcasts the setting through SettingItemView. The other rows
 * start activities (themes, wallpapers, backup, layout sorting, feedback), open list dialogs for
 * the cleaner white list and hidden shortcuts, run an update check, or ask the hosting
 * SettingsActivity to show the about page. setSettingActivity must be called before those taps,
 * because intents, dialogs and the detail fragment use that activity reference, and activities
 * started with request code 1 end the whole process when they return RESULT_OK.
 */
package com.android.launcher3.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.launcher3.AppInfo;
import com.android.launcher3.HideShortcutAdapter;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.WallpaperPickerActivity;
import com.android.launcher3.widget.cleaner.CleanerUtilise;
import com.android.launcher3.widget.cleaner.WriteClearnAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dorletec.launcher.theme.ThemeChooseActivity;
import com.dorletec.launcher.xiaohuo.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsTitleFragment extends Fragment implements View.OnClickListener {

	private ImageView back = null;
	private SettingItemView defaultLauncher = null;
	private SettingItemView lockLayout = null;
	private SettingItemView lockWallpaper = null;
	private SettingItemView theme = null;
	private SettingItemView wallpaper = null;
	private SettingItemView classify = null;
	private SettingItemView restoreDefault = null;
	private SettingItemView clean = null;
	private SettingItemView sharke = null;
	private SettingItemView showHide = null;
	private SettingItemView restored = null;
	private SettingItemView checkUpdate = null;
	private SettingItemView feedback = null;
	private SettingItemView version = null;

    /**
     * Kept across onCreateView calls, so this fragment instance builds its layout only once and
     * returns the same view afterwards.
     */
    private View mView;
    /**
     * Request code shared by the layout-sorting and backup activities. startRestoreActivity passes
     * the literal 1, which equals this value, so both reach the exit in onActivityResult.
     */
    public static final int REQUEST_CODE_FINISH = 1;
    /**
     * Result set on the hosting activity just before the layout-sorting screen is started.
     */
    public static final int RESULT_CODE_FINISH = 15;
    /**
     * Null until setSettingActivity is called. It serves as the Context for intents, dialogs and
     * the cleaner list, and it shows detail fragments.
     */
    private SettingsActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        if (mView == null) {
            // Inflating with a null root drops the layout root's own layout parameters, so
            // full-size LinearLayout parameters are set by hand.
            mView = inflater.inflate(R.layout.settings_title, null);
            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The rows are looked up after onCreateView has set mView; because mView is cached, each
		// call finds the same row views again.
		back = (ImageView) mView.findViewById(R.id.settiing_back);

		defaultLauncher = (SettingItemView) mView
				.findViewById(R.id.setting_default);
		lockLayout = (SettingItemView) mView
				.findViewById(R.id.setting_lock_launcher);
		lockWallpaper = (SettingItemView) mView
				.findViewById(R.id.setting_lock_wallpaper);
		theme = (SettingItemView) mView.findViewById(R.id.setting_theme);
		wallpaper = (SettingItemView) mView.findViewById(R.id.setting_wallpaper);
		classify = (SettingItemView) mView.findViewById(R.id.setting_classify);
		restoreDefault = (SettingItemView) mView.findViewById(R.id.setting_restoreDefault);
		clean = (SettingItemView) mView.findViewById(R.id.setting_clean);
		sharke = (SettingItemView) mView.findViewById(R.id.setting_sharke);
		showHide = (SettingItemView) mView.findViewById(R.id.setting_show_hide);
		restored = (SettingItemView) mView.findViewById(R.id.setting_restore);
		checkUpdate = (SettingItemView) mView
				.findViewById(R.id.setting_check_update);
		feedback = (SettingItemView) mView.findViewById(R.id.setting_feedback);
		version = (SettingItemView) mView.findViewById(R.id.setting_version);
		defaultLauncher.setOnClickListener(this);
		// When this package is already the preferred home app, the set-default row is hidden and
		// the lock row, now the first visible row, takes the setting_bg_top background.
		if (isLauncherDefault(mView.getContext())) {
			defaultLauncher.setVisibility(View.GONE);
            lockLayout.setBackgroundResource(R.drawable.setting_bg_top);
		}
		lockLayout.setOnClickListener(this);
		lockWallpaper.setOnClickListener(this);
		theme.setOnClickListener(this);
        wallpaper.setOnClickListener(this);
		clean.setOnClickListener(this);
		sharke.setOnClickListener(this);
		showHide.setOnClickListener(this);
		restored.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		feedback.setOnClickListener(this);
        version.setOnClickListener(this);

		back.setOnClickListener(this);

        classify.setOnClickListener(this);
		restoreDefault.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

    @Override
    public void onClick(View v) {
        // Only the version row sets fragment and tag; every other case acts at once, so the check
        // after the switch does nothing for them.
        SettingDetailFragment fragment = null;
        String tag = null;
        switch (v.getId()) {
            case R.id.settiing_back:
                getActivity().finish();
                break;
            // Toggling the box fires SettingItemView.onCheckedChanged, which stores the value
            // under that row's key and notifies SettingManager.
            case R.id.setting_lock_launcher:
            case R.id.setting_lock_wallpaper:
            case R.id.setting_sharke:
                // A tap anywhere on a lock row flips its check box, as a tap on the box does.
                ((CheckBox) v.findViewById(R.id.setting_item_checkbox)).toggle();
                break;
            case R.id.setting_default:
                setDefaultLauncher(v.getContext());
                MobclickAgent.onEvent(v.getContext(), "menu_set_default");
                break;
            case R.id.setting_theme:
                startThemeActivity();
                MobclickAgent.onEvent(v.getContext(), "menu_theme");
                break;
            case R.id.setting_wallpaper:
                startWallpaperActivity();
                MobclickAgent.onEvent(v.getContext(), "menu_wallpper");
                break;
            case R.id.setting_classify:
                System.out.println("doing classify");
                // key is set before the call because startIntelligentLayoutActivity chooses its
                // branch from this field rather than from a parameter.
                key = ClASSIFY;
                startIntelligentLayoutActivity();
                break;
            case R.id.setting_restoreDefault:
                System.out.println("restore default");
                key = RESTORE_DEFAULT;
                startIntelligentLayoutActivity();
                break;
            case R.id.setting_clean:
                showWriteCleanerDialog();
                MobclickAgent.onEvent(v.getContext(), "menu_set_cleaner");
                break;
            case R.id.setting_show_hide:
                showHideDialog();
                break;
            case R.id.setting_restore:
                startRestoreActivity();
                MobclickAgent.onEvent(v.getContext(), "menu_beifen");
                break;
            case R.id.setting_check_update:
                checkUpdate();
                MobclickAgent.onEvent(v.getContext(), "menu_rui_update");
                break;
            case R.id.setting_feedback:
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                agent.startFeedbackActivity();
                MobclickAgent.onEvent(v.getContext(), "menu_feedback");
                break;
            case R.id.setting_version:
                fragment = SettingDetailFragment.newInstance(3);
                tag = "about";
                MobclickAgent.onEvent(v.getContext(), "menu_about");
                break;
        }
        if(fragment != null) {
            fragment.setSettingActivity(activity);
            activity.showDetailFragment(fragment, tag);
        }
    }

    /**
     * Values for key. While key stays NO_CHOICE, startIntelligentLayoutActivity starts nothing.
     */
    public static int NO_CHOICE = 0;
    public static int ClASSIFY = 1;
    public static int RESTORE_DEFAULT = 2;
    public int key = NO_CHOICE;
    private void startIntelligentLayoutActivity() {
        try {
        getActivity().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        // The two branches differ only in the extra sent under "key" and in the delay before the
        // host finishes: 500 ms for sorting, 200 ms for restore default.
        if (key == ClASSIFY) {
            // The host's result is set first so that it is already in place when the delayed
            // finish below closes the host.
            getActivity().setResult(RESULT_CODE_FINISH);
            Intent intent = new Intent(activity, IntelligentLayout.class);
            intent.putExtra(IntelligentLayout.CALLER_EXTRA, IntelligentLayout.CALLER_RUISETTINGS);
            intent.putExtra("key", IntelligentLayout.ClASSIFY);

            startActivityForResult(intent, REQUEST_CODE_FINISH);
            // The Handler is bound to the calling thread's looper, and the finish is posted later
            // so the new activity is launched before the host closes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            }, 500);
        }else
        if (key == RESTORE_DEFAULT) {
            getActivity().setResult(RESULT_CODE_FINISH);
            Intent intent = new Intent(activity, IntelligentLayout.class);
            intent.putExtra(IntelligentLayout.CALLER_EXTRA, IntelligentLayout.CALLER_RUISETTINGS);
            intent.putExtra("key", IntelligentLayout.RESTORE_DEFAULT);
            startActivityForResult(intent, REQUEST_CODE_FINISH);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            }, 200);
        }
        } catch (Exception e) {
            Log.w("SettingsTitleFragment", e);
        }
    }

	/**
	 * Runs clearDefaultLauncher and then sends one more HOME intent, so across both methods the
	 * starts happen in this order: HOME, Launcher, HOME.
	 */
	private void setDefaultLauncher(Context context) {
		clearDefaultLauncher(context);
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(homeIntent);
	}

	/**
	 * Turns VirtualHomeActivity on, sends a HOME intent, returns that component to its manifest
	 * state and then opens Launcher. VirtualHomeActivity finishes itself in onCreate, so if it is
	 * chosen it shows nothing. DONT_KILL_APP keeps this process alive while the component state
	 * changes.
	 */
	private void clearDefaultLauncher(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ComponentName virtualHome = new ComponentName(
				context.getPackageName(),
				VirtualHomeActivity.class.getName());
		packageManager.setComponentEnabledSetting(virtualHome,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(homeIntent);
		// COMPONENT_ENABLED_STATE_DEFAULT restores whatever the manifest declares instead of
		// forcing the component off.
		packageManager.setComponentEnabledSetting(virtualHome,
				PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				PackageManager.DONT_KILL_APP);
		startActivity(new Intent(context, Launcher.class));
	}

	/**
	 * Returns true when any preferred activity for the MAIN/HOME filter belongs to this package.
	 * If no preferred home is set, the list stays empty and the result is false.
	 */
	private boolean isLauncherDefault(Context context) {
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
		homeFilter.addCategory(Intent.CATEGORY_HOME);
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(homeFilter);
		String packageName = context.getPackageName();
		List<ComponentName> preferredActivities = new ArrayList<ComponentName>();
		// getPreferredActivities fills preferredActivities in place.
		context.getPackageManager().getPreferredActivities(filters,preferredActivities, null);
		for (ComponentName componentName : preferredActivities) {
			if (packageName.equals(componentName.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The theme and wallpaper screens are started with the host activity as Context, and any
	 * exception from startActivity is logged rather than thrown.
	 */
	private void startThemeActivity() {
        try {
            Intent intent = new Intent(activity, ThemeChooseActivity.class);
            startActivity(intent);
        } catch(Exception e) {
            Log.w("SettingsTitleFragment", e);
        }
	}

    private void startWallpaperActivity() {
        try {
            Intent intent = new Intent(activity, WallpaperPickerActivity.class);
            startActivity(intent);
        } catch(Exception e){
            Log.w("SettingsTitleFragment", e);
        }
    }

    /**
     * Allows the check over any network, installs a listener for the answer, then asks for a check
     * tied to the current activity.
     */
    private void checkUpdate() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // The answer can arrive after the fragment has left its activity, so nothing is
                // shown when getActivity() is null. Status 2, and any status not listed, also
                // shows nothing.
                if(getActivity() != null) {
                switch (updateStatus) {
                    case 0:// has update
                        UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                        break;
                    case 1:// has no update
                        Toast.makeText(getActivity(), getActivity().getString(R.string.update_no_new),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2:// none wifi
                        break;
                    case 3:// time out
                        Toast.makeText(getActivity(), getActivity().getString(R.string.update_no_net),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            }
        });
        UmengUpdateAgent.forceUpdate(getActivity());
    }

    /**
     * Must be called before the menu is used; onClick also passes this activity on to the about
     * fragment.
     */
    public void setSettingActivity(SettingsActivity ac) {
        activity = ac;
    }

    /**
     * Only the list is copied; the AppInfo objects are the model's own, so each opening sets every
     * app's isWriteClearn from the saved list.
     */
    private void showWriteCleanerDialog() {
        ArrayList<AppInfo> infos = new ArrayList<>(
                LauncherAppState.getInstance().getModel().mBgAllAppsList.data);
        int size = infos.size();
        // With no apps loaded, no dialog opens.
        if (size == 0) {
            return;
        }
        // Marks each app whose package is in the saved white list. For example, with saved
        // packages A and B and loaded apps A and C, only A is marked.
        ArrayList<String> writeCleanerPkg = CleanerUtilise.getWriteCleanerList(activity);
        for (int i = 0; i < size; i++) {
            AppInfo info = infos.get(i);
            info.isWriteClearn = writeCleanerPkg.contains(info.componentName.getPackageName());
        }
        final ArrayList<AppInfo> appInfoList = infos;
        WriteClearnAdapter appToDockAdapter = new WriteClearnAdapter(activity, appInfoList);
        new AlertDialog.Builder(activity).setTitle(R.string.setting_white_name
        ).setAdapter(appToDockAdapter,null).setNegativeButton(R.string.cancel_action
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.rename_action, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the saved list from scratch using the isWriteClearn flags at
                        // the moment of confirming, so unmarked packages drop out. Cancelling
                        // saves nothing.
                        int size = appInfoList.size();
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < size; i++) {
                            AppInfo info = appInfoList.get(i);
                            if (info.isWriteClearn) {
                                list.add(info.componentName.getPackageName());
                            }
                        }
                        CleanerUtilise.setWriteCleanerPackageName(activity, list);
                    }
                })
                .show();
    }

    /**
     * Request code 1 equals REQUEST_CODE_FINISH, so RESULT_OK from BackupAndRestore ends the
     * process in onActivityResult. Exceptions are printed and otherwise ignored.
     */
    private void startRestoreActivity() {
        try {
            Intent i = new Intent(activity, BackupAndRestore.class);
            i.putExtra(IntelligentLayout.CALLER_EXTRA, IntelligentLayout.CALLER_RUISETTINGS);
            startActivityForResult(i, 1);
        }catch (Exception e){
            System.out.println(e);
        }
    }

    private void showHideDialog() {
        final ArrayList<ShortcutInfo> hideInfos = getHideInfos();
        // With no hidden shortcuts, a toast is shown and no dialog opens.
        if (hideInfos.isEmpty()) {
            Context context = getActivity();
            Toast.makeText(context, R.string.setting_no_hide, Toast.LENGTH_LONG).show();
            return;
        }
        Context context = getActivity();
        HideShortcutAdapter mAdapter = new HideShortcutAdapter(context, hideInfos);
        new AlertDialog.Builder(context).setTitle(R.string.setting_show_hide)
                .setAdapter(mAdapter, null).setNegativeButton(R.string.cancel_action,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.rename_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // updateDB works on its own thread, so the host finishes without
                                // waiting for the database changes.
                                updateDB(hideInfos);
                                getActivity().finish();
                            }
                        }).show();
    }
    
    /**
     * Reads every favorites row with hide = 1 through the no-notification URI and rebuilds a
     * ShortcutInfo for each. Each one is marked hidden and given its parsed intent and row id, and
     * updateDB later matches rows on that intent.
     */
    private ArrayList<ShortcutInfo> getHideInfos() {
        LauncherProvider lp = LauncherAppState.getLauncherProvider();
        LauncherModel model = LauncherAppState.getInstance().getModel();
        Context context = getActivity();
        PackageManager manager = context.getPackageManager();
        Cursor c = lp.query(
                LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, null,
                "hide=?", new String[]{"1"}, null);

        ArrayList<ShortcutInfo> mHidePackages = new ArrayList<ShortcutInfo>();
        try {
            // Column indexes are resolved once before the loop. A missing column throws here, is
            // caught below, and yields an empty list.
            int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
            final int intentIndex = c.getColumnIndexOrThrow
                    (LauncherSettings.Favorites.INTENT);
            final int titleIndex = c.getColumnIndexOrThrow
                    (LauncherSettings.Favorites.TITLE);
            final int iconTypeIndex = c.getColumnIndexOrThrow(
                    LauncherSettings.Favorites.ICON_TYPE);
            final int iconIndex = c.getColumnIndexOrThrow
                    (LauncherSettings.Favorites.ICON);
            final int iconPackageIndex = c.getColumnIndexOrThrow(
                    LauncherSettings.Favorites.ICON_PACKAGE);
            final int iconResourceIndex = c.getColumnIndexOrThrow(
                    LauncherSettings.Favorites.ICON_RESOURCE);
            if (c.moveToFirst()) {
                do {
                    String intentDes = c.getString(intentIndex);
                    Intent i = Intent.parseUri(intentDes, 0);
                    ShortcutInfo info = model.getShortcutInfo(manager, i, context, c,
                            iconTypeIndex, iconIndex, iconPackageIndex, iconResourceIndex,
                            titleIndex, null);
                    info.setHide(true);
                    info.intent = i;
                    info.id = c.getLong(idIndex);
                    mHidePackages.add(info);
                } while (c.moveToNext());
            }
        }catch (Exception e){
            // A failure on any row, such as an intent that cannot be parsed, stops the scan; the
            // shortcuts built before it are still returned, and the cursor is closed in finally.
            e.printStackTrace();
        }finally {
            c.close();
        }
        return mHidePackages;
    }

    /**
     * Runs on a new thread. Only shortcuts whose hide flag has been cleared are touched: for each,
     * every favorites row matching both its title and its intent URI is deleted, then all of them
     * are added back through the model in one addAndBindAddedApps call. For example, three hidden
     * shortcuts with one cleared give one delete and a one-item list, and none cleared means no
     * model call.
     */
    public void updateDB(final ArrayList<ShortcutInfo> hideInfos) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ItemInfo> changeInfos = new ArrayList<ItemInfo>();
                LauncherProvider lp = LauncherAppState.getLauncherProvider();
                for (ShortcutInfo s : hideInfos) {
                    if (!s.isHide()) {
                        lp.delete(
                                LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                                "title=? and intent=?", new String[] { s.title.toString(),
                                s.intent.toUri(0) });
                        changeInfos.add(s);
                    }
                }
                if (!changeInfos.isEmpty()) {
                    LauncherModel model = LauncherAppState.getInstance().getModel();
                    model.addAndBindAddedApps(LauncherAppState.getInstance().getContext(),
                            changeInfos, null);
                }
            }
        }).start();
    }

    /**
     * Ends the whole process when an activity started with request code 1 (layout sorting or
     * backup) returns RESULT_OK; all other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FINISH && resultCode == Activity.RESULT_OK) {
            System.exit(0);
        }
    }
}
