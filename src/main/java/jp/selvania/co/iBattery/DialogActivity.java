/*
 * Shows a small dialog-styled screen whose content and button actions are chosen by an integer
 * type passed in the launching intent, along with an optional title and message. onCreate reads
 * those extras, sizes the window, and switches between the four-section info layout for the
 * activation type and a single message view for the other types. It also labels the buttons.
 * onClick then dispatches on the same stored type and the clicked view id: handlers change
 * eco-mode preferences through EcoFuncs, open external screens, or switch airplane mode and Wi-Fi,
 * and most of them end by finishing the activity.
 */
package jp.selvania.co.iBattery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 汎用ダイアログ画面のアクティビティ.
 */
public class DialogActivity extends Activity implements View.OnClickListener {
	/** インテントに指定するダイアログタイプ：アプリを有効にする. */
	public static final int TYPE_ACTIVATION = 0;
	/** インテントに指定するダイアログタイプ：アプリを評価する. */
	public static final int TYPE_EVALUATION = 1;
	/** インテントに指定するダイアログタイプ：エコモード破棄する. */
	public static final int TYPE_ECO_MODE_OFF = 2;
	/** インテントに指定するダイアログタイプ：エコモード常に使用する. */
	public static final int TYPE_USUALLY = 3;
	/** インテントに指定するダイアログタイプ：エコモード) 機内モード開始. */
	public static final int TYPE_START_AIRLINE = 4;
	/** インテントに指定するダイアログタイプ：エコモード) 機内モード終了. */
	public static final int TYPE_END_AIRLINE = 5;

	/** ダイアログタイプが見つからない場合の値. */
	public static final int TYPE_NONE = -1;
	/** ダイアログ：「No」ボタン. */
	private Button mBtnNo;
	/** ダイアログ：「アプリ紹介ページを開く」ボタン. */
	private Button mBtnAppInst;
	/** ダイアログ：「Yes」ボタン. */
	private Button mBtnYes;
	/**
	 * 表示するダイアログのタイプ. 種別に応じてレイアウトやボタンの動作が変化する.
	 */
	private int mType;

	/**
	 * Title and message come from the intent extras and stay null when an extra is absent. The
	 * title is shown for every type, while the message is shown only for the non-activation types.
	 */
	private String mTitle = null;
	private String mMessage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// WindowTitleを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, because the window rejects
		// feature requests once content has been set.
		setContentView(R.layout.activity_dialog);

