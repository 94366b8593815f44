/*
 * Tests ActivityMainMenu and the screens reached from it. Each menu button must start its own
 * screen, and the About screen is checked as well. The licence expiry is kept in the "UserZalmeZa"
 * preferences and listed by ActivityElencoScadenze. The ad form in ActivityZalmeZa builds its
 * request URL only after validation. Started activities exist only as recorded intents, so each
 * target screen is opened separately with apri and the recorded intent.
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
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu, the licence expiry, About, News and the insert-ad screen. */
public class MenuPrincipaleTest extends ProvaApp {

	static ActivityMainMenu menu() {
		ActivityMainMenu a = apri(ActivityMainMenu.class);
		// Drains one intent that opening the menu may have recorded, so that later
		// getNextStartedActivity calls see only intents caused by clicks.
		shadowOf(a).getNextStartedActivity();
		return a;
	}

	@Test
	public void ogniBottoneApreLaSuaSchermata() {
		ActivityMainMenu a = menu();
		// bottoni and schermate are parallel arrays. A new button needs its screen at the same
		// index, otherwise the loop checks the wrong pair or runs past the shorter array.
		int[] bottoni = { R.id.btn_cerca_auto, R.id.btn_quota_auto, R.id.btn_vendi_auto, R.id.btn_listini, R.id.btn_news_zalmeza,
				R.id.btn_auto_preferite, R.id.btn_lemieauto, R.id.btn_scadenze, R.id.btn_quante_ricerche };
		Class<?>[] schermate = { CercaAuto.class, QuotaAuto.class, ActivityZalmeZa.class, ActivityCercaListini.class, NewsFeedActivity.class,
				ElencoPreferiti.class, ActivityElencoGarage.class, ActivityElencoScadenze.class, RicercheAuto.class };
		for (int i = 0; i < bottoni.length; i++) {
			clic(a, bottoni[i]);
			assertEquals(schermate[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(shadowOf(a).clickMenuItem(R.id.menuitem_informazioni));
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(InformazioniApp.class.getName(), info.getComponent().getClassName());

		InformazioniApp about = apri(InformazioniApp.class, info);
		assertEquals("ZalmeZaKit - Vers. 1.0", ((TextView) about.findViewById(R.id.text_version_app)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.txt_informazioni)).getText().toString().startsWith("Scadenze, ricerca"));
		// Opened only to check that the news screen starts without throwing.
		apri(NewsFeedActivity.class);
	}

	@Test
	public void scadenzaPatenteSalvataEdEliminata() {
		ActivityMainMenu a = menu();
		SharedPreferences user = contesto().getSharedPreferences("UserZalmeZa", 0);
		clic(a, R.id.btn_patente);
		DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so (2031, 1, 9) is 9 February. It is stored day-month-year
		// without padding as "9-2-2031".
		dpd.updateDate(2031, 1, 9);
		premi(dpd, DialogInterface.BUTTON_POSITIVE);
		assertEquals("9-2-2031", user.getString("patente", ""));
		assertEquals("Patente: 9-2-2031", ((Button) a.findViewById(R.id.btn_patente)).getText().toString());

		ActivityElencoScadenze scadenze = apri(ActivityElencoScadenze.class);
		// A single row, the licence, because no garage cars are saved in this test.
		assertEquals(1, scadenze.getListView().getAdapter().getCount());

		clic(a, R.id.btn_patente);
		// Once a date is stored, the same button opens a confirmation dialog instead of the
		// picker. Its negative button removes the key, and the label falls back to the default
		// text.
		premi((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(user.contains("patente"));
		assertEquals("Scadenza patente", ((Button) a.findViewById(R.id.btn_patente)).getText().toString());
	}

	static void scrivi(ActivityZalmeZa a, int id, String testo) {
		((EditText) a.findViewById(id)).setText(testo);
	}

	@Test
	public void inserisciAnnuncioVuotoDalMenu() {
		ActivityZalmeZa a = apri(ActivityZalmeZa.class);
		scrivi(a, R.id.marcavendita, "Volkswagen");
		scrivi(a, R.id.modellovendita, "Polo");
		clic(a, R.id.btn_pubblica2);
		// The toast lists the three required fields that are still empty.
		assertEquals("Campi obbligatori: Prezzo, Nome, Telefono", ShadowToast.getTextOfLatestToast());
		// url_inserimento is still "", which proves that no request was prepared.
		assertEquals("", a.url_inserimento);

		scrivi(a, R.id.your_prezzo, "7500");
		scrivi(a, R.id.your_name, "Luca Neri");
		scrivi(a, R.id.your_telefono, "333 1234567");
		scrivi(a, R.id.your_email, "luca@mail.example");
		clic(a, R.id.btn_pubblica2);
		// Optional fields left empty still appear as empty parameters. Values are form-encoded:
		// spaces become "+" and "@" becomes "%40".
		assertEquals("http://www.zalmeza.com/api/android/inserisci_annuncio.php?marca=Volkswagen&modello=Polo&anno=&km=&carburante="
				+ "&prezzo=7500&nome=Luca+Neri&telefono=333+1234567&email=luca%40mail.example", a.url_inserimento);
		aspetta(() -> ultimoAvviso().equals("Annuncio pubblicato: Il tuo annuncio n. 39 è stato pubblicato."));
		premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming the "published" alert closes the form.
		assertTrue(a.isFinishing());

		// StubServer assigned the new ad number 39, and the ad can be opened because server data
		// persist until the next test's reload.
		SchedaAuto scheda = apri(SchedaAuto.class, SchedaAutoTest.schedaDaCollegamento("39"));
		assertEquals("Volkswagen Polo", SchedaAutoTest.testo(scheda, R.id.titolo_annuncio));
	}
}
