/*
 * Settings screen that stores the eco options in the default SharedPreferences. Two checkboxes
 * save their booleans as soon as they change. The other rows open dialogs: selectValue handles
 * single-choice int settings by mapping a list position to a value in a parallel int array, and
 * selectEco edits the four line flags together. After each saved change, updateLabels rereads the
 * preferences and redraws the summary texts, so the labels show stored values rather than dialog
 * state.
 */
package jp.selvania.co.iBattery.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import jp.selvania.co.iBattery.R;
import jp.selvania.co.iBattery.consts.Consts;
import jp.selvania.co.iBattery.notification.NotifyStatusBar;

/**
 * 設定画面. 各設定はEcoService/EcoFuncsが読むキーに保存する.
 */
public class SettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/** エコモードで切る回線: チェックボックスIDと設定キー、表示名 */
	private static final int[] ECO_IDS = { R.id.Wifi, R.id.MobileData, R.id.Bluetooth, R.id.BootApp };
	/**
	 * ECO_IDS, ECO_KEYS and ECO_LABELS are parallel arrays: index i of each describes the same
	 * line. Adding a line means adding to all three at the same position.
	 */
	private static final String[] ECO_KEYS = { "pref-key-eco-wifi", "pref-key-eco-mobile-data",
			"pref-key-eco-bluetooth", "pref-key-eco-boot-app" };
	private static final int[] ECO_LABELS = { R.string.setting_label_wifi, R.string.setting_label_mobile_data,
			R.string.setting_label_bluetooth, R.string.setting_label_boot_app };

	/**
	 * Set in onCreate before any listener is attached, so the handlers can rely on it.
	 */
	private SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// ステータスバー表示設定の既定値はOSバージョンによって異なる(EcoFuncs.setUseEcoModeと同じ)
		CheckBox showStatus = (CheckBox) findViewById(R.id.ShowStatus);
		// When nothing is stored yet, the box starts checked below API 18 (JELLY_BEAN_MR2) and
		// unchecked from 18 on.
		showStatus.setChecked(mPrefs.getBoolean("pref-key-eco-show-status",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2));
		// The listener is attached only after setChecked, so restoring the stored value does not
		// fire onCheckedChanged and write it back.
		showStatus.setOnCheckedChangeListener(this);
		CheckBox charging = (CheckBox) findViewById(R.id.charging);
		// Defaults to checked when the key is unset.
		charging.setChecked(mPrefs.getBoolean("pref-key-eco-charging", true));
		charging.setOnCheckedChangeListener(this);

		findViewById(R.id.setting_comeback).setOnClickListener(this);
		findViewById(R.id.setting_eco).setOnClickListener(this);
		findViewById(R.id.setting_eco_start_time).setOnClickListener(this);
		findViewById(R.id.setting_eco_start_airline).setOnClickListener(this);
		findViewById(R.id.setting_eco_auto_off).setOnClickListener(this);
		// Fills every summary label from the preferences before the user opens any dialog.
		updateLabels();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor edit = mPrefs.edit();
		// Only the two checkboxes register this listener, so any id other than ShowStatus is
		// treated as the charging box.
		if (buttonView.getId() == R.id.ShowStatus) {
			edit.putBoolean("pref-key-eco-show-status", isChecked);
			// commit writes synchronously before setNotice, so the stored value and the visible
			// notice agree.
			edit.commit();
			// 表示切り替えはすぐに反映する
			NotifyStatusBar.setNotice(this, isChecked, mPrefs.getBoolean("pref-key-eco-mode", false));
		} else {
			edit.putBoolean("pref-key-eco-charging", isChecked);
			edit.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_comeback:
				// The values 0 and 1 are both the list positions and the stored ints, with 1 as
				// the default. This is what lets updateLabels index comebackLabels() directly by
				// the stored value.
				selectValue(R.string.setting_label_comeback, comebackLabels(), new int[] { 0, 1 },
						"pref-key-eco-comeback-timing", 1);
				break;
			case R.id.setting_eco:
				selectEco();
				break;
			case R.id.setting_eco_start_time:
				// The labels and values come from parallel resource arrays; setLabel reads the
				// same pair to show the current choice.
				selectValue(R.string.setting_label_eco_start_time,
						getResources().getStringArray(R.array.setting_start_times_string),
						getResources().getIntArray(R.array.setting_start_times), "pref-key-eco-start-time", Consts.START_TIME_DEFAULT);
				break;
			case R.id.setting_eco_start_airline:
				selectValue(R.string.setting_label_auto_airline,
						getResources().getStringArray(R.array.setting_start_airline_string),
						getResources().getIntArray(R.array.setting_start_airline), "pref-key-eco-start-airline", Consts.START_AIRLINE_DEFAULT);
				break;
			case R.id.setting_eco_auto_off:
				selectValue(R.string.setting_label_auto_off_eco_mode,
						getResources().getStringArray(R.array.setting_auto_off_times_string),
						getResources().getIntArray(R.array.setting_auto_off_times), "pref-key-eco-auto_off-time", 0);
				break;
		}
	}

	/** 一覧から一つ選ぶダイアログ. 選ぶと保存し、キャンセルでは何も変えない. */
	private void selectValue(int title, String[] labels, final int[] values, final String key, int def) {
		// The preselected row is indexOf the stored value; a stored value missing from values
		// gives -1, so no row is checked. Tapping row which stores values[which], so row 2 stores
		// values[2]. The dialog closes on the tap itself, with no OK button.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setSingleChoiceItems(labels, indexOf(values, mPrefs.getInt(key, def)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences.Editor edit = mPrefs.edit();
								edit.putInt(key, values[which]);
								edit.commit();
								updateLabels();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dlg_cancel, null)
				.show();
	}

	/** エコモードで切る回線を選ぶダイアログ. OKで保存する. */
	private void selectEco() {
		// The inflated view is kept final so the OK handler reads the same checkboxes. Unset keys
		// show as checked, matching updateLabels' default of true.
		final View view = getLayoutInflater().inflate(R.layout.setting_eco_checkbox, null);
		for (int i = 0; i < ECO_IDS.length; i++) {
			((CheckBox) view.findViewById(ECO_IDS[i])).setChecked(mPrefs.getBoolean(ECO_KEYS[i], true));
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.setting_category_eco)
				.setView(view)
				.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor edit = mPrefs.edit();
						for (int i = 0; i < ECO_IDS.length; i++) {
							// All four keys are written, changed or not, in one commit.
							edit.putBoolean(ECO_KEYS[i], ((CheckBox) view.findViewById(ECO_IDS[i])).isChecked());
						}
						edit.commit();
						updateLabels();
					}
				})
				.setNegativeButton(R.string.dlg_cancel, null)
				.show();
	}

	/** 各設定の現在値を表示する. */
	private void updateLabels() {
		((TextView) findViewById(R.id.select_comeback_string)).setText(
				comebackLabels()[mPrefs.getInt("pref-key-eco-comeback-timing", 1)]);

		// Joins the labels of the lines whose key is true or unset. For example, if only Wifi and
		// Bluetooth are on, the result is the Wifi label, ", ", then the Bluetooth label. If none
		// are on, the text is empty.
		StringBuilder eco = new StringBuilder();
		for (int i = 0; i < ECO_KEYS.length; i++) {
			if (mPrefs.getBoolean(ECO_KEYS[i], true)) {
				// The separator goes only before the second and later names, so there is no
				// leading comma.
				if (eco.length() > 0) {
					eco.append(", ");
				}
				eco.append(getString(ECO_LABELS[i]));
			}
		}
		((TextView) findViewById(R.id.select_eco_string)).setText(eco);

		setLabel(R.id.select_eco_start_time, R.array.setting_start_times_string, R.array.setting_start_times,
				"pref-key-eco-start-time", Consts.START_TIME_DEFAULT);
		setLabel(R.id.select_eco_start_airline, R.array.setting_start_airline_string, R.array.setting_start_airline,
				"pref-key-eco-start-airline", Consts.START_AIRLINE_DEFAULT);
		setLabel(R.id.select_eco_auto_off, R.array.setting_auto_off_times_string, R.array.setting_auto_off_times,
				"pref-key-eco-auto_off-time", 0);
	}

	private void setLabel(int viewId, int labelsId, int valuesId, String key, int def) {
		// Shows the string at the position where the stored value sits in the int array. A value
		// not in the array gives -1 and an empty label instead of an index exception.
		int index = indexOf(getResources().getIntArray(valuesId), mPrefs.getInt(key, def));
		((TextView) findViewById(viewId)).setText(
				index < 0 ? "" : getResources().getStringArray(labelsId)[index]);
	}

	/**
	 * The order must match the values {0, 1}: index 0 is the screen label and index 1 is the lock
	 * label.
	 */
	private String[] comebackLabels() {
		return new String[] { getString(R.string.setting_label_comeback_screen),
				getString(R.string.setting_label_comeback_lock) };
	}

	/**
	 * Linear scan: the first match wins if values repeat, and -1 is returned when the value is
	 * absent or the array is empty.
	 */
	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}
}
