/*
 * Checks IntroActivity's startup against TestServer. Each test first sets TestServer's version
 * reply through TestServer.version, then start() builds the activity. await() polls the main
 * looper up to 300 times with 50 ms sleeps. A reply with app_version=1 goes straight to
 * handsBackToMain(). app_version=9 with app_update P or Y shows the must or optional update
 * dialog, and a reply with code and displayMessage shows that message.
 */
package com.belrovio.kwave.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belrovio.kwave.book.manager.AppUtils;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** The splash's version check and push registration, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	IntroActivity intro;

	@Before
	public void server() throws Exception {
		TestServer.start();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	void start() {
		intro = Robolectric.buildActivity(IntroActivity.class, new Intent()).setup().get();
	}

	/**
	 * Waits for the latest dialog to be showing, then checks its message text exactly.
	 */
	AlertDialog dialogShowing(String message) throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	/**
	 * The hand-back is a finish with result code 2121 and a checkedupdate extra of true.
	 */
	void handsBackToMain() throws InterruptedException {
		await(() -> intro.isFinishing());
		assertEquals(2121, shadowOf(intro).getResultCode());
		assertTrue(shadowOf(intro).getResultIntent().getBooleanExtra("checkedupdate", false));
	}

	@Test
	public void currentVersionMovesOnToTheMainScreen() throws Exception {
		TestServer.version("app_version=1\napp_update=\napp_path=\ndelete_cache=Y\n");
		start();
		handsBackToMain();
		// delete_cache in the reply ends up as the clearcache preference that MainActivity reads.
		assertEquals("Y", AppUtils.getPreference(intro, "clearcache"));
	}

	@Test
	public void mandatoryUpdateOpensTheAppPathOrExits() throws Exception {
		TestServer.version("app_version=9\napp_update=P\napp_path=http://gl.magbook.example/files/new.apk\ndelete_cache=N\n");
		start();
		AlertDialog d = dialogShowing(intro.getString(R.string.update_app_must_message));
		// The positive button starts an activity whose data is app_path. The negative button then
		// finishes the activity without a hand-back check.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://gl.magbook.example/files/new.apk", shadowOf(intro).getNextStartedActivity().getDataString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void optionalUpdateCanBeSkipped() throws Exception {
		TestServer.version("app_version=9\napp_update=Y\napp_path=http://gl.magbook.example/files/new.apk\ndelete_cache=N\n");
		start();
		AlertDialog d = dialogShowing(intro.getString(R.string.update_app_select_message));
		// The negative button skips the optional update and still hands back.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		handsBackToMain();
	}

	@Test
	public void errorReplyShowsItsMessage() throws Exception {
		// Only displayMessage is shown; systemMessage and code do not appear in the dialog. The
		// activity then hands back as usual.
		TestServer.version("code=500\nsystemMessage=db down\ndisplayMessage=Service is resting.\n");
		start();
		dialogShowing("Service is resting.");
		handsBackToMain();
	}

	@Test
	public void pushRegistrationIsStoredAndSavedOnTheServer() throws Exception {
		TestServer.version("app_version=1\napp_update=\napp_path=\ndelete_cache=N\n");
		start();
		String regId = GCMRegistrar.f(intro);
		// The id must be non-empty. It is then expected both in the gcmregisterid preference and
		// in TestServer's push-keys file under this device's id.
		assertTrue(regId.length() > 0);
		// the registration reply reaches GCMIntentService through the manifest's receiver
		shadowOf(Looper.getMainLooper()).idle();
		Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), reply.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, reply).create().startCommand(0, 1);
		// Polls until GCMIntentService has stored the id.
		await(() -> regId.equals(AppUtils.getPreference(intro, "gcmregisterid")));

		File keys = new File(TestServer.store, "push-keys.properties");
		await(() -> regId.equals(load(keys).getProperty(AppUtils.getDeviceId(intro))));
	}

	@Test
	public void replacedPackageIsToldToTheUser() throws Exception {
		TestServer.version("app_version=1\napp_update=\napp_path=\ndelete_cache=N\n");
		start();
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.belrovio.kwave.book"));
		// The activity's receiver must be registered for PACKAGE_REPLACED before it is called
		// directly.
		assertTrue(shadowOf(intro.getApplication()).getReceiversForIntent(replaced).contains(intro.installReceiver));
		// Android hands a receiver the activity that registered it (Robolectric its base context)
		intro.installReceiver.onReceive(intro, replaced);
		assertEquals(intro.getString(R.string.install_open_click_message), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns empty Properties while the file is missing or unreadable, so the polling in await()
	 * simply tries again.
	 */
	static Properties load(File f) {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (Exception e) {
			// not written yet
		}
		return p;
	}
}
