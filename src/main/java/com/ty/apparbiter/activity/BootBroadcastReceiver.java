/*
 * Handles the boot-completed broadcast. When App.settingvalue[0] is 1 it posts the persistent
 * notification, which opens QuickKill if App.settingvalue[1] is 1 and HomeActivity otherwise, and
 * then ends the process.
 */
package com.ty.apparbiter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ty.apparbiter.App;
import com.ty.apparbiter.R;
import com.ty.apparbiter.util.NotifactionUtil;

/**
 * 开机广播接收器(按设置显示通知栏图标后退出进程)
 */
public final class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored and leaves the process running.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (App.settingvalue[0] == 1) {
                if (App.settingvalue[1] == 1) {
                    NotifactionUtil.getNotifationUitl().showNotification(R.drawable.logo,
                            App.instance.getString(R.string.app_notifaction_quickmode), App.instance.getString(R.string.app_name),
                            App.instance.getString(R.string.app_notifaction_quickmode), QuickKill.class);
                } else {
                    NotifactionUtil.getNotifationUitl().showNotification(R.drawable.logo,
                            App.instance.getString(R.string.app_notifaction_commonmode), App.instance.getString(R.string.app_name),
                            App.instance.getString(R.string.app_notifaction_commonmode), HomeActivity.class);
                }
            }
            // Runs whether or not a notification was posted, so handling the boot broadcast never
            // leaves this process alive.
            System.exit(0);
        }
    }
}
