/*
 * Tests the one-key kill modes and the boot-time notification icon against the simulated device in
 * Host. Every kill is recorded in killed, and the icon's target is read from the posted
 * notification. Steps that end in System.exit run inside exits.
 */
package com.ty.apparbiter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Intent;

import com.ty.apparbiter.activity.BootBroadcastReceiver;
import com.ty.apparbiter.activity.HomeActivity;
import com.ty.apparbiter.activity.QuickKill;
import com.ty.apparbiter.adapter.TaskAdapter;
import com.ty.apparbiter.util.AllUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BackgroundTest extends Host {
	private static void boot() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	@Test
	public void oneKeyKillModes() {
		RunningTaskInfo front = new RunningTaskInfo();
		front.baseActivity = new ComponentName("com.front", "com.front.Main");
		device().setTasks(Arrays.asList(front));
		App.whitePackages.add("com.white");
		String[] running = { "system", "com.front", "com.a", "com.white", "com.c" };
		run(running);
		// Mode 0 kills every other process in the list except "system", which is not an installed
		// app, and the foreground task's package. Of five names, three are killed, including the
		// white-listed one.
		assertEquals(3, AllUtil.killSelect(0));
		assertEquals(Arrays.asList("com.a", "com.white", "com.c"), killed);
		// Each kill removes that package's processes from the simulated device, so the list is set
		// again before the next mode runs.
		run(running);
		killed.clear();
		// Mode 1 also spares white-listed packages, so only com.a and com.c remain to kill.
		assertEquals(2, AllUtil.killSelect(1));
		assertEquals(new HashSet<String>(Arrays.asList("com.a", "com.c")), new HashSet<String>(killed));
		run(running);
		killed.clear();
		TaskAdapter.checkgroup.put("com.c", true);
		TaskAdapter.checkgroup.put("com.front", true);
		// Mode 2 kills only checked packages, and com.front is still spared while it is the
		// foreground task, so only one is killed.
		assertEquals(1, AllUtil.killSelect(2));
		assertEquals(Arrays.asList("com.c"), killed);
	}

	@Test
	public void quickKillFromTheIconKillsNotifiesAndExits() {
		run("com.a", "com.b");
		App.settingvalue[1] = 1;
		// With settingvalue[1] set to 1, the icon posted at boot opens QuickKill instead of the
		// home screen.
		exits(() -> boot());
		assertEquals(QuickKill.class.getName(), iconTarget());
		Intent tap = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
		exits(() -> Robolectric.buildActivity(QuickKill.class, tap));
		assertEquals(2, killed.size());
		assertTrue(ticker().startsWith("Kill 2 tasks, Free memory: "));
	}

	@Test
	public void bootPostsTheIconAsSetAndExits() {
		App.settingvalue[0] = 0;
		exits(() -> boot());
		assertNull(iconTarget());
		App.settingvalue[0] = 1;
		exits(() -> boot());
		assertEquals(HomeActivity.class.getName(), iconTarget());
		// Called outside exits, so it passes only if the receiver neither throws nor exits for a
		// non-boot action.
		new BootBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_TIME_CHANGED));
	}
}
