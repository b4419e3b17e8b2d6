/*
 * Helpers for the app's background work: a settings test, starting AppService, and killSelect,
 * which stops running packages in one of three modes while sparing reserved packages and the
 * current foreground package, returning how many stop calls it made.
 */
package com.ty.apparbiter.util;

import android.app.ActivityManager;
import android.content.Intent;

import com.ty.apparbiter.App;
import com.ty.apparbiter.activity.AppService;
import com.ty.apparbiter.adapter.TaskAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class AllUtil {
	
	/**
	 * True when either settingvalue slot 4 or slot 5 is nonzero.
	 */
	public static boolean screenCheckUtil() {
		return App.settingvalue[4] != 0 || App.settingvalue[5] != 0;
	}

	public static void startService() {
		final Intent it = new Intent(App.instance, AppService.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.instance.startService(it);
	}

	/**
	 * Mode 0 stops every running process's package, mode 1 every running package outside the white
	 * list, and mode 2 only packages checked in TaskAdapter.checkgroup and not white-listed; any
	 * other mode stops nothing and returns 0. Synchronized so runs do not overlap.
	 */
	public static synchronized int killSelect(int oneKeyModen) {
		int count = 0;
		// Copies, so adding the foreground package does not change the shared App sets.
		final HashSet<String> reservedPackages = new HashSet<String>(App.reservedPackages);
		final HashSet<String> whitePackages = new HashSet<String>(App.whitePackages);
		try {
			// The package of the top task is spared; if it cannot be read, the kill still goes
			// ahead.
			String topname = App.activityManager.getRunningTasks(1).get(0).baseActivity.getPackageName().split(":")[0];
			if (topname != null && topname.length() > 0) {
				reservedPackages.add(topname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String packagename;
		if (oneKeyModen == 0) {
			final List<ActivityManager.RunningAppProcessInfo> processList = App.activityManager.getRunningAppProcesses();
			for (final ActivityManager.RunningAppProcessInfo procInfo : processList) {
				packagename = procInfo.processName;
				// A process named com.foo:remote is reduced to com.foo; since each process is
				// visited, com.foo and com.foo:remote give two stop calls and a count of 2.
				if (packagename.indexOf(":", 0) != -1) {
					packagename = packagename.split(":")[0];
				}
				if (packagename.length() > 0 && !reservedPackages.contains(packagename)) {
					App.activityManager.restartPackage(packagename);
					count++;
				}
			}
			processList.clear();
		} else if (oneKeyModen == 1) {
			App.instance.refreshTaskList();
			final ArrayList<String> tmprunningPackages = new ArrayList<String>(App.runningPackages);
			for (int i=0,size=tmprunningPackages.size();i<size;i++) {
				packagename = tmprunningPackages.get(i);
				if (packagename.indexOf(":", 0) != -1) {
					packagename = packagename.split(":")[0];
				}
				if (!reservedPackages.contains(packagename) && !whitePackages.contains(packagename)) {
					App.activityManager.restartPackage(packagename);
					count++;
				}
			}
			tmprunningPackages.clear();
		} else if (oneKeyModen == 2) {
			App.instance.refreshTaskList();
			TaskAdapter.resetCheckgroup();
			final ArrayList<String> tmprunningPackages = new ArrayList<String>(App.runningPackages);
			for (int i=0,size=tmprunningPackages.size();i<size;i++) {
				packagename = tmprunningPackages.get(i);
				if (packagename.indexOf(":", 0) != -1) {
					packagename = packagename.split(":")[0];
				}
				if (TaskAdapter.checkgroup != null && !TaskAdapter.checkgroup.isEmpty() && TaskAdapter.checkgroup.get(packagename)) {
					if (!reservedPackages.contains(packagename) && !whitePackages.contains(packagename)) {
						App.activityManager.restartPackage(packagename);
						count++;
					}
				}
			}
			tmprunningPackages.clear();
		}
		reservedPackages.clear();
		whitePackages.clear();
		return count;
	}
}
