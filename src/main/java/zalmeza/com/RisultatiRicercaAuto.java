/*
 * Shows car-ad search results as a list, paging through a JSON service either with the filters
 * passed in the launching intent or with one dealer listing taken from an opened link. onCreate
 * turns the intent into a request URL in url_richiesta_macchine and starts DownloadJSON. The task
 * parses the "posts" array off the main thread, then appends the rows to arraylist and binds or
 * refreshes the list. While a page returns more than one ad, a scroll listener calls
 * customLoadMoreDataFromApi, which advances pagina_qry and rebuilds the URL, and then starts the
 * next DownloadJSON, so the fields esiste, fine_annunci and the URL carry state between runs.
 */
package zalmeza.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class RisultatiRicercaAuto extends Activity {

	/**
	 * Row keys for the title, city, price and photo of an ad; doInBackground writes the same
	 * literals, so any change here must match the strings there.
	 */
	static String RANK = "rank";
	static String COUNTRY = "country";
	static String POPULATION = "population";
	static String FLAG = "flag";

	// campi variabili per il singolo annuncio
	static String LINK_ANNUNCIO = "txt_link_annuncio";
	static String KM = "txt_km";
	static String ANNO = "txt_anno";
	static String ALIMENTAZIONE = "txt_alimentazione";
	/**
	 * Key set to "1" only on the row of a listing opened from an external link.
	 */
	static String SCHEDA_SINGOLA = "txt_scheda_sngola";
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

	ListView listview;
	ListViewAdapter adapter;
	ProgressDialog mProgressDialog;
	/**
	 * Rows from every page loaded so far; the adapter is built once over this list, so later pages
	 * appear by appending here and notifying it.
	 */
	ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
	/**
	 * Written by the background task, first with the whole response and then with each element of
	 * "posts" in turn.
	 */
	JSONObject jsonobject;
	JSONArray jsonarray;
	ProgressBar prg_bar;
	public ProgressBar prg_bar2;

	/**
	 * Empty in search mode; in link mode it holds the listing id, and doInBackground and
	 * onPostExecute test it to tell the two modes apart.
	 */
	String url_singolo = "";

	// scelte ricerca auto
	int pagina_qry = 0;
	String scelta_marca_id = "";
	String scelta_marca = "";
	String scelta_modello_id = "";
	String scelta_modello = "";
	String scelta_anno = ""; // anno
	String scelta_prezzo = ""; // prezzo
	String scelta_km = ""; // km
	String scelta_carburante = ""; // carburante
	String scelta_provincia = "";
	/**
	 * 0 until a further page has been requested; while 0, onPostExecute creates and binds a new
	 * adapter, afterwards it only refreshes the existing one.
	 */
	public int esiste=0; 
	/**
	 * Becomes 1 when a page returns at most one ad, after which onPostExecute no longer installs a
	 * scroll listener.
	 */
	public int fine_annunci=0; 
	//--------------------------------------------
	
	// caricamento iniziale
	public ProgressDialog progDailog;

	// url richiesta
	public String url_richiesta_macchine = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Without a connection the activity closes itself and opens the NoInternet screen instead.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			this.finish();

			Intent no_internet = new Intent(RisultatiRicercaAuto.this,NoInternet.class);
			startActivity(no_internet);
		}

		// Entry animation; onPause plays the matching exit animation.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		super.onCreate(savedInstanceState);

		// reset paginazione
		pagina_qry = 0;
		fine_annunci = 0;
		//--------------------

		Intent i = this.getIntent(); 
		// Non-null when the activity was opened by a link, null when opened from the in-app search
		// with extras.
		Uri data = i.getData();
		url_singolo = "";

		// With no link data the extras from the search form are the only input.
		if (data == null) {

			// preparazione elenco auto
			scelta_marca_id = i.getStringExtra("scelta_marca_id");
			scelta_marca = i.getStringExtra("scelta_marca");
			scelta_modello_id = i.getStringExtra("scelta_modello_id");
			scelta_modello = i.getStringExtra("scelta_modello");
			scelta_anno = i.getStringExtra("scelta_anno");
			scelta_prezzo = i.getStringExtra("scelta_prezzo");
			scelta_km = i.getStringExtra("scelta_km");
			scelta_carburante = i.getStringExtra("scelta_carburante");
			scelta_provincia = i.getStringExtra("scelta_provincia");

			// la marca e' obbligatoria
			if (scelta_marca == null) {

				Toast.makeText(getApplicationContext(),
						"Devi scegliere almeno la marca", Toast.LENGTH_SHORT).show();
				
				Intent ritorna = new Intent(this, CercaAuto.class);
               startActivity(ritorna);

			} else { 

				caricamento_incorso(); 

				// Each filter's placeholder value ("0", "Prezzo", "Carburante", "Provincia") means
				// no choice and is sent as an empty parameter; these equals calls need every extra
				// to be present, or they throw NullPointerException.
				if (scelta_anno.equals("0"))
					scelta_anno = "";

				if (scelta_prezzo.equals("Prezzo"))
					scelta_prezzo = "";

				if (scelta_km.equals("0"))
					scelta_km = "";

				if (scelta_carburante.equals("Carburante"))
					scelta_carburante = "";

				if (scelta_provincia.equals("Provincia"))
					scelta_provincia = "";
				// controllo marca
				scelta_marca = scelta_marca.replace(" ", "+");

				// controllo provincia
				if (scelta_provincia != null) {
					// Apostrophes become slashes and spaces underscores before the name goes into
					// the query, so a two-word province "Aaa Bbb" is sent as "Aaa_Bbb".
					scelta_provincia = scelta_provincia.replace("'", "/");
					scelta_provincia = scelta_provincia.replace(" ", "_");
				}

				// controllo modello
				if (scelta_modello != null)
					scelta_modello = scelta_modello.replace(" ", "_");

				// composizione url
				url_richiesta_macchine = "http://www.annunci-host.example/api/android/elenco_cerca_macchine.php?marca="
						+ scelta_marca
						+ "&modello="
						+ scelta_modello
						+ "&anno="
						+ scelta_anno
						+ "&prezzo="
						+ scelta_prezzo
						+ "&km="
						+ scelta_km
						+ "&carburante="
						+ scelta_carburante
						+ "&provincia="
						+ scelta_provincia
						+ "&pag="
						+ pagina_qry;

				// The layout is set only after the URL is ready; both progress bars are looked up
				// here because onPostExecute hides them.
				setContentView(R.layout.listview_auto);
				prg_bar = (ProgressBar) findViewById(R.id.progressBar1);
				prg_bar2 = (ProgressBar) findViewById(R.id.caricamento_pagina);

				// download e popolazione elenco auto in base alle chiamantt
				new DownloadJSON().execute();

			}
		} else {

			// caso di apertura singolo annuncio da parte di chiamata esterna
			url_singolo = data.toString();

			// Only links under the dealer listings path are handled; any other link shows a notice
			// and closes.
			if (url_singolo.contains("www.annunci-host.example/rivenditori/")) {

				caricamento_incorso();

				// creo url servizio json
				url_singolo = url_singolo.replace("http://", "");
				url_singolo = url_singolo.replace(
						"www.annunci-host.example/rivenditori/", "");
				url_singolo = url_singolo.replace(".html", "");
				url_singolo = url_singolo.replace(" ", "");

				// composizione url
				url_richiesta_macchine = "http://www.annunci-host.example/api/android/scheda_auto_singola.php?id_str="
						+ url_singolo;

				setContentView(R.layout.listview_auto);
				prg_bar = (ProgressBar) findViewById(R.id.progressBar1);
				prg_bar2 = (ProgressBar) findViewById(R.id.caricamento_pagina);
				
				// download e popolazione elenco auto in base alle chiamantt
				new DownloadJSON().execute();

			} else {
				Toast.makeText(getApplicationContext(),
						"Richiesta non gestibile", Toast.LENGTH_LONG).show();
				this.finish();
			}
		}

	}

	// Metodo richiamato dalla Endless
	public void customLoadMoreDataFromApi(int offset) {

		// The offset argument is not read; the page counter alone advances, so the first scroll
		// asks for pag=1 after the initial pag=0, with the same cleaned filters as onCreate. This
		// must run before a new DownloadJSON starts, since the task reads url_richiesta_macchine
		// when it runs.
		pagina_qry++;  //aggiungo 1 alla pagina

		// composizione url
		url_richiesta_macchine = "http://www.annunci-host.example/api/android/elenco_cerca_macchine.php?marca="
				+ scelta_marca 
				+ "&modello="
				+ scelta_modello
				+ "&anno="
				+ scelta_anno
				+ "&prezzo="
				+ scelta_prezzo
				+ "&km="
				+ scelta_km
				+ "&carburante="
				+ scelta_carburante
				+ "&provincia="
				+ scelta_provincia
				+ "&pag="
				+ pagina_qry;
		
		// Tells the next onPostExecute to reuse the adapter already bound to the list.
		esiste = 1;
		
	}

	/* INIZIO CARICAMENTO PAGINA */
	public void caricamento_incorso() {

		// Shown once from onCreate and closed by fine_caricamento at the end of the first
		// onPostExecute; it cannot be dismissed by the user.
		progDailog = ProgressDialog.show(this, "", "Caricamento...", true);
		progDailog.setCancelable(false);

	}
	
	public void fine_caricamento() {

		// Every page load calls this, but the dialog is shown only once, so the isShowing test
		// skips dismissing it again on later pages.
		if (progDailog.isShowing())
			progDailog.dismiss();
	}

	@Override
	protected void onPause() {
		// Exit animation paired with the entry animation set in onCreate.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts here and is stopped in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the tracking session opened in onStart.
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	
	
	// Classe core per il riempimento elenco auto
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {

		// righe di questa pagina, aggiunte all'elenco sul thread principale
		ArrayList<HashMap<String, String>> pagina = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(RisultatiRicercaAuto.this);
			// Set progressdialog title
			mProgressDialog.setTitle("Vendi Auto Kit");
			// Set progressdialog message
			mProgressDialog.setMessage("Caricamento...");
			mProgressDialog.setIndeterminate(false);
		}

		/**
		 * Runs off the main thread and fills only the task's own pagina list; a null response or
		 * any missing field throws into the catch below.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// ricevo json degli annunci
			jsonobject = JSONfunctions.getJSONfromURL(url_richiesta_macchine);

			try {

				// Locate the array name in JSON
				jsonarray = jsonobject.getJSONArray("posts");

				// More than one ad is treated as a full page and paging goes on; with exactly one
				// ad it is added and paging ends, and with none nothing is added and paging ends.
				// For example, 10 posts add 10 rows, and 1 post adds one row and sets
				// fine_annunci.
				if (jsonarray.length() > 1) {

					for (int i = 0; i < jsonarray.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Reuses the shared jsonobject field for each element, replacing the
						// reference to the whole response.
						jsonobject = jsonarray.getJSONObject(i);
						// Retrive JSON Objects
						map.put("rank", jsonobject.getString("titolo_annuncio"));
						map.put("country",
								jsonobject.getString("citta_annuncio"));
						map.put("population",
								jsonobject.getString("prezzo_annuncio"));
						map.put("flag", jsonobject.getString("foto_annuncio"));

						// campi variabili per il singolo annuncio
						map.put("txt_link_annuncio",
								jsonobject.getString("link_annuncio"));
						map.put("txt_km", jsonobject.getString("km_annuncio"));
						map.put("txt_anno", jsonobject.getString("anno_annuncio"));
						map.put("txt_alimentazione",
								jsonobject.getString("alimentazione_annuncio"));
						map.put("txt_tipologia_annuncio",
								jsonobject.getString("tipologia_annuncio"));
						map.put("txt_telefono", jsonobject.getString("telefono"));
						map.put("txt_kw", jsonobject.getString("kw"));
						map.put("txt_cilindrata",
								jsonobject.getString("cilindrata"));
						map.put("txt_mese", jsonobject.getString("mese"));
						map.put("txt_cambio", jsonobject.getString("cambio"));
						map.put("txt_tipo", jsonobject.getString("tipo"));
						map.put("txt_porte", jsonobject.getString("porte"));
						map.put("txt_marce", jsonobject.getString("marce"));
						map.put("txt_posti", jsonobject.getString("posti"));
						map.put("txt_colore", jsonobject.getString("colore"));
						map.put("txt_optionals",
								jsonobject.getString("optionals"));
						map.put("txt_descrizione",
								jsonobject.getString("descrizione"));
						map.put("txt_rivenditore",
								jsonobject.getString("rivenditore"));
						map.put("txt_email", jsonobject.getString("email"));
						map.put("txt_id_annuncio",
								jsonobject.getString("id_annuncio"));
						map.put("txt_citta_riv",
								jsonobject.getString("citta_riv"));
						map.put("txt_indirizzo_riv",
								jsonobject.getString("indirizzo_riv"));
						map.put("txt_cellulare_riv",
								jsonobject.getString("cellulare_riv"));
						map.put("txt_fax_riv", jsonobject.getString("fax_riv"));
						map.put("txt_sito_riv", jsonobject.getString("sito_riv"));

						// Set the JSON Objects into the array
						pagina.add(map);
					}
					
				} else {
					
					// al massimo un annuncio: elenco terminato
					fine_annunci = 1;
					
					if ( jsonarray.length() == 1 ) {
						
						HashMap<String, String> map = new HashMap<String, String>();
						
						jsonobject = jsonarray.getJSONObject(0);
						// Retrive JSON Objects
						map.put("rank", jsonobject.getString("titolo_annuncio"));
						map.put("country",
								jsonobject.getString("citta_annuncio"));
						map.put("population",
								jsonobject.getString("prezzo_annuncio"));
						map.put("flag", jsonobject.getString("foto_annuncio"));

						// campi variabili per il singolo annuncio
						map.put("txt_link_annuncio",
								jsonobject.getString("link_annuncio"));
						map.put("txt_km", jsonobject.getString("km_annuncio"));
						map.put("txt_anno", jsonobject.getString("anno_annuncio"));
						map.put("txt_alimentazione",
								jsonobject.getString("alimentazione_annuncio"));
						map.put("txt_tipologia_annuncio",
								jsonobject.getString("tipologia_annuncio"));
						map.put("txt_telefono", jsonobject.getString("telefono"));
						map.put("txt_kw", jsonobject.getString("kw"));
						map.put("txt_cilindrata",
								jsonobject.getString("cilindrata"));
						map.put("txt_mese", jsonobject.getString("mese"));
						map.put("txt_cambio", jsonobject.getString("cambio"));
						map.put("txt_tipo", jsonobject.getString("tipo"));
						map.put("txt_porte", jsonobject.getString("porte"));
						map.put("txt_marce", jsonobject.getString("marce"));
						map.put("txt_posti", jsonobject.getString("posti"));
						map.put("txt_colore", jsonobject.getString("colore"));
						map.put("txt_optionals",
								jsonobject.getString("optionals"));
						map.put("txt_descrizione",
								jsonobject.getString("descrizione"));
						map.put("txt_rivenditore",
								jsonobject.getString("rivenditore"));
						map.put("txt_email", jsonobject.getString("email"));
						map.put("txt_id_annuncio",
								jsonobject.getString("id_annuncio"));
						map.put("txt_citta_riv",
								jsonobject.getString("citta_riv"));
						map.put("txt_indirizzo_riv",
								jsonobject.getString("indirizzo_riv"));
						map.put("txt_cellulare_riv",
								jsonobject.getString("cellulare_riv"));
						map.put("txt_fax_riv", jsonobject.getString("fax_riv"));
						map.put("txt_sito_riv", jsonobject.getString("sito_riv"));

						// Marks the row as opened from a link, the only case where this key is
						// set.
						if (!url_singolo.equals("")) {
							// setto la scheda singola abilitata tramite apposito campo
							map.put("txt_scheda_sngola", "1");
						}
						
						// Set the JSON Objects into the array
						pagina.add(map);
						
						// In link mode the activity is asked to close as soon as the single ad has
						// been read.
						if (!url_singolo.equals(""))
							RisultatiRicercaAuto.this.finish();
					}

				}

			} catch (Exception e) {
				// No answer (jsonobject is null) or a parse error: the rows read before it are
				// still shown.
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {

			// Rows join the shared list only here, on the main thread that owns the adapter.
			arraylist.addAll(pagina);

			// A single-listing request does not keep this list screen open, unless it found no ad
			// and the notice below stays up.
			if (!url_singolo.equals("") && arraylist.size() > 0)
				RisultatiRicercaAuto.this.finish();

			// Locate the listview
			listview = (ListView) findViewById(R.id.listview);
			
			// True only for the first load, so the adapter over arraylist is created and bound
			// once.
			if (RisultatiRicercaAuto.this.esiste == 0) {			
				// Pass the results into ListViewAdapter.java
				adapter = new ListViewAdapter(RisultatiRicercaAuto.this,
						arraylist);

				// Binds the Adapter to the ListView
				listview.setAdapter(adapter);
			}
			
			((ListViewAdapter)listview.getAdapter()).notifyDataSetChanged();
			
			// No rows after the load means the search found nothing. The dialog is shown, and its
			// OK closes the activity.
			if (arraylist.size() == 0) {

				AlertDialog alertDialog = new AlertDialog.Builder(RisultatiRicercaAuto.this).create(); 
				alertDialog.setTitle("Cerca auto"); 
				alertDialog.setMessage("Nessun risultato disponibile"); 
				alertDialog.setIcon(R.drawable.ic_launcher); 
				alertDialog.setCancelable(false); 
				alertDialog.setButton("OK",  new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) {
							RisultatiRicercaAuto.this.finish();
						}
					}); 
				alertDialog.show();  
			}
			
			// The centre bar covers the first load; the bottom bar is shown again by onLoadMore
			// while a further page downloads.
			prg_bar.setVisibility(View.GONE);
			prg_bar2.setVisibility(View.GONE);
				

			// attivo controllo di visuale elenco per impaginare le singole
			// pagine dell'elenco auto
			// quindi ogni volta che viene letto un nuovo SCROLL DELL'ELENCO
			// parte customLoadMoreDataFromApi
			if (fine_annunci == 0) {
				
				// Each page that is not the last installs a fresh listener, which replaces the one
				// set after the previous page.
				listview.setOnScrollListener(new EndlessScrollListener() {
				
					@Override
					public void onLoadMore(int page, int totalItemsCount) {
						// Triggered only when new data needs to be appended to
						// the list
					
						customLoadMoreDataFromApi(page);		
						// Order matters: the URL and page number are updated first, then the
						// bottom bar is shown, then the task that reads that URL is started.
						prg_bar2.setVisibility(View.VISIBLE);
						new DownloadJSON().execute();
						// Already set by customLoadMoreDataFromApi; the next onPostExecute will
						// refresh rather than rebind the list.
						RisultatiRicercaAuto.this.esiste = 1;
					} 
				});
			}
			// --------------------------------------------------------------------------

			fine_caricamento();
			
		}
	}

}
