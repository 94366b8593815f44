package zalmeza.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalmeza.stub.StubServer;

/** The ad sheet: opened from a link, its buttons, the report dialog and the favourites star. */
public class SchedaAutoTest extends ProvaApp {

	/** Opens ad ID from its link, as the browser hands it to the app, and returns the sheet's intent. */
	static Intent schedaDaCollegamento(String id) {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.annunci-host.example/rivenditori/" + id + ".html"));
		link.setClass(contesto(), RisultatiRicercaAuto.class);
		RisultatiRicercaAuto r = apri(RisultatiRicercaAuto.class, link);
		Intent[] scheda = new Intent[1];
		aspetta(() -> (scheda[0] = shadowOf(r).getNextStartedActivity()) != null);
		assertEquals(SchedaAuto.class.getName(), scheda[0].getComponent().getClassName());
		assertTrue(r.isFinishing());
		// la riga disegnata di nuovo non riapre la scheda
		r.listview.getAdapter().getView(0, null, r.listview);
		assertNull(shadowOf(r).getNextStartedActivity());
		return scheda[0];
	}

	static String testo(SchedaAuto a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void collegamentoApreLaSchedaDelRivenditore() {
		SchedaAuto a = apri(SchedaAuto.class, schedaDaCollegamento("1"));
		assertEquals("1", testo(a, R.id.id_annuncio));
		assertEquals("Rivenditore", testo(a, R.id.tipologia_annuncio));
		assertEquals("Via Roma 10", testo(a, R.id.rivenditore_indirizzo));
		Button vai = (Button) a.findViewById(R.id.avvia_navigatore);
		assertEquals("Vai da Auto Rossi", vai.getText().toString());
		vai.performClick();
		assertEquals("google.navigation:q=it+Via Roma 10+Milano", shadowOf(a).getNextStartedActivity().getData().toString());

		clic(a, R.id.chiama_annuncio);
		Intent chiamata = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiamata.getAction());
		assertEquals("tel: 021234567", chiamata.getData().toString());

		shadowOf(a).clickMenuItem(R.id.menuitem_condividi);
		Intent condividi = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.annunci-host.example/rivenditori/1.html", condividi.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(a).clickMenuItem(R.id.menuitem_home_va);
		assertEquals(ActivityMainMenu.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void annuncioPrivatoNascondeIDatiDelRivenditore() {
		SchedaAuto a = apri(SchedaAuto.class, schedaDaCollegamento("2"));
		assertEquals("Privato", testo(a, R.id.tipologia_annuncio));
		assertEquals("Chiama ora", ((Button) a.findViewById(R.id.chiama_annuncio)).getText().toString());
		assertFalse(visibile(a.findViewById(R.id.avvia_navigatore)));
		assertFalse(visibile(a.findViewById(R.id.rivenditore_fax)));
		aspetta(() -> ((android.widget.ImageView) a.findViewById(R.id.imageView1)).getDrawable() != null);
	}

	@Test
	public void collegamentoNonGestito() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.annunci-host.example/news/3.html"));
		link.setClass(contesto(), RisultatiRicercaAuto.class);
		RisultatiRicercaAuto r = apri(RisultatiRicercaAuto.class, link);
		assertEquals("Richiesta non gestibile", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
	}

	/** Ticks the given reasons in the report dialog and sends it; returns the server's answer. */
	static String segnala(SchedaAuto a, int... voci) {
		clic(a, R.id.segnala_annuncio);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView elenco = dialog.getListView();
		for (int v : voci)
			elenco.performItemClick(elenco.getChildAt(v), v, v);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog[] esito = new AlertDialog[1];
		aspetta(() -> (esito[0] = ShadowAlertDialog.getLatestAlertDialog()) != dialog && ultimoAvviso().startsWith("Segnala annuncio: "));
		return shadowOf(esito[0]).getMessage().toString();
	}

	@Test
	public void segnalazioneInviata() {
		SchedaAuto a = apri(SchedaAuto.class, schedaDaCollegamento("2"));
		assertEquals("Segnalazione inviata correttamente.Grazie per la collaborazione.", segnala(a, 0, 2));
		assertEquals("2:1-3-", StubServer.segnalazioni.get(0));
	}

	@Test
	public void segnalazioneSenzaVociOAnnuncioSconosciuto() {
		SchedaAuto a = apri(SchedaAuto.class, schedaDaCollegamento("2"));
		assertEquals("Devi selezionare almeno una voce dall'elenco", segnala(a));
		a.id_annuncio = "999";
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Errore nella segnalazione, riprova.", segnala(a, 1));
		assertTrue(StubServer.segnalazioni.isEmpty());
	}

	@Test
	public void stellaAggiungeERimuoveIlPreferito() {
		SharedPreferences pref = contesto().getSharedPreferences("PreferitiZalmeZa", 0);
		pref.edit().putString("MyPrefVA", "3,8").commit();
		SchedaAuto a = apri(SchedaAuto.class, schedaDaCollegamento("2"));
		shadowOf(a).clickMenuItem(R.id.menuitem_agg_preferiti);
		assertEquals("3,8,2", pref.getString("MyPrefVA", ""));
		assertEquals("Aggiunta ai preferiti", ShadowToast.getTextOfLatestToast());

		pref.edit().putString("MyPrefVA", "3,2,8,12").commit();
		shadowOf(a).clickMenuItem(R.id.menuitem_agg_preferiti);
		assertEquals("3,8,12", pref.getString("MyPrefVA", ""));
		assertEquals("Rimozione dai preferiti", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void limitePreferiti() {
		SharedPreferences pref = contesto().getSharedPreferences("PreferitiZalmeZa", 0);
		pref.edit().putString("MyPrefVA", "1,3,4,5,6,7,8,9,10,11").commit();
		SchedaAuto a = apri(SchedaAuto.class, schedaDaCollegamento("2"));
		shadowOf(a).clickMenuItem(R.id.menuitem_agg_preferiti);
		assertEquals("Limite preferiti raggiunto", ShadowToast.getTextOfLatestToast());
		assertEquals("1,3,4,5,6,7,8,9,10,11", pref.getString("MyPrefVA", ""));
		pref.edit().putString("MyPrefVA", "1,3,4,5,6,7,8,9,10").commit();
		shadowOf(a).clickMenuItem(R.id.menuitem_agg_preferiti);
		assertEquals("1,3,4,5,6,7,8,9,10,2", pref.getString("MyPrefVA", ""));
	}
}