		// ダイアログの幅を画面幅の8割にする
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1080-pixel-wide screen gives an 864-pixel dialog, and its height wraps the
		// content.
		int w = (int) (metrics.widthPixels * 0.8d);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = w;
		getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);

		// インテントからダイアログタイプを取得
		Intent intent = getIntent();
		if (intent != null) {
			// These three extra keys are the contract with callers, such as the ECO_MODE_OFF
			// handler below. A missing type falls back to TYPE_NONE.
			mType = intent.getIntExtra("intent-key-dialog-type", TYPE_NONE);
			mTitle = intent.getStringExtra("intent-key-dialog-title");
			mMessage = intent.getStringExtra("intent-key-dialog-message");
		}

		// ダイアログタイプが見つからない場合、バグっぽいので終了
		if (mType == TYPE_NONE) {
			finish();
		}

		ImageView close = (ImageView) findViewById(R.id.Dialog_Close);
		close.setOnClickListener(this);

		ScrollView InfoMessageView = (ScrollView) findViewById(R.id.InfoMessageView);
		TextView NormalDlgMessage = (TextView) findViewById(R.id.NormalDlgMessage);
		// Only the activation type uses the scrolling info view and the close icon, and it hides
		// the footer. Every other type shows just the plain message text.
		if (mType == TYPE_ACTIVATION) {
			close.setVisibility(View.VISIBLE);
			InfoMessageView.setVisibility(View.VISIBLE);
			NormalDlgMessage.setVisibility(View.GONE);

			LinearLayout footer_button = (LinearLayout) findViewById(R.id.Footer_Button);
			footer_button.setVisibility(View.GONE);

			TextView InfoDlgMessageTitle1 = (TextView) findViewById(R.id.InfoDlgMessageTitle1);
			InfoDlgMessageTitle1.setText(getResources().getText(
					R.string.dlg_startup_message_title1));
			TextView InfoDlgMessage1 = (TextView) findViewById(R.id.InfoDlgMessage1);
			InfoDlgMessage1.setText(getResources().getText(
					R.string.dlg_startup_message1));

			TextView InfoDlgMessageTitle2 = (TextView) findViewById(R.id.InfoDlgMessageTitle2);
			InfoDlgMessageTitle2.setText(getResources().getText(
					R.string.dlg_startup_message_title2));
			TextView InfoDlgMessage2 = (TextView) findViewById(R.id.InfoDlgMessage2);
			InfoDlgMessage2.setText(getResources().getText(
					R.string.dlg_startup_message2));

			TextView InfoDlgMessageTitle3 = (TextView) findViewById(R.id.InfoDlgMessageTitle3);
			InfoDlgMessageTitle3.setText(getResources().getText(
					R.string.dlg_startup_message_title3));
			TextView InfoDlgMessage3 = (TextView) findViewById(R.id.InfoDlgMessage3);
			InfoDlgMessage3.setText(getResources().getText(
					R.string.dlg_startup_message3));

			TextView InfoDlgMessageTitle4 = (TextView) findViewById(R.id.InfoDlgMessageTitle4);
			InfoDlgMessageTitle4.setText(getResources().getText(
					R.string.dlg_startup_message_title4));
			TextView InfoDlgMessage4 = (TextView) findViewById(R.id.InfoDlgMessage4);
			// The fourth section's text depends on the platform level: API 14 and newer get the
			// alternative string.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				InfoDlgMessage4.setText(getResources().getText(
						R.string.dlg_startup_message4_1));
			} else {
				InfoDlgMessage4.setText(getResources().getText(
						R.string.dlg_startup_message4));
			}

			// mBtnAppInst is only looked up and wired for the activation type, so it stays null
			// for every other type.
			mBtnAppInst = (Button) findViewById(R.id.App_Inst);
			mBtnAppInst.setOnClickListener(this);
		} else {
			close.setVisibility(View.GONE);
			InfoMessageView.setVisibility(View.GONE);
			NormalDlgMessage.setVisibility(View.VISIBLE);

			NormalDlgMessage.setText(mMessage);
		}
		TextView title = (TextView) findViewById(R.id.DlgTitle);
		title.setText(mTitle);

		mBtnNo = (Button) findViewById(R.id.No);
		mBtnNo.setOnClickListener(this);
		mBtnYes = (Button) findViewById(R.id.Yes);
		mBtnYes.setOnClickListener(this);

		// 初回起動ダイアログはNoボタンを隠し、Yesボタンを「閉じる」として使用
		if (mType == TYPE_ACTIVATION) {
			mBtnNo.setVisibility(View.GONE);
			mBtnYes.setText(R.string.dlg_close);
		} else if (mType == TYPE_ECO_MODE_OFF) {
			mBtnYes.setText(R.string.dlg_yes);
			mBtnNo.setText(R.string.dlg_no);
		} else if (mType == TYPE_USUALLY) {
			mBtnYes.setText(R.string.dlg_yes);
			mBtnNo.setText(R.string.dlg_no);
		} else if (mType == TYPE_EVALUATION) {
			mBtnYes.setText(R.string.dlg_evaluation_ok);
			mBtnNo.setText(R.string.dlg_evaluation_no);
		} else if (mType == TYPE_START_AIRLINE) {
			mBtnYes.setText(R.string.dlg_yes);
			mBtnNo.setText(R.string.dlg_no);
		} else if (mType == TYPE_END_AIRLINE) {
			mBtnYes.setText(R.string.dlg_yes);
			mBtnNo.setText(R.string.dlg_no);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		// Dispatch goes by dialog type first and view id second, so the same Yes/No ids mean
		// different actions per type. For the activation type, Yes and No clicks match no branch
		// and do nothing.
		int id = v.getId();
		if (mType == TYPE_ACTIVATION) {
			if (id == R.id.Dialog_Close) {
				finish();
			} else if (id == R.id.App_Inst) {
				// Both branches open the same page in a new, separate task. If no app can handle
				// it, ActivityNotFoundException is caught and the dialog stays open.
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						String url = "http://apps.example/rd.php";
						Uri uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						startActivity(i);
					} else {
						String url = "http://apps.example/rd.php";
						Uri uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						startActivity(i);
					}
				} catch (ActivityNotFoundException e) {
				}
			}
		} else if (mType == TYPE_ECO_MODE_OFF) {
			if (id == R.id.Yes) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(this);
				boolean isUsing = pref.getBoolean(
						"pref-key-eco-mode", false); // エコモード使用中であれば
				// Eco mode is switched off only when the stored flag says it is on; otherwise Yes
				// just closes the dialog.
				if (isUsing) {
					// エコモード使用中フラグを落とす
					EcoFuncs.setUseEcoMode(this, false);
					Toast.makeText(this,
							getString(R.string.service_ecomode_off),
							Toast.LENGTH_SHORT).show();

					// 常にエコモードを使用するかを確認するダイアログを表示
					Intent activity = new Intent(this, DialogActivity.class);
					// This chains a second dialog of TYPE_USUALLY through the same extras
					// contract. It is started before this activity finishes.
					activity.putExtra("intent-key-dialog-type",
							DialogActivity.TYPE_USUALLY);
					activity.putExtra("intent-key-dialog-title",
							getString(R.string.app_name));
					activity.putExtra("intent-key-dialog-message",
							getString(R.string.dlg_activity_usually_message));
					startActivity(activity);
				}
				finish();
			} else if (id == R.id.No) {
				finish();
			}
		} else if (mType == TYPE_USUALLY) {
			if (id == R.id.Yes) {
				// Yes and No both go through setUsuallyEcoMode, which also records the Wi-Fi
				// network connected at that moment.
				EcoFuncs.setUsuallyEcoMode(this, true);
				finish();
			} else if (id == R.id.No) {
				EcoFuncs.setUsuallyEcoMode(this, false);
				finish();
			}
		} else if (mType == TYPE_EVALUATION) {
			if (id == R.id.Yes) {
				// This opens the store listing for this package. Without a store app, the dialog
				// just closes.
				Uri uri = Uri.parse("market://details?id=jp.selvania.co.iBattery");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
				}
				finish();
			} else if (id == R.id.No) {
				finish();
			}
		} else if (mType == TYPE_START_AIRLINE) {
			if (id == R.id.Yes && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// From Android 4.2 on, only the system may switch airplane mode, so the user is
				// taken to its settings screen.
				startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
			} else if (id == R.id.Yes) {
				// Below API 17 the global airplane flag is written directly. The change broadcast
				// is then sent with state 1 by this code itself.
				Settings.System.putInt(getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 1);

				Intent it = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				it.putExtra("state", 1);
				sendBroadcast(it);

				// 機内モード開始されたよトーストを表示
				Toast t = Toast.makeText(this, 
						getResources().getText(R.string.toast_start_airline),
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
			// finish runs for every click in this type; No does nothing else.
			finish();
		} else if (mType == TYPE_END_AIRLINE) {
			if (id == R.id.Yes && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
			} else if (id == R.id.Yes) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);

				// The preference edit uses commit, which writes synchronously before the broadcast
				// with state 0 is sent.
				Settings.System.putInt(getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0);
				//機内モード終了時にはアプリ化フラグをFALSEとする
				SharedPreferences.Editor ed = sp.edit();
				ed.putBoolean("pref-key-auto-change-app", false);
				ed.commit();
				
				Intent it = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				it.putExtra("state", 0);
				sendBroadcast(it);

				// 「機内モードが終了されたよ」トーストを表示
				Toast t = Toast.makeText(this, 
						getResources().getText(R.string.toast_end_airline),
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				//WIFI切断
				WifiManager wm = 
						(WifiManager)getSystemService(WIFI_SERVICE);
				// Any click other than Yes, including No, turns Wi-Fi off before the dialog
				// closes.
				wm.setWifiEnabled(false);
			}
			finish();
		}
	}
}
