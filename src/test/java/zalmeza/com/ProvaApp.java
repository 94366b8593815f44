/*
 * Base class for all the tests, run under Robolectric. Before each test it starts StubServer and
 * reloads its data, so an ad inserted by one test never reaches another. The helpers act as a user
 * would and then idle the main looper, because clicks, selections and dialog buttons post their
 * work there. aspetta polls in real time so that background network threads can deliver their
 * replies. riprovaDopoConnessioneLenta temporarily points the http.proxyPort system property at a
 * silent socket and always restores it.
 */
package zalmeza.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zalmeza.stub.StubServer;

/**
 * Base of the tests: the stub server runs in this JVM with its data read afresh for each test, and
 * the app reaches it through the proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaApp {

	@Before
	public void avviaServer() throws Exception {
		StubServer.avvia();
		// The reload must run before every test, so that data changed by one test (such as ad 39)
		// do not leak into the next.
		StubServer.ricarica();
	}

	static Context contesto() {
		return RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T apri(Class<T> classe, Intent intent) {
		// setup takes the activity through create, start and resume, so its layout and first loads
		// have already begun when this returns.
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	static <T extends Activity> T apri(Class<T> classe) {
		return apri(classe, new Intent(contesto(), classe));
	}

	/** Runs the main looper until the condition holds; the background work goes on meanwhile. */
	static void aspetta(BooleanSupplier condizione) {
		// The 15-second deadline is on the wall clock. idle runs only what is already queued, so
		// the loop sleeps 20 ms between checks to let other threads post their results.
		long fine = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean())
				return;
			assertTrue("condizione non raggiunta in tempo", System.currentTimeMillis() < fine);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Chooses a spinner row by its text, as a user would, and lets its listener run. */
	static void scegli(Spinner spinner, String voce) {
		// come un utente, aspetta che il caricamento in corso finisca
		aspetta(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		// Items are compared through String.valueOf, so rows match by their toString text.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (String.valueOf(spinner.getItemAtPosition(i)).equals(voce)) {
				// Selecting without animation and then idling makes the spinner's selection
				// listener run before this returns.
				spinner.setSelection(i, false);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A list that has not loaded yet also ends here, reported as a missing item.
		throw new AssertionError("voce assente: " + voce);
	}

	/** Title and message of the latest alert dialog, "" when none was shown. */
	static String ultimoAvviso() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Tests compare the whole "title: message" string.
		return d == null ? "" : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	/** Presses a dialog's button and lets its listener run. */
	static void premi(AlertDialog dialog, int bottone) {
		// getButton returns null until the dialog has been shown, so only a shown dialog can be
		// pressed.
		dialog.getButton(bottone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the screen while a proxy that accepts and never answers holds its first load, lets its
	 * 10 s pass and answers "ok" to "Connessione lenta"; then the stub server answers again. The
	 * first "Caricamento..." must be gone.
	 */
	static <T extends Activity> T riprovaDopoConnessioneLenta(Class<T> classe) throws Exception {
		String porta = System.getProperty("http.proxyPort");
		List<Socket> tenute = Collections.synchronizedList(new ArrayList<Socket>());
		// Port 0 takes any free port on loopback.
		ServerSocket muto = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// The accepting thread keeps every connection open and never replies, so the app's request
		// hangs instead of failing at once.
		Thread accetta = new Thread(() -> {
			try {
				while (true)
					tenute.add(muto.accept());
			} catch (IOException e) {
				// chiuso dal test
			}
		});
		try {
			accetta.start();
			System.setProperty("http.proxyPort", String.valueOf(muto.getLocalPort()));
			T a = apri(classe);
			// Waits until the app has actually connected, so the timeout runs against a live
			// request.
			aspetta(() -> !tenute.isEmpty());
			Dialog primo = ShadowDialog.getLatestDialog();
			// Advances Robolectric's scheduler clock by 10 s, which fires the app's timeout
			// without waiting in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertEquals("Connessione lenta: Vuoi riprovare a ricare la pagina?", ultimoAvviso());
			// The proxy is restored before "ok" is pressed, so the retry reaches StubServer.
			System.setProperty("http.proxyPort", porta);
			premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			assertFalse(primo.isShowing());
			return a;
		} finally {
			// The restore is repeated here so that a failed assertion cannot leave later tests
			// pointed at the silent socket. Closing muto makes accept throw, which ends the thread
			// so that join returns.
			System.setProperty("http.proxyPort", porta);
			muto.close();
			accetta.join();
			for (Socket s : tenute)
				s.close();
		}
	}

	static boolean visibile(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	static void clic(Activity a, int id) {
		// If the id is not in the layout, findViewById returns null and the click throws.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
