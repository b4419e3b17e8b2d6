package com.ty.apparbiter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;

import com.ty.apparbiter.activity.AppService;
import com.ty.apparbiter.adapter.TaskAdapter;
import com.ty.apparbiter.util.NotifactionUtil;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The device the tests give the app (its processes, packages, kills and notifications), the trap
 * for System.exit, and the reset of the app's static state that a new process would start with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	/** Packages killed, in order. */
	public static final List<String> killed = new ArrayList<String>();
	/** Every notification posted, even one cancelled at once. */
	public static final List<Notification> posted = new ArrayList<Notification>();

	/** Like a device: a new process list on each call, kills end processes, memory per pid. */
	@Implements(ActivityManager.class)
	public static class Device extends ShadowActivityManager {
		@Implementation
		protected List<RunningAppProcessInfo> getRunningAppProcesses() {
			List<RunningAppProcessInfo> list = super.getRunningAppProcesses();
			return list == null ? null : new ArrayList<RunningAppProcessInfo>(list);
		}

		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			killed.add(packageName);
			List<RunningAppProcessInfo> left = new ArrayList<RunningAppProcessInfo>();
			for (RunningAppProcessInfo p : getRunningAppProcesses())
				if (!p.processName.split(":")[0].equals(packageName))
					left.add(p);
			setProcesses(left);
		}

		/** A process uses as many KB of private dirty memory as its pid. */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].otherPrivateDirty = pids[i];
			}
			return infos;
		}
	}

	@Implements(NotificationManager.class)
	public static class Bar extends ShadowNotificationManager {
		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			posted.add(notification);
			super.notify(tag, id, notification);
		}
	}

	private static final class Exit extends SecurityException {
	}

	@After
	public void newProcess() {
		forget();
		killed.clear();
		posted.clear();
		device().setProcesses(new ArrayList<RunningAppProcessInfo>());
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static ShadowActivityManager device() {
		return shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
	}

	/**
	 * Runs the app's own process and these, pids from 1000 up; each name with a "." and no ":" is
	 * an installed app.
	 */
	public static void run(String... names) {
		List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
		list.add(new RunningAppProcessInfo(App.mypackagename, 999, null));
		for (String name : names) {
			list.add(new RunningAppProcessInfo(name, 999 + list.size(), null));
			if (name.contains(".") && !name.contains(":"))
				install(name, "/data/app/" + name + ".apk");
		}
		device().setProcesses(list);
	}

	/** Installs an app labelled "Label " + its package, with the one activity package + ".Main". */
	public static void install(String packageName, String sourceDir) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = "Label " + packageName;
		info.applicationInfo.publicSourceDir = sourceDir;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = packageName + ".Main";
		info.activities = new ActivityInfo[] { activity };
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Starts the app's process again: new static state, the same device and saved prefs. */
	public static void restart() {
		forget();
		((App) app()).onCreate();
	}

	private static void forget() {
		App.runningPackages.clear();
		App.reservedPackages.clear();
		App.whitePackages.clear();
		TaskAdapter.checkgroup.clear();
		NotifactionUtil.notifactionutil = null;
		AppService.instanse = null;
	}

	/** The class that tapping the ongoing icon opens, or null when no icon is posted. */
	public static String iconTarget() {
		Notification icon = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NotifactionUtil.NOTIF_CONNECTED);
		return icon == null ? null : shadowOf(icon.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** The ticker of the last notification posted. */
	public static String ticker() {
		return posted.get(posted.size() - 1).tickerText.toString();
	}

	public static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the job and checks that it ends the process with System.exit. */
	public static void exits(Runnable job) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
		boolean exited = false;
		try {
			job.run();
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null && !exited; t = t.getCause())
				exited = t instanceof Exit;
			if (!exited)
				throw e;
		} finally {
			System.setSecurityManager(old);
		}
		assertTrue("the process did not exit", exited);
	}
}
