package com.zenlanor.client.UpAndAuLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.concurrent.Callable;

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
	private Field lastCheckTime;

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
		lastCheckTime = UpgradeAndAuxiliaryReceiver.class.getDeclaredField("lastCheckTime");
		lastCheckTime.setAccessible(true);
		lastCheckTime.setLong(null, 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void wifiConnectivityChangePreDownloadsTheNewerApk() throws Exception {
		useWifi();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return DownloadManager.resolveUrl(app, release) != null;
			}
		});
		String path = DownloadManager.resolveUrl(app, release);
		assertArrayEquals(apkBytes, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void noDownloadOnMobileDataNorASecondCheckWithinTheHour() throws Exception {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return lastCheckTime.getLong(null) != 0 && !busy();
			}
		});
		assertNull(DownloadManager.resolveUrl(app, release));

		long checked = lastCheckTime.getLong(null);
		useWifi();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(busy());
		assertEquals(checked, lastCheckTime.getLong(null));
		assertNull(DownloadManager.resolveUrl(app, release));
	}

	private void useWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** True while a check or download of the receiver runs. */
	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && (t instanceof UpgradeCallback || t instanceof DownloadTask))
				return true;
		return false;
	}

	/** Runs the main looper until cond holds, for at most 30 s; the receiver's threads work meanwhile. */
	private static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
		}
	}
}
