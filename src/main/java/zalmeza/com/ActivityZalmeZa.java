/*
 * Collects a car ad in nine text fields, prefilled from whatever extras the opening screen passes,
 * and publishes it with one GET request. pubblica checks the required fields and the connection,
 * then builds the query into url_inserimento. It then starts InserisciAnnuncio, which fetches the
 * JSON answer off the main thread and shows the outcome on the main thread. The task reads
 * url_inserimento, so pubblica must set it before execute.
 */
package zalmeza.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Insert-ad form. QuotaAuto and RicercheAuto fill it from their extras; publishing sends it to the
 * server.
 */
public class ActivityZalmeZa extends Activity {

	EditText marca, modello, anno, km, carburante, prezzo, nome, telefono, email;
	/**
	 * Written by pubblica and read by the background task; it holds the last URL built.
	 */
	public String url_inserimento = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The enter animation is set before super.onCreate; onPause sets the matching exit one.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vendi_auto);

		marca = (EditText) findViewById(R.id.marcavendita);
		modello = (EditText) findViewById(R.id.modellovendita);
		anno = (EditText) findViewById(R.id.your_anno);
		km = (EditText) findViewById(R.id.your_km);
		carburante = (EditText) findViewById(R.id.your_carburante);
		prezzo = (EditText) findViewById(R.id.your_prezzo);
		nome = (EditText) findViewById(R.id.your_name);
		telefono = (EditText) findViewById(R.id.your_telefono);
		email = (EditText) findViewById(R.id.your_email);

		Intent i = getIntent();
		// QuotaAuto and RicercheAuto hand on the brand with "+" and the model with "_" for spaces.
		if (i.hasExtra("marca")) marca.setText(i.getStringExtra("marca").replace("+", " "));
		if (i.hasExtra("modello")) modello.setText(i.getStringExtra("modello").replace("_", " "));
		// A missing extra yields null, which TextView shows as empty text, so these four need no
		// hasExtra check.
		anno.setText(i.getStringExtra("anno"));
		km.setText(i.getStringExtra("km"));
		carburante.setText(i.getStringExtra("carburante"));
		prezzo.setText(i.getStringExtra("prezzo"));

		Button btn_pubblica = (Button) findViewById(R.id.btn_pubblica2);
		btn_pubblica.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pubblica();
			}
		});
	}

	private static String testo(EditText campo) {
		return campo.getText().toString().trim();
	}

	public void pubblica() {
		// Each missing required field appends ", Name". With Marca and Telefono empty this gives
		// ", Marca, Telefono", and substring(2) drops the leading separator to show "Marca,
		// Telefono". Anno, km, carburante and email may stay empty.
		String mancanti = "";
		if (testo(marca).equals("")) mancanti += ", Marca";
		if (testo(modello).equals("")) mancanti += ", Modello";
		if (testo(prezzo).equals("")) mancanti += ", Prezzo";
		if (testo(nome).equals("")) mancanti += ", Nome";
		if (testo(telefono).equals("")) mancanti += ", Telefono";
		if (!mancanti.equals("")) {
			Toast.makeText(getApplicationContext(), "Campi obbligatori: " + mancanti.substring(2), Toast.LENGTH_SHORT).show();
			return;
		}
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			// Without a connection the form closes and its input is lost; NoInternet takes its
			// place.
			finish();
			startActivity(new Intent(this, NoInternet.class));
			return;
		}
		try {
			// Each trimmed value is URL-encoded, so spaces, "&" and "=" in a field cannot break
			// the query. Empty optional fields go out as empty parameters.
			url_inserimento = "http://www.zalmeza.com/api/android/inserisci_annuncio.php?marca=" + URLEncoder.encode(testo(marca), "UTF-8")
					+ "&modello=" + URLEncoder.encode(testo(modello), "UTF-8")
					+ "&anno=" + URLEncoder.encode(testo(anno), "UTF-8")
					+ "&km=" + URLEncoder.encode(testo(km), "UTF-8")
					+ "&carburante=" + URLEncoder.encode(testo(carburante), "UTF-8")
					+ "&prezzo=" + URLEncoder.encode(testo(prezzo), "UTF-8")
					+ "&nome=" + URLEncoder.encode(testo(nome), "UTF-8")
					+ "&telefono=" + URLEncoder.encode(testo(telefono), "UTF-8")
					+ "&email=" + URLEncoder.encode(testo(email), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this only turns a checked exception into an
			// unchecked one.
			throw new RuntimeException(e);
		}
		// A new task each time, since an AsyncTask instance can run only once.
		new InserisciAnnuncio().execute();
	}

	private class InserisciAnnuncio extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			return JSONfunctions.getJSONfromURL(url_inserimento);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			JSONObject esito = null;
			// The expected answer is an object whose "posts" array holds one result. A null reply,
			// a missing array or a missing first element all end in the failure dialog.
			if (json != null && json.optJSONArray("posts") != null)
				esito = json.optJSONArray("posts").optJSONObject(0);
			if (esito != null && esito.optString("inserimento").equals("1")) {
				// Back and outside touches can't dismiss it; only OK, which also closes the form.
				new AlertDialog.Builder(ActivityZalmeZa.this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle("Annuncio pubblicato")
						.setCancelable(false)
						.setMessage("Il tuo annuncio n. " + esito.optString("id_annuncio") + " è stato pubblicato.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.show();
			} else {
				// On failure the dialog only closes itself, and the form stays filled for another
				// try.
				new AlertDialog.Builder(ActivityZalmeZa.this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle("Vendi auto")
						.setMessage("Annuncio non pubblicato, riprova.")
						.setPositiveButton("OK", null)
						.show();
			}
		}
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
