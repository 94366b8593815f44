/*
 * Wires each menu button to open its screen and keeps the licence expiry. onCreate first starts
 * ScheduleNotify, then loads the preferences, sets the button listeners and labels the licence
 * button. The licence button opens a date picker built in onCreateDialog. Its Ok stores the picked
 * date through datePickerListenerPatente and its Elimina removes it, and both refresh the label
 * with mostra_patente. pref and editor are set in onCreate and must exist before any of these run.
 */
package zalmeza.com;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

/**
 * The launcher: one button a screen, and the licence expiry, kept as "d-m-yyyy" under "patente"
 * of "UserZalmeZa".
 */
public class ActivityMainMenu extends Activity {

	/**
	 * Id passed to showDialog and received again by onCreateDialog; it is the only dialog id this
	 * screen uses.
	 */
	static final int DATE_DIALOG_PATENTE = 1;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	public Button btn_patente;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);

		// arma il controllo giornaliero delle scadenze
		startActivity(new Intent(this, ScheduleNotify.class));

		// Mode 0 is the private mode. The one editor is kept for the whole activity, and both the
		// date listener and the delete button commit through it.
		pref = getApplicationContext().getSharedPreferences("UserZalmeZa", 0);
		editor = pref.edit();

		apri(R.id.btn_cerca_auto, CercaAuto.class);
		apri(R.id.btn_quota_auto, QuotaAuto.class);
		apri(R.id.btn_vendi_auto, ActivityZalmeZa.class);
		apri(R.id.btn_listini, ActivityCercaListini.class);
		apri(R.id.btn_news_zalmeza, NewsFeedActivity.class);
		apri(R.id.btn_auto_preferite, ElencoPreferiti.class);
		apri(R.id.btn_lemieauto, ActivityElencoGarage.class);
		apri(R.id.btn_scadenze, ActivityElencoScadenze.class);
		apri(R.id.btn_quante_ricerche, RicercheAuto.class);

		btn_patente = (Button) findViewById(R.id.btn_patente);
		btn_patente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The deprecated dialog API calls onCreateDialog only the first time this id is
				// shown in the activity and reuses that dialog afterwards, so the start date is
				// read from the preferences once.
				showDialog(DATE_DIALOG_PATENTE);
			}
		});
		mostra_patente();
	}

	/**
	 * Wires a button to open a screen. schermata is final so the anonymous listener can capture
	 * it, and each click starts a new instance.
	 */
	private void apri(int id_bottone, final Class<?> schermata) {
		findViewById(id_bottone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityMainMenu.this, schermata));
			}
		});
	}

	/**
	 * Called at start and after every save or delete, so the label always matches the stored
	 * value.
	 */
	public void mostra_patente() {
		String patente = pref.getString("patente", "");
		if (patente.equals(""))
			btn_patente.setText("Scadenza patente");
		else
			btn_patente.setText("Patente: " + patente);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// il selettore parte dalla data salvata, altrimenti da oggi
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// A saved "5-1-2030" splits into day 5, month 0 (the picker counts months from 0) and year
		// 2030.
		String patente = pref.getString("patente", "");
		if (!patente.equals("")) {
			String[] mom = patente.split("-");
			day = Integer.parseInt(mom[0]);
			month = Integer.parseInt(mom[1]) - 1;
			year = Integer.parseInt(mom[2]);
		}
		DatePickerDialog dpd = new DatePickerDialog(this, datePickerListenerPatente, year, month, day);
		// Passing the dialog itself as listener makes Ok go through DatePickerDialog's own
		// handling, which calls datePickerListenerPatente with the picked date.
		dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "Ok", dpd);
		// Elimina removes the key rather than saving an empty string, so mostra_patente shows the
		// placeholder label again.
		dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Elimina", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editor.remove("patente");
				editor.commit();
				mostra_patente();
				Toast.makeText(getApplicationContext(), "Scadenza patente eliminata", Toast.LENGTH_SHORT).show();
			}
		});
		return dpd;
	}

	private DatePickerDialog.OnDateSetListener datePickerListenerPatente = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// mese da 1, come lo leggono ActivityElencoScadenze e Utils
			editor.putString("patente", selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear);
			// Picking year 2030, month 0, day 5 stores "5-1-2030". commit writes before returning,
			// so the label refresh that follows reads the new value.
			editor.commit();
			mostra_patente();
			Toast.makeText(getApplicationContext(), "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_principale, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuitem_informazioni) {
			startActivity(new Intent(this, InformazioniApp.class));
			return true;
		}
		// Other items are reported as not handled here.
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop mirror the activity's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
