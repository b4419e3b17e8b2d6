/*
 * Shows the device's running packages in a list through TaskAdapter and lets the user stop one,
 * the checked ones or all of them, open an app, show its details or uninstall it. A white list and
 * a list of installed non-system apps are shown in two pop-ups that share one adapter class.
 * Reloads go through mHandler: refresh posts message 1, which reloads the task data, resets the
 * checkbox map and redraws the counts, and message 3 builds and shows the installed-apps pop-up.
 * onStart registers a package broadcast receiver, the next onResume reloads the saved checkbox
 * state, and onStop saves it. Unless another screen was just launched, onStop goes on to onDestroy
 * and finish, which ends the process. Most shared state lives in static fields of App and in
 * TaskAdapter.checkgroup.
 */
package com.ty.apparbiter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ty.apparbiter.App;
import com.ty.apparbiter.R;
import com.ty.apparbiter.adapter.TaskAdapter;
import com.ty.apparbiter.util.NotifactionUtil;
import com.ty.apparbiter.view.ListLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

/**
 * This class shows the processes currently running on the device.
 * 
 */
public final class HomeActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnLongClickListener, OnDismissListener {
	/**
	 * Chooses which title a ListAdapter shows and what its delete button does.
	 */
	private final int typewhite = 1;// white list
	private final int typeinstall = 2;// installed application list
	/**
	 * Item ids for the context menu of a running-package row.
	 */
	private static final int MENU_KILL = 0;
	private static final int MENU_WHITEPACKAGES = 2;
	private static final int MENU_DETAILS = 3;
	private static final int MENU_SWICHTO = 4;
	private static final int MENU_UNINSTALL = 5;

	/**
	 * Item ids for the options menu, also used as its sub-menu ids.
	 */
	private static final int MENU_WHITE = 11;
	private static final int MENU_SETTING = 13;
	private static final int MENU_MANAGE_APPLICATION = 15;
	private static final int MENU_MANAGE_SERVICE = 16;
	private static final int MENU_EXIT_PROGRAM = 17;
	private TextView remainmem;// Memory usage
	private TextView totaltask;// Show the total number of processes
	private Button refresh;// refresh button
	private Button selectall;// selectall button
	private Button killall;// killall button
	private Button killselect;// killselect button
	private Button selectreverse;// invert selection button
	private Button hidden;// hidden
	private ListView tasklist;// the bottom part list view
	/**
	 * Set in onCreateContextMenu from the long-pressed row, because onContextItemSelected only
	 * receives the MenuItem and must read the package from here.
	 */
	private String tmppackageName;// Temporary package name
	private TaskAdapter mAdapter;// Processes adapter
	private ListAdapter nAdapter;// White list adapter
	private ListAdapter nAdapterinstall;// Installed application list adapter
	private PopupWindow pop;// Pop-up window class
	private PopupWindow popinstall;// Pop-up window class
	/**
	 * Registered in onStart and unregistered in onStop, so package changes only trigger a refresh
	 * between those two calls.
	 */
	private OnUninstallReceiver receiver;
	/**
	 * Set once onStop has saved the checkbox state, so onDestroy and finish do not save it a
	 * second time. Reset in onStart, so changes made after a return are saved again.
	 */
	private boolean issaveButtonState = false;
	/**
	 * True after onCreate or onStart, so the next onResume clears the list and reloads the saved
	 * checkbox state once, then sets it back to false.
	 */
	private boolean isstart = false;
	/**
	 * Set just before another screen is started (settings, app details, uninstall, running
	 * services), so the onStop that follows does not call onDestroy and end the process. Cleared
	 * again in onStart.
	 */
	private static boolean isjumptoset = false;

