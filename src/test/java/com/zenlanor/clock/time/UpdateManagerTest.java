/*
 * Tests the app's self-upgrade flow against the loopback server that the rule provides. The manual
 * check and the launch check run on background threads, so each test uses waitFor polls for
 * dialogs, toasts and listener codes, then idles the main looper before asserting. The codes these
 * tests show are 0 when nothing is newer, 2 on a decline, 1 on accept and 3 when a download ends,
 * with or without an install. The Hanging class is a server that stalls, used to cancel a check or
 * a download part way through.
 */
package com.zenlanor.clock.time;

import static com.zenlanor.clock.AppTestSupport.find;
import static com.zenlanor.clock.AppTestSupport.running;
import static com.zenlanor.clock.AppTestSupport.text;
import static com.zenlanor.clock.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.client.UpAndAuLib.task.DownloadTask;
import com.zenlanor.client.UpAndAuLib.task.UpgradeCallback;
import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.R;
import com.zenlanor.clock.net.ServerConfig;
import com.zenlanor.clock.ui.ChangeListener;
import com.zenlanor.clock.ui.UpgradingDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The self-upgrade as the app drives it (drawer Update -> checkUpdate, splash ->
 * checkUpdateInBackground), against the stand-in server on loopback. The app's version code is 1.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	@Rule
	public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();
	private File apk;
	private byte[] apkBytes;
	private Activity activity;
	private UpdateManager manager;
	/**
	 * Codes are added from the upgrade's own threads while waitFor reads them on the test thread,
	 * so a copy-on-write list is used.
	 */
	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		apk = server.apk;
		apkBytes = server.apkBytes;
		// Version code 2 is newer than the app's 1, so every test starts with an upgrade on offer.
		server.release(2, "1.1", "Faster alarms", false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new UpdateManager(activity);
		manager.setListener(new UpdateListener() {
			@Override
			public void onResult(int code) {
				codes.add(code);
			}
		});
	}

	// Job 1: drawer Update finds a newer version and offers it.
	@Test
	public void manualCheckOffersTheNewerVersion() throws Exception {
		manager.checkUpdate();
		// The checking dialog shows at once, before the server has answered.
		final Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking.isShowing());
		assertEquals(activity.getString(R.string.checking_dialog_title), text(checking, R.id.progress_title));

		Dialog offer = awaitNewDialog(checking);
		assertFalse(checking.isShowing());
		assertEquals("New version:1.1", text(offer, R.id.upgrade_version));
		assertEquals("19.53K", text(offer, R.id.upgrade_size));
		assertEquals("Faster alarms", text(offer, R.id.upgrade_description));
		// The "don't remind" panel is hidden on a manual check.
		assertEquals(View.GONE, offer.findViewById(R.id.upgrade_checkbox_panel).getVisibility());
	}

	// Job 2: the launch check reports 0 when there is nothing newer; a newer version prompts,
	// and the second prompt offers "don't remind".
	@Test
	public void launchCheckReportsItsCodeAndPrompts() throws Exception {
		server.release(1, "1.0", "", false);
		manager.checkUpdateInBackground();
		awaitCodes(0);
		// With nothing newer, the launch check reports 0 and shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		server.release(2, "1.1", "Faster alarms", false);
		manager.checkUpdateInBackground();
		Dialog prompt = awaitNewDialog(null);
		assertEquals(View.GONE, prompt.findViewById(R.id.upgrade_checkbox_panel).getVisibility());
		// A decline reports 2 and closes the prompt.
		click(prompt, R.string.Upgrad_Enable_Cancel);
		awaitCodes(0, 2);
		assertFalse(prompt.isShowing());

		manager.checkUpdateInBackground();
		Dialog second = awaitNewDialog(prompt);
		// The second launch prompt for the same version offers "don't remind".
		assertEquals(View.VISIBLE, second.findViewById(R.id.upgrade_checkbox_panel).getVisibility());
	}

	// Job 3: accepting downloads with the progress dialog and hands the APK to the installer; an
	// APK already downloaded at its length is installed without downloading.
	@Test
	public void acceptDownloadsAndInstalls() throws Exception {
		manager.checkUpdate();
		// The checking dialog is passed as the previous one, so only the offer that follows it
		// counts.
		Dialog offer = awaitNewDialog(ShadowDialog.getLatestDialog());
		click(offer, R.string.Upgrad_Enable_OK);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.Upgrading_dialog_title), text(progress, R.id.progress_title));
		// Accept reports 1 and the finished download reports 3, in either order.
		awaitCodes(1, 3);
		waitFor("the progress dialog to close", () -> !progress.isShowing());
		File installed = installerFile();
		assertArrayEquals(apkBytes, Files.readAllBytes(installed.toPath()));
		// The progress bar ends at the APK's full byte count.
		assertEquals(apkBytes.length, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress());

		manager.checkUpdate();
		Dialog again = awaitNewDialog(ShadowDialog.getLatestDialog());
		// With the server's copy deleted, an install can only come from the file downloaded
		// before.
		assertTrue(apk.delete()); // the server could not serve it any more
		click(again, R.string.Upgrad_Enable_OK);
		assertEquals(installed, installerFile());
		// Without a download, the second accept reports 3 and then 1, after the first run's two
		// codes.
		assertEquals(Arrays.asList(3, 1), codes.subList(2, 4));
	}

	// Job 4: "don't remind" dismisses the prompt for that version; declining a forced upgrade
	// ends the process.
	@Test
	public void declineWithDontRemindOrForced() throws Exception {
		manager.checkUpdateInBackground();
		click(awaitNewDialog(null), R.string.Upgrad_Enable_Cancel);
		manager.checkUpdateInBackground();
		Dialog second = awaitNewDialog(ShadowDialog.getLatestDialog());
		((CheckBox) second.findViewById(R.id.upgrade_checkbox)).setChecked(true);
		click(second, R.string.Upgrad_Enable_Cancel);
		manager.checkUpdateInBackground();
		// The third check, made after "don't remind" was ticked, reports 0 and shows no new
		// dialog.
		awaitCodes(2, 2, 0);
		assertSame(second, ShadowDialog.getLatestDialog());

		server.release(3, "1.2", "Must have", true);
		manager.checkUpdateInBackground();
		Dialog forced = awaitNewDialog(second);
		click(forced, R.string.Upgrad_Enable_Cancel);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Declining the forced upgrade kills the process without adding a code.
		assertEquals(Arrays.asList(2, 2, 0), codes);
	}

	@Test
	public void manualCheckOfflineOrBlockedShowsOnlyItsNotice() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// With no active network the manual check only toasts.
		shadowOf(cm).setActiveNetworkInfo(null);
		manager.checkUpdate();
		assertEquals(activity.getString(R.string.net_disable), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(cm).setActiveNetworkInfo(mobile);
		// With installs from unknown sources turned off, the check stops with its own toast before
		// any dialog.
		ShadowSettings.setInstallNonMarketApps(false);
		manager.checkUpdate();
		assertEquals(activity.getString(R.string.upgrade_download_blocked), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void manualCheckWithNothingNewerOrAServerErrorToasts() throws Exception {
		server.release(1, "1.0", "", false);
		manager.checkUpdate();
		awaitToast(R.string.Upgrad_Disable_content);

		assertTrue(apk.delete()); // the server answers 500 without its release file
		manager.checkUpdate();
		final Dialog checking = ShadowDialog.getLatestDialog();
		awaitToast(R.string.net_err);
		// A server error closes the checking dialog and opens no other dialog.
		assertFalse(checking.isShowing());
		assertSame(checking, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancellingTheCheckShowsNothingAfterIt() throws Exception {
		// The server reads the request and never answers, so the check waits until it is
		// cancelled.
		Hanging hanging = new Hanging(-1, 0);
		// Points the upgrade client at the Hanging server for this test.
		ServerConfig.baseUrl = hanging.url();
		manager.checkUpdate();
		Dialog checking = ShadowDialog.getLatestDialog();
		click(checking, R.string.checking_dialog_cancel);
		hanging.close();
		// Closing the server ends the pending request; waiting for the check's task to finish
		// keeps its late result inside this test.
		waitFor("the check to end", () -> !running(UpgradeCallback.class));
		ShadowLooper.idleMainLooper();
		assertFalse(checking.isShowing());
		assertSame(checking, ShadowDialog.getLatestDialog());
		// A cancelled check shows no toast, not even for the failed request.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	// Cancel while downloading, and a download that comes up short of the APK's length: the
	// dialog closes and nothing is installed or kept.
	@Test
	public void cancelledOrShortDownloadInstallsNothing() throws Exception {
		// Declares the whole APK length but sends only 1000 bytes, so the download stalls part
		// way.
		Hanging hanging = new Hanging(apkBytes.length, 1000);
		// Runs the upgrade prompt directly with an UpgradeInfo that points at the Hanging server,
		// skipping the check.
		new ShowUpgradeRunnable(manager, new UpgradeInfo(2, "1.1", "", apkBytes.length,
				hanging.url() + "/clock-1.1.apk", false, true)).run();
		final Dialog progress = ShadowDialog.getLatestDialog();
		final ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		waitFor("1000 bytes", () -> bar.getProgress() == 1000);
		click(progress, R.string.Upgrading_dialog_cancel);
		hanging.close();
		awaitCodes(3);
		waitFor("the download to end", () -> !running(DownloadTask.class));
		ShadowLooper.idleMainLooper();
		assertFalse(progress.isShowing());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		// The partial file is removed, so the upgrade directory is empty.
		assertEquals(0, new File(activity.getFilesDir(), "upgrade").list().length);

		manager.checkUpdate();
		Dialog offer = awaitNewDialog(ShadowDialog.getLatestDialog());
		// 100 bytes is less than the length the offer declares, so this download ends short.
		Files.write(apk.toPath(), new byte[100]); // the server now holds a shorter file
		click(offer, R.string.Upgrad_Enable_OK);
		// 3 from the cancelled download, then 1 and 3 from the short one.
		awaitCodes(3, 1, 3);
		ShadowLooper.idleMainLooper();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.net_disable), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		assertEquals(0, new File(activity.getFilesDir(), "upgrade").list().length);
	}

	// The progress dialog shows again after it was closed, and back runs its cancel once.
	@Test
	public void progressDialogShowsAgainAndBackCancelsOnce() {
		// A one-element array lets the anonymous listener count calls.
		final int[] cancels = new int[1];
		UpgradingDialog upgrading = new UpgradingDialog(activity);
		upgrading.listener = new ChangeListener() {
			public void onChange(Object o) {
				cancels[0]++;
			}

			public void onChange() {
			}
		};
		// Showing, dismissing and showing again checks that the same dialog can be reused.
		upgrading.setDialogCancelable(false);
		upgrading.showDialog();
		upgrading.dismissDialog();
		upgrading.showDialog();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// Back is sent as a key down and a key up, and together they must cancel once.
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, cancels[0]);
	}

	/** The APK file of the installer intent (ACTION_VIEW) the app started. */
	private File installerFile() {
		// Takes the next started activity, which must be the installer intent.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		return new File(intent.getData().getPath());
	}

	private void click(Dialog dialog, int label) {
		// Finds the button by its label inside the dialog's button row, then idles the main looper
		// so the click's work runs.
		find(dialog.findViewById(R.id.buttonLayout), Button.class, activity.getString(label)).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Waits for a showing dialog that is not previous; a null previous accepts any dialog.
	 */
	private static Dialog awaitNewDialog(final Dialog previous) throws Exception {
		waitFor("a new dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d != previous && d.isShowing();
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the listener codes, in any order: a download may end before accept reports 1. */
	private void awaitCodes(final Integer... expected) throws Exception {
		// Waits for at least as many codes as expected, then compares them sorted, so order does
		// not matter but an extra code fails.
		waitFor("codes " + Arrays.toString(expected), () -> codes.size() >= expected.length);
		assertEquals(sorted(Arrays.asList(expected)), sorted(codes));
	}

	private static List<Integer> sorted(List<Integer> list) {
		List<Integer> copy = new ArrayList<Integer>(list);
		Collections.sort(copy);
		return copy;
	}

	private void awaitToast(final int text) throws Exception {
		waitFor("the toast " + activity.getString(text),
				() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * A loopback server that reads one request and then answers with headers declaring
	 * `declared` bytes and only `sent` of them (or with nothing when declared < 0), and holds the
	 * connection open until closed.
	 */
	static final class Hanging {
		private final ServerSocket socket;
		/**
		 * Volatile because close() reads it on the test thread after the server thread sets it.
		 */
		private volatile Socket accepted;
		private final Thread thread;

		Hanging(final long declared, final int sent) throws Exception {
			// Port 0 takes a free port, and only the loopback address is bound.
			socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			thread = new Thread() {
				@Override
				public void run() {
					try {
						accepted = socket.accept();
						InputStream in = accepted.getInputStream();
						// Counts the bytes of CR LF CR LF: CR moves even states up, LF moves odd
						// states up, and any other byte resets to 0. For example, "\r\n\r\n" goes
						// 0, 1, 2, 3, 4, which ends the request headers.
						int state = 0;
						while (state < 4) {
							int c = in.read();
							// If the client closes before the headers end, nothing is sent.
							if (c < 0)
								return;
							state = (c == '\r' && state % 2 == 0) || (c == '\n' && state % 2 == 1) ? state + 1 : 0;
						}
						// A negative declared length sends no response and only holds the
						// connection.
						if (declared < 0)
							return;
						OutputStream out = accepted.getOutputStream();
						out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + declared + "\r\n\r\n").getBytes("US-ASCII"));
						// Sends `sent` zero bytes, fewer than declared when the response is meant
						// to be short.
						out.write(new byte[sent]);
						out.flush();
					} catch (Exception e) {
						// closed
					}
				}
			};
			// As a daemon, a thread still blocked here does not keep the JVM running.
			thread.setDaemon(true);
			thread.start();
		}

		String url() {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}

		void close() throws Exception {
			// Closing the listening socket unblocks a pending accept. The join is capped at five
			// seconds, and closing the accepted socket then ends the client's read.
			socket.close();
			thread.join(5000);
			if (accepted != null)
				accepted.close();
		}
	}
}
