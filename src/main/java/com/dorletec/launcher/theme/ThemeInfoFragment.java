/*
 * Shows one theme's detail page and drives its download/apply button. It also reacts to the
 * download callbacks and theme-change callbacks sent for that theme. The button's click action
 * follows loadState: an unloaded theme is marked loading and downloaded through ThemeModel, while
 * a local theme is applied behind a non-cancelable progress dialog. Each load callback acts only
 * when the event's id matches the shown theme, and posts its UI changes to the UI thread. The
 * fragment registers itself with ThemeChooseActivity as the load callback while its view exists.
 */
package com.dorletec.launcher.theme;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.dorletec.icon.DownLoadButton;
import com.dorletec.launcher.theme.ThemeHelp.ThemeChangeCallback;
import com.dorletec.launcher.xiaohuo.R;

import java.io.File;

/**
 * Theme Info Fragment
 */
public class ThemeInfoFragment extends Fragment implements ThemeLoadCallback, ThemeChangeCallback, OnClickListener {
	private static final String TAG = "ThemeInfoFragment";
	/** Theme Info  */
	private ThemeInfo info;
	/** Theme Info View */
	private ThemeInfoPageView pageView;
	/** Download Button */
	private DownLoadButton download;
	/** Back Button */
	private View back;
	/** Theme Name */
	private TextView themeName;
	/** Shown while a theme is applied, closed when it finishes */
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.theme_info_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View root = getView();
		pageView = (ThemeInfoPageView) root.findViewById(R.id.info_pageview);
		download = (DownLoadButton) root.findViewById(R.id.download_button);
		back = root.findViewById(R.id.theme_info_back);
		themeName = (TextView) root.findViewById(R.id.theme_name);
		back.setOnClickListener(this);
		
		// theme_name is the same view as themeName, so this raw name is at once replaced by
		// bindInfo's "theme(localName)" text.
		if (info != null) {
			TextView tv = (TextView) root.findViewById(R.id.theme_name);
			tv.setText(info.name);
			bindInfo();
		}

		((ThemeChooseActivity) getActivity()).setOnLoadThemeCallback(this);

