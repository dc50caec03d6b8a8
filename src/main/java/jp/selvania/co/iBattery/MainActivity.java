/*
 * Runs the eco-mode switch screen and, when started with the NOTIFICATION_START extra, flips eco
 * mode without showing the screen and then finishes. onResume starts and binds EcoService, and
 * onServiceConnected registers mCallback so that updateView can copy the stored eco-mode state
 * onto the switch. Turning eco mode on is refused while tethering or, if the charging preference
 * is set, while plugged in. mUserTapFlag separates user toggles from changes pushed by the
 * service, so only user toggles are saved under "pref-key-on-off-user-status". A stored launch
 * count picks the first-run or evaluation dialog, and onCreate also registers with GCM.
 */
package jp.selvania.co.iBattery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;

import jp.selvania.co.iBattery.gcm.ServerUtilities;
import jp.selvania.co.iBattery.service.EcoService;
import jp.selvania.co.iBattery.service.IEcoService;
import jp.selvania.co.iBattery.service.IEcoServiceCallback;
import jp.selvania.co.iBattery.util.Logger;

/**
 * [説明]
 * エントリ/設定のスイッチ画面
 */
public class MainActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onServiceConnected and cleared on disconnect and in onPause; updateView only touches
     * the UI while it is non-null.
     */
    private IEcoService mEcoService = null;

    private SharedPreferences mPrefs;
    private ToggleButton mSwitch;
    /**
     * Created with the activity on the main thread, so runnables posted from the binder callback
     * run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The handlers of these two receivers do nothing; they are registered only on a normal start
     * and unregistered in onPause under the same condition.
     */
    private BroadcastReceiver mPowerConnectReceiver;
    private BroadcastReceiver mPowerUnConnectReceiver;
    /**
     * Holds the app-server registration task while it runs; onPostExecute clears it.
     */
    private AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Read once in onCreate; when true, onResume takes the headless toggle path, and onPause and
     * onDestroy skip the receivers and the launch count.
     */
    private boolean notification_start = false;
    private boolean isEcoMode;

    /**
     * Loaded only on a normal start; 0 shows the first-run dialog and 20 the evaluation dialog,
     * and onDestroy stores it plus one.
     */
    private int mBootCount;

    /**
     * True means the next checked change counts as a user action; updateView clears it just before
     * a programmatic state change, and onCheckedChanged sets it back afterwards.
     */
    private boolean mUserTapFlag = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        if(intent != null) {
            notification_start = intent.getBooleanExtra("NOTIFICATION_START", false);
        }

        mSwitch = (ToggleButton)findViewById(R.id.Switch);
        // On ACTION_DOWN the next change is marked as the user's; returning false lets the button
        // still handle the touch and toggle.
        mSwitch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.d("userTap onTouch : true");
                    mUserTapFlag = true;
                }

                return false;
            }
        });
        mSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.Close).setOnClickListener(this);
        findViewById(R.id.Setting).setOnClickListener(this);
        findViewById(R.id.Info).setOnClickListener(this);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The launch dialogs are skipped when started from the notification, which leaves
        // mBootCount at 0.
        if(!notification_start) {
            mBootCount = mPrefs.getInt("pref-key-boot-count", 0);
            if(mBootCount == 0) {
                Intent activity = new Intent(this, DialogActivity.class);
                activity.putExtra("intent-key-dialog-type", DialogActivity.TYPE_ACTIVATION);
                activity.putExtra("intent-key-dialog-title", getString(R.string.dlg_startup_title));
                activity.putExtra("intent-key-dialog-message", getString(R.string.dlg_startup_message));
                startActivity(activity);
            }
            else if(mBootCount == 20) {
                // Twenty destroyed normal launches store 20, so this dialog appears on the 21st
                // start; the count then moves past 20 and it does not return.
                Intent activity = new Intent(this, DialogActivity.class);
                activity.putExtra("intent-key-dialog-type", DialogActivity.TYPE_EVALUATION);
                activity.putExtra("intent-key-dialog-title", getString(R.string.dlg_evaluation_title));
                activity.putExtra("intent-key-dialog-message", getString(R.string.dlg_evaluation_message));
                startActivity(activity);
            }
        }

        // An empty id means the device has no GCM registration yet, so one is requested; otherwise
        // the id is sent to the app server if that has not yet been recorded.
        final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
        if (regId.equals("")) {
            GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
        } else {
            if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
                final Context context = getApplicationContext();
                // The server call runs in doInBackground, off the main thread.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean registered = ServerUtilities.register(context, regId);
                        // Registration with the app server failed, so unregister the device from GCM
                        if (!registered) {
                            GCMRegistrar.unregister(context);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }

                };
                // Fire-and-forget: mRegisterTask is not cancelled or awaited anywhere in this
                // class.
                mRegisterTask.execute(null, null, null);
            }
        }
    }

    @Override
    protected void onResume() {


        super.onResume();

        // サービスバインド
        Context context = getParent();
        // getParent is null unless the activity is embedded, so the application context is used.
        if(context == null) { context = getApplicationContext(); }
        ContextWrapper cw = new ContextWrapper(context);
        Intent service = new Intent(cw, EcoService.class);
        // The service is started before binding, so it keeps running after onPause unbinds.
        cw.startService(service);
        cw.bindService(service, mConnection, Context.BIND_AUTO_CREATE);

        Logger.d("userTap onResume : " + mUserTapFlag);

        // ステータス復元

        isEcoMode = mPrefs.getBoolean("pref-key-eco-mode", false);

        // Headless path: eco mode is inverted from the stored "pref-key-eco-mode" value,
        // published, and the activity finishes.
        if (notification_start) //通知領域からの起動ならば
        {
            if (isEcoMode) { //既にエコモードが起動していた場合

                // Toasts are centred, with blank lines around the text.
                Toast t = Toast.makeText(this, "\n" + getResources().getString(R.string.service_ecomode_off)+ "\n", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                // Before Android 4.2, turning eco mode off also turns airplane mode off if it is
                // on, and clears the automatic-switch flag "pref-key-auto-change-app" that
                // EcoService reads. Later, only the system may switch airplane mode.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && android.provider.Settings.System.getInt(
                        getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
                    //機内モードをオフにする
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.AIRPLANE_MODE_ON, 0);

                    SharedPreferences.Editor ed = mPrefs.edit();
                    ed.putBoolean("pref-key-auto-change-app", false);
                    ed.commit();

                    //機内モードをオフにしたことを通知
                    Intent it = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                    it.putExtra("state", 0);
                    this.sendBroadcast(it);
                }

                // Turning off from the notification is recorded as the user's own choice.
                isEcoMode = false;
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putBoolean("pref-key-on-off-user-status", false);
                edit.commit();

            } else { //まだエコモードが起動していないばあい


                boolean mLoadTethering = EcoFuncs.isTethering(MainActivity.this);
                boolean mLoadCharging = mPrefs.getBoolean("pref-key-eco-charging", true);
                int isConnectPlug = 0;
                // Plug state only matters when "pref-key-eco-charging" is true, its default; with
                // it false, isConnectPlug stays 0. The sticky ACTION_BATTERY_CHANGED intent is
                // read by passing a null receiver, and EXTRA_PLUGGED is 0 on battery.
                if(mLoadCharging) {
                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    Intent batteryStatus = MainActivity.this.registerReceiver(null, ifilter);
                    isConnectPlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                }

                // The combined case is tested first; otherwise tethering while plugged in would
                // show only the tethering message.
                if(mLoadTethering && isConnectPlug != 0)
                {
                    Toast t = Toast.makeText(this, "\n" + getResources().getString(R.string.service_ecomode_on_error)+ "\n", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    // Each refusal finishes before any state is changed or published.
                    finish();
                    return;
                }
                // テザリング
                if(mLoadTethering)
                {
                    Toast t = Toast.makeText(this, "\n" + getResources().getString(R.string.service_ecomode_on_error_tethering)+ "\n", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    finish();
                    return;
                }
                // 充電中
                if(isConnectPlug != 0) {

                    Toast t = Toast.makeText(this, "\n" + getResources().getString(R.string.service_ecomode_on_error_charging)+ "\n", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    finish();
                    return;
                }

                Toast t = Toast.makeText(this, "\n" + getResources().getString(R.string.service_ecomode_on)+ "\n", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                // A successful switch-on is likewise stored as the user's choice.
                isEcoMode = true;
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putBoolean("pref-key-on-off-user-status", true);
                edit.commit();

            }

            // トグル切り替え
            EcoFuncs.setUseEcoMode(MainActivity.this, isEcoMode);

            // The activity was only a trigger on this path, so it closes after publishing.
            finish();
        }
        else
        {
            mPowerConnectReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
            // Must stay paired with the unregister in onPause, which runs under the same
            // notification_start test.
            this.registerReceiver(mPowerConnectReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));

            mPowerUnConnectReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
            this.registerReceiver(mPowerUnConnectReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));


            // The same tethering and charging checks as above, used here to force the switch off.
            boolean mLoadTethering = EcoFuncs.isTethering(MainActivity.this);
            boolean mLoadCharging = mPrefs.getBoolean("pref-key-eco-charging", true);
            int isConnectPlug = 0;
            if(mLoadCharging) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = MainActivity.this.registerReceiver(null, ifilter);
                isConnectPlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            }

            // If the switch was on, setChecked(false) runs onCheckedChanged's off branch, which
            // also saves the off state when mUserTapFlag is true.
            if(mLoadTethering || isConnectPlug != 0) {

                isEcoMode = false;
                mSwitch.setChecked(isEcoMode);
            }


            // setChecked fires onCheckedChanged only when the state actually changes.
            mSwitch.setChecked(isEcoMode);

            // トグル切り替え
            EcoFuncs.setUseEcoMode(MainActivity.this, isEcoMode);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("onPause");
        // The receivers were created only on a normal start; unregistering ones that were never
        // registered would throw.
        if(!notification_start)
        {
            unregisterReceiver(mPowerConnectReceiver);
            unregisterReceiver(mPowerUnConnectReceiver);
        }

        // サービスの解除
        if(mEcoService != null) {
            // Removing the callback stops the service from calling updateView on a paused
            // activity; any failure is ignored.
            try { mEcoService.unregisterCallback(mCallback); mEcoService = null; } catch(Exception e) {}
        }
        // onResume bound the service, connected or not yet.
        Context context = getParent();
        if(context == null) { context = getApplicationContext(); }
        ContextWrapper cw = new ContextWrapper(context);
        // Uses the same context choice as onResume, so the unbind matches that bind.
        cw.unbindService(mConnection);
    }

    @Override
    protected void onDestroy() {

        // Releases GCMRegistrar's hold on the application context.
        GCMRegistrar.onDestroy(getApplicationContext());
        super.onDestroy();

        // the boot count is only loaded on a normal start
        if(!notification_start) {
            // Example: a first launch reads 0, shows the first-run dialog, and stores 1 here.
            mBootCount++;

            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putInt("pref-key-boot-count", mBootCount);
            edit.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.Close:
                finish();
                break;
            case R.id.Setting:
                Intent intent = new Intent(this, jp.selvania.co.iBattery.setting.SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.Info:
                // Info reopens the same dialog as the first start.
                Intent activity = new Intent(this, DialogActivity.class);
                activity.putExtra("intent-key-dialog-type", DialogActivity.TYPE_ACTIVATION);
                activity.putExtra("intent-key-dialog-title", getString(R.string.dlg_startup_title));
                activity.putExtra("intent-key-dialog-message", getString(R.string.dlg_startup_message));
                startActivity(activity);
                break;
            case R.id.Switch:
                // A click on the switch also marks the change as the user's.
                mUserTapFlag = true;
                Logger.d("userTap onClick");
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning on is checked against tethering and charging the same way onResume does.
        if(isChecked) {

            boolean mLoadTethering = EcoFuncs.isTethering(MainActivity.this);
            boolean mLoadCharging = mPrefs.getBoolean("pref-key-eco-charging", true);
            // 充電中
            int isConnectPlug = 0;
            if(mLoadCharging) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = this.registerReceiver(null, ifilter);
                isConnectPlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            }

            if(mLoadTethering && isConnectPlug != 0)
            {
                // This re-enters onCheckedChanged with false, so the off branch runs, saves the
                // off state and publishes it before this return.
                buttonView.setChecked(false);
                Toast t = Toast.makeText(this, "\n" + getResources().getString(R.string.service_ecomode_on_error)+ "\n", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                mUserTapFlag = true;
                Logger.d("userTap  onCheckedChanged : true");
                return;
            }
            // テザリング
            if(mLoadTethering)
            {
                buttonView.setChecked(false);
                Toast t = Toast.makeText(this, "\n" + getResources().getString(R.string.service_ecomode_on_error_tethering)+ "\n", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                mUserTapFlag = true;
                Logger.d("userTap  onCheckedChanged : true");
                return;
            }
            // 充電中
            if(isConnectPlug != 0) {

                buttonView.setChecked(false);
                Toast t = Toast.makeText(this, "\n" + getResources().getString(R.string.service_ecomode_on_error_charging)+ "\n", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                mUserTapFlag = true;
                Logger.d("userTap  onCheckedChanged : true");
                return;
            }
            // Only changes the user made are saved as their choice, so service-driven changes do
            // not overwrite it.
            isEcoMode = isChecked;
            Logger.d("userTap  onCheckedChanged ON check :" + mUserTapFlag);
            // 明示的なユーザ操作のみ管理
            if(mUserTapFlag) {
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putBoolean("pref-key-on-off-user-status", isChecked);
                edit.commit();
            }
            // Resets so the next change counts as the user's unless updateView clears the flag
            // again.
            mUserTapFlag = true;
            Logger.d("userTap  onCheckedChanged ON : true");
        }
        else    //OFFの場合
        {
            // Switching off goes through no checks.
            isEcoMode = isChecked;

            // As in onResume, airplane mode is turned off only below Android 4.2, and then
            // "pref-key-auto-change-app" is cleared and the change is broadcast.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && android.provider.Settings.System.getInt(
                    getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
                //機内モードをオフにする
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.AIRPLANE_MODE_ON, 0);

                SharedPreferences.Editor ed = mPrefs.edit();
                ed.putBoolean("pref-key-auto-change-app", false);
                ed.commit();

                //機内モードをオフにしたことを通知
                Intent it = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                it.putExtra("state", 0);
                this.sendBroadcast(it);
            }
            Logger.d("userTap  onCheckedChanged OFF check :" + mUserTapFlag);
            // 明示的なユーザ操作のみ管理
            if(mUserTapFlag) {
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putBoolean("pref-key-on-off-user-status", isChecked);
                edit.commit();
            }
            mUserTapFlag = true;
            Logger.d("userTap  onCheckedChanged OFF : true");
        }
        // 通知
        EcoFuncs.setUseEcoMode(MainActivity.this, isEcoMode);
    }



    /**
     * サービス接続定義
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes pending updateView runnables do nothing.
            mEcoService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // コールバック登録
            mEcoService = IEcoService.Stub.asInterface(service);
            // Once registered, the service can call updateView; a failure is ignored, which leaves
            // the switch without service updates.
            try { mEcoService.registerCallback(mCallback); } catch(Exception e) {}
        }
    };

    /**
     * サービス接続時のコールバック定義
     */
    private IEcoServiceCallback.Stub mCallback = new IEcoServiceCallback.Stub() {
        @Override
        public void updateView() throws RemoteException {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The service may have been released in onPause before this runnable runs.
                    if(mEcoService != null) {
                        isEcoMode = mPrefs.getBoolean("pref-key-eco-mode", false);
                        Logger.d("userTap service ");
                        // Clearing the flag only when the state differs matters: setChecked with
                        // an unchanged state fires no listener, and a flag left false would
                        // swallow the next real tap.
                        if( mSwitch.isChecked() != isEcoMode) {
                            mUserTapFlag = false;
                            Logger.d("userTap service userTap : false");
                        }
                        mSwitch.setChecked(isEcoMode);

                        // Publishes the service's state again so it stays in step with the switch.
                        EcoFuncs.setUseEcoMode(getApplicationContext(), isEcoMode);

                    }
                }
            });
        }
    };


}
