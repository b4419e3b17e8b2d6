/*
 * Acts as the application object and keeps the shared state as static fields: system services, the
 * preferences file, the settings digits, and the running, reserved and white package lists.
 * onCreate fills these fields first, then loads settings and the stored lists from preferences, so
 * later code can read them. refreshTaskList rebuilds runningPackages from the live process list,
 * leaving out reserved and white packages and process names that contain ':'. On SDK above 4,
 * addMemInfo then refills pids with each package's private dirty memory instead of its pid. getMem
 * formats the free system memory for display.
 */
package com.ty.apparbiter;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.view.LayoutInflater;

import com.ty.apparbiter.adapter.TaskAdapter;
import com.ty.apparbiter.util.AllUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//全局变量

public final class App extends Application {
	/** 本应用程序包名 */
	public static final String mypackagename = "com.ty.apparbiter";
	// 具体的设置变量,顺序不能乱
	public static final String[] setting = { "shownotifactionicon",
			"shownotifactiontype", "onekeykillmodeitemselect",
			"taskitemselect", "killwhenscreenon", "killwhenscreenoff",
			"killbackrules" };
	// 设置值,顺序与上面一样不能乱
	public static int[] settingvalue = new int[7];
	/** 是否可获取内存信息 */
	public static boolean cangetmem = false;
	/** 软件版本 */
	public static final int softversion = 5;
	/** app正在运行程序包名列表 */
	public static LinkedList<String> runningPackages = new LinkedList<String>();
	/** 保留程序包名列表 */
	public static HashSet<String> reservedPackages = new HashSet<String>();
	/** app白程序包名列表 */
	public static LinkedList<String> whitePackages = new LinkedList<String>();
	/** app包名及对应pid列表 */
	public static HashMap<String, Integer> pids = new HashMap<String, Integer>();
	/** app对象 */
	public static App instance;
	/** activityManager对象引用 */
	public static ActivityManager activityManager;
	/** app包管理对象引用 */
	public static PackageManager packageManager;
	/** layoutinflaterinstance */
	public static LayoutInflater layoutinflater;
	/** app参数文件名 */
	private final static String PREFS_FILENAME = "apparbiterconfig";
	/** 白名单保存key值 */
	public final static String PREFS_WHITE_LIST = "whiteList";
	/** 保留列表保存key值 */
	public final static String PREFS_RESERVED_LIST = "reservedlist";
	/** checkbox状态列表保存key值 */
	public final static String PREFS_CHECKBOXSTATE = "checkboxstate";
	/** 系统设置key值保存 */
	public final static String ARBITER_SETTING = "arbiter_SETTING";
	/** SharedPreferences */
	public static SharedPreferences prefs;
	/** 系统android版本 */
	public static final int version = Integer.parseInt(Build.VERSION.SDK
			.trim());
	/** ActivityManager.MemoryInfo对象 */
	public MemoryInfo mi;

	@Override
	public void onCreate() {
		// 初始化
		instance = this;
		layoutinflater = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The load methods below all read App.prefs, so it must be assigned before they are
		// called.
		App.prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		App.packageManager = getPackageManager();
		App.activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		loadSettings();
		//加载保留名单
		loadReservedList();
		loadWhiteList();
		// Runs before any refresh, so the saved checked packages appear in runningPackages until
		// refreshTaskList drops those that are not running.
		loadButtonState();
		if(AllUtil.screenCheckUtil())
			AllUtil.startService();
		super.onCreate();
	}