	// This handler processes the update the progresses
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 reloads the running list and message 3 shows the installed-apps pop-up.
			// Both run on the thread that created this handler.
			switch (msg.what) {

			// This case sentence updates the running processes
			case 1:

				// Runs before resetCheckgroup and notifyDataSetChanged, so those steps work on the
				// reloaded data.
				App.instance.refreshTaskList();

				TaskAdapter.resetCheckgroup();

				mAdapter.notifyDataSetChanged();

				N2EpdController.setGL16Mode();

				// The memory text and the count come from App after the reload, so they match the
				// rows just drawn.
				remainmem.setText(App.instance.getMem());

				totaltask.setText(App.instance
						.getString(R.string.main_xml_totaltask)
						+ " "
						+ App.runningPackages.size());

				System.gc();
				break;

			// Load the installed non-system applications and display them in
			// a pop-up window
			case 3: {
				// Built lazily on the first request; later requests reuse the window and only
				// replace its list.
				if (popinstall == null) {
					initinstallapplicationPopupWindow();
				}
				LinkedList<String> installist = new LinkedList<String>();
				List<PackageInfo> installedList = App.packageManager
						.getInstalledPackages(0);
				if (installedList != null) {
					for (PackageInfo info : installedList) {
						// A package is kept only if its source directory is known and does not
						// start with "/sys". For example, a package in "/data/app/x.apk" is listed
						// and one in "/system/app/y.apk" is skipped.
						String packName = info.applicationInfo.publicSourceDir;
						if (packName != null && !packName.startsWith("/sys")) {
							packName = info.packageName;
							installist.add(packName);
						}
					}
				}
				// The old list is emptied before the field is pointed at the new one, and the
				// adapter's title count and empty label are updated by its notifyDataSetChanged.
				nAdapterinstall.whitePackages.clear();
				nAdapterinstall.whitePackages = installist;
				nAdapterinstall.notifyDataSetChanged();
				// Anchored to the widget28 view with gravity 0 at offset 0,0.
				popinstall.showAtLocation((View) HomeActivity.this
						.findViewById(R.id.widget28), 0, 0, 0);

				installedList.clear();
				System.gc();
				break;
			}
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		UiInit();
		receiver = new OnUninstallReceiver();

		// settingvalue[0] == 1 turns on a status notification. settingvalue[1] == 1 picks quick
		// mode, whose notification opens QuickKill; otherwise the notification opens this
		// activity.
		if (App.settingvalue[0] == 1) {
			if (App.settingvalue[1] == 1) {
				NotifactionUtil.getNotifationUitl().showNotification(
						R.drawable.logo,
						App.instance
								.getString(R.string.app_notifaction_quickmode),
						App.instance
								.getString(R.string.app_name),
						App.instance
								.getString(R.string.app_notifaction_quickmode),
						QuickKill.class);
			} else {
				NotifactionUtil.getNotifationUitl().showNotification(
						R.drawable.logo,
						App.instance
								.getString(R.string.app_notifaction_commonmode),
						App.instance
								.getString(R.string.app_name),
						App.instance
								.getString(R.string.app_notifaction_commonmode),
						HomeActivity.class);
			}
		}
		isstart = true;

	}

	/**
	 * Binds the buttons. refresh, killall and killselect also get long clicks, while selectall and
	 * selectreverse get plain clicks only. The adapter starts with an empty list, and onResume
	 * later points it at App.runningPackages.
	 */
	private void UiInit() {
		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		refresh.setOnLongClickListener(this);

		killall = (Button) findViewById(R.id.killall);
		killall.setOnClickListener(this);
		killall.setOnLongClickListener(this);

		selectall = (Button) findViewById(R.id.selectall);
		selectall.setOnClickListener(this);

		killselect = (Button) findViewById(R.id.killselect);
		killselect.setOnClickListener(this);
		killselect.setOnLongClickListener(this);

		selectreverse = (Button) findViewById(R.id.selectreverse);
		selectreverse.setOnClickListener(this);

		tasklist = (ListView) findViewById(R.id.tasklist);

		remainmem = (TextView) findViewById(R.id.remainmem);

		totaltask = (TextView) findViewById(R.id.totaltask);

		mAdapter = new TaskAdapter(new LinkedList<String>());
		// A cache colour hint of 0 keeps the list background transparent while it scrolls.
		tasklist.setCacheColorHint(0);
		tasklist.setAlwaysDrawnWithCacheEnabled(true);
		tasklist.setAdapter(mAdapter);
		tasklist.setOnItemClickListener(this);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(tasklist);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes App.runningPackages directly, so the list must still match the
		// rows on screen when the menu opens.
		tmppackageName = App.runningPackages.get(info.position);
		menu.setHeaderTitle(((TextView) info.targetView.findViewById(R.id.name))
				.getText());
		menu.add(0, MENU_KILL, 0, R.string.homeactivity_contextmenu_kill);
		menu.add(0, MENU_SWICHTO, 0,
				R.string.homeactivity_contextmenu_switchto);
		menu.add(0, MENU_WHITEPACKAGES, 0,
				R.string.homeactivity_contextmenu_addtowhitelist);
		menu.add(0, MENU_DETAILS, 0, R.string.homeactivity_contextmenu_info);
		menu.add(0, MENU_UNINSTALL, 0,
				R.string.homeactivity_contextmenu_uninstall);
	}

