/*
 * List adapter for running packages; each row shows an icon, a label, the memory use or the
 * package name, and a toggle button. Rows come from the static tmprunningPackages snapshot that
 * resetCheckgroup copies from App.runningPackages, not from the constructor's list, so
 * resetCheckgroup must run before notifyDataSetChanged for new data to appear. The checked state
 * lives in the static checkgroup map keyed by package name. A clicked button finds its package
 * through imagebuttongroup, which getView fills and notifyDataSetChanged clears.
 */
package com.ty.apparbiter.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.ty.apparbiter.App;
import com.ty.apparbiter.R;
import com.ty.apparbiter.view.TaskLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * 任务列表适配器
 */
public final class TaskAdapter extends BaseAdapter implements View.OnClickListener {
    public LinkedList<String> runningPackages;
    private static ArrayList<String> tmprunningPackages = new ArrayList<String>();
    /**
     * Maps a button's hashCode to the package its row last showed; a recycled button is pointed at
     * its new package each time getView reuses it.
     */
    private HashMap<Integer, String> imagebuttongroup = new HashMap<Integer, String>();
    /**
     * Static, so selections outlive any one adapter; resetCheckgroup gives each listed package an
     * entry.
     */
    public static HashMap<String, Boolean> checkgroup = new HashMap<String, Boolean>();
    private Drawable checkonicon;
    private Drawable checkofficon;

    public TaskAdapter(LinkedList<String> runningPackages) {
        this.runningPackages = runningPackages;
        // Both icons are loaded once here and reused for every row.
        checkonicon = App.instance.getResources().getDrawable(R.drawable.btn_check_on);
        checkofficon = App.instance.getResources().getDrawable(R.drawable.btn_check_off);
    }

    @Override
    public int getCount() {
        return tmprunningPackages.size();
    }

    @Override
    public Object getItem(int position) {
        return tmprunningPackages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String appname = tmprunningPackages.get(position);
        TaskLayout tasklayout = null;
        // Reuses the row view the list passes back and builds a new TaskLayout only when none is
        // offered.
        if (convertView == null) {
            tasklayout = new TaskLayout(App.instance);
        } else {
            tasklayout = (TaskLayout) convertView;
        }

        try {
            ApplicationInfo appInfo = App.packageManager.getApplicationInfo(appname, PackageManager.GET_META_DATA);
            // With App.cangetmem the text shows the App.pids entry for the package followed by
            // "KB"; otherwise it shows the package name.
            tasklayout.mem.setText(App.cangetmem ? App.instance.getString(R.string.app_memory) + App.pids.get(appname) + "KB" : appname);
            tasklayout.icon.setBackgroundDrawable(App.packageManager.getApplicationIcon(appInfo));
            tasklayout.name.setText(App.packageManager.getApplicationLabel(appInfo).toString());
            // Unfocusable so the button does not take focus away from the list row.
            tasklayout.kill.setFocusable(false);

            // 列表显示
            if (checkgroup.get(appname)) {
                tasklayout.kill.setBackgroundDrawable(checkonicon);
            } else {
                tasklayout.kill.setBackgroundDrawable(checkofficon);

            }
            tasklayout.kill.setOnClickListener(this);
            imagebuttongroup.put(tasklayout.kill.hashCode(), appname);
        } catch (PackageManager.NameNotFoundException e) {// 程序未安装
            // A package that can't be resolved is added to App.reservedPackages and the set is
            // saved; the row then gets the default icon and an unknown label.
            App.reservedPackages.add(appname);
            savereservedPackages();

            tasklayout.mem.setText(App.cangetmem ? App.instance.getString(R.string.app_memory) + App.instance.getString(R.string.TaskAdapter_unknown)
                    + "KB" : appname);
            tasklayout.icon.setBackgroundResource(android.R.drawable.sym_def_app_icon);
            tasklayout.name.setText(App.instance.getString(R.string.TaskAdapter_unknown));
            tasklayout.kill.setFocusable(false);

            // 列表显示
            if (checkgroup.get(appname)) {
                tasklayout.kill.setBackgroundDrawable(checkonicon);
            } else {
                tasklayout.kill.setBackgroundDrawable(checkofficon);
            }
            tasklayout.kill.setOnClickListener(this);
            imagebuttongroup.put(tasklayout.kill.hashCode(), appname);
        }

        return tasklayout;
    }

    /**
     * 重置任务列表选中状态
     */
    public static void resetCheckgroup() {
        // Example: with checkgroup {a:true, b:false} and running [b, c], the result is {b:false,
        // c:false, a:true}, so a checked package is kept even after it stops running.
        HashMap<String, Boolean> tmpcheckgroup = new HashMap<String, Boolean>();
        // 按当前运行任务重建列表,保留已选中任务的选中状态
        tmprunningPackages.clear();
        tmprunningPackages.addAll(App.runningPackages);

        int size = tmprunningPackages.size();
        for (int i = 0; i < size; i++) {
            tmpcheckgroup.put(tmprunningPackages.get(i), false);
        }

        for (Map.Entry<String, Boolean> e : checkgroup.entrySet()) {
            if (e.getValue()) {
                tmpcheckgroup.put(e.getKey(), true);
            }
        }
        // The old map is cleared before being replaced, so any reference still held to it ends up
        // empty.
        checkgroup.clear();
        checkgroup = tmpcheckgroup;
    }

    /**
     * 保存保留列表
     */
    private void savereservedPackages() {
        HashSet<String> tmpreservedPackages = App.reservedPackages;
        StringBuilder sb = new StringBuilder();
        for (String string : tmpreservedPackages) {
            // Each name is followed by "&", e.g. {x, y} gives "x&y&" in the set's iteration order.
            sb.append(string).append("&");
        }
        App.prefs.edit().putString(App.PREFS_RESERVED_LIST, sb.toString()).commit();
    }

    @Override
    public void onClick(View v) {
        ImageButton button = (ImageButton) v;
        // Finds the package by the button's hashCode, as getView recorded it.
        String appname = imagebuttongroup.get(button.hashCode());
        // 列表显示
        if (checkgroup.get(appname)) {
            button.setBackgroundResource(R.drawable.btn_check_off);
            checkgroup.put(appname, false);
        } else {
            button.setBackgroundResource(R.drawable.btn_check_on);
            checkgroup.put(appname, true);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared before the redraw because getView records every visible button again.
        imagebuttongroup.clear();
        super.notifyDataSetChanged();
    }
}
