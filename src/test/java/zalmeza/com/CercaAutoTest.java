/*
 * Drives CercaAuto and RisultatiRicercaAuto through the ProvaApp helpers, waiting with aspetta for
 * each asynchronous answer before asserting. The form test follows the count button as the filters
 * narrow, then follows its intent into the results list. The other tests cover a slow connection,
 * paging to the end, an empty result, and filling the form from a garage car.
 */
package zalmeza.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search: the form, its live count, the results with their pages, and the no-result notice. */
public class CercaAutoTest extends ProvaApp {

	/**
	 * Reads a button's label; the search button carries the live count.
	 */
	static String testo(CercaAuto a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	static CercaAuto formConMarche() {
		CercaAuto a = apri(CercaAuto.class);
		// A count above one means the brands arrived beyond the spinner's first entry.
		aspetta(() -> a.mySpinner.getCount() > 1);
		return a;
	}

	@Test
	public void cercaConFiltriConteggioERisultati() {
		CercaAuto a = formConMarche();
		Button cerca = (Button) a.findViewById(R.id.btn_cerca_form);
		// The search button starts disabled before any brand is chosen.
		assertFalse(cerca.isEnabled());

		scegli(a.mySpinner, "Fiat");
		// Waits for both the count and the model list, since choosing Panda next needs the models
		// loaded.
		aspetta(() -> testo(a, R.id.btn_cerca_form).equals("28 Risultati") && a.mySpinner2.getCount() > 1);
		// anno e chilometraggio lasciati sul segnaposto non filtrano
		assertTrue(a.url_richiesta_tot_macchine, a.url_richiesta_tot_macchine.contains("&anno=&prezzo=&km=&"));
		scegli(a.mySpinner2, "Panda");
		aspetta(() -> testo(a, R.id.btn_cerca_form).equals("23 Risultati"));
		// Going back to the model placeholder must drop the modello parameter and restore the
		// brand-wide count of 28.
		scegli(a.mySpinner2, "Seleziona il modello");
		aspetta(() -> a.url_richiesta_tot_macchine.contains("&modello=&") && testo(a, R.id.btn_cerca_form).equals("28 Risultati"));
		scegli(a.mySpinner2, "Panda");
		aspetta(() -> testo(a, R.id.btn_cerca_form).equals("23 Risultati"));
		scegli((Spinner) a.findViewById(R.id.cerca_carburante), "Diesel");
		aspetta(() -> testo(a, R.id.btn_cerca_form).equals("9 Risultati"));
		scegli(a.spin_provincia, "L'Aquila");
		aspetta(() -> testo(a, R.id.btn_cerca_form).equals("3 Risultati"));
		assertTrue(cerca.isEnabled());
		scegli((Spinner) a.findViewById(R.id.cerca_importo), "Fino a 1000");
		// A limit of 1000 leaves nothing, and a zero count disables the search button again.
		aspetta(() -> testo(a, R.id.btn_cerca_form).equals("Nessun risultato"));
		assertFalse(cerca.isEnabled());
		// Price and province back on their placeholders remove those filters. The year bound of
		// 2011 on Fiat Panda Diesel then gives 3.
		scegli((Spinner) a.findViewById(R.id.cerca_importo), "Prezzo");
		scegli(a.spin_provincia, "Provincia");
		scegli((Spinner) a.findViewById(R.id.cerca_anno), "Fino al 2011");
		aspetta(() -> testo(a, R.id.btn_cerca_form).equals("3 Risultati"));

		// The year label "Fino al 2011" reaches the results as just "2011".
		cerca.performClick();
		Intent risultati = shadowOf(a).getNextStartedActivity();
		assertEquals(RisultatiRicercaAuto.class.getName(), risultati.getComponent().getClassName());
		assertEquals("Fiat", risultati.getStringExtra("scelta_marca"));
		assertEquals("2011", risultati.getStringExtra("scelta_anno"));

		RisultatiRicercaAuto r = apri(RisultatiRicercaAuto.class, risultati);
		// The results list must hold the same 3 rows the form counted.
		aspetta(() -> r.listview != null && r.listview.getAdapter() != null && r.listview.getAdapter().getCount() == 3);
	}

	@Test
	public void connessioneLentaRiprova() throws Exception {
		CercaAuto a = riprovaDopoConnessioneLenta(CercaAuto.class);
		// The form must end up with its brands loaded and its progress dialog closed.
		aspetta(() -> a.mySpinner.getCount() > 1 && !a.progDailog.isShowing());
	}

	/** The extras that CercaAuto hands to the results for Fiat Panda, with the form's placeholders. */
	static Intent ricerca(String anno, String prezzo, String km, String provincia) {
		Intent i = new Intent(contesto(), RisultatiRicercaAuto.class);
		i.putExtra("scelta_marca", "Fiat");
		i.putExtra("scelta_modello", "Panda");
		i.putExtra("scelta_anno", anno);
		i.putExtra("scelta_prezzo", prezzo);
		i.putExtra("scelta_km", km);
		i.putExtra("scelta_carburante", "Carburante");
		i.putExtra("scelta_provincia", provincia);
		return i;
	}

	@Test
	public void risultatiCaricanoLePaginePoiFiniscono() {
		// Year and km placeholders with an empty price and province apply no filter beyond Fiat
		// Panda.
		RisultatiRicercaAuto r = apri(RisultatiRicercaAuto.class, ricerca("Anno", "", "Chilometraggio", ""));
		aspetta(() -> r.listview != null && r.listview.getAdapter() != null && r.listview.getAdapter().getCount() >= 10);
		ListView lista = r.listview;
		// scorrere in fondo chiede le pagine seguenti finché una pagina ne ha al massimo una
		for (int giro = 0; giro < 5 && r.fine_annunci == 0; giro++) {
			lista.setSelection(lista.getAdapter().getCount() - 1);
			aspetta(() -> !r.prg_bar2.isShown());
		}
		aspetta(() -> r.fine_annunci == 1);
		// 23 rows matches the form's count for Fiat Panda, reached on the third page requested.
		assertEquals(23, lista.getAdapter().getCount());
		assertEquals(3, r.pagina_qry);

		// Clicking a row built by the adapter opens SchedaAuto with the car's title in "rank".
		lista.getAdapter().getView(0, null, lista).performClick();
		Intent scheda = shadowOf(r).getNextStartedActivity();
		assertEquals(SchedaAuto.class.getName(), scheda.getComponent().getClassName());
		assertEquals("Fiat Panda", scheda.getStringExtra("rank"));
	}

	@Test
	public void nessunRisultatoMostraAvvisoEChiude() {
		RisultatiRicercaAuto r = apri(RisultatiRicercaAuto.class, ricerca("1990", "Prezzo", "0", "Provincia"));
		// The activity stays open while the notice is up and finishes only when OK is pressed.
		aspetta(() -> ultimoAvviso().equals("Cerca auto: Nessun risultato disponibile"));
		assertFalse(r.isFinishing());
		premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(r.isFinishing());
	}

	@Test
	public void autoDelGarageRiempieIFiltri() {
		// One car with year 2019, fuel Diesel and no deadlines.
		contesto().getSharedPreferences("MyGarageZalmeZa", 0).edit()
				.putString("auto_garage", "Alfa Romeo;Giulietta;Mario;2019;0;Diesel;0;0;0;0;").commit();
		CercaAuto a = formConMarche();
		// A saved car makes the my-cars picker visible.
		assertTrue(visibile(a.findViewById(R.id.form_mie_auto)));
		scegli((Spinner) a.findViewById(R.id.mieauto), "Alfa Romeo Giulietta");
		// Choosing a garage car hides the brand form and copies its year and fuel into the
		// filters.
		assertFalse(visibile(a.findViewById(R.id.form_marca)));
		assertEquals("Fino al 2019", a.spinYear.getSelectedItem());
		assertEquals("Diesel", a.spin_carburante.getSelectedItem());
		// Either empty label is accepted.
		aspetta(() -> testo(a, R.id.btn_cerca_form).equals("0 Risultati") || testo(a, R.id.btn_cerca_form).equals("Nessun risultato"));
		scegli(a.spinYear, "Fino al 2020");
		// Raising the year bound to 2020 lets the one matching listing in.
		aspetta(() -> testo(a, R.id.btn_cerca_form).equals("1 Risultati"));
	}

	@Test
	public void scorciatoiaNuovaAutoSparisceASeiAuto() {
		ActivityController<CercaAuto> c = Robolectric.buildActivity(CercaAuto.class).setup();
		CercaAuto a = c.get();
		aspetta(() -> a.mySpinner.getCount() > 1);
		// With an empty garage the new-car shortcut shows and the my-cars picker does not.
		assertTrue(visibile(a.findViewById(R.id.form_nuova_auto)));
		assertFalse(visibile(a.findViewById(R.id.form_mie_auto)));
		clic(a, R.id.btn_nuova_auto);
		assertEquals(ActivityNewGarage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// di ritorno con sei auto nel garage
		StringBuilder sei = new StringBuilder();
		for (int k = 0; k < 6; k++)
			sei.append("Fiat;Panda;0;0;0;Benzina;0;0;0;0;");
		contesto().getSharedPreferences("MyGarageZalmeZa", 0).edit().putString("auto_garage", sei.toString()).commit();
		// Running the lifecycle back to resume is where the screen notices the changed garage.
		c.pause().stop().restart().start().resume();
		// la schermata si ricostruisce
		aspetta(() -> c.get() != a);
		CercaAuto b = c.get();
		assertFalse(visibile(b.findViewById(R.id.form_nuova_auto)));
		assertTrue(visibile(b.findViewById(R.id.form_mie_auto)));
		// Six cars plus one further entry.
		assertEquals(7, ((Spinner) b.findViewById(R.id.mieauto)).getCount());
	}
}
