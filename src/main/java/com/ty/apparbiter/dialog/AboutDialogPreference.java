/*
 * Shows a fixed about box when the preference is tapped, replacing DialogPreference's own dialog
 * with an AlertDialog that inflates the about_dialog layout.
 */
package com.ty.apparbiter.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ty.apparbiter.R;
import com.ty.apparbiter.activity.SettingActivity;

public final class AboutDialogPreference extends DialogPreference {
	public AboutDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void showDialog(Bundle paramBundle) {
		// Builds on SettingActivity.instance rather than the preference's own context, so that
		// activity must be live when this runs; the saved-state bundle is ignored.
		AlertDialog.Builder buider = new AlertDialog.Builder(SettingActivity.instance);
		buider.setTitle(R.string.app_softwareinfomation).setView(LayoutInflater.from(SettingActivity.instance).inflate(R.layout.about_dialog, null)).setPositiveButton(R.string.app_makesure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create().show();
	}
}
