/*
 * Tests QuotaAuto, which gives a price quote, and RicercheAuto, which counts how many people
 * search for a car. The two screens share form ids, and compila and risultato work on either of
 * them. The file also covers RisultatoQuotaAuto's paged list of ads and the hand-off of a result
 * into ActivityZalmeZa as a prefilled ad. The expected figures come from the data StubServer
 * reloads before each test.
 */
package zalmeza.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Quote a car, how many look for it, the quote results, and an ad inserted from a quote. */
public class QuotaAutoTest extends ProvaApp {

	/** Fills the form of QuotaAuto or RicercheAuto as a user would. */
	static void compila(Activity a, String marca, String modello, String anno, String km, String carburante) {
		Spinner marche = (Spinner) a.findViewById(R.id.cerca_marca);
		Spinner modelli = (Spinner) a.findViewById(R.id.cerca_modello);
		// More than one row means the brands have arrived from the server.
		aspetta(() -> marche.getCount() > 1);
		scegli(marche, marca);
		// Requires a non-null item at position 1, not just a count, so the model list has real
		// entries before scegli searches it.
		aspetta(() -> modelli.getCount() > 1 && modelli.getItemAtPosition(1) != null);
		scegli(modelli, modello);
		((EditText) a.findViewById(R.id.cerca_anno)).setText(anno);
		((EditText) a.findViewById(R.id.cerca_km)).setText(km);
		// Fuel is chosen by its text like the spinners. In these tests, "Carburante" acts as the
		// unselected choice.
		scegli((Spinner) a.findViewById(R.id.cerca_carburante), carburante);
	}

	static String risultato(Activity a) {
		TextView prezzo = (TextView) a.findViewById(R.id.txt_prezzo_finale);
		// The result text starts empty, so any text means the server replied, whether with a
		// figure or with an error message.
		aspetta(() -> prezzo.getText().length() > 0);
		return prezzo.getText().toString();
	}

	@Test
	public void quotazionePoiAnnuncioPubblicato() {
		QuotaAuto a = apri(QuotaAuto.class);
		compila(a, "BMW", "Serie 3", "2014", "120000", "Diesel");
		clic(a, R.id.btn_quota_form);
		assertEquals("17100 €", risultato(a));
		assertTrue(visibile(a.findViewById(R.id.btn_ins_annuncio)));

		clic(a, R.id.btn_ins_annuncio);
		Intent vendi = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityZalmeZa.class.getName(), vendi.getComponent().getClassName());
		ActivityZalmeZa v = apri(ActivityZalmeZa.class, vendi);
		// The quote's model, its price without " €", and its fuel prefill the ad form.
		assertEquals("Serie 3", ((EditText) v.findViewById(R.id.modellovendita)).getText().toString());
		assertEquals("17100", ((EditText) v.findViewById(R.id.your_prezzo)).getText().toString());
		assertEquals("Diesel", ((EditText) v.findViewById(R.id.your_carburante)).getText().toString());
		((EditText) v.findViewById(R.id.your_name)).setText("Mario");
		((EditText) v.findViewById(R.id.your_telefono)).setText("333 7654321");
		clic(v, R.id.btn_pubblica2);
		aspetta(() -> ultimoAvviso().equals("Annuncio pubblicato: Il tuo annuncio n. 39 è stato pubblicato."));

