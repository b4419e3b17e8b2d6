/*
 * Tests the update check and about dialogs from the settings screen. For the update tests, a local
 * HTTPS server serves an update XML over TLS, and HttpsURLConnection's default socket factory is
 * swapped so the app trusts that server. tap clicks a preference and, for updates, polls the main
 * looper until the progress dialog closes, because the check answers from another thread.
 * stopServer stops the server and puts back the original factory after each test.
 */
package com.ty.apparbiter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.ty.apparbiter.activity.SettingActivity;
import com.ty.apparbiter.dialog.UpdateDialogPreference;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingDialogsTest extends Host {
	/**
	 * This is captured when the class loads, before any test swaps the default, so stopServer can
	 * restore it.
	 */
	private static final SSLSocketFactory DEVICE_TLS = HttpsURLConnection.getDefaultSSLSocketFactory();
	private HttpsServer server;

	/**
	 * The update server on this machine, where the hosts file points www.appupdates.example, over
	 * HTTPS with its certificate, which the device trusts.
	 */
	private void serve(String updateXml) throws Exception {
		byte[] body = updateXml.getBytes(StandardCharsets.UTF_8);
		Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(Paths.get("stubs/updateserver/cert.pem")));
		// The regex strips the PEM header and footer lines, leaving base64 with line breaks that
		// the MIME decoder skips.
		String key = new String(Files.readAllBytes(Paths.get("stubs/updateserver/key.pem")), StandardCharsets.US_ASCII).replaceAll("-----[^-]*-----", "");
		char[] password = "update".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		// The key file holds an EC private key in PKCS#8 form, stored with its certificate as the
		// server's only entry.
		store.setKeyEntry("server", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key))), password, new Certificate[] { cert });
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The trust store holds the server's own certificate, so a client using this context
		// accepts that server.
		trust.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		// This replaces the process-wide default, so every HttpsURLConnection opened by the app
		// afterwards uses this context.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// The server binds to the loopback address on the standard HTTPS port, so the app's URL
		// needs no port number.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		// Only the update XML path is served, and every request gets the same body with status
		// 200.
		server.createContext("/apparbiter/update.xml", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(DEVICE_TLS);
	}

	/** Taps the entry, then waits for the check's answer to close the progress dialog. */
	private static void tap(String key) throws InterruptedException {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		if (key.equals("update")) {
			assertTrue(UpdateDialogPreference.pd.isShowing());
			// Polls for up to 200 times 50 ms, about 10 seconds, running the main looper each time
			// so that the posted result can close the dialog.
			for (int i = 0; i < 200 && UpdateDialogPreference.pd.isShowing(); i++) {
				Thread.sleep(50);
				idle();
			}
			assertFalse(UpdateDialogPreference.pd.isShowing());
		}
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		serve(new String(Files.readAllBytes(Paths.get("stubs/updateserver/apparbiter/update.xml")), StandardCharsets.UTF_8));
		tap("update");
		assertEquals("A new version is available. Download it now?", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://www.appupdates.example/apparbiter/apparbiter.apk", started().getDataString());
	}

	@Test
	public void sameVersionSaysNewestAndNoServerSaysFailed() throws Exception {
		// Version 5 equals the installed version shown in the about dialog, so the app reports it
		// as the newest.
		serve("<update><version>5</version><downloadurl>http://x/a.apk</downloadurl><size>1</size></update>");
		tap("update");
		assertEquals("You have the newest version.", message());
		// Clearing the field after stopping keeps stopServer from stopping the server a second
		// time.
		server.stop(0);
		server = null;
		tap("update");
		// With nothing listening, the check fails and the app shows a toast instead of a dialog.
		assertEquals("Get version failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheSoftwareInformation() throws Exception {
		tap("about");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Software information", shadowOf(about).getTitle().toString());
		// The version line is the second child of the dialog's custom view.
		TextView version = (TextView) ((android.view.ViewGroup) shadowOf(about).getView()).getChildAt(1);
		assertEquals("Version 5", version.getText().toString());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(about.isShowing());
	}
}