		DeviceProfile deviceProfile = LauncherAppState.getInstance()
				.getDynamicGrid().getDeviceProfile();
		// The pager is 65% of the available height and is centered: 1800 px available gives 1170
		// px.
		int pageChildHeight = (int) (deviceProfile.availableHeightPx * 0.65);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, pageChildHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		pageView.setLayoutParams(params);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// After the super call, the activity's callback is cleared so load events stop reaching
		// this destroyed view.
		super.onDestroyView();
		((ThemeChooseActivity) getActivity()).setOnLoadThemeCallback(null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Set Theme Info
	 * @param info Theme Info Data
	 */
	public void setInfo(ThemeInfo info) {
		this.info = info;
		bindInfo();
	}

	/**
	 * STATE_LOADDING matches no case, so the button keeps its previous text and listener. The
	 * pager and text panel are refreshed for every state.
	 */
	private void bindInfo() {
		if (info != null) {
			String theme = getResources().getString(R.string.theme);
			themeName.setText(theme + "(" + info.getLocalName(getActivity())
					+ ")");
			switch (info.loadState) {
			case ThemeInfo.STATE_UNLOAD:
				download.setText(R.string.theme_load);
				download.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The recheck makes repeated taps harmless: after the first tap the state
						// is loading, so this listener does nothing until loadFinish resets it.
						if (info.loadState == ThemeInfo.STATE_UNLOAD) {
							info.loadState = ThemeInfo.STATE_LOADDING;
							ThemeModel.getInstance().loadSpecifiedTheme(info);
						}
					}
				});
				break;
			case ThemeInfo.STATE_LOCAL:
				download.setText(R.string.theme_apply);
				download.setOnClickListener(new OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						// This fragment is passed as the ThemeChangeCallback, and
						// onThemeChangeFinish dismisses the dialog created next.
						ThemeModel.getInstance().changeTheme(info, ThemeInfoFragment.this);
						dialog = new ProgressDialog(getActivity()){
							@Override
							 public void onBackPressed() {
								super.onBackPressed();
							}
						};
						// Non-cancelable, so the back key and outside touches don't close it;
						// onThemeChangeFinish does.
						dialog.setCancelable(false);
						dialog.show();
					}
				});
				break;
			}
			pageView.setThemeInfo(info);
			((ThemeInfoTextLayout) getView().findViewById(R.id.theme_info)).setInfo(info);
		}
	}

	@Override
	public void loadWait(ThemeInfo info) {
		// Events for other themes arrive through the same callback, so each load handler compares
		// ids first.
		if (info.id == this.info.id) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					download.setText(R.string.theme_load_wait);
				}
			});
		}
	}

	@Override
	public void loadStart(ThemeInfo info) {
		if (info.id == this.info.id) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					download.setText(R.string.theme_load_start);
				}
			});
		}
	}

	@Override
	public void loadCancel(ThemeInfo info) {
		if(info.id != this.info.id){
			
		}
	}

	@Override
	public void loadFail(ThemeInfo info, String msg) {
		if (info.id == this.info.id) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					download.setText(com.dorletec.appstore.R.string.load_error);
				}
			});
		}
	}

	@Override
	public void loadProgress(final ThemeInfo info, final int progress) {
		Log.e(TAG, "loadProgress:" + progress + ",this id=" + this.info.id
				+ ",load id=" + info.id);
		if (info.id == this.info.id) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The progress value moves the button's bar, and the text switches to the
					// in-progress label.
					download.setLoadProgress(progress);
					download.setText(R.string.theme_loadprogress);
				}
			});
		}
	}

	@Override
	public void loadZipFinish(ThemeInfo info, File file) {
		if (info.id == this.info.id) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					download.setText(R.string.theme_load_end);
				}
			});
		}
	}

	@Override
	public void finishResolveZip(ThemeInfo info, File zipLocalFile,
			File themeFileDir) {
		if (info.id == this.info.id) {
			// The state is set before posting, so the bindInfo run on the UI thread takes the
			// STATE_LOCAL branch and installs the apply listener.
			info.loadState = ThemeInfo.STATE_LOCAL;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					download.setText(R.string.theme_apply);
					bindInfo();
				}
			});
		}
	}

	@Override
	public void resolveError(ThemeInfo info, Exception e) {
		if (info.id == this.info.id) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					download.setText(R.string.theme_resolve_error);
				}
			});
		}
	}

	@Override
	public void loadFinish(ThemeInfo info) {
		if (info.id == this.info.id) {
			// Only a theme that is still loading is reset to unloaded. One already marked local by
			// finishResolveZip keeps that state, and after a failed download the download button
			// works again.
			if (info.loadState == ThemeInfo.STATE_LOADDING) {
				info.loadState = ThemeInfo.STATE_UNLOAD;
			}
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					download.setLoadEnd();
					download.setClickable(true);
				}
			});
		}
	}

	@Override
	public void onThemeChangeStart(ThemeInfo info) {
		Log.e(TAG,"onThemeChangeStart");
		// Unlike the load callbacks, the theme-change callbacks don't compare ids.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				download.setLoadStart();
			}
		});
	}

	@Override
	public void onThemeChangeProgress(ThemeInfo info, final int progerss) {
		Log.e(TAG,"onThemeChangeProgress progerss:" + progerss);
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				download.setLoadProgress(progerss);
			}
		});
	}

	@Override
	public void onThemeChangeFinish(ThemeInfo info) {
		Log.e(TAG,"onThemeChangeFinish");
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				download.setLoadEnd();
				download.setClickable(true);
				// The dialog exists only after the apply button has been tapped.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled here. The download button has its own listeners set in
		// bindInfo.
		if (v == back) {
			getActivity().onBackPressed();
		}
	}

}
