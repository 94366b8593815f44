/*
 * Tests ElencoPreferiti. The screen reads comma-separated ad ids from "MyPrefVA" in the
 * "PreferitiZalmeZa" preferences and loads those ads from the server into listview. It offers
 * "delete all" only when the list has something to delete, and it shows a notice when the list is
 * empty.
 */
package zalmeza.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The favourites list: the saved ads from the server, delete all, and the empty notice. */
public class PreferitiTest extends ProvaApp {

	@Test
	public void elencoPoiEliminaTutti() {
		SharedPreferences pref = contesto().getSharedPreferences("PreferitiZalmeZa", 0);
		// Two saved ids, so two rows are expected once the load finishes.
		pref.edit().putString("MyPrefVA", "30,2").commit();
		ElencoPreferiti a = apri(ElencoPreferiti.class);
		aspetta(() -> a.listview != null && a.listview.getAdapter() != null && a.listview.getAdapter().getCount() == 2);
		ListView lista = a.listview;
		assertEquals("Alfa Romeo Giulietta", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.rank)).getText().toString());
		// The progress bar must be hidden once the list has loaded.
		assertFalse(visibile(a.findViewById(R.id.progressBar1)));

		assertTrue(shadowOf(a).clickMenuItem(R.id.menuitem_deleteall));
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button of the confirmation clears the preference to "" and shows the
		// empty notice.
		premi(conferma, DialogInterface.BUTTON_POSITIVE);
		assertEquals("", pref.getString("MyPrefVA", ""));
		assertEquals("Nessun preferito", ((TextView) a.findViewById(R.id.txt_no_result)).getText().toString());
	}

	@Test
	public void senzaPreferitiNessunMenu() {
		ElencoPreferiti a = apri(ElencoPreferiti.class);
		assertEquals("Nessun preferito", ((TextView) a.findViewById(R.id.txt_no_result)).getText().toString());
		// With no favourites, onCreateOptionsMenu returns false, so no menu is shown.
		assertFalse(a.onCreateOptionsMenu(new RoboMenu(a)));
	}
}
