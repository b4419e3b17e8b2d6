/*
 * Does all its work in the constructor, before any lifecycle callback: it kills with mode
 * App.settingvalue[2], reports the killed count and App.instance.getMem() in a one-time
 * notification, then exits the process.
 */
package com.ty.apparbiter.activity;

import android.app.Activity;

import com.ty.apparbiter.App;
import com.ty.apparbiter.R;
import com.ty.apparbiter.util.AllUtil;
import com.ty.apparbiter.util.NotifactionUtil;

/**
 * 快速清理模式化的一键清理工具(相当于点击一次快捷按钮,然后立即再杀掉这个进程)
 */
public final class QuickKill extends Activity {
    public QuickKill() {
        int count = AllUtil.killSelect(App.settingvalue[2]);
        NotifactionUtil.getNotifationUitl().showonce(
                App.instance.getString(R.string.homeactivity_contextmenu_kill) + " " + count + " "
                        + App.instance.getString(R.string.app_notifaction_taskname) + App.instance.getMem());

        System.exit(0);
    }

}
