package com.zenlanor.client.UpAndAuLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.client.UpAndAuLib.task.DownloadTask;
import com.zenlanor.client.UpAndAuLib.task.UpgradeCallback;
import com.zenlanor.clock.net.ServerConfig;
import com.zenlanor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

/**
 * Job 5: on a connectivity change the receiver checks the stand-in server and, on Wi-Fi, downloads
 * the newer APK for the upgrade dialog to find.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAndAuxiliaryReceiverTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;
	private byte[] apkBytes;
	private UpgradeInfo release;
	private Application app;
	private ConnectivityManager cm;

	@Before
	public void setUp() throws Exception {
		apkBytes = new byte[30000];
		new Random(3).nextBytes(apkBytes);
		File apk = tmp.newFile("clock-1.1.apk");
		Files.write(apk.toPath(), apkBytes);
		server = new StubServer(tmp.newFolder("server")).start();
		server.setRelease(apk, 2, "1.1", "", false);
		ServerConfig.baseUrl = server.getBaseUrl();
		release = new UpgradeInfo(2, "1.1", "", apkBytes.length,
				server.getBaseUrl() + StubServer.DOWNLOAD_PATH + apk.getName(), false, true);
		app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a fresh process: the receiver has not checked yet
		Field last = UpgradeAndAuxiliaryReceiver.class.getDeclaredField("lastCheckTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void wifiConnectivityChangePreDownloadsTheNewerApk() throws Exception {
		useWifi();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitIdleThreads();
		String path = DownloadManager.resolveUrl(app, release);
		assertArrayEquals(apkBytes, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void noDownloadOnMobileDataNorASecondCheckWithinTheHour() throws Exception {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitIdleThreads();
		assertNull(DownloadManager.resolveUrl(app, release));

		useWifi();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitIdleThreads();
		assertNull(DownloadManager.resolveUrl(app, release));
	}

	private void useWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Delivers the broadcast and waits (at most 15 s) until its check and download have ended. */
	private static void awaitIdleThreads() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				busy |= t.isAlive() && (t instanceof UpgradeCallback || t instanceof DownloadTask);
			if (!busy)
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
		}
	}
}
