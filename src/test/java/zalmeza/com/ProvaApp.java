package zalmeza.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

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
		StubServer.ricarica();
	}

	static Context contesto() {
		return RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T apri(Class<T> classe, Intent intent) {
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	static <T extends Activity> T apri(Class<T> classe) {
		return apri(classe, new Intent(contesto(), classe));
	}

	/** Runs the main looper until the condition holds; the background work goes on meanwhile. */
	static void aspetta(BooleanSupplier condizione) {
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
		for (int i = 0; i < spinner.getCount(); i++) {
			if (String.valueOf(spinner.getItemAtPosition(i)).equals(voce)) {
				spinner.setSelection(i, false);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("voce assente: " + voce);
	}

	/** Title and message of the latest alert dialog, "" when none was shown. */
	static String ultimoAvviso() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	/** Presses a dialog's button and lets its listener run. */
	static void premi(AlertDialog dialog, int bottone) {
		dialog.getButton(bottone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean visibile(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	static void clic(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
