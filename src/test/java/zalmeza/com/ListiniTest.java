/*
 * Drives the price-list screens end to end against StubServer. ActivityCercaListini fills three
 * chained spinners from the server (brand, then model, then series). It refuses the search until
 * all three are chosen, then starts ActivitySchedaListino with the choices as extras. The sheet
 * test opens that activity with the captured intent and reads both ViewPager pages. Every step
 * goes through the ProvaApp helpers, which idle the main looper so that server replies and
 * listeners have run before each assertion.
 */
package zalmeza.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalmeza.stub.StubServer;

/** Price lists: brand, model and series from the server, then the sheet's two pages. */
public class ListiniTest extends ProvaApp {

	/**
	 * Searches under the given root, so it reaches views on any pager page. It fails with a
	 * ClassCastException if the id is not a TextView.
	 */
	static String testo(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void marcaModelloSeriePoiScheda() {
		ActivityCercaListini a = apri(ActivityCercaListini.class);
		Spinner marche = (Spinner) a.findViewById(R.id.cerca_marca);
		// Waits for both the brand rows and the model spinner's adapter. Without this, the first
		// click would hit a screen still loading instead of testing the empty-form check.
		aspetta(() -> marche.getCount() == 4 && a.mySpinner2.getAdapter() != null);
		clic(a, R.id.btn_cerca_form);
		assertEquals("Tutti i campi sono obbligatori", ShadowToast.getTextOfLatestToast());

		scegli(marche, "Fiat");
		// Choosing a brand makes the screen load that brand's models from the server, so the count
		// is awaited before the next choice.
		aspetta(() -> a.mySpinner2.getCount() == 3);
		scegli(a.mySpinner2, "Panda");
		aspetta(() -> a.mySpinner3.getCount() == 3);
		clic(a, R.id.btn_cerca_form);
		assertEquals("Tutti i campi sono obbligatori", ShadowToast.getTextOfLatestToast());
		// A null next intent proves that the validation stopped the search rather than only
		// toasting.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		scegli(a.mySpinner3, "1.3 MultiJet Lounge & Style");
		clic(a, R.id.btn_cerca_form);
		Intent scheda = shadowOf(a).getNextStartedActivity();
		// In the extra, "&" is replaced by "_____", yet the sheet below shows the original text.
		// ActivitySchedaListino must therefore undo that replacement, and only a series containing
		// "&" exercises it.
		assertEquals("1.3 MultiJet Lounge _____ Style", scheda.getStringExtra("scelta_serie"));

		ActivitySchedaListino s = apri(ActivitySchedaListino.class, scheda);
		ViewPager pager = (ViewPager) s.findViewById(R.id.pager);
		// Waits for a view from each of the two pages, because the pages' views appear only after
		// the adapter has been set and the looper has run.
		aspetta(() -> pager.getAdapter() != null && s.findViewById(R.id.text_marca) != null && s.findViewById(R.id.allestimento_annuncio) != null);
		assertEquals("Scheda", pager.getAdapter().getPageTitle(0));
		assertEquals("Fiat", testo(s.getWindow().getDecorView(), R.id.text_marca));
		assertEquals("1.3 MultiJet Lounge & Style", testo(s.getWindow().getDecorView(), R.id.text_serie));
		assertEquals("17.900 €", testo(s.getWindow().getDecorView(), R.id.text_prezzo));
		assertEquals("1248 cc", testo(s.getWindow().getDecorView(), R.id.text_cilindrata));
		ImageView foto = (ImageView) s.findViewById(R.id.image_auto_listino);
		// The photo arrives separately from the text fields, so it is awaited on its own.
		aspetta(() -> foto.getDrawable() != null);

		assertEquals("Accessori & Optionals", pager.getAdapter().getPageTitle(1));
		pager.setCurrentItem(1);
		// The decor view holds the views of both pages, so second-page ids are searched from the
		// same root.
		View pagina2 = s.getWindow().getDecorView();
		assertTrue(testo(pagina2, R.id.allestimento_annuncio).startsWith("Clima\n -Automatico\n\nRadio\n -Touch 7 pollici"));
		assertFalse(visibile(pagina2.findViewById(R.id.optionals_annuncio)));
		// btn_optionals swaps the two lists. The optionals become visible, the fitting list is
		// hidden, and btn_allestimento remains available to switch back.
		clic(s, R.id.btn_optionals);
		assertTrue(visibile(pagina2.findViewById(R.id.optionals_annuncio)));
		assertEquals("Tetto apribile € 800\n\nNavigatore € 650\n\n", testo(pagina2, R.id.optionals_annuncio));
		assertFalse(visibile(pagina2.findViewById(R.id.allestimento_annuncio)));
		assertNotNull(pagina2.findViewById(R.id.btn_allestimento));
	}

	@Test
	public void connessioneLentaRiprova() throws Exception {
		ActivityCercaListini a = riprovaDopoConnessioneLenta(ActivityCercaListini.class);
		Spinner marche = (Spinner) a.findViewById(R.id.cerca_marca);
		// Passes only if the retried load filled the brands and its own progress dialog was
		// closed.
		aspetta(() -> marche.getCount() == 4 && !a.progDailog.isShowing());
	}

	@Test
	public void tornatoIndietroScegliUnAltroModello() {
		// After the first search the same activity stays open, because the started intent is only
		// recorded. Choosing again stands for coming back from the sheet. Changing the model must
		// reload the series so that "1.4 Super" exists, and the new intent must carry the new
		// model.
		ActivityCercaListini a = apri(ActivityCercaListini.class);
		Spinner marche = (Spinner) a.findViewById(R.id.cerca_marca);
		aspetta(() -> marche.getCount() == 4);
		scegli(marche, "Alfa Romeo");
		scegli(a.mySpinner2, "Giulietta");
		scegli(a.mySpinner3, "1.6 JTDm Super");
		clic(a, R.id.btn_cerca_form);
		assertEquals("Alfa Romeo", shadowOf(a).getNextStartedActivity().getStringExtra("scelta_marca"));

		scegli(a.mySpinner2, "Mito");
		scegli(a.mySpinner3, "1.4 Super");
		clic(a, R.id.btn_cerca_form);
		assertEquals("Mito", shadowOf(a).getNextStartedActivity().getStringExtra("scelta_modello"));
	}

	@Test
	public void rotazioneMentreLaSchedaCarica() {
		// Opens the sheet directly with extras, without going through the search screen.
		Intent i = new Intent(contesto(), ActivitySchedaListino.class);
		i.putExtra("scelta_marca", "Fiat");
		i.putExtra("scelta_modello", "Panda");
		i.putExtra("scelta_serie", "1.2 Easy");
		ActivityController<ActivitySchedaListino> c;
		// il server risponde solo dopo la rotazione
		synchronized (StubServer.class) {
			c = Robolectric.buildActivity(ActivitySchedaListino.class, i).setup();
			// The loading dialog is taken before recreate, because afterwards the latest dialog
			// could be the new instance's.
			Dialog caricamento = ShadowDialog.getLatestDialog();
			c.recreate();
			// The dialog opened by the destroyed instance must be closed once that instance is
			// gone, while the server still has not answered.
			assertFalse(caricamento.isShowing());
		}
		// After the lock is released, the reply must still fill the recreated activity's pager.
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.pager);
		aspetta(() -> pager.getAdapter() != null);
	}
}