	public boolean onContextItemSelected(MenuItem item) {
		String packageName = tmppackageName;

		switch (item.getItemId()) {

		case MENU_KILL:
			// The package is taken out of the shared list before the refresh message is handled,
			// so it leaves the screen even if the reload has not yet run.
			App.runningPackages.remove(packageName);
			App.activityManager.restartPackage(packageName);
			refresh(false);
			break;

		case MENU_SWICHTO:
			switchTo(packageName);
			break;

		case MENU_DETAILS:
			showAppDetail(packageName);
			break;

		case MENU_UNINSTALL:
			startPackageAction(packageName, Intent.ACTION_DELETE, App.instance);
			break;

		case MENU_WHITEPACKAGES:
			// Adds the package, saves the white list and redraws the counts right away, without
			// waiting for the refresh message.
			App.whitePackages.add(packageName);
			refresh(false);
			saveWhiteList();
			mAdapter.notifyDataSetChanged();
			remainmem.setText(App.instance.getMem());
			totaltask.setText(App.instance.getString(R.string.main_xml_totaltask)
					+ " " + App.runningPackages.size());
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * The filter needs the "package" data scheme because these broadcasts carry a package: URI,
	 * and a filter without that scheme would not match them.
	 */
	protected void onStart() {
		isjumptoset = false;
		issaveButtonState = false;
		IntentFilter intentfilter = new IntentFilter(
				Intent.ACTION_PACKAGE_REMOVED);
		intentfilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		intentfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentfilter.addDataScheme("package");
		registerReceiver(receiver, intentfilter);
		isstart = true;
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is pointed at App's shared list on every resume, so later removals from that
		// list show up in the rows.
		mAdapter.runningPackages = App.runningPackages;

		// If the installed-apps pop-up is still open, for example after returning from an
		// uninstall screen, its list is rebuilt instead of the main list.
		if (popinstall != null && popinstall.isShowing()) {
			Message message = new Message();
			message.what = 3;
			mHandler.sendMessage(message);
		} else {
			// Load the previous app state
			if (isstart) {
				// Clear the list and load the checkbox state
				App.runningPackages.clear();
				App.instance.loadButtonState();
				isstart = false;
			}
			refresh(false);
		}
	}

	/**
	 * When the activity is stoped
	 */
	protected void onStop() {
		// Saves the checkbox state and sets issaveButtonState so onDestroy and finish skip a
		// second save. Unless isjumptoset was set by starting another screen, it then calls
		// onDestroy, which leads to finish and System.exit.
		unregisterReceiver(receiver);
		saveButtonState();
		issaveButtonState = true;
		super.onStop();
		if (!isjumptoset) {
			onDestroy();
		}
	}

	@Override
	protected void onDestroy() {
		// Saves only if onStop has not already done so since the last onStart.
		if (!issaveButtonState) {
			saveButtonState();
		}
		super.onDestroy();
		finish();
	}

	/**
	 * Cancel the activity
	 */
	public void finish() {
		if (!issaveButtonState) {
			saveButtonState();
		}
		if (pop != null) {
			pop = null;
		}
		if (popinstall != null) {
			popinstall = null;
		}		
		// Exit the program immediately
		System.gc();
		System.exit(0);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt every time it opens. The services entry is added only
		// when App.version is above 4.
		menu.clear();
		menu.addSubMenu(0, MENU_WHITE, 1,
				R.string.homeactivity_menu_whitelist).setIcon(
				android.R.drawable.ic_menu_agenda);

		menu.addSubMenu(0, MENU_MANAGE_APPLICATION, 1,
				R.string.homeactivity_menu_appmanage).setIcon(
				android.R.drawable.ic_menu_manage);

		if (App.version > 4) {
			menu.addSubMenu(0, MENU_MANAGE_SERVICE, 1,
					R.string.homeactivity_menu_service).setIcon(
					android.R.drawable.ic_menu_today);
		}
		menu.addSubMenu(0, MENU_SETTING, 1, R.string.homeactivity_menu_setting)
				.setIcon(android.R.drawable.ic_menu_preferences);
		return super.onPrepareOptionsMenu(menu);
	}

	// Menu selected responding
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_WHITE:

			// Removes white-list entries whose package is no longer installed. It loops over a
			// copy, so removing from App.whitePackages does not disturb the loop. For example, a
			// white list {a, b} with {a, c} installed removes b, leaves i at 1 and saves the list.
			List<PackageInfo> installedList = App.packageManager
					.getInstalledPackages(0);
			HashSet<String> hs = new HashSet<String>();
			// Collect the names of all installed packages
			if (installedList != null) {
				for (PackageInfo info : installedList) {
					String packagename = info.packageName;
					if (packagename.length() > 0) {
						hs.add(packagename);
					}
				}
				installedList.clear();
			}
			// Remove the items in whitePackages that are not installed
			int i = 0;
			HashSet<String> tmpwhitePackages = new HashSet<String>(
					App.whitePackages);
			for (String s : tmpwhitePackages) {
				if (!hs.contains(s)) {
					App.whitePackages.remove(s);
					i++;
				}
			}
			hs.clear();
			tmpwhitePackages.clear();

			// If the whiteList is changed, then save the change
			if (i > 0) {
				saveWhiteList();
			}
			// If it is null, then initialize it
			if (pop == null) {
				initPopupWindow();
			} else {
				nAdapter.notifyDataSetChanged();
			}

			pop.showAtLocation((View) this.findViewById(R.id.widget28), 0, 0, 0);

			break;

		case MENU_SETTING:
			Intent settingIntent = new Intent(HomeActivity.this,
					SettingActivity.class);
			// Stops the coming onStop from ending the process while the settings screen is open.
			isjumptoset = true;
			startActivity(settingIntent);
			break;

		case MENU_MANAGE_SERVICE:

			// Opens the system running-services screen by its explicit class name; the new-task
			// flag is required because it is started from the application context.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName("com.android.settings",
					"com.android.settings.RunningServices");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			isjumptoset = true;
			App.instance.startActivity(intent);

			break;
		case MENU_MANAGE_APPLICATION:
			Message message1 = new Message();
			message1.what = 3;
			mHandler.sendMessage(message1);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Above version 8 it uses the platform app-details action with a package: URI. Otherwise it
	 * names the settings details screen explicitly and passes the package under two extra keys.
	 */
	private void showAppDetail(String packageName) {
		Intent detailsIntent;
		if (App.version > 8) {
			detailsIntent = new Intent(
					android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", packageName, null));
		} else {
			detailsIntent = new Intent();
			detailsIntent.setAction(Intent.ACTION_VIEW);
			detailsIntent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			detailsIntent.putExtra("com.android.settings.ApplicationPkgName",
					packageName);

			// Compatible with earlier versions
			detailsIntent.putExtra("pkg", packageName);
		}
		detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		isjumptoset = true;
		App.instance.startActivity(detailsIntent);
	}

	public void onClick(View view) {
		switch (view.getId()) {

		// Refresh button and refresh it in UI thread
		case R.id.refresh:
			refresh(true);
			// The toast appears as soon as the message is posted, before the handler has reloaded
			// the list.
			Toast.makeText(App.instance,
					App.instance.getString(R.string.app_refreshfinish),
					Toast.LENGTH_SHORT).show();
			break;

		// Invert the selection
		case R.id.selectreverse:
			// Flips every entry in the shared checkbox map; for example, checked a and unchecked b
			// become unchecked a and checked b.
			Iterator<Entry<String, Boolean>> iterator1 = TaskAdapter.checkgroup
					.entrySet().iterator();
			while (iterator1.hasNext()) {
				Entry<String, Boolean> entry = iterator1.next();
				entry.setValue(!entry.getValue());
			}
			mAdapter.notifyDataSetChanged();
			break;

		// Select all
		case R.id.selectall:
			Iterator<Entry<String, Boolean>> iterator = TaskAdapter.checkgroup
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, Boolean> entry = iterator.next();
				entry.setValue(true);
			}
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.killselect:
			killSelect();
			break;
		// kill all the processes
		case R.id.killall:
			killAll();
			break;

		}
	}

	/**
	 * Posts a refresh for any package removed, added or install broadcast and ignores intents
	 * without an action.
	 */
	private final class OnUninstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String intentaction = intent.getAction();

			if (intentaction == null) {
				return;
			}

			if (intentaction.equals(Intent.ACTION_PACKAGE_REMOVED)
					|| intentaction.equals(Intent.ACTION_PACKAGE_ADDED)
					|| intentaction.equals(Intent.ACTION_PACKAGE_INSTALL)) {
				refresh(false);
			}
		}
	}

	/**
	 * Kill all running packages and remove them from the list
	 */
	private int killAll() {
		ArrayList<String> tmprunningPackages = new ArrayList<String>(
				App.runningPackages);
		int size = tmprunningPackages.size();
		String packageName;
		for (int i = 0; i < size; i++) {
			packageName = tmprunningPackages.get(i);
			App.runningPackages.remove(packageName);
			App.activityManager.restartPackage(packageName);
		}
		tmprunningPackages.clear();
		refresh(false);
		return size;
	}

	/**
	 * 
	 * Kill the selected packages and remove them from the list
	 */
	private int killSelect() {
		int count = 0;
		ArrayList<String> tmprunningPackages = new ArrayList<String>(
				App.runningPackages);
		int size = tmprunningPackages.size();
		String packageName;
		for (int i = 0; i < size; i++) {
			packageName = tmprunningPackages.get(i);
			if (TaskAdapter.checkgroup.get(packageName)) {
				App.runningPackages.remove(packageName);
				App.activityManager.restartPackage(packageName);
				count++;
			}
		}
		tmprunningPackages.clear();
		refresh(false);
		return count;
	}

	// Refresh the taskList, the thread case sentence is "1"
	private synchronized void refresh(boolean istoast) {
		Message message = new Message();
		message.what = 1;
		mHandler.sendMessage(message);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String name = App.runningPackages.get(position);

		// App.settingvalue[3] picks what a tap does: 0 opens the app, 1 stops it, 2 toggles its
		// checkbox. Any other value does nothing.
		switch (App.settingvalue[3]) {
		case 0: // Click to switch to
			switchTo(name);
			break;

		case 1: // Click to kill
			App.activityManager.restartPackage(name);
			App.runningPackages.remove(name);
			refresh(false);
			break;

		case 2: // Click to select or cancel
			TaskAdapter.checkgroup.put(name,
					!TaskAdapter.checkgroup.get(name).booleanValue());
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	// Go to and show the chosen package
	private void switchTo(String packageName) {
		// Does nothing when no intent can be built, and discards any exception thrown while
		// starting the app.
		Intent intent = getIntent(packageName);
		if (intent != null) {
			try {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.instance.startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	// Perform the action for the apk
	public void startPackageAction(String packageName, String action,
			Context ctx) {
		try {
			isjumptoset = true;
			App.instance.startActivity(((new Intent(action)).setData(Uri
					.fromParts("package", packageName, null)))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {

		}
	}

	/**
	 * Prefers the package's launcher intent. Otherwise it targets the first activity the package
	 * declares, with the view action. Returns null when neither exists or when the package lookup
	 * throws.
	 */
	private Intent getIntent(String packageName) {
		Intent intent = null;
		try {
			// explicitly start an application
			intent = App.packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
			}
			PackageInfo info = App.packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			ActivityInfo[] infos = info.activities;

			if (infos != null && infos.length > 0) {
				intent = new Intent();
				intent.setComponent(new ComponentName(packageName,
						infos[0].name));
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				return intent;
			}
		} catch (Exception e) {
			return intent;
		}
		return null;
	}

	/**
	 * Initialize the PopupWindow
	 */
	private void initPopupWindow() {
		View view = App.layoutinflater.inflate(R.layout.white, null);

		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);

		ListView itemlist = (ListView) view.findViewById(R.id.white_whitelist);
		nAdapter = new ListAdapter(App.whitePackages, (TextView) view
				.findViewById(R.id.white_showemptytitle), (TextView) view
				.findViewById(R.id.white_widget29), typewhite);
		((Button) view.findViewById(R.id.white_return))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}

				});

		itemlist.setCacheColorHint(0);
		itemlist.setAdapter(nAdapter);
		itemlist.setFocusableInTouchMode(true);
		itemlist.requestFocus();

		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.update();

		pop.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.layout_background_white));
		pop.setOnDismissListener(this);
	}

	/**
	 * Uses the same layout as the white list but starts with an empty list that message 3 fills.
	 * The typeinstall type makes each delete button start an uninstall.
	 */
	private void initinstallapplicationPopupWindow() {
		View view = App.layoutinflater.inflate(R.layout.white, null);

		popinstall = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popinstall.setOutsideTouchable(true);

		ListView itemlistinstall = (ListView) view
				.findViewById(R.id.white_whitelist);
		nAdapterinstall = new ListAdapter(new LinkedList<String>(),
				(TextView) view.findViewById(R.id.white_showemptytitle),
				(TextView) view.findViewById(R.id.white_widget29), typeinstall);
		((Button) view.findViewById(R.id.white_return))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popinstall.dismiss();
					}

				});

		itemlistinstall.setCacheColorHint(0);
		itemlistinstall.setAdapter(nAdapterinstall);
		itemlistinstall.setFocusableInTouchMode(true);
		itemlistinstall.requestFocus();

		popinstall.setFocusable(true);
		popinstall.setTouchable(true);
		popinstall.update();

		popinstall.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.layout_background_white));
		popinstall.setOnDismissListener(this);
	}

	/**
	 * Writes every entry followed by "&"; for example, [a, b] is stored as "a&b&". It copies the
	 * set into a list so it can be read by index.
	 */
	private void saveWhiteList() {

		ArrayList<String> tmpwhitePackages = new ArrayList<String>(
				App.whitePackages);
		StringBuilder sb = new StringBuilder();
		int size = tmpwhitePackages.size();
		for (int i = 0; i < size; i++) {
			sb.append(tmpwhitePackages.get(i)).append("&");
		}
		App.prefs.edit().putString(App.PREFS_WHITE_LIST, sb.toString()).commit();

		tmpwhitePackages.clear();
	}

	/**
	 * Stops the checked or all packages, posts a one-time notification with the count and the
	 * memory text, then calls finish, which ends the process. Returns false.
	 */
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.killselect:
			NotifactionUtil
					.getNotifationUitl()
					.showonce(
							App.instance
									.getString(R.string.homeactivity_contextmenu_kill)
									+ " "
									+ killSelect()
									+ " "
									+ App.instance
											.getString(R.string.app_notifaction_taskname)
									+ App.instance.getMem());
			this.finish();
			break;
		case R.id.killall:
			NotifactionUtil
					.getNotifationUitl()
					.showonce(
							App.instance
									.getString(R.string.homeactivity_contextmenu_kill)
									+ " "
									+ killAll()
									+ " "
									+ App.instance
											.getString(R.string.app_notifaction_taskname)
									+ App.instance.getMem());
			this.finish();
			break;
		}
		return false;
	}

	/**
	 * Stores only the checked package names, each followed by "&", in the order the HashMap gives
	 * them; for example, {a:true, b:false} is stored as "a&".
	 */
	private void saveButtonState() {
		HashMap<String, Boolean> tmpcheckgroup = TaskAdapter.checkgroup;
		StringBuilder sb = new StringBuilder();
		Iterator<Entry<String, Boolean>> iter = tmpcheckgroup.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, Boolean> entry = iter.next();
			if (entry.getValue()) {
				sb.append(entry.getKey()).append("&");
			}
		}
		App.prefs.edit().putString(App.PREFS_CHECKBOXSTATE, sb.toString()).commit();
	}

	/**
	 * Closing either pop-up posts a refresh, so changes made in it show up in the main list.
	 */
	public void onDismiss() {
		refresh(false);
	}

	/**
	 * Serves both pop-ups; type picks the title and whether the delete button removes the package
	 * from the white list or starts an uninstall. imagebuttongroup maps each delete button's
	 * hashCode to the package whose row last bound it, so onClick can find the package.
	 */
	private final class ListAdapter extends BaseAdapter implements
			OnClickListener {

		/**
		 * Public so that mHandler can replace the list for the installed-apps pop-up.
		 */
		public LinkedList<String> whitePackages;
		private TextView showemptytitle;
		private TextView title;
		private int type = 0;
		private HashMap<Integer, String> imagebuttongroup = new HashMap<Integer, String>();

		public ListAdapter(LinkedList<String> whitePackages,
				TextView showemptytitle, TextView title, int type) {
			this.whitePackages = whitePackages;
			this.showemptytitle = showemptytitle;
			this.title = title;
			this.type = type;
			if (type == typewhite) {
				title.setText(App.instance
						.getString(R.string.whitelist_title)
						+ ("(" + whitePackages.size() + ")"));
			} else if (type == typeinstall) {
				title.setText(App.instance
						.getString(R.string.whitelistinstall_title)
						+ ("(" + whitePackages.size() + ")"));
			}

			showemptytitle();
		}

		public int getCount() {
			return whitePackages.size();
		}

		public Object getItem(int position) {
			return whitePackages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled ListLayout when one is passed in. If the package cannot be found, the
		 * row is returned without a new icon, name or button mapping.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			String packageName = whitePackages.get(position);

			ListLayout listlayout;

			if (convertView == null) {
				listlayout = new ListLayout(App.instance);
			} else {
				listlayout = (ListLayout) convertView;
			}

			try {
				ApplicationInfo appInfo = App.packageManager
						.getApplicationInfo(packageName,
								PackageManager.GET_META_DATA);
				listlayout.whiteicon.setImageDrawable(App.packageManager
						.getApplicationIcon(appInfo));
				listlayout.whitename.setText(App.packageManager
						.getApplicationLabel(appInfo).toString());
				listlayout.whitedelete.setOnClickListener(this);

				// Keyed by the button's hashCode, so a recycled row's button is remapped to the
				// package it now shows.
				imagebuttongroup.put(listlayout.whitedelete.hashCode(),
						packageName);
			} catch (NameNotFoundException e) {

			}
			return listlayout;
		}

		private void showemptytitle() {
			if (whitePackages.isEmpty()) {
				showemptytitle.setVisibility(View.VISIBLE);
			} else {
				showemptytitle.setVisibility(View.GONE);
			}
		}

		/**
		 * Clears the button map because every row is bound again after this call. The title count
		 * and the empty label are updated before the base class redraws.
		 */
		public void notifyDataSetChanged() {
			imagebuttongroup.clear();
			if (type == typewhite) {
				title.setText(App.instance
						.getString(R.string.whitelist_title)
						+ ("(" + whitePackages.size() + ")"));
			} else if (type == typeinstall) {
				title.setText(App.instance
						.getString(R.string.whitelistinstall_title)
						+ ("(" + whitePackages.size() + ")"));
			}
			showemptytitle();
			super.notifyDataSetChanged();
		}

		/**
		 * For the white list, the removal also changes the list this adapter shows, because it
		 * wraps App.whitePackages; the list is then saved and redrawn. For installed apps, it only
		 * starts the uninstall screen, and onResume rebuilds the list later.
		 */
		public void onClick(View v) {
			String appname = imagebuttongroup.get(v.hashCode());
			if (type == typewhite) {
				App.whitePackages.remove(appname);
				saveWhiteList();
				notifyDataSetChanged();
			} else if (type == typeinstall) {
				startPackageAction(appname, Intent.ACTION_DELETE, App.instance);
			}
		}
	}
}