		// la ricerca ora trova anche il nuovo annuncio
		SchedaAuto scheda = apri(SchedaAuto.class, SchedaAutoTest.schedaDaCollegamento("39"));
		// The published ad 39 carries the quoted brand, model and price.
		assertEquals("BMW Serie 3", SchedaAutoTest.testo(scheda, R.id.titolo_annuncio));
		assertEquals("17100 €", SchedaAutoTest.testo(scheda, R.id.prezzo_annuncio));
	}

	@Test
	public void quotazioneImpossibileOCampiMancanti() {
		QuotaAuto a = apri(QuotaAuto.class);
		compila(a, "Alfa Romeo", "Mito", "2011", "", "Benzina");
		clic(a, R.id.btn_quota_form);
		// Empty km stops the request with a toast.
		assertEquals("Tutti i campi sono obbligatori", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.cerca_km)).setText("80000");
		scegli(a.spin_carburante, "Carburante");
		clic(a, R.id.btn_quota_form);
		// With fuel left on "Carburante", no toast is asserted, but no result is shown either.
		assertFalse(visibile(a.findViewById(R.id.risultato)));
		scegli(a.spin_carburante, "Benzina");
		clic(a, R.id.btn_quota_form);
		// When the server cannot quote, the insert-ad button stays hidden and tapping the price
		// opens nothing.
		assertEquals("Quotazione non possible", risultato(a));
		assertFalse(visibile(a.findViewById(R.id.btn_ins_annuncio)));
		clic(a, R.id.txt_prezzo_finale);
		assertNull(shadowOf(a).getNextStartedActivity());

		shadowOf(a).clickMenuItem(R.id.menuitem_info_quota);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("il calcolo è effettuato"));
	}

	@Test
	public void autoDelGarageCompilaLaQuotazione() {
		// auto_garage is one ";"-separated list with ten fields per car. The first, second,
		// fourth, fifth and sixth fields are brand, model, year, km and fuel, as the assertions
		// show. "0" marks an empty field.
		contesto().getSharedPreferences("MyGarageZalmeZa", 0).edit()
				.putString("auto_garage", "BMW;X1;Anna;2021;0;Diesel;0;0;0;0;Fiat;Panda;0;2015;50000;Diesel;0;0;0;0;").commit();
		QuotaAuto a = apri(QuotaAuto.class);
		assertTrue(visibile(a.findViewById(R.id.form_mie_auto)));
		scegli((Spinner) a.findViewById(R.id.mieauto), "Fiat Panda");
		// Choosing a saved car hides the manual brand form and fills year and fuel. The result is
		// the same quote as a manual Fiat Panda 2015, 50000 km, Diesel.
		assertFalse(visibile(a.findViewById(R.id.form_marca)));
		assertEquals("2015", ((EditText) a.findViewById(R.id.cerca_anno)).getText().toString());
		assertEquals("Diesel", a.spin_carburante.getSelectedItem());
		clic(a, R.id.btn_quota_form);
		assertEquals("14025 €", risultato(a));
		clic(a, R.id.txt_prezzo_finale);
		RisultatoQuotaAuto r = apri(RisultatoQuotaAuto.class, shadowOf(a).getNextStartedActivity());
		// fine_annunci becomes 1 once a page comes back empty, ending the paging.
		aspetta(() -> r.fine_annunci == 1);
		assertEquals(5, r.listview.getAdapter().getCount());
	}

	@Test
	public void quantiCercanoLaTuaAuto() {
		RicercheAuto a = apri(RicercheAuto.class);
		compila(a, "Alfa Romeo", "Giulietta", "2015", "50000", "Diesel");
		clic(a, R.id.btn_quota_form);
		// For RicercheAuto, the result is the number of searches rather than a price.
		assertEquals("45", risultato(a));
		clic(a, R.id.btn_ins_annuncio);
		ActivityZalmeZa v = apri(ActivityZalmeZa.class, shadowOf(a).getNextStartedActivity());
		assertEquals("Alfa Romeo", ((EditText) v.findViewById(R.id.marcavendita)).getText().toString());
		assertEquals("Giulietta", ((EditText) v.findViewById(R.id.modellovendita)).getText().toString());
		// Coming from RicercheAuto, the ad form gets brand and model but no price.
		assertEquals("", ((EditText) v.findViewById(R.id.your_prezzo)).getText().toString());

		RicercheAuto b = apri(RicercheAuto.class);
		compila(b, "Fiat", "Panda", "2011", "80000", "Carburante");
		clic(b, R.id.btn_quota_form);
		// Fuel left on "Carburante" keeps the result hidden.
		assertFalse(visibile(b.findViewById(R.id.risultato)));
		// un'altra marca senza il suo modello
		scegli((Spinner) b.findViewById(R.id.cerca_marca), "Alfa Romeo");
		scegli(b.spin_carburante, "Diesel");
		clic(b, R.id.btn_quota_form);
		// Changing the brand reloads its models, so no model is chosen and the search still shows
		// nothing.
		assertFalse(visibile(b.findViewById(R.id.risultato)));
		scegli(b.mySpinner2, "Mito");
		clic(b, R.id.btn_quota_form);
		// Mito has no search data, so the error text appears and the insert-ad button stays
		// hidden.
		assertEquals("Ricerche non disponibili", risultato(b));
		assertFalse(visibile(b.findViewById(R.id.btn_ins_annuncio)));
	}

	@Test
	public void risultatiDellaQuotazione() {
		QuotaAuto a = apri(QuotaAuto.class);
		compila(a, "Fiat", "Panda", "2015", "50000", "Diesel");
		clic(a, R.id.btn_quota_form);
		assertEquals("14025 €", risultato(a));
		clic(a, R.id.txt_prezzo_finale);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(RisultatoQuotaAuto.class.getName(), i.getComponent().getClassName());
		RisultatoQuotaAuto r = apri(RisultatoQuotaAuto.class, i);
		// scorrere chiede la pagina seguente, che è vuota
		aspetta(() -> r.fine_annunci == 1);
		// pagina_qry ends at 1 after the single follow-up request.
		assertEquals(1, r.pagina_qry);
		ListView lista = r.listview;
		assertEquals(5, lista.getAdapter().getCount());
		assertEquals("14025 €", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.rank)).getText().toString());

		Intent senzaMarca = new Intent(contesto(), RisultatoQuotaAuto.class);
		RisultatoQuotaAuto s = apri(RisultatoQuotaAuto.class, senzaMarca);
		// Without a brand extra, the screen toasts and sends the user back to QuotaAuto.
		assertEquals("Devi scegliere almeno la marca", ShadowToast.getTextOfLatestToast());
		assertEquals(QuotaAuto.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// dieci annunci: la seconda pagina ha la sola riga che resta
		Intent dieci = new Intent(contesto(), RisultatoQuotaAuto.class);
		// Empty strings leave those filters open. With StubServer's data, year 2012 gives eleven
		// ads: a first page of ten, then one more row.
		dieci.putExtra("scelta_marca_id", "");
		dieci.putExtra("scelta_marca", "Fiat");
		dieci.putExtra("scelta_modello", "Panda");
		dieci.putExtra("scelta_anno", "2012");
		dieci.putExtra("scelta_km", "");
		dieci.putExtra("scelta_carburante", "");
		RisultatoQuotaAuto d = apri(RisultatoQuotaAuto.class, dieci);
		aspetta(() -> d.listview != null && d.listview.getAdapter() != null && d.listview.getAdapter().getCount() == 10);
		// Selecting the last row asks for the next page, and the bar is awaited before trying
		// again. Three rounds at most stop the loop if paging never ends.
		for (int giro = 0; giro < 3 && d.fine_annunci == 0; giro++) {
			d.listview.setSelection(9);
			aspetta(() -> !d.prg_bar.isShown());
		}
		aspetta(() -> d.fine_annunci == 1);
		assertEquals(11, d.listview.getAdapter().getCount());
	}
}
