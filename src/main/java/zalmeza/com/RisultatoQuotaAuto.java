/*
 * Shows a list of car listings matching the brand, model, year, mileage and fuel chosen on the
 * previous screen, fetched page by page as JSON. onCreate reads the choices from the Intent,
 * builds the request URL and starts a DownloadJSON task, which downloads on a worker thread and
 * hands rows to the UI thread in onPostExecute. The first result creates the ListView adapter over
 * arraylist. Later pages are requested from an endless scroll listener, which bumps the page
 * counter, rebuilds the URL and starts a new task that appends to the same list.
 */
package zalmeza.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RisultatoQuotaAuto extends Activity {

	public ProgressDialog progDailog;

	ProgressBar prg_bar;

	// Declare Variables
	JSONObject jsonobject;
	JSONArray jsonarray;
	ListView listview;
	ListViewAdapter adapter;
	ProgressDialog mProgressDialog;
	ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();

	/**
	 * Keys under which each listing row map is stored; the adapter's rows are read by these names.
	 */
	static String RANK = "rank";
	static String COUNTRY = "country";
	static String POPULATION = "population";
	static String FLAG = "flag";

	static String KM = "txt_km";
	static String ANNO = "txt_anno";
	static String ALIMENTAZIONE = "txt_alimentazione";
	static String TIPOLOGIA_ANNUNCIO = "txt_tipologia_annuncio";
	static String TELEFONO = "txt_telefono";
	static String KW = "txt_kw";
	static String CILINDRATA = "txt_cilindrata";
	static String MESE = "txt_mese";
	static String CAMBIO = "txt_cambio";
	static String TIPO = "txt_tipo";
	static String PORTE = "txt_porte";
	static String MARCE = "txt_marce";
	static String POSTI = "txt_posti";
	static String COLORE = "txt_colore";
	static String OPTIONALS = "txt_optionals";
	static String DESCRIZIONE = "txt_descrizione";
	static String RIVENDITORE = "txt_rivenditore";
	static String EMAIL = "txt_email";
	static String CITTA_RIV = "txt_citta_riv";
	static String INDIRIZZO_RIV = "txt_indirizzo_riv";
	static String CELLULARE_RIV = "txt_cellulare_riv";
	static String FAX_RIV = "txt_fax_riv";
	static String SITO_RIV = "txt_sito_riv";
	static String ID_ANNUNCIO = "txt_id_annuncio";

	/**
	 * Page counter for follow-up requests: it is 0 for the first load, and each scroll load adds
	 * one before building the URL, giving pag=1, then pag=2.
	 */
	int pagina_qry = 0;
	String scelta_marca_id = "";
	String scelta_marca = "";
	String scelta_modello_id = "";
	String scelta_modello = "";
	String scelta_anno = "";
	String scelta_km = "";
	String scelta_carburante = "";

	/**
	 * 0 until the adapter exists; once it is 1, onPostExecute reuses the adapter instead of
	 * creating a new one.
	 */
	public int esiste = 0;
	/**
	 * Set to 1 when a response holds at most one post; after that no new scroll listener is
	 * installed.
	 */
	public int fine_annunci = 0;
	/**
	 * Written on the UI thread and read by doInBackground on a worker thread, so it must be set
	 * before each task is executed.
	 */
	public String url_richiesta_macchine = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate so the entry animation applies to this activity's opening
		// transition.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);

		super.onCreate(savedInstanceState);

		ConnectionDetector cd;

		cd = new ConnectionDetector(getApplicationContext());
		// Check if Internet present
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			// finish() only schedules the activity to close, so the rest of onCreate still runs
			// after this.
			finish();

			Intent no_internet = new Intent(this, NoInternet.class);
			startActivity(no_internet);
		}

		pagina_qry = 0;
		fine_annunci = 0;

		Intent i = getIntent();
		scelta_marca_id = i.getStringExtra("scelta_marca_id");
		scelta_marca = i.getStringExtra("scelta_marca");

		scelta_modello_id = i.getStringExtra("scelta_modello_id");
		scelta_modello = i.getStringExtra("scelta_modello");

		scelta_anno = i.getStringExtra("scelta_anno");
		scelta_km = i.getStringExtra("scelta_km");
		scelta_carburante = i.getStringExtra("scelta_carburante");

		// Only the brand id is required; model and the other filters may be absent.
		if (scelta_marca_id == null) {
			Toast.makeText(getApplicationContext(), "Devi scegliere almeno la marca", Toast.LENGTH_SHORT).show();

			Intent ritorna = new Intent(this, QuotaAuto.class);
			startActivity(ritorna);

		} else {
			caricamento_incorso();

			// Assumes scelta_marca is present whenever its id is. For example, "Alfa Romeo" is
			// sent as "Alfa+Romeo" and model "Giulia Sprint" as "Giulia_Sprint".
			scelta_marca = scelta_marca.replace(" ", "+");
			if (scelta_modello != null)
				scelta_modello = scelta_modello.replace(" ", "_");

			// Absent extras are null and Java string concatenation writes them as the text "null",
			// e.g. "&anno=null".
			url_richiesta_macchine = "http://www.listings.example/api/android/quota_auto.php?" + "marca=" + scelta_marca +
					"&modello=" + scelta_modello + "&anno=" + scelta_anno +
					"&km=" + scelta_km + "&carburante=" + scelta_carburante;

			// The layout must be set before findViewById, or the progress bar lookup returns null.
			setContentView(R.layout.listview_auto);

			prg_bar = (ProgressBar) findViewById(R.id.progressBar1);

			// Execute DownloadJSON AsyncTask
			new DownloadJSON().execute();

			// execute() returns at once, so this closes the blocking dialog while the download is
			// still running; the progress bar stays visible until onPostExecute hides it.
			fine_caricamento();
		}
	}

	public void customLoadMoreDataFromApi(int offset) {
		// The offset argument is not used in the URL; the page number comes from pagina_qry alone.
		pagina_qry++;

		url_richiesta_macchine = "http://www.listings.example/api/android/quota_auto.php?" + "marca=" + scelta_marca +
				"&modello=" + scelta_modello + "&anno=" + scelta_anno +

				"&km=" + scelta_km + "&carburante=" + scelta_carburante + "&pag=" + pagina_qry;

		esiste = 1;
	}

	public void caricamento_incorso() {
		progDailog = ProgressDialog.show(this, "",
				"Caricamento...", true);
		// Not cancelable, so the back button cannot dismiss it while loading.
		progDailog.setCancelable(false);
	}

	public void fine_caricamento() {
		// Relies on caricamento_incorso having run first, since progDailog is only assigned there.
		if (progDailog.isShowing()) {
			progDailog.dismiss();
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
		// Paired with activityStop in onStop so analytics sees each visible session.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	// DownloadJSON AsyncTask
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {

		// righe di questa pagina, aggiunte all'elenco sul thread principale
		ArrayList<HashMap<String, String>> pagina = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(RisultatoQuotaAuto.this);
			// Set progressdialog title
			mProgressDialog.setTitle("Vendi Auto Kit");
			// Set progressdialog message
			mProgressDialog.setMessage("Caricamento...");
			mProgressDialog.setIndeterminate(false);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on the worker thread, so the network call stays off the UI thread.
			jsonobject = JSONfunctions.getJSONfromURL(url_richiesta_macchine);

			try {
				// Locate the array name in JSON
				jsonarray = jsonobject.getJSONArray("posts");

				// Every post joins the list. One post or none marks the results as finished.
				if(jsonarray.length() > 0) {

					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "eccomi", Toast.LENGTH_SHORT).show();
						}
					});

					for (int i = 0; i < jsonarray.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Overwrites the shared jsonobject field with the current post, replacing
						// the whole response object.
						jsonobject = jsonarray.getJSONObject(i);

						// Every key gets the same "prezzo_finale" value, so a post
						// {"prezzo_finale":"12500"} yields a map with all 28 keys set to "12500".
						// getString throws if the field is missing, which ends the loop; rows
						// already collected are still added.
						map.put(RANK, jsonobject.getString("prezzo_finale"));
						map.put(COUNTRY,jsonobject.getString("prezzo_finale"));
						map.put(POPULATION,jsonobject.getString("prezzo_finale"));
						map.put(FLAG,jsonobject.getString("prezzo_finale"));

						map.put(KM,jsonobject.getString("prezzo_finale"));		
						map.put(ANNO,jsonobject.getString("prezzo_finale"));
						map.put(ALIMENTAZIONE,jsonobject.getString("prezzo_finale"));
						map.put(TIPOLOGIA_ANNUNCIO,jsonobject.getString("prezzo_finale"));
						map.put(TELEFONO,jsonobject.getString("prezzo_finale"));
						map.put(KW,jsonobject.getString("prezzo_finale"));
						map.put(CILINDRATA,jsonobject.getString("prezzo_finale"));
						map.put(MESE,jsonobject.getString("prezzo_finale"));
						map.put(CAMBIO,jsonobject.getString("prezzo_finale"));
						map.put(TIPO,jsonobject.getString("prezzo_finale"));
						map.put(PORTE,jsonobject.getString("prezzo_finale"));
						map.put(MARCE,jsonobject.getString("prezzo_finale"));
						map.put(POSTI,jsonobject.getString("prezzo_finale"));
						map.put(COLORE,jsonobject.getString("prezzo_finale"));
						map.put(OPTIONALS,jsonobject.getString("prezzo_finale"));
						map.put(DESCRIZIONE,jsonobject.getString("prezzo_finale"));
						map.put(RIVENDITORE,jsonobject.getString("prezzo_finale"));
						map.put(EMAIL,jsonobject.getString("prezzo_finale"));
						map.put(ID_ANNUNCIO,jsonobject.getString("prezzo_finale"));
						map.put(CITTA_RIV,jsonobject.getString("prezzo_finale"));
						map.put(INDIRIZZO_RIV,jsonobject.getString("prezzo_finale"));
						map.put(CELLULARE_RIV,jsonobject.getString("prezzo_finale"));
						map.put(FAX_RIV,jsonobject.getString("prezzo_finale"));
						map.put(SITO_RIV,jsonobject.getString("prezzo_finale"));

						// The rows join the adapter's list in onPostExecute, on the UI thread.
						pagina.add(map);		
					}

				}
				// For example, a page with exactly one post adds that row and also ends
				// pagination.
				if(jsonarray.length() <= 1) {
					fine_annunci = 1;
				}

			} catch (Exception e) {
				// No answer (jsonobject is null) or a parse failure leaves the list as it was, and
				// onPostExecute still runs.
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Appended here on the UI thread so the adapter's list never changes while the
			// ListView is reading it.
			arraylist.addAll(pagina);
			// Locate the listview in listview_auto.xml
			listview = (ListView) findViewById(R.id.listview);
			// Pass the results into ListViewAdapter.java
			if(esiste == 0) {
				 // First load only; later tasks reach this point with esiste set to 1 and reuse
				 // this adapter.
				 adapter = new ListViewAdapter(RisultatoQuotaAuto.this, arraylist);
				 listview.setAdapter(adapter);
			}

			((ListViewAdapter) listview.getAdapter()).notifyDataSetChanged();

			// Hides the spinner that onLoadMore shows before each extra page.
			prg_bar.setVisibility(View.GONE);

			// Each load that is not the last replaces the listener with a fresh one.
			if(fine_annunci == 0) {

				// Set the listener
				listview.setOnScrollListener(new EndlessScrollListener() {
					@Override
					public void onLoadMore(int page, int totalItemsCount) 
					{
						// Updates the URL and page counter before the new task reads them in
						// doInBackground.
						customLoadMoreDataFromApi(page);

						prg_bar.setVisibility(View.VISIBLE);

						// Execute DownloadJSON AsyncTask
						new DownloadJSON().execute();

						// Already set by customLoadMoreDataFromApi; both keep the next
						// onPostExecute from creating a new adapter.
						esiste = 1;
					}
				});
			}
		}
	}
}
