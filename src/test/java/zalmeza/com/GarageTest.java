/*
 * Works on the "auto_garage" string in the MyGarageZalmeZa preferences. Each car there is ten
 * ";"-ended fields: brand, model, owner, year, km, fuel and four d-m-yyyy deadlines, with "0"
 * meaning unset. Each test seeds that string, drives the garage screens through the ProvaApp
 * helpers and Robolectric shadows, and asserts the exact string saved afterwards. Insert, edit and
 * delete must change only the car concerned and keep the others character for character.
 */
package zalmeza.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The garage: add a car, the list, the detail, edit and delete, empty it, six cars at most. */
public class GarageTest extends ProvaApp {

	/**
	 * AUTO_1 leaves every optional field unset, AUTO_2 has only the first deadline and AUTO_3 only
	 * the third.
	 */
	static final String AUTO_1 = "Fiat;Panda;0;0;0;Carburante;0;0;0;0;";
	static final String AUTO_2 = "Alfa Romeo;Giulietta;Mario;2019;45000;Diesel;5-1-2030;0;0;0;";
	static final String AUTO_3 = "BMW;X1;Anna;2021;12000;Benzina;0;0;1-6-2031;0;";

	static SharedPreferences garage() {
		return contesto().getSharedPreferences("MyGarageZalmeZa", 0);
	}

