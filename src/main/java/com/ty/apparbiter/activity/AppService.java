/*
 * Runs as a background service that kills background programs when the screen turns on or off.
 * onCreate stores the running instance in a static field and registers one receiver for both
 * screen actions. Each action is gated by its own setting flag. The unregisterReceiver override
 * accepts null, so other code can remove that receiver without holding a reference to it.
 */
package com.ty.apparbiter.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ty.apparbiter.App;
import com.ty.apparbiter.util.AllUtil;

/**
 * 后台服务:亮屏或锁屏时按杀后台规则(App.settingvalue[6])清理程序
 */
public final class AppService extends Service {
	/** 正在运行的服务,未运行时为null */
	public static AppService instanse;
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The kill rule in App.settingvalue[6] is read again on every broadcast, so a changed
			// rule applies at the next screen event without restarting the service.
			if ((Intent.ACTION_SCREEN_ON.equals(action) && App.settingvalue[4] == 1)
					|| (Intent.ACTION_SCREEN_OFF.equals(action) && App.settingvalue[5] == 1)) {
				AllUtil.killSelect(App.settingvalue[6]);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instanse = this;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
	}

	/**
	 * null stands for this service's own screen receiver.
	 */
	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		super.unregisterReceiver(receiver == null ? screenReceiver : receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