	/**
	 * 刷新任务列表 首先清空pids,读取白名单.与临时正在运行程序列表进行比较.把新增程序列表添加到现有列表中,
	 * 然后把关闭的程序从现有列表中去除,
	 */
	public void refreshTaskList() {
		// The shared map is cleared in place rather than replaced, so any holder of App.pids sees
		// the rebuilt contents.
		HashMap<String, Integer> tmppids = App.pids;
		tmppids.clear();
		HashSet<String> tmpwhitePackages = new HashSet<String>(
				App.whitePackages);
		// Taking a copy lets the loops below add to and remove from App.runningPackages while
		// iterating the copy without a ConcurrentModificationException, and gives hash lookups for
		// contains.
		HashSet<String> tmprunningPackages = new HashSet<String>(
				App.runningPackages);
		List<RunningAppProcessInfo> processList = App.activityManager
				.getRunningAppProcesses();
		String packageName;
		HashSet<String> tmpnewpackages = new HashSet<String>();

		for (RunningAppProcessInfo procInfo : processList) {
			packageName = procInfo.processName;

			// 名字中带:的子进程不列出
			if (packageName.indexOf(":", 0) != -1) {
			}

			else if (packageName.length() > 0
					&& !App.reservedPackages.contains(packageName)
					&& !tmpwhitePackages.contains(packageName)) {
				tmppids.put(packageName, procInfo.pid);
				tmpnewpackages.add(packageName);
			}
		}

		// 比较新旧差别,进行添加删除操作
		// Stopped packages are removed first and new ones are appended at the end, so packages
		// still running keep their order in the visible list.
		for (String ss : tmprunningPackages) {
			// Example: old list [a, b, c] and running set {b, c, d} remove a here and append d
			// below, giving [b, c, d].
			if (!tmpnewpackages.contains(ss)) {
				App.runningPackages.remove(ss);
			}
		}
		for (String ss : tmpnewpackages) {
			if (!tmprunningPackages.contains(ss)) {
				App.runningPackages.add(ss);
			}
		}

		tmpnewpackages.clear();
		tmpwhitePackages.clear();
		tmprunningPackages.clear();
		processList.clear();

		int size = tmppids.size();
		int[] apid = new int[size];
		String[] apackagename = new String[size];
		int count = 0;
		// Index i of apid and apackagename refers to the same package, and addMemInfo depends on
		// that pairing; the order is the HashMap's iteration order.
		for (Map.Entry<String, Integer> entry : tmppids.entrySet()) {
			apid[count] = entry.getValue();
			apackagename[count++] = entry.getKey();
		}
		// SDK版本大于4时才获取内存信息
		if (App.version > 4)
			addMemInfo(apid, apackagename);

		// 清理缓存资源
		apid = null;
		apackagename = null;
	}

	/**
	 * 获取应用程序占用的内存,通过反射调用ActivityManager.getProcessMemoryInfo
	 * 
	 * @param pid
	 *            pid列表
	 * @param name
	 *            包名列表
	 */
	@SuppressWarnings("unchecked")
	private void addMemInfo(int[] pid, String[] name) {
		HashMap<String, Integer> tmppids = App.pids;
		// The pid arrays were copied out beforehand, so the map can now be refilled as package
		// name to memory value.
		tmppids.clear();
		cangetmem = true;// 默认认为可以获取到内存
		try {
			// Looked up by reflection so the class still runs where the method cannot be found;
			// any exception here clears cangetmem and leaves pids empty.
			Method getProcessMemoryInfo = ActivityManager.class.getMethod(
					"getProcessMemoryInfo", new Class[] { int[].class });
			Object memResults[] = (Object[]) getProcessMemoryInfo.invoke(
					App.activityManager, new Object[] { pid });
			// If the call returns null, pids stays empty while cangetmem stays true.
			Method msd = (memResults == null) ? null : Debug.MemoryInfo.class
					.getMethod("getTotalPrivateDirty", new Class[] {});
			if (msd != null) {
				for (int i = 0; i < pid.length; i++) {
					// memResults[i] belongs to pid[i]; Debug.MemoryInfo.getTotalPrivateDirty
					// reports kilobytes.
					tmppids.put(name[i],
							(Integer) (msd.invoke(
									memResults[i],
									(Object[]) null)));
				}
			}
			memResults = null;
		} catch (Exception e) {
			// 不能取得
			cangetmem = false;
		}
	}

