/*
 * Checks for a newer release. Showing the preference opens a cancellable progress dialog and
 * starts a worker thread that fetches an XML update descriptor and copies its version, downloadurl
 * and size texts into the static DownLoadObj fields. The worker then posts message 1 on success,
 * or 2 on any failure, to SettingActivity.instance.mHandler. Cancelling the dialog interrupts the
 * worker, whose isInterrupted checks then keep it from posting.
 */
package com.ty.apparbiter.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.ty.apparbiter.App;
import com.ty.apparbiter.R;
import com.ty.apparbiter.activity.SettingActivity;
import com.ty.apparbiter.pojo.DownLoadObj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UpdateDialogPreference extends DialogPreference {
	/**
	 * Static, so each showDialog call replaces the reference held from any earlier dialog.
	 */
	public static ProgressDialog pd;
	private Thread thread;

	public UpdateDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void showDialog(Bundle paramBundle) {
		pd = new ProgressDialog(SettingActivity.instance) {
			@Override
			public void cancel() {
				try {
					pd.dismiss();
					thread.interrupt();
				} catch (Exception e) {
				}
			}
		};
		pd.setTitle(R.string.app_pleasewait);
		pd.setMessage(App.instance.getString(R.string.app_checkversion));
		pd.show();
		thread = new Thread() {
			@Override
			public void run() {
				final Message message = new Message();
				HttpURLConnection con = null;
				BufferedReader in = null;
				try {
					con = (HttpURLConnection) new URL("https://www.appupdates.example/apparbiter/update.xml").openConnection();
					con.setDoOutput(true);
					// Waits up to 8 seconds to connect and 6 seconds for each read; a timeout
					// throws and ends in message 2.
					con.setConnectTimeout(8000);
					con.setReadTimeout(6000);
					con.setRequestProperty("content-type", "text/xml");
					if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						XmlPullParser pullParser = factory.newPullParser();
						pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
						in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
						pullParser.setInput(in);
						boolean end = true;
						// Scans events until the first end tag that nextText has not already
						// consumed, so only these three elements appearing before it are read.
						while (end) {
							int nextItem = pullParser.next();
							switch (nextItem) {
							case XmlPullParser.START_TAG:
								String startName = pullParser.getName();
								if (startName.equals("version")) {
									DownLoadObj.version = pullParser.nextText().trim();
								} else if (startName.equals("downloadurl")) {
									DownLoadObj.downloadurl = pullParser.nextText().trim();
								} else if (startName.equals("size")) {
									DownLoadObj.size = pullParser.nextText().trim();
								}
								break;
							case XmlPullParser.END_TAG:
								end = false;
								message.what = 1;
								// Posting only while the activity exists and the dialog was not
								// cancelled keeps a stale result from reaching the handler.
								if (SettingActivity.instance != null && !isInterrupted()) {
									SettingActivity.instance.mHandler.sendMessage(message);
								}
							default:
							}
						}
					} else {
						// A non-200 status is turned into an exception so it shares the failure
						// path below.
						throw new IOException("HTTP " + con.getResponseCode());
					}
				} catch (Exception e) {
					if (SettingActivity.instance != null && !isInterrupted()) {
						message.what = 2;
						SettingActivity.instance.mHandler.sendMessage(message);
					}
				} finally {
					try {
						if (con != null) {
							con.disconnect();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}
}