	static String testo(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sets a deadline through its date picker, as a user would. */
	static void scegliData(android.app.Activity a, int bottone, int anno, int mese, int giorno) {
		// The picker counts months from 0: (2030, 0, 5) is saved as "5-1-2030".
		clic(a, bottone);
		DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dpd.updateDate(anno, mese, giorno);
		premi(dpd, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void aggiungiAutoConLeScadenze() {
		ActivityNewGarage a = apri(ActivityNewGarage.class);
		Spinner marche = (Spinner) a.findViewById(R.id.cerca_marca);
		aspetta(() -> marche.getCount() > 1);
		shadowOf(a).clickMenuItem(R.id.menuitem_save_scadenze);
		assertEquals("La marca e il modello sono obbligatori", ShadowToast.getTextOfLatestToast());
		// A rejected save writes nothing, not even an empty car.
		assertEquals("", garage().getString("auto_garage", ""));

		scegli(marche, "Fiat");
		scegli(a.mySpinner2, "Panda");
		// cambiata la marca, il modello di quella di prima non resta
		scegli(marche, "Alfa Romeo");
		// After the brand changes to Alfa Romeo the Panda choice is gone, so saving is rejected
		// again.
		shadowOf(a).clickMenuItem(R.id.menuitem_save_scadenze);
		assertEquals("", garage().getString("auto_garage", ""));
		aspetta(() -> a.mySpinner2.getCount() > 1);
		scegli(a.mySpinner2, "Giulietta");
		((EditText) a.findViewById(R.id.cerca_anno)).setText("2019");
		((EditText) a.findViewById(R.id.cerca_km)).setText("45000");
		((EditText) a.findViewById(R.id.possessore_auto)).setText("Mario;Rossi");
		scegli((Spinner) a.findViewById(R.id.cerca_carburante), "Diesel");
		scegliData(a, R.id.btn_assicurazione, 2030, 0, 5);
		assertEquals("Assicurazione: 5-1-2030", ((Button) a.findViewById(R.id.btn_assicurazione)).getText().toString());
		// Bollo is set and then cleared through the dialog's negative button. That puts its label
		// back and leaves field 7 at "0".
		scegliData(a, R.id.btn_bollo, 2030, 2, 1);
		clic(a, R.id.btn_bollo);
		premi((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Scadenza bollo", ((Button) a.findViewById(R.id.btn_bollo)).getText().toString());

		shadowOf(a).clickMenuItem(R.id.menuitem_save_scadenze);
		// The ";" typed in the owner becomes ",", so the owner stays a single field.
		assertEquals(AUTO_2.replace(";Mario;", ";Mario,Rossi;"), garage().getString("auto_garage", ""));
		assertTrue(a.isFinishing());
	}

	@Test
	public void elencoDettaglioModificaEliminazione() {
		garage().edit().putString("auto_garage", AUTO_1 + AUTO_2 + AUTO_3).commit();
		ActivityElencoGarage elenco = apri(ActivityElencoGarage.class);
		ListView lista = elenco.getListView();
		assertEquals(3, lista.getAdapter().getCount());
		assertEquals("di Mario", ((TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.textViewPossessore)).getText().toString());
		// An owner of "0" shows no "di" line.
		assertEquals("", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.textViewPossessore)).getText().toString());
		// Position 1 is AUTO_2; the detail receives it as the string "1".
		lista.performItemClick(null, 1, 1);
		Intent dettaglio = shadowOf(elenco).getNextStartedActivity();
		assertEquals("1", dettaglio.getStringExtra("posizione_array"));

		ActivityController<ActivityDettaglioAutoGarage> cd = Robolectric.buildActivity(ActivityDettaglioAutoGarage.class, dettaglio).setup();
		ActivityDettaglioAutoGarage d = cd.get();
		assertEquals("Giulietta", testo(d, R.id.textViewModello));
		assertEquals("5-1-2030", testo(d, R.id.assicurazione));
		// An unset deadline reads "Nessuna scadenza".
		assertEquals("Nessuna scadenza", testo(d, R.id.bollo));

		shadowOf(d).clickMenuItem(R.id.menuitem_edit_auto);
		ActivityModificaAutoGarage m = apri(ActivityModificaAutoGarage.class, shadowOf(d).getNextStartedActivity());
		// Waits until the model list has loaded and the car's own model is selected again.
		aspetta(() -> m.mySpinner2 != null && m.mySpinner2.getCount() > 1 && "Giulietta".equals(m.scelta_modello));
		assertEquals("45000", ((EditText) m.findViewById(R.id.cerca_km)).getText().toString());
		((EditText) m.findViewById(R.id.cerca_km)).setText("52000");
		// (2031, 11, 24) becomes "24-12-2031" in field 8, the third deadline.
		scegliData(m, R.id.btn_revisione, 2031, 11, 24);
		shadowOf(m).clickMenuItem(R.id.menuitem_save_auto);
		premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Only the middle car changes; its km and revisione fields are replaced in place.
		assertEquals(AUTO_1 + "Alfa Romeo;Giulietta;Mario;2019;52000;Diesel;5-1-2030;0;24-12-2031;0;" + AUTO_3, garage().getString("auto_garage", ""));

		// Pausing and resuming the detail makes it show the saved km.
		cd.pause().resume();
		assertEquals("52000", testo(d, R.id.km_auto));
		shadowOf(d).clickMenuItem(R.id.menuitem_elimina_auto);
		premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Deleting removes exactly the middle car's ten fields.
		assertEquals(AUTO_1 + AUTO_3, garage().getString("auto_garage", ""));
		assertTrue(d.isFinishing());
	}

	@Test
	public void dettaglioSenzaValori() {
		garage().edit().putString("auto_garage", AUTO_1).commit();
		Intent i = new Intent(contesto(), ActivityDettaglioAutoGarage.class);
		i.putExtra("posizione_array", "0");
		// Every field is "0", as if all were unset.
		for (String k : new String[] { "marca_auto", "modello_auto", "possessore_auto", "anno_auto", "km_auto", "carburante_auto", "assicurazione_auto", "bollo_auto", "revisione_auto", "tagliando_auto" })
			i.putExtra(k, "0");
		ActivityDettaglioAutoGarage d = apri(ActivityDettaglioAutoGarage.class, i);
		// Unset km, fuel and owner read "n.d.".
		assertEquals("n.d.", testo(d, R.id.km_auto));
		assertEquals("n.d.", testo(d, R.id.carburante_auto));
		assertEquals("n.d.", testo(d, R.id.possessore_auto));
		assertEquals("Nessuna scadenza", testo(d, R.id.tagliando));
	}

	@Test
	public void garageVuotoPienoESvuotato() {
		ActivityElencoGarage vuoto = apri(ActivityElencoGarage.class);
		Button inserisci = (Button) vuoto.findViewById(R.id.btn_ins_new);
		// An empty garage offers the insert button, which opens the new-car screen.
		assertEquals("Inserisci auto", inserisci.getText().toString());
		inserisci.performClick();
		assertEquals(ActivityNewGarage.class.getName(), shadowOf(vuoto).getNextStartedActivity().getComponent().getClassName());

		StringBuilder sei = new StringBuilder();
		for (int k = 0; k < 6; k++)
			sei.append(AUTO_1);
		garage().edit().putString("auto_garage", sei.toString()).commit();
		ActivityElencoGarage pieno = apri(ActivityElencoGarage.class);
		// At six cars the button is hidden, and the menu item only shows a dialog and starts
		// nothing.
		assertFalse(visibile(pieno.findViewById(R.id.btn_ins_new)));
		shadowOf(pieno).clickMenuItem(R.id.menuitem_new_auto);
		assertEquals("Il garage non può contenere altre auto.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(pieno).getNextStartedActivity());

		shadowOf(pieno).clickMenuItem(R.id.menuitem_svuota_garage);
		premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Emptying removes the key instead of saving an empty string, and closes the list.
		assertFalse(garage().contains("auto_garage"));
		assertTrue(pieno.isFinishing());
	}
}
