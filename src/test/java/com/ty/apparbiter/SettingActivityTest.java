/*
 * Tests the settings screen. It shows the seven saved setting values and writes all of them back
 * on any change. The notification-icon preferences repost or remove the icon, and the
 * screen-trigger preferences start and stop AppService. Each test works through the preferences'
 * own click or change handlers and checks App.settingvalue, the saved string, the icon target and
 * the started services.
 */
package com.ty.apparbiter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.ty.apparbiter.activity.AppService;
import com.ty.apparbiter.activity.HomeActivity;
import com.ty.apparbiter.activity.QuickKill;
import com.ty.apparbiter.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends Host {
	private SettingActivity settings;

	private Preference pref(String key) {
		return settings.findPreference(key);
	}

	private boolean checked(String key) {
		return ((CheckBoxPreference) pref(key)).isChecked();
	}

	private void click(String key) {
		pref(key).performClick(settings.getPreferenceScreen());
	}

	@Test
	public void showsSavedValuesAndSavesAllSevenOnAnyChange() {
		// Default values before anything has been saved: icon on, its type off, mode 0, tap action
		// 1, both screen triggers off and rule 0.
		assertArrayEquals(new int[] { 1, 0, 0, 1, 0, 0, 0 }, App.settingvalue);
		// The setting is saved as seven digits, one for each entry of App.settingvalue, in index
		// order.
		App.prefs.edit().putString(App.ARBITER_SETTING, "0120012").commit();
		restart();
		settings = Robolectric.setupActivity(SettingActivity.class);
		assertFalse(checked("shownotifactionicon"));
		assertTrue(checked("shownotifactiontype"));
		// The icon-type preference is disabled while the icon itself is off, but it keeps its
		// saved checked state.
		assertFalse(pref("shownotifactiontype").isEnabled());
		assertEquals("2", ((ListPreference) pref("onekeykillmodeitemselect")).getValue());
		assertEquals("0", ((ListPreference) pref("taskitemselect")).getValue());
		assertTrue(checked("killwhenscreenoff"));
		assertEquals("2", ((ListPreference) pref("killbackrules")).getValue());
		Preference taskitem = pref("taskitemselect");
		taskitem.getOnPreferenceChangeListener().onPreferenceChange(taskitem, "2");
		// Changing the tap action to 2 rewrites all seven digits: "0120012" becomes "0122012",
		// with only index 3 changed.
		assertEquals("0122012", App.prefs.getString(App.ARBITER_SETTING, null));
		restart();
		assertArrayEquals(new int[] { 0, 1, 2, 2, 0, 1, 2 }, App.settingvalue);
	}

	@Test
	public void notificationIconAndItsTypeFollowTheSettings() {
		settings = Robolectric.setupActivity(SettingActivity.class);
		click("shownotifactionicon");
		assertNull(iconTarget());
		click("shownotifactiontype");
		assertFalse(checked("shownotifactiontype"));
		click("shownotifactionicon");
		assertEquals(HomeActivity.class.getName(), iconTarget());
		click("shownotifactiontype");
		assertEquals(QuickKill.class.getName(), iconTarget());
		click("shownotifactiontype");
		assertEquals(HomeActivity.class.getName(), iconTarget());
		// After the clicks, only the icon flag and tap action 1 are set, which gives "1001000".
		assertEquals("1001000", App.prefs.getString(App.ARBITER_SETTING, null));
	}

	@Test
	public void screenTriggersRunTheServiceThatKillsByTheKillBackRule() {
		run("com.a", "com.b");
		settings = Robolectric.setupActivity(SettingActivity.class);
		// The kill rule is disabled until at least one screen trigger is on.
		assertFalse(pref("killbackrules").isEnabled());
		click("killwhenscreenoff");
		assertEquals(AppService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(pref("killbackrules").isEnabled());
		AppService service = Robolectric.setupService(AppService.class);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		// Only the screen-off trigger is on, so screen-on kills nothing.
		assertTrue(killed.isEmpty());
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// Screen-off applies the default rule 0 and kills both apps.
		assertEquals(2, killed.size());
		click("killwhenscreenoff");
		// Turning off the last trigger stops the service, clears its static instance and
		// unregisters its receiver.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(AppService.instanse);
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertFalse(pref("killbackrules").isEnabled());
		// Turning the screen-on trigger on saves it. The started services are then cleared, so the
		// next check only passes if App.onCreate starts the service on its own.
		click("killwhenscreenon");
		shadowOf(app()).clearStartedServices();
		restart();
		assertEquals(AppService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}
