/*
 * Settings screen that mirrors the App.settingvalue array into preference widgets and writes every
 * change back to it and to SharedPreferences. onCreate finds each preference by its App.setting
 * key, seeds it from the matching settingvalue slot and registers the activity as the change
 * listener. onPreferenceChange then updates the slot, persists the whole array through
 * saveSetting, and applies side effects such as swapping the notification or starting and stopping
 * AppService. The static instance and mHandler let update-check results come back here, and the
 * handler builds its dialogs on instance.
 */
package com.ty.apparbiter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.ty.apparbiter.App;
import com.ty.apparbiter.R;
import com.ty.apparbiter.dialog.AboutDialogPreference;
import com.ty.apparbiter.dialog.UpdateDialogPreference;
import com.ty.apparbiter.pojo.DownLoadObj;
import com.ty.apparbiter.util.AllUtil;
import com.ty.apparbiter.util.NotifactionUtil;

/**
 * apparbiter设置页面
 */
public final class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * Set in onCreate and cleared in onDestroy; mHandler uses it as the dialog context.
     */
    public static SettingActivity instance;
    /**
     * Kept as a field because toggling the notification-icon checkbox enables or disables it
     * later.
     */
    private CheckBoxPreference shownotifactiontype;
    private ListPreference onekeykillmodeitemselect;
    private ListPreference taskitemselect;
    /**
     * Kept as a field so screenCheck can enable or disable it as slots 4 and 5 change.
     */
    private ListPreference killbackrules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_settings);

        PreferenceScreen ps = getPreferenceScreen();
        shownotifactiontype = ((CheckBoxPreference) ps.findPreference(App.setting[1]));
        shownotifactiontype.setOnPreferenceChangeListener(this);
        // Checked only when slot 1 is exactly 1.
        shownotifactiontype.setChecked(App.settingvalue[1] == 1);

        CheckBoxPreference shownotifactionicon = ((CheckBoxPreference) ps.findPreference(App.setting[0]));
        shownotifactionicon.setOnPreferenceChangeListener(this);
        int valueinit = App.settingvalue[0];
        // Only 0 and 1 are handled; any other stored value leaves both widgets as the XML defines
        // them. The type checkbox is usable only while the icon is on, the same rule
        // onPreferenceChange applies.
        if (valueinit == 1) {
            shownotifactionicon.setChecked(true);
            shownotifactiontype.setEnabled(true);
        } else if (valueinit == 0) {
            shownotifactionicon.setChecked(false);
            shownotifactiontype.setEnabled(false);
        }

        taskitemselect = ((ListPreference) ps.findPreference(App.setting[3]));
        taskitemselect.setOnPreferenceChangeListener(this);
        // The stored number is used directly as the list index, so it must be a valid index into
        // the list's entry values.
        taskitemselect.setValueIndex(App.settingvalue[3]);

        onekeykillmodeitemselect = ((ListPreference) ps.findPreference(App.setting[2]));
        onekeykillmodeitemselect.setOnPreferenceChangeListener(this);
        onekeykillmodeitemselect.setValueIndex(App.settingvalue[2]);

        CheckBoxPreference killwhenscreenon = ((CheckBoxPreference) ps.findPreference(App.setting[4]));
        killwhenscreenon.setOnPreferenceChangeListener(this);
        killwhenscreenon.setChecked(App.settingvalue[4] == 1);

        CheckBoxPreference killwhenscreenoff = ((CheckBoxPreference) ps.findPreference(App.setting[5]));
        killwhenscreenoff.setOnPreferenceChangeListener(this);
        killwhenscreenoff.setChecked(App.settingvalue[5] == 1);

        killbackrules = ((ListPreference) ps.findPreference(App.setting[6]));
        killbackrules.setOnPreferenceChangeListener(this);
        killbackrules.setValueIndex(App.settingvalue[6]);
        // Usable only when AllUtil.screenCheckUtil() returns true; screenCheck updates this as the
        // screen options change.
        killbackrules.setEnabled(AllUtil.screenCheckUtil());

        // Registering the listener on these dialog preferences routes their changes through
        // onPreferenceChange, where the "update" key does nothing.
        AboutDialogPreference about = (AboutDialogPreference) ps.findPreference("about");
        about.setOnPreferenceChangeListener(this);

        UpdateDialogPreference update = (UpdateDialogPreference) ps.findPreference("update");
        update.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each branch matches one key, writes the new value into its settingvalue slot and calls
        // saveSetting, so the saved string follows every change. Returning true at the end lets
        // every change through to the widget.
        if (preference.getKey().equals(App.setting[3])) {
            // List values arrive as strings; Integer.parseInt throws NumberFormatException for a
            // non-numeric entry value.
            int value = Integer.parseInt((String) newValue);
            App.settingvalue[3] = value;
            saveSetting();
        } else if (preference.getKey().equals(App.setting[2])) {
            int value = Integer.parseInt((String) newValue);
            App.settingvalue[2] = value;
            saveSetting();
        } else if (preference.getKey().equals(App.setting[0])) {
            // Turning the icon on posts the notification at once, opening HomeActivity when slot 1
            // is 0 and QuickKill otherwise.
            if ((Boolean) newValue) {
                App.settingvalue[0] = 1;
                saveSetting();
                if (App.settingvalue[1] == 0) {
                    NotifactionUtil.getNotifationUitl().showNotification(R.drawable.logo,
                            App.instance.getString(R.string.app_notifaction_commonmode), App.instance.getString(R.string.app_name),
                            App.instance.getString(R.string.app_notifaction_commonmode), HomeActivity.class);
                } else {
                    NotifactionUtil.getNotifationUitl().showNotification(R.drawable.logo,
                            App.instance.getString(R.string.app_notifaction_quickmode), App.instance.getString(R.string.app_name),
                            App.instance.getString(R.string.app_notifaction_quickmode), QuickKill.class);
                }
                shownotifactiontype.setEnabled(true);
            } else {
                App.settingvalue[0] = 0;
                saveSetting();
                // Only the NOTIF_CONNECTED notification is removed.
                NotifactionUtil.getNotifationUitl().hideNotification(NotifactionUtil.NOTIF_CONNECTED);
                shownotifactiontype.setEnabled(false);
            }
        } else if (preference.getKey().equals("update")) {
            // 检查更新由UpdateDialogPreference自行处理
        } else if (preference.getKey().equals(App.setting[1])) {
            if ((Boolean) newValue) {
                App.settingvalue[1] = 1;
                saveSetting();
                // The current notification is removed before the new one is posted, so its target
                // switches between QuickKill and HomeActivity.
                NotifactionUtil.getNotifationUitl().hideNotification(NotifactionUtil.NOTIF_CONNECTED);
                NotifactionUtil.getNotifationUitl().showNotification(R.drawable.logo,
                        App.instance.getString(R.string.app_notifaction_quickmode), App.instance.getString(R.string.app_name),
                        App.instance.getString(R.string.app_notifaction_quickmode), QuickKill.class);
            } else {
                App.settingvalue[1] = 0;
                saveSetting();
                NotifactionUtil.getNotifationUitl().hideNotification(NotifactionUtil.NOTIF_CONNECTED);
                NotifactionUtil.getNotifationUitl().showNotification(R.drawable.logo,
                        App.instance.getString(R.string.app_notifaction_commonmode), App.instance.getString(R.string.app_name),
                        App.instance.getString(R.string.app_notifaction_commonmode), HomeActivity.class);
            }
        } else if (preference.getKey().equals(App.setting[4])) {
            // screenCheck saves already; this second save writes the same string again.
            screenCheck(4, (Boolean) newValue);

            saveSetting();
        } else if (preference.getKey().equals(App.setting[5])) {
            screenCheck(5, (Boolean) newValue);
            saveSetting();
        } else if (preference.getKey().equals(App.setting[6])) {
            int value = Integer.parseInt((String) newValue);
            App.settingvalue[6] = value;
            saveSetting();
        }

        return true;
    }

    /**
     * Updates screen-trigger slot index, which is 4 or 5 as called here. Enabling starts
     * AppService only if no instance exists and only when AllUtil.screenCheckUtil() is true.
     * Disabling stops the service only once both slots 4 and 5 are 0, so it stays up while either
     * trigger is on.
     */
    private void screenCheck(int index, boolean value) {
        if (value) {
            App.settingvalue[index] = 1;
            saveSetting();
            if (AllUtil.screenCheckUtil()) {
                killbackrules.setEnabled(true);
                if (AppService.instanse == null) {
                    AllUtil.startService();
                }
            }
        } else {
            App.settingvalue[index] = 0;
            saveSetting();
            if (App.settingvalue[4] == 0 && App.settingvalue[5] == 0) {
                if (AppService.instanse != null) {
                    AppService.instanse.unregisterReceiver(null);
                    AppService.instanse.stopSelf();

                    killbackrules.setEnabled(false);
                    // Clearing the static reference lets a later enable in this method start the
                    // service again.
                    AppService.instanse = null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so code reading instance does not keep a destroyed activity.
        instance = null;
        super.onDestroy();
    }

    /**
     * 实时保存软件设置值
     */
    private synchronized void saveSetting() {
        // Each slot is appended as its decimal digits with no separator, e.g. slots
        // {1,0,1,0,1,0,2} become "1010102". The method is synchronized so concurrent saves run one
        // after the other, and commit writes synchronously.
        StringBuilder sb = new StringBuilder();
        int size = App.settingvalue.length;
        for (int i = 0; i < size; i++) {
            sb.append(App.settingvalue[i]);
        }
        App.prefs.edit().putString(App.ARBITER_SETTING, sb.toString()).commit();
    }

    /**
     * 自动检查更新的结果handler
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every result first closes the progress dialog that UpdateDialogPreference left open.
            if (UpdateDialogPreference.pd != null && UpdateDialogPreference.pd.isShowing()) {
                UpdateDialogPreference.pd.dismiss();
            }

            // 更新界面
            switch (msg.what) {
            // DownLoadObj.version is parsed as an integer here, so a non-numeric version throws
            // NumberFormatException.
            case 1:
                // Only a version above App.softversion offers the download link; otherwise a plain
                // notice is shown.
                if (Integer.parseInt(DownLoadObj.version) > App.softversion) {
                    new AlertDialog.Builder(SettingActivity.instance).setTitle(R.string.app_remind)
                            .setMessage(R.string.app_newversiontitle).setPositiveButton(R.string.app_makesure, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Opens DownLoadObj.downloadurl with an ACTION_VIEW intent, so
                                    // the system picks the app that handles the link.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DownLoadObj.downloadurl)));
                                    dialog.dismiss();
                                }
                            }).setNeutralButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    new AlertDialog.Builder(SettingActivity.instance).setTitle(R.string.app_remind).setMessage(R.string.app_newversionmessage)
                            .setPositiveButton(R.string.app_makesure, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;

            // Message 2 shows the failure toast on the application context rather than the
            // activity.
            case 2:
                UpdateDialogPreference.pd.dismiss();
                Toast.makeText(App.instance, App.instance.getString(R.string.app_getversionfail), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };
}
