/*
 * Tests the deadline features. ActivityElencoScadenze lists the licence and car deadlines, and
 * EmployerArrayAdapterScadenze gives each one its wording and colour. ScheduleNotify posts
 * reminders and schedules its own next run at 11:00 through AlarmManager, and
 * BootNotificationReceiver starts it again after a reboot. Dates are built relative to today with
 * tra, and oraLocale switches the default time zone to control the local hour, which rimettiZona
 * restores after every test.
 */
package zalmeza.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Deadlines: the list with days left in words and colours, and the daily reminders at 11. */
public class ScadenzeTest extends ProvaApp {

	private final TimeZone zona = TimeZone.getDefault();

	@After
	public void rimettiZona() {
		TimeZone.setDefault(zona);
	}

	/** Today plus some days, as "d-m-yyyy". */
	static String tra(int giorni) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, giorni);
		// Calendar months start at 0, hence the +1. No field is padded, matching the "d-m-yyyy"
		// strings the app stores.
		return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
	}

	static void garage(String auto) {
		contesto().getSharedPreferences("MyGarageZalmeZa", 0).edit().putString("auto_garage", auto).commit();
	}

	static void patente(String data) {
		contesto().getSharedPreferences("UserZalmeZa", 0).edit().putString("patente", data).commit();
	}

	/** A zone whose clock now reads the given hour. */
	static void oraLocale(int ora) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset that makes the local hour equal ora, reduced to 0..23 and then shifted to
		// -11..+12 so it is a valid GMT offset. For example, ora 11 at 20 UTC gives (-9 % 24 + 24)
		// % 24 = 15, which becomes -9, so GMT-9 shows 11.
		int scarto = ((ora - utc) % 24 + 24) % 24;
		if (scarto > 12)
			scarto -= 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", scarto)));
		// The assertion would fail if the UTC hour changed between the two readings.
		assertEquals(ora, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	}

	static View riga(ListView lista, int i) {
		return lista.getAdapter().getView(i, null, lista);
	}

	static String testo(View riga, int id) {
		return ((TextView) riga.findViewById(id)).getText().toString();
	}

	@Test
	public void elencoConLaPatenteELeScadenzeDelleAuto() {
		patente(tra(400));
		// In each ten-field car, the seventh to tenth fields are deadlines, and "0" means none.
		// The Panda has two (-2 and +5 days) and the BMW one (+20). Together with the licence,
		// that makes four rows, the licence first.
		garage("Fiat;Panda;0;0;0;Benzina;" + tra(-2) + ";0;" + tra(5) + ";0;" + "BMW;X1;Anna;0;0;Diesel;0;" + tra(20) + ";0;0;");
		ActivityElencoScadenze a = apri(ActivityElencoScadenze.class);
		ListView lista = a.getListView();
		assertEquals(4, lista.getAdapter().getCount());
		View patente = riga(lista, 0);
		assertEquals("Patente: " + tra(400), testo(patente, R.id.textViewScadenza));
		// 400 days reads as one year and 35 days, counting a year as 365 days.
		assertEquals("Manca un anno e 35 giorni", testo(patente, R.id.textViewScadenzaGg));
		View scaduta = riga(lista, 1);
		assertEquals("Assicurazione: " + tra(-2), testo(scaduta, R.id.textViewScadenza));
		assertEquals("SCADUTO!!", testo(scaduta, R.id.textViewScadenzaGg));
		// An expired row gets a red background, not only red text.
		assertEquals(Color.parseColor("#9D0000"), ((ColorDrawable) scaduta.findViewById(R.id.employee).getBackground()).getColor());
		assertEquals("Mancano 5 giorni", testo(riga(lista, 2), R.id.textViewScadenzaGg));
		View bmw = riga(lista, 3);
		assertEquals("X1 di Anna", testo(bmw, R.id.textViewModello));
		assertEquals(Color.parseColor("#009D00"), ((TextView) bmw.findViewById(R.id.textViewScadenzaGg)).getCurrentTextColor());

		// Row 3 is the BMW, the second car in the garage string, so posizione_array is "1".
		lista.performItemClick(null, 3, 3);
		Intent auto = shadowOf(a).getNextStartedActivity();
		assertEquals("1", auto.getStringExtra("posizione_array"));
		assertEquals("X1", auto.getStringExtra("modello_auto"));
	}

	@Test
	public void giorniInParoleEColori() {
		// Covers each wording boundary. 0 is expired, 1 is singular, and 39 is still exact days
		// while 75 reads as about 2 months. 365 is one year, and 800 is 730 days plus 70.
		int[] giorni = { 0, 1, 7, 8, 39, 75, 365, 366, 730, 731, 800 };
		String[] attese = { "SCADUTO!!", "Manca un giorno", "Mancano 7 giorni", "Mancano 8 giorni", "Mancano 39 giorni", "Mancano circa 2 mesi",
				"Manca un anno", "Manca un anno e un giorno", "Mancano 2 anni", "Mancano 2 anni e un giorno", "Mancano 2 anni e 70 giorni" };
		// Colours are checked only for the first four day counts: 0 and 1 are red, 7 is orange,
		// and 8 is green.
		String[] colori = { "#9D0000", "#9D0000", "#F77B00", "#009D00" };
		List<EmployerAutoGarage> dati = new ArrayList<EmployerAutoGarage>();
		for (int g : giorni)
			dati.add(new EmployerAutoGarage("Panda", "0", "", "x", "Bollo", "" + g, "0"));
		ListView lista = new ListView(contesto());
		lista.setAdapter(new EmployerArrayAdapterScadenze(contesto(), dati));
		for (int i = 0; i < giorni.length; i++)
			assertEquals(attese[i], testo(riga(lista, i), R.id.textViewScadenzaGg));
		for (int i = 0; i < colori.length; i++)
			assertEquals(Color.parseColor(colori[i]), ((TextView) riga(lista, i).findViewById(R.id.textViewScadenzaGg)).getCurrentTextColor());
	}

	@Test
	public void avvisiQuandoMancanoScadenzeOAuto() {
		ActivityElencoScadenze vuoto = apri(ActivityElencoScadenze.class);
		// With no garage cars, the button asks for a car. With a car but no deadlines, it asks for
		// deadlines and leads to ActivityElencoGarage.
		assertEquals("Inserisci auto", ((Button) vuoto.findViewById(R.id.btn_ins_new)).getText().toString());

		garage("Fiat;Panda;0;0;0;Benzina;0;0;0;0;");
		ActivityElencoScadenze senza = apri(ActivityElencoScadenze.class);
		assertEquals("Non ci sono scadenze", ((TextView) senza.findViewById(R.id.avviso)).getText().toString());
		Button vai = (Button) senza.findViewById(R.id.btn_ins_new);
		assertEquals("Inserisci scadenze", vai.getText().toString());
		vai.performClick();
		assertEquals(ActivityElencoGarage.class.getName(), shadowOf(senza).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alleUndiciNotificheEPoiAllarme() {
		oraLocale(11);
		patente(tra(3));
		// -1 and today both count as past, giving "2 scadenze superate". 6 days falls within the
		// week, 30 days triggers nothing, and the licence, due in 3 days, gets its own
		// notification.
		garage("Fiat;Panda;0;0;0;Benzina;" + tra(-1) + ";" + tra(0) + ";" + tra(6) + ";" + tra(30) + ";");
		Robolectric.buildActivity(ScheduleNotify.class).setup();
		NotificationManager nm = (NotificationManager) contesto().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Hai 2 scadenze superate", shadowOf(shadowOf(nm).getNotification(112)).getContentText().toString());
		assertEquals("Hai una scadenza nei prossimi 7 giorni", shadowOf(shadowOf(nm).getNotification(111)).getContentText().toString());
		assertEquals("La patente scade tra 3 giorni", shadowOf(shadowOf(nm).getNotification(110)).getContentText().toString());
		assertEquals(ActivityElencoScadenze.class.getName(),
				shadowOf(shadowOf(nm).getNotification(110).contentIntent).getSavedIntent().getComponent().getClassName());

		// il giorno dopo alle 11:00
		long minuti = minutiAlleUndici();
		// It is already 11, so the next alarm is tomorrow at 11:00. That is more than 23 hours and
		// at most 24 hours away, since minutes are truncated.
		assertTrue(minuti > 23 * 60 && minuti <= 24 * 60);

		apri(ActivityElencoScadenze.class);
		// Opening the list clears every notification.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void primaDelleUndiciSoloLAllarme() {
		oraLocale(9);
		patente(tra(3));
		Robolectric.buildActivity(ScheduleNotify.class).setup();
		NotificationManager nm = (NotificationManager) contesto().getSystemService(Context.NOTIFICATION_SERVICE);
		// Before 11, nothing is posted and only the alarm is set, for today at 11:00.
		assertEquals(0, shadowOf(nm).size());
		long minuti = minutiAlleUndici();
		assertTrue(minuti > 60 && minuti <= 120);
	}

	static ShadowAlarmManager shadowAlarm() {
		return shadowOf((AlarmManager) contesto().getSystemService(Context.ALARM_SERVICE));
	}

	/** Minutes from now to the alarm that ScheduleNotify set for itself, which rings at 11:00. */
	static long minutiAlleUndici() {
		ShadowAlarmManager.ScheduledAlarm allarme = shadowAlarm().peekNextScheduledAlarm();
		assertNotNull(allarme);
		// The alarm's PendingIntent must start ScheduleNotify again.
		assertEquals(ScheduleNotify.class.getName(), shadowOf(allarme.operation).getSavedIntent().getComponent().getClassName());
		Calendar ora = Calendar.getInstance();
		ora.setTimeInMillis(allarme.getTriggerAtMs());
		assertEquals(11, ora.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, ora.get(Calendar.MINUTE));
		// Integer division truncates to whole minutes.
		return (allarme.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
	}

	@Test
	public void alRiavvioParteIlControllo() {
		new BootNotificationReceiver().onReceive(contesto(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent avvio = shadowOf(RuntimeEnvironmentHolder.app()).getNextStartedActivity();
		// After a boot, the receiver starts ScheduleNotify with refresh_reminders set.
		assertEquals(ScheduleNotify.class.getName(), avvio.getComponent().getClassName());
		assertTrue(avvio.getBooleanExtra("refresh_reminders", false));
		// The null proves that exactly one activity was started.
		assertNull(shadowOf(RuntimeEnvironmentHolder.app()).getNextStartedActivity());
	}

	static class RuntimeEnvironmentHolder {
		/**
		 * Casts the test context to Application so that shadowOf can read the activities it
		 * started.
		 */
		static android.app.Application app() {
			return (android.app.Application) contesto();
		}
	}
}
