/*
 * Drives the home screen's list of running apps through the simulated device in Host. Each test
 * seeds processes with run, starts the activity, and then acts on buttons, rows, the context menu,
 * the options menu or popups. It checks the list, kills, started intents and saved prefs. Kills
 * and refreshes post work to the main looper, so idle must run before the list is read again.
 * restart simulates a new process and shows what is restored from prefs.
 */
package com.ty.apparbiter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.AdapterView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ty.apparbiter.activity.HomeActivity;
import com.ty.apparbiter.activity.SettingActivity;
import com.ty.apparbiter.adapter.TaskAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeActivityTest extends Host {
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	private void start() {
		// setup runs the activity through create, start and resume, so the list is filled before
		// any test reads it.
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
	}

	private View row(int position) {
		ListView list = home.findViewById(R.id.tasklist);
		// Each row is built fresh from the adapter, so it shows the adapter's current state rather
		// than a cached view.
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		ListView list = home.findViewById(R.id.tasklist);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) row(i).findViewById(R.id.name)).getText().toString());
		return names;
	}

	private static void freeMemory(long megabytes) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// The shift converts megabytes to bytes: 150 becomes 157286400, which the screen shows
		// again as 150M.
		memory.availMem = megabytes << 20;
		device().setMemoryInfo(memory);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void startListsRunningAppsWithMemoryAndCheckbox() {
		// "system" has no dot, so it is not installed, and "com.a:remote" is a sub-process of
		// com.a. Only com.a and com.b become rows.
		run("system", "com.a", "com.a:remote", "com.b");
		freeMemory(150);
		start();
		assertEquals(new HashSet<String>(Arrays.asList("Label com.a", "Label com.b")), new HashSet<String>(names()));
		View row = row(names().indexOf("Label com.a"));
		// The pids count from 999 for the app itself: system is 1000, com.a is 1001 and
		// com.a:remote is 1002. The row shows 1001KB, the main process alone and not the 2003 of
		// both processes.
		assertEquals("Memory: 1001KB", ((TextView) row.findViewById(R.id.mem)).getText().toString());
		assertEquals(R.drawable.btn_check_off, shadowOf(row.findViewById(R.id.kill).getBackground()).getCreatedFromResId());
		assertEquals("Total tasks: 2", text(R.id.totaltask));
		assertEquals("Free memory: 150M", text(R.id.remainmem));
		// Starting the home screen posts the ongoing icon, which targets HomeActivity while
		// settingvalue[0] keeps its default of 1.
		assertEquals(HomeActivity.class.getName(), iconTarget());
	}

	private void contextItem(int position, int id) {
		ContextMenuBuilder menu = new ContextMenuBuilder(home);
		home.onCreateContextMenu(menu, home.findViewById(R.id.tasklist),
				new AdapterView.AdapterContextMenuInfo(row(position), position, position));
		home.onContextItemSelected(menu.findItem(id));
	}

	private View popup(int menuId) {
		shadowOf(home).clickMenuItem(menuId);
		idle();
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	private static String prefs(String key) {
		return App.prefs.getString(key, null);
	}

	@Test
	public void refreshRebuildsTheListFromTheRunningProcesses() {
		run("com.a", "com.b");
		start();
		// The device's process list changes after start, so only an explicit refresh can show
		// com.c.
		run("com.b", "com.c");
		home.findViewById(R.id.refresh).performClick();
		assertEquals("Refresh finished", ShadowToast.getTextOfLatestToast());
		idle();
		// Rows follow the new process order with com.a gone: com.b first, then com.c.
		assertEquals("Label com.c", names().get(1));
		assertEquals(new HashSet<String>(Arrays.asList("Label com.b", "Label com.c")), new HashSet<String>(names()));
		assertEquals("Total tasks: 2", text(R.id.totaltask));
	}

	@Test
	public void selectAllInvertAndRowCheckBox() {
		run("com.a", "com.b");
		start();
		home.findViewById(R.id.selectall).performClick();
		assertEquals(Arrays.asList(true, true), new ArrayList<Boolean>(TaskAdapter.checkgroup.values()));
		assertEquals(R.drawable.btn_check_on, shadowOf(row(1).findViewById(R.id.kill).getBackground()).getCreatedFromResId());
		home.findViewById(R.id.selectreverse).performClick();
		assertEquals(Arrays.asList(false, false), new ArrayList<Boolean>(TaskAdapter.checkgroup.values()));
		View box = row(0).findViewById(R.id.kill);
		box.performClick();
		// Row positions index App.runningPackages, so tapping row 0's box toggles that package's
		// entry in checkgroup.
		assertTrue(TaskAdapter.checkgroup.get(App.runningPackages.get(0)));
		assertEquals(R.drawable.btn_check_on, shadowOf(box.getBackground()).getCreatedFromResId());
	}

	@Test
	public void killSelectedThenKillAll() {
		run("com.a", "com.b", "com.c");
		start();
		String first = App.runningPackages.get(0);
		row(0).findViewById(R.id.kill).performClick();
		// A plain click kills only the checked package, and the row disappears after the posted
		// work runs.
		home.findViewById(R.id.killselect).performClick();
		idle();
		assertEquals(Arrays.asList(first), killed);
		assertEquals(2, names().size());
		assertFalse(App.runningPackages.contains(first));
		home.findViewById(R.id.killall).performClick();
		idle();
		// Kill all then kills the remaining two, for three kills in total.
		assertEquals(3, killed.size());
		assertEquals(0, names().size());
		assertEquals("Total tasks: 0", text(R.id.totaltask));
	}

	@Test
	public void longPressKillsNotifiesTheCountAndExits() {
		run("com.a", "com.b", "com.c");
		freeMemory(99);
		start();
		row(0).findViewById(R.id.kill).performClick();
		// A long press kills, posts a notification whose ticker gives the count and free memory,
		// and ends the process.
		exits(() -> home.findViewById(R.id.killselect).performLongClick());
		assertEquals("Kill 1 tasks, Free memory: 99M", ticker());
		exits(() -> home.findViewById(R.id.killall).performLongClick());
		assertEquals("Kill 2 tasks, Free memory: 99M", ticker());
		assertEquals(3, killed.size());
	}

	@Test
	public void tapRowSwitchesKillsOrTogglesAsSet() {
		run("com.a", "com.b");
		start();
		ListView list = home.findViewById(R.id.tasklist);
		String first = App.runningPackages.get(0);
		// settingvalue[3] chooses what tapping a row does: 0 starts the app's activity, 2 toggles
		// its checkbox and 1 kills it.
		App.settingvalue[3] = 0;
		list.performItemClick(row(0), 0, 0);
		assertEquals(first + ".Main", started().getComponent().getClassName());
		App.settingvalue[3] = 2;
		list.performItemClick(row(0), 0, 0);
		assertTrue(TaskAdapter.checkgroup.get(first));
		App.settingvalue[3] = 1;
		list.performItemClick(row(0), 0, 0);
		idle();
		assertEquals(Arrays.asList(first), killed);
		assertEquals(1, names().size());
	}

	@Test
	public void contextMenuKillSwitchWhiteListDetailsUninstall() {
		run("com.a", "com.b", "com.c");
		start();
		String first = App.runningPackages.get(0);
		// The context item ids map as 4 switch to the app, 3 app details, 5 uninstall, 2 add to
		// white list and 0 kill.
		contextItem(0, 4);
		assertEquals(first + ".Main", started().getComponent().getClassName());
		contextItem(0, 3);
		Intent details = started();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + first, details.getDataString());
		contextItem(0, 5);
		Intent uninstall = started();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + first, uninstall.getDataString());
		contextItem(0, 2);
		idle();
		assertEquals(Arrays.asList(first), App.whitePackages);
		// The white list is saved as each package followed by "&".
		assertEquals(first + "&", prefs(App.PREFS_WHITE_LIST));
		assertFalse(App.runningPackages.contains(first));
		// Adding first to the white list removed it from the running list, so index 0 now holds
		// another package.
		String second = App.runningPackages.get(0);
		contextItem(0, 0);
		idle();
		assertEquals(Arrays.asList(second), killed);
		assertEquals(1, names().size());
	}

	@Test
	public void whiteListPopupDropsGoneAppsDeletesAndRefreshesOnClose() {
		run("com.a", "com.b");
		// com.gone is not installed, so opening the white-list popup drops it and saves the pruned
		// list.
		App.whitePackages.addAll(Arrays.asList("com.a", "com.gone"));
		start();
		assertEquals(Arrays.asList("Label com.b"), names());
		View view = popup(11);
		assertEquals(Arrays.asList("com.a"), App.whitePackages);
		assertEquals("com.a&", prefs(App.PREFS_WHITE_LIST));
		assertEquals("White list(1)", ((TextView) view.findViewById(R.id.white_widget29)).getText().toString());
		ListView list = view.findViewById(R.id.white_whitelist);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("Label com.a", ((TextView) item.findViewById(R.id.white_name)).getText().toString());
		item.findViewById(R.id.white_delete).performClick();
		assertTrue(App.whitePackages.isEmpty());
		assertEquals("", prefs(App.PREFS_WHITE_LIST));
		assertEquals(View.VISIBLE, view.findViewById(R.id.white_showemptytitle).getVisibility());
		// Closing the popup refreshes the list, and com.a shows again because it is no longer
		// white-listed.
		view.findViewById(R.id.white_return).performClick();
		idle();
		assertEquals(2, names().size());
	}

	@Test
	public void appManageListsUserAppsUninstallsAndReloads() {
		run("com.a");
		// An app whose source is under /system/app counts as a system app and is left out of the
		// manage list.
		install("com.sys", "/system/app/sys.apk");
		start();
		View view = popup(15);
		ListView list = view.findViewById(R.id.white_whitelist);
		List<Object> items = adapterItems(list);
		assertTrue(items.contains("com.a"));
		assertFalse(items.contains("com.sys"));
		list.getAdapter().getView(items.indexOf("com.a"), null, list).findViewById(R.id.white_delete).performClick();
		Intent uninstall = started();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.a", uninstall.getDataString());
		shadowOf(app().getPackageManager()).deletePackage("com.a");
		// The uninstall happens outside the app, so the manage list reloads on resume.
		controller.pause().resume();
		idle();
		assertFalse(adapterItems(list).contains("com.a"));
		run("com.b");
		// A package-removed broadcast also rebuilds the running list from the current processes.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.a")));
		idle();
		assertEquals(Arrays.asList("Label com.b"), names());
	}

	private static List<Object> adapterItems(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i));
		return items;
	}

	@Test
	public void menuOpensServicesAndSettingsWithoutExitAndChecksMadeOnReturnAreSavedAtExit() {
		run("com.a");
		start();
		// Menu items 16 and 13 open the system's running-services screen and the settings, without
		// ending the process.
		shadowOf(home).clickMenuItem(16);
		assertEquals("com.android.settings.RunningServices", started().getComponent().getClassName());
		shadowOf(home).clickMenuItem(13);
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
		// Coming back from those screens runs restart and resume, and checks made afterwards must
		// still be saved when the process exits.
		controller.pause().stop();
		controller.restart().resume();
		idle();
		row(0).findViewById(R.id.kill).performClick();
		exits(() -> home.findViewById(R.id.killselect).performLongClick());
		restart();
		assertEquals(Boolean.TRUE, TaskAdapter.checkgroup.get("com.a"));
	}

	@Test
	public void checkedWhiteAndReservedListsAreRestoredAtTheNextStart() throws Exception {
		// "ghost" has no dot, so it is not installed, and it is later found in the reserved list
		// together with "system".
		run("com.a", "com.b", "ghost");
		start();
		String checked = App.runningPackages.get(names().indexOf("Label com.a"));
		row(names().indexOf("Label com.a")).findViewById(R.id.kill).performClick();
		contextItem(names().indexOf("Label com.b"), 2);
		// Stopping the activity ends the process, and on the way it saves the checked packages as
		// each name followed by "&".
		exits(() -> controller.pause().stop());
		assertEquals(checked + "&", prefs(App.PREFS_CHECKBOXSTATE));
		restart();
		assertTrue(TaskAdapter.checkgroup.get(checked));
		assertEquals(Arrays.asList("com.b"), App.whitePackages);
		assertTrue(App.reservedPackages.contains("ghost"));
		assertTrue(App.reservedPackages.contains("system"));
		// A platform that refuses files readable by other apps opens the app's own saved lists too.
		app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
		restart();
		assertEquals(Arrays.asList("com.b"), App.whitePackages);
	}
}