	/**
	 * 获取内存信息
	 * 
	 * @return 内存信息
	 */
	public String getMem() {
		// One MemoryInfo is created on first use and refilled on each call.
		if (mi == null) {
			mi = new MemoryInfo();
		}
		App.activityManager.getMemoryInfo(mi);

		// availMem is in bytes, and shifting right by 20 gives whole megabytes; for example,
		// 157286400 bytes gives 150, shown as "<label> 150M".
		return instance.getString(R.string.main_xml_freememory) + " "
				+ (int) (mi.availMem >> 20) + "M";
	}

	/**
	 * 读取保留名单,也要进行保留
	 */
	private void loadReservedList() {
		HashSet<String> tmpreservedPackages = App.reservedPackages;
		// A null value means the list was never saved, so the built-in defaults are used; they are
		// not written back here.
		String reserved = App.prefs.getString(App.PREFS_RESERVED_LIST, null);
		// 如果有保留名单缓存,直接读取缓存保留名单
		if (reserved != null) {
			// 每个包名用&分开
			for (String item : reserved.split("&"))
				tmpreservedPackages.add(item);
		} else {
			tmpreservedPackages.add("system");
			tmpreservedPackages.add("com.android.launcher2");
			tmpreservedPackages.add("com.android.phone");
			tmpreservedPackages.add("com.android.wallpaper");
			tmpreservedPackages.add("com.google.process.gapps");
			tmpreservedPackages.add("android.process.acore");
			tmpreservedPackages.add("android.process.media");
			tmpreservedPackages.add("com.android.launcher");
			// 摩托罗拉
			tmpreservedPackages.add("com.motorola.process.system");
			tmpreservedPackages.add("com.nd.assistance.ServerService");
			tmpreservedPackages.add("com.android.inputmethod.latin");
			// 此软件辅助进程
			tmpreservedPackages.add("com.ty.apparbiterhelper");
			// 以下是htc
			tmpreservedPackages.add("com.htc.launcher");
			tmpreservedPackages.add("com.htc.RosieUtility");
			tmpreservedPackages.add("com.htc.bgp");
			tmpreservedPackages.add("com.htc.bg");
			// 此软件进程
			tmpreservedPackages.add("com.ty.apparbiter");
		}
	}

	/**
	 * 读取白名单
	 */
	private void loadWhiteList() {
		LinkedList<String> tmpwhitePackages = App.whitePackages;
		// Unlike the reserved list, the white list has no defaults and stays empty when nothing is
		// saved.
		String white = App.prefs.getString(App.PREFS_WHITE_LIST, null);
		// 如果有白名单缓存,直接读取缓存白名单
		if (white != null) {
			// 每个包名用&分开
			for (String item : white.split("&"))
				tmpwhitePackages.add(item);
		}
	}

	/**
	 * 读取checkbox缓存
	 */
	public void loadButtonState() {
		LinkedList<String> tmprunningPackages = App.runningPackages;
		String checked = App.prefs.getString(App.PREFS_CHECKBOXSTATE, null);
		if (checked != null) {
			// Each saved package is marked checked in TaskAdapter.checkgroup and added to the
			// running list.
			for (String item : checked.split("&")) {
				TaskAdapter.checkgroup.put(item, true);
				tmprunningPackages.add(item);
			}
		}
	}

	/**
	 * 从prefs中加载设置，没有的设许为默认值
	 */
	private void loadSettings() {
		// Settings are saved as one digit per character, in the order of the setting array; for
		// example, "1001000" sets shownotifactionicon and taskitemselect to 1 and the rest to 0.
		String set = App.prefs.getString(App.ARBITER_SETTING, null);

		if (set != null) {
			// 分开每一个设置值
			char[] tmpset = set.toCharArray();
			// Taking the minimum ignores extra characters. A shorter string leaves the remaining
			// values at their current ones, which start at 0. A character that is not a digit
			// makes parseInt throw.
			int size = Math.min(tmpset.length, App.settingvalue.length);
			for (int i = 0; i < size; i++)
				App.settingvalue[i] = Integer.parseInt(String
						.valueOf(tmpset[i]));
		} else
			App.settingvalue = new int[] { 1, 0, 0, 1, 0, 0, 0 };
	}

}
