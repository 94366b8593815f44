package zalmeza.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Without a connection each online screen opens NoInternet instead. */
public class SenzaConnessioneTest extends ProvaApp {

	@Test
	public void ogniSchermataOnlineApreNoInternet() {
		ConnectivityManager cm = (ConnectivityManager) contesto().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Class<?>[] schermate = { CercaAuto.class, RisultatiRicercaAuto.class, SchedaAuto.class, ElencoPreferiti.class, QuotaAuto.class,
				RicercheAuto.class, RisultatoQuotaAuto.class, ActivityCercaListini.class, ActivitySchedaListino.class, ActivityNewGarage.class,
				ActivityModificaAutoGarage.class };
		for (Class<?> schermata : schermate) {
			Intent i = new Intent(contesto(), schermata);
			i.putExtra("txt_tipologia_annuncio", "Privato");
			i.putExtra("scelta_marca", "Fiat");
			i.putExtra("scelta_modello", "Panda");
			i.putExtra("scelta_serie", "1.2 Easy");
			for (String vuoto : new String[] { "scelta_anno", "scelta_prezzo", "scelta_km", "scelta_carburante", "scelta_provincia" })
				i.putExtra(vuoto, "");
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) schermata, i).create().get();
			String aperte = "";
			for (Intent aperta; (aperta = shadowOf(a).getNextStartedActivity()) != null;)
				aperte += aperta.getComponent().getClassName() + " ";
			assertTrue(schermata.getSimpleName(), aperte.contains(NoInternet.class.getName()));
			assertTrue(schermata.getSimpleName(), a.isFinishing());
		}
	}
}
