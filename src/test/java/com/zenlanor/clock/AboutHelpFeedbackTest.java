/*
 * UI and network tests for the clock app's About page, rate dialog, Help and Feedback screens and
 * crash reporting, run under Robolectric. The rule's stub server records feedback posts and crash
 * uploads. Each test starts from AppTestSupport.freshApp and builds its own activity. Network work
 * ends off the main thread, so tests wait with waitFor or join the app's threads before asserting.
 * tearDown restores the default locale, which the About test changes to choose between its
 * overseas and home behaviour.
 */
package com.zenlanor.clock;

import static com.zenlanor.clock.AppTestSupport.idle;
import static com.zenlanor.clock.AppTestSupport.find;
import static com.zenlanor.clock.AppTestSupport.text;
import static com.zenlanor.clock.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenlanor.clock.net.CrashReporter;
import com.zenlanor.clock.net.ServerConfig;
import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.service.RateManager;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.time.StoragePaths;
import com.zenlanor.clock.ui.ClipAnimationView;
import com.zenlanor.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue "About, rate, help and feedback; crash upload": About from the drawer, the rate dialog,
 * Help and Feedback from their intents, the feedback post and the crash upload against the
 * stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpFeedbackTest {
	@Rule
	public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();
	private Application app;
	private Locale locale;

	@Before
	public void setUp() {
		app = AppTestSupport.freshApp();
		// The default locale is JVM-wide, so it is saved here and restored in tearDown to keep it
		// from leaking into later tests.
		locale = Locale.getDefault();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void aboutFromDrawerOpensRowsAndLogoShowsVersion() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.openDrawerAndClick(main, R.id.menu_about);
		View page = main.currentFragment.getView();
		RecyclerView list = (RecyclerView) page.findViewById(R.id.about_list);
		// Rows in order: the social page, Help, the translation site and Rate.
		assertEquals(4, list.getChildCount());

		// Facebook, overseas: the Facebook app when installed, else the browser.
		Intent fbApp = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
		Intent fbWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000000"));
		// Under a US locale, a browser alone resolves only the web intent, so the web address
		// opens; once the app intent resolves too, it is preferred.
		Locale.setDefault(Locale.US);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(fbWeb, resolveInfo("com.example.browser"));
		list.getChildAt(0).performClick();
		assertEquals(fbWeb.getData(), shadowOf(main).getNextStartedActivity().getData());
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(fbApp, resolveInfo("com.facebook.katana"));
		list.getChildAt(0).performClick();
		assertEquals(fbApp.getData(), shadowOf(main).getNextStartedActivity().getData());
		// At home without any browser: the toast.
		Locale.setDefault(Locale.CHINA);
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(fbWeb, "com.example.browser");
		shadowOf(app).checkActivities(true);
		list.getChildAt(0).performClick();
		assertEquals(app.getString(R.string.about_broswer_not_exist), ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);

		list.getChildAt(1).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		list.getChildAt(2).performClick();
		assertEquals("crowdin.com", shadowOf(main).getNextStartedActivity().getData().getHost());
		list.getChildAt(3).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertTrue(rate.getWindow().getDecorView().findViewById(R.id.rate_view) instanceof ClipAnimationView);
		rate.dismiss();

		View logo = page.findViewById(R.id.logo);
		int toasts = ShadowToast.shownToastCount();
		// Seven clicks on the logo show no toast; the eighth shows the version and channel in a
		// custom toast view.
		for (int i = 0; i < 7; i++)
			logo.performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		logo.performClick();
		assertEquals("Ver:1,Channel:1", text(ShadowToast.getLatestToast().getView(), R.id.toast_tips));
	}

	private static ResolveInfo resolveInfo(String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		return info;
	}

	@Test
	public void rateDialogWhenDueOkOpensStoreAndNeverAgainCancelWaitsThirtyDays() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RateManager rate = new RateManager(app);
		AppSettings prefs = new AppSettings(app);
		// Baseline count of shown dialogs; with the use count still at zero, the first call shows
		// nothing.
		int shown = ShadowDialog.getShownDialogs().size();
		rate.showRateDialog(activity, false);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// Three increases make the prompt due.
		for (int i = 0; i < 3; i++)
			rate.increaseCount();
		rate.showRateDialog(activity, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.getWindow().getDecorView().findViewById(R.id.rate_view));
		find(dialog.getWindow().getDecorView(), View.class, app.getString(R.string.rate_dialog_cancel)).performClick();
		assertFalse(dialog.isShowing());
		// Cancel sets the remind times to -1, and the next call shows nothing, so the count stays
		// at shown + 1.
		assertEquals(-1, prefs.getRemindTimes());
		rate.showRateDialog(activity, false);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

		// The last score time is written in the same date format the settings use, 31 days back,
		// which is past the thirty-day wait, so the prompt is due again.
		prefs.setLastScoreTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000)));
		rate.showRateDialog(activity, false);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// No store app: OK opens the store's web page, and the prompt never comes back.
		find(dialog.getWindow().getDecorView(), View.class, app.getString(R.string.rate_dialog_ok)).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("play.google.com", shadowOf(activity).getNextStartedActivity().getData().getHost());
		// After OK the app is marked as scored, and a later unforced call adds no dialog.
		assertTrue(prefs.isScored());
		int after = ShadowDialog.getShownDialogs().size();
		rate.showRateDialog(activity, false);
		assertEquals(after, ShadowDialog.getShownDialogs().size());

		// With a store app, OK opens it (forced from About).
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, resolveInfo("com.android.vending"));
		// Passing true shows the dialog even though the app is already scored.
		rate.showRateDialog(activity, true);
		dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), View.class, app.getString(R.string.rate_dialog_ok)).performClick();
		assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void helpAnswersOpenAndCloseAndButtonOpensFeedback() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		idle();
		ListView list = (ListView) help.findViewById(R.id.help_list);
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		TextView title = (TextView) row.findViewById(R.id.help_text_title);
		TextView answer = (TextView) row.findViewById(R.id.help_text_content);
		assertEquals(app.getString(R.string.help_title1), title.getText().toString());
		// Answers start collapsed to one line.
		assertEquals(1, answer.getMaxLines());

		row.performClick();
		assertTrue(answer.getMaxLines() > 1);
		// An expanded row lets the title run to 10 lines and selects the arrow; a click on the
		// arrow collapses the row again.
		assertEquals(10, title.getMaxLines());
		assertTrue(row.findViewById(R.id.arrow).isSelected());
		row.findViewById(R.id.arrow).performClick();
		assertEquals(1, answer.getMaxLines());
		assertFalse(row.findViewById(R.id.arrow).isSelected());

		help.findViewById(R.id.feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackPostsToServerThenThanksAndCloses() throws Exception {
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View submit = feedback.findViewById(R.id.feedback_submit_btn);
		// Submit stays disabled until both fields have text.
		assertFalse(submit.isEnabled());
		// The message holds a script tag; the server receives "The alarm is great x", so the tags
		// are stripped and the inner text is kept.
		type(feedback, R.id.feedback_content_et, "The alarm is great <script>x</script>");
		type(feedback, R.id.feedback_email_et, "user@example.com");
		assertTrue(submit.isEnabled());
		submit.performClick();

		// The activity finishes only after the server accepts the post and the thanks toast shows.
		waitFor("the thanks toast", () -> feedback.isFinishing());
		assertEquals(app.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.stub.getFeedbacks().size());
		Map<String, String> got = server.stub.getFeedbacks().get(0);
		assertEquals("The alarm is great x", got.get("message"));
		assertEquals("user@example.com", got.get("email"));
		assertEquals("1.0", got.get("version"));
		assertEquals("com.zenlanor.clock", got.get("pkg_name"));
		// The uuid sent is the one kept in AppSettings.
		assertEquals(new AppSettings(app).getUuid(), got.get("uuid"));
	}

	@Test
	public void feedbackChecksAndServerErrorAnswer() throws Exception {
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		idle();
		// A touch on the form outside both fields hides the keyboard.
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(feedback.findViewById(R.id.feedback_content_et), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		View root = feedback.findViewById(R.id.feedback_root);
		// A down event near the bottom-left corner of the root, outside both fields.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, root.getHeight() - 5, 0);
		root.dispatchTouchEvent(down);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 500; i++)
			longText.append('a');
		// Each invalid case shows its own toast on the main thread, so idle is enough and no post
		// reaches the server.
		assertToastAfterSubmit(feedback, "   ", "user@example.com", R.string.feedback_can_not_be_empty);
		assertToastAfterSubmit(feedback, longText + "b", "user@example.com", R.string.content_not_more_500);
		assertToastAfterSubmit(feedback, "Hello", "  ", R.string.email_can_not_be_empty);
		assertToastAfterSubmit(feedback, "Hello", "user@example", R.string.email_format_incorrect);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network yields net_err before any post; the saved network is put back
		// afterwards for the server cases.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertToastAfterSubmit(feedback, "Hello", "user@example.com", R.string.net_err);
		assertEquals(0, server.stub.getFeedbacks().size());
		shadowOf(cm).setActiveNetworkInfo(network);

		// 500 characters after trimming pass the screen's check, but the server counts the
		// trailing spaces too and answers ret 400 with its reason, which the screen shows.
		final int toasts = ShadowToast.shownToastCount();
		type(feedback, R.id.feedback_content_et, longText + "   ");
		type(feedback, R.id.feedback_email_et, "user@example.com");
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		waitFor("the server's answer", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("The message is longer than 500 characters", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(0, server.stub.getFeedbacks().size());

		// A refusal whose message text is empty shows net_err, not an empty toast.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext(StubServer.FEEDBACK_PATH, ex -> {
			// HTTP 200 but ret 500 with an empty message text: the screen must fall back to
			// net_err.
			byte[] body = "{\"data\":{\"ret\":500},\"message\":{\"text\":\"\"}}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bare.start();
		// ServerConfig.baseUrl is static, so this redirects the next submit to the bare server.
		ServerConfig.baseUrl = "http://127.0.0.1:" + bare.getAddress().getPort();
		final int before = ShadowToast.shownToastCount();
		type(feedback, R.id.feedback_content_et, "Hello");
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		waitFor("the refusal", () -> ShadowToast.shownToastCount() > before);
		bare.stop(0);
		assertEquals(app.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
	}

	private void assertToastAfterSubmit(FeedbackActivity feedback, String content, String email, int toast) {
		type(feedback, R.id.feedback_content_et, content);
		type(feedback, R.id.feedback_email_et, email);
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		idle();
		assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	private static void type(FeedbackActivity feedback, int field, String text) {
		((EditText) feedback.findViewById(field)).setText(text);
	}

	@Test
	public void crashUploadPostsFileAndReportsServerZero() throws Exception {
		// The file goes in the rule's temporary folder, so it is removed with the rule.
		File crash = server.dir.newFile("anr-1.txt");
		FileOutputStream out = new FileOutputStream(crash);
		out.write("java.lang.IllegalStateException\n\tat Foo.bar(Foo.java:1)\n".getBytes("UTF-8"));
		out.close();
		String base = server.stub.getBaseUrl();
		assertTrue(CrashReporter.uploadCrashFile(base + StubServer.CRASH_PATH, crash));
		assertEquals(1, server.stub.getCrashUploads().size());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(crash.toPath()),
				Files.readAllBytes(server.stub.getCrashUploads().get(0).toPath())));
		// Anything but "0" on the first line, or no server at all, is a failure.
		assertFalse(CrashReporter.uploadCrashFile(base + StubServer.FEEDBACK_PATH, crash));
		// With the stub stopped the connection fails, and the upload returns false instead of
		// throwing.
		server.stub.stop();
		assertFalse(CrashReporter.uploadCrashFile(base + StubServer.CRASH_PATH, crash));
	}

	@Test
	public void crashIsWrittenThenPostedOnTheNextStartAndKeptWhileRefused() throws Exception {
		// The default handler is JVM-wide, so it is saved here and restored in finally.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		try {
			// Set before restartApp so the app's crash handler wraps it; assertSame then shows the
			// crash was handed on after being written.
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
			restartApp();
			IllegalStateException crash = new IllegalStateException("alarm list broke");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			// Exactly one file is written to StoragePaths.crashDir for the crash.
			File[] written = new File(StoragePaths.crashDir).listFiles();
			assertEquals(1, written.length);

			// An upload refused under the wrong base URL keeps the file for the next start.
			ServerConfig.baseUrl = server.stub.getBaseUrl() + "/gone";
			restartApp();
			assertTrue(written[0].exists());
			ServerConfig.baseUrl = server.stub.getBaseUrl();
			// With the right base URL the next start uploads the file and then deletes it.
			restartApp();
			assertFalse(written[0].exists());
			assertEquals(1, server.stub.getCrashUploads().size());
			String trace = new String(Files.readAllBytes(server.stub.getCrashUploads().get(0).toPath()), "UTF-8");
			assertTrue(trace.startsWith("java.lang.IllegalStateException: alarm list broke"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** A new start of the app: onCreate again, until the background threads of its starts have ended. */
	private void restartApp() throws InterruptedException {
		// Calling onCreate directly stands for a new start; joining each thread whose class is
		// nested in ClockApplication waits for that start's background work, such as the crash
		// upload.
		app.onCreate();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getEnclosingClass() == ClockApplication.class) {
				thread.join();
			}
		}
	}
}
