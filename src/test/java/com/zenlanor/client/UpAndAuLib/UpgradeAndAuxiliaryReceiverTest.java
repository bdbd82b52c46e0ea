/*
 * Tests UpgradeAndAuxiliaryReceiver through connectivity broadcasts. setUp publishes a release on
 * the local server rule and builds a matching UpgradeInfo, so DownloadManager.getDownloadedApkPath
 * can report whether that APK was stored. It also resets the receiver's static lastCheckTime by
 * reflection, so each test starts as if no check had run. The check and the download run on
 * background threads, so the tests poll with waitFor and busy.
 */
package com.zenlanor.client.UpAndAuLib;

import static com.zenlanor.clock.AppTestSupport.running;
import static com.zenlanor.clock.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.client.UpAndAuLib.task.DownloadTask;
import com.zenlanor.client.UpAndAuLib.task.UpgradeCallback;
import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Job 5: on a connectivity change the receiver checks the stand-in server and, on Wi-Fi, downloads
 * the newer APK for the upgrade dialog to find.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAndAuxiliaryReceiverTest {
	@Rule
	public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();
	private UpgradeInfo release;
	private Application app;
	private ConnectivityManager cm;
	private Field lastCheckTime;

	@Before
	public void setUp() throws Exception {
		server.release(2, "1.1", "", false);
		// Size and URL are taken from the server's APK, so this UpgradeInfo describes the file the
		// receiver downloads and the path lookup finds it.
		release = new UpgradeInfo(2, "1.1", "", server.apkBytes.length,
				server.stub.getBaseUrl() + StubServer.DOWNLOAD_PATH + server.apk.getName(), false, true);
		app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a fresh process: the receiver has not checked yet
		lastCheckTime = UpgradeAndAuxiliaryReceiver.class.getDeclaredField("lastCheckTime");
		lastCheckTime.setAccessible(true);
		// The field is static, so the target is null; without the reset a check from an earlier
		// test would carry over.
		lastCheckTime.setLong(null, 0);
	}

	@Test
	public void wifiConnectivityChangePreDownloadsTheNewerApk() throws Exception {
		// Wi-Fi is set before the broadcast so the receiver sees it when it handles the change.
		useWifi();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the download", () -> DownloadManager.getDownloadedApkPath(app, release) != null);
		String path = DownloadManager.getDownloadedApkPath(app, release);
		// Comparing the bytes confirms that the whole file was written, not just a path.
		assertArrayEquals(server.apkBytes, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void noDownloadOnMobileDataNorASecondCheckWithinTheHour() throws Exception {
		// useWifi is not called here, so the check runs on the default network, and the test
		// expects no download there.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Waiting for the time to be set and for both task types to end keeps the null assertion
		// from racing a download.
		waitFor("the check", () -> lastCheckTime.getLong(null) != 0 && !busy());
		assertNull(DownloadManager.getDownloadedApkPath(app, release));

		long checked = lastCheckTime.getLong(null);
		useWifi();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Running the main looper delivers the broadcast; busy staying false and the unchanged
		// time show the receiver skipped the second check.
		ShadowLooper.idleMainLooper();
		assertFalse(busy());
		assertEquals(checked, lastCheckTime.getLong(null));
		assertNull(DownloadManager.getDownloadedApkPath(app, release));
	}

	private void useWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** True while a check or download of the receiver runs. */
	private static boolean busy() {
		// Asks AppTestSupport.running whether work of either class is still in progress.
		return running(UpgradeCallback.class, DownloadTask.class);
	}
}
