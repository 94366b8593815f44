/*
 * Turns saved d-m-yyyy dates into day counts and compares them with GIORNI_AVVISO: under one day
 * left means overdue, up to seven means close. Garage deadlines are totalled into at most two
 * notifications, and the licence gets its own. The fixed ids make each day's run replace the
 * previous notification instead of adding another.
 */
package zalmeza.com;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.sql.Date;
import java.util.Calendar;

/**
 * Daily deadline check run by ScheduleNotify: posts a notification for the garage deadlines and
 * the licence that are due or close. Each notification opens ActivityElencoScadenze.
 */
public class Utils {

	static final int NOTIFICA_PATENTE = 110;
	static final int NOTIFICA_IN_SCADENZA = 111;
	static final int NOTIFICA_SCADUTE = 112;
	// giorni entro cui una scadenza viene segnalata
	static final int GIORNI_AVVISO = 7;

	/**
	 * Days from today to a "d-m-yyyy" date (one-based month), counted as ActivityElencoScadenze
	 * counts them.
	 */
	public long giorni_mancanti(String data) {
		Calendar calendario = Calendar.getInstance();
		String[] mom = data.split("-");
		Date today = new Date(calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));
		Date prox = new Date(Integer.parseInt(mom[2]), Integer.parseInt(mom[1]) - 1, Integer.parseInt(mom[0]));
		// Both dates are built the same way at local midnight, so the difference is whole days
		// except for a daylight-saving hour. Rounding turns 23 hours (0.958 days) into 1.
		return Math.round((prox.getTime() - today.getTime()) / 86400000.0);
	}

	public void controlla_scadenze(SharedPreferences pref, SharedPreferences.Editor editor, Activity a) {
		// ten fields a car, deadlines at fields 6 to 9, "0" when unset
		String[] my_garage = pref.getString("auto_garage", "").split(";");
		// An empty value splits to one empty string, so tta is 0 and nothing is checked. split
		// drops the empty piece after the final ";", so each car is exactly ten parts.
		int tta = my_garage.length / 10;
		int scadute = 0;
		int in_scadenza = 0;
		for (int i = 0; i < tta; i++) {
			for (int k = 6; k <= 9; k++) {
				String scd = my_garage[i * 10 + k];
				if (scd.equals("0"))
					continue;
				long gg = giorni_mancanti(scd);
				// Today gives 0 and counts as overdue; a past date gives a negative count.
				if (gg < 1)
					scadute++;
				else if (gg <= GIORNI_AVVISO)
					in_scadenza++;
			}
		}
		if (scadute > 0)
			notifica(a, NOTIFICA_SCADUTE, "Scadenze superate", scadute == 1 ? "Hai una scadenza superata" : "Hai " + scadute + " scadenze superate");
		if (in_scadenza > 0)
			notifica(a, NOTIFICA_IN_SCADENZA, "Scadenze in arrivo", in_scadenza == 1 ? "Hai una scadenza nei prossimi 7 giorni" : "Hai " + in_scadenza + " scadenze nei prossimi 7 giorni");
	}

	public void controlla_scadenza_patente(SharedPreferences pref, SharedPreferences.Editor editor, Activity a) {
		String patente = pref.getString("patente", "");
		if (patente.equals(""))
			return;
		long gg = giorni_mancanti(patente);
		// Both licence messages share one id, so an overdue notice replaces an earlier closing
		// one.
		if (gg < 1)
			notifica(a, NOTIFICA_PATENTE, "Patente", "La patente è scaduta");
		else if (gg <= GIORNI_AVVISO)
			notifica(a, NOTIFICA_PATENTE, "Patente", gg == 1 ? "La patente scade tra un giorno" : "La patente scade tra " + gg + " giorni");
	}

	private void notifica(Activity a, int id, String titolo, String testo) {
		Intent intent = new Intent(a, ActivityElencoScadenze.class);
		// The notification id doubles as request code, which keeps the PendingIntents apart, since
		// their intents are otherwise identical.
		PendingIntent pendingIntent = PendingIntent.getActivity(a, id, intent, 0);
		Notification notification = new Notification.Builder(a)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(titolo)
				.setContentText(testo)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// notify with an id already shown updates that notification in place.
		manager.notify(id, notification);
	}
}
