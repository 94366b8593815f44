package zalmeza.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Three chained spinners (marca, then modello, then serie), each filled by its own AsyncTask from
 * the listini endpoints. The avanti button sends the three choices to ActivitySchedaListino.
 */
public class ActivityCercaListini extends Activity {

	ProgressDialog mProgressDialog;
	public ProgressDialog progDailog;
	
	// start json 2.0
	JSONObject jsonobject;
	JSONArray jsonarray;
	
	JSONObject jsonobject_modelli;
	JSONArray jsonarray_modelli;
	JSONObject jsonobject_serie;
	JSONArray jsonarray_serie;
	public DownloadJSON DwnJson1;
	
	ArrayList<BeanMacchina> macchine;
	ArrayList<String> carlist;
	ArrayList<String> carlist2;
	ArrayList<String> carlist3;
	// end json 2.0

	public Spinner mySpinner2;
	public Spinner mySpinner3;
	
	public String scelta_marca;
	public String scelta_modello;
	public String scelta_serie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inizio passaggi.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		// fine passaggi.
		
		// Controllo la connessione a internet.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext()); 
		Boolean isInternetPresent = cd.isConnectingToInternet(); 
		// ottengo lo stato di connessione.
		if (isInternetPresent) { 
			// connessione effettiva.
			
			// creo la nuova view
			scelta_marca = scelta_modello = scelta_serie = "";
			// The scelta_* fields start as empty strings so the avanti handler can call replace
			// and isEmpty before any spinner has reported a choice.
			setContentView(R.layout.activity_cerca_listini);
			
			mySpinner2 = (Spinner) findViewById(R.id.cerca_modello);
			mySpinner3 = (Spinner) findViewById(R.id.cerca_serie);
			

			start_download_json();

			// bottoni di interazione --------------------------------------------------------------------------------------------------
			Button btn_avanti = (Button) findViewById(R.id.btn_cerca_form); // recupero il pulsante avanti

			// evento del bottoni avanti
			btn_avanti.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi") 
				public void onClick(View view) {
					// The spinner handlers store marca and modello with spaces turned into "+" for
					// the query string, so they are turned back into spaces here, in copies: the
					// fields keep the form that the modelli and serie URLs need.
					String marca=scelta_marca.replace("+", " ");
					// Removing the placeholder text makes a choice left on position 0 empty, so it
					// fails the check below.
					marca=marca.replace("Seleziona la marca", "");
					
					String modello=scelta_modello.replace("+", " ");
					modello=modello.replace("Seleziona il modello", "");
					
					scelta_serie=scelta_serie.replace("+", " ");
					// The serie goes to ActivitySchedaListino with every "&" replaced by five
					// underscores.
					scelta_serie=scelta_serie.replace("&", "_____");
					scelta_serie=scelta_serie.replace("Seleziona la serie", "");
				
				// The next screen opens only when all three choices are non-empty. Otherwise only
				// the toast is shown.
				if (!marca.isEmpty() && !modello.isEmpty() && !scelta_serie.isEmpty()) {	
				
				Intent scheda_listino =new Intent (ActivityCercaListini.this,ActivitySchedaListino.class);
				
				scheda_listino.putExtra("scelta_marca", marca);
				scheda_listino.putExtra("scelta_modello", modello);
				scheda_listino.putExtra("scelta_serie", scelta_serie);
				
				startActivity(scheda_listino);
				
				
								
			} else {// almeno un campo non è stato selezionato.
				Toast.makeText(getApplicationContext(), "Tutti i campi sono obbligatori", Toast.LENGTH_SHORT).show();
			} // fine prima else
				}//fine evento click
			});
			
		} else {
			// connessione effettiva NON ESSITENTE
			
			finish();
			// finish() only marks this activity to close, so the NoInternet screen still starts
			// and this one is not kept behind it.
			Intent no_internet = new Intent (this,NoInternet.class);
			startActivity(no_internet);
		}
	} // fine onc oncreate.

	
	
	// START JSON 2.0
	
	private void start_download_json(){
		// Show the blocking dialog, start the marche download, then arm the 10 s timer that
		// watches it.
		caricamento_incorso();
		
		DwnJson1 =(DownloadJSON) new DownloadJSON().execute();
		 
		  stop_spinner();	
		}
	
	
	public void  caricamento_incorso (){	

		progDailog = ProgressDialog.show(ActivityCercaListini.this, "", "Caricamento...", true);
		// The dialog cannot be cancelled, so it goes away only through onPostExecute or the "No"
		// button.
		progDailog.setCancelable(false);
	};
		
	// dopo 10 secondi interrompe il download e, se ancora in corso, chiede se riprovare
	void stop_spinner(){
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
		    // cancel() does not change the status, so the check below still sees RUNNING for a
		    // download that had not finished within 10 s. A cancelled task does not reach
		    // onPostExecute.
		    DwnJson1.cancel(true);
		    if(DwnJson1.getStatus()==AsyncTask.Status.RUNNING){
		    	
		    	new AlertDialog.Builder(ActivityCercaListini.this)
	             .setIcon(R.drawable.ic_launcher)
	             .setCancelable(false)
	             .setTitle("Connessione lenta")
	             .setMessage("Vuoi riprovare a ricare la pagina?")
	             .setPositiveButton("ok",new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int which) { 
	                     // Retrying closes the old dialog, then starts a fresh task, a new dialog
	                     // and another 10 s timer.
	                     progDailog.dismiss();
	                     start_download_json();
	                 }
	                
	             }).setNegativeButton("No", new DialogInterface.OnClickListener() {
	                 
	                 public void onClick(DialogInterface dialog,
	                         int which) {
	                	// The dialog is dismissed before finish() so it is not left attached to a
	                	// closing activity.
	                	if (progDailog.isShowing()) {progDailog.dismiss();}	 // tolgo il progresDialog.
	                	finish();
	                 }
	             }).show();
		    	
		    }
		  }
		}, 10000);
		}
	
	
	
	// inizio downloadjson CARICA LE MARCHE --------------------------------------------------------------------------
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		/**
		 * Builds carlist with the placeholder at index 0, so list positions match spinner
		 * positions. On any failure carlist keeps only the entries added before it.
		 */
		protected Void doInBackground(Void... params) {

			// Create an array
			macchine = new ArrayList<BeanMacchina>();
			carlist = new ArrayList<String>();
			// Retrieve JSON Objects from the given URL address
			jsonobject = JSONfunctions
					.getJSONfromURL("http://api.carsite.example/api/android/listini/elenco_marche.php");// carica l'elenco delle marche.

			try {
				// Locate the array name in JSON
				jsonarray = jsonobject.getJSONArray("posts");
				// carica il primo valore della tendina, store il primo valore  (primo bean)
				BeanMacchina config_car = new BeanMacchina();
				config_car.setMarca("");
				macchine.add(config_car);
				
				// The avanti handler strips this text, so choosing it counts as no selection.
				carlist.add("Seleziona la marca");
				// fine caricamento primo valore della tendina	
				for (int i = 0; i < jsonarray.length(); i++) {// aggiunge ogni marca alla tendina.
					jsonobject = jsonarray.getJSONObject(i);
					
					config_car = new BeanMacchina();
					config_car.setMarca(jsonobject.optString("marca"));//setta i dati a partire dal primo 
					macchine.add(config_car);
					carlist.add(jsonobject.optString("marca")) ;
					}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void args) {//quando riporta indietro il risultato

			Spinner mySpinner = (Spinner) findViewById(R.id.cerca_marca);

			mySpinner.setAdapter(new ArrayAdapter<String>(ActivityCercaListini.this,
					android.R.layout.simple_spinner_dropdown_item, carlist));
			
			if (progDailog.isShowing()) {progDailog.dismiss();}// tolgo il progresDialog.
			
				mySpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long id) {

								// Spinner also reports the initial position 0, so this runs once
								// as soon as the list is shown.
								scelta_marca = carlist.get(position);// store il risultato in scelta marca
								// Spaces become "+" because the value is appended unencoded to the
								// modelli and serie URLs.
								scelta_marca = scelta_marca.replace(" ", "+");// sostituisco gli spazi con + per il prossimo 
								
								// start di un nuovo download
								new DownloadJSON_modelli().execute();
								
								// progdialog
									caricamento_incorso();
							}

							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						});
			} // fine onpostecjcude
		}// fine downloadJson
	
	// inizio downloadjson 2 SCEGLIE I MODELLI IN BASE ALL MARCA---------------------------------------------------------------------
	
	private class DownloadJSON_modelli extends AsyncTask<Void, Void, Void> { 
	/**
	 * Same layout as the marche download: placeholder first, then one entry per "modello" from
	 * "posts".
	 */
	protected Void doInBackground(Void... params) {

		// Create an array
		macchine = new ArrayList<BeanMacchina>();
		carlist2 = new ArrayList<String>();
		// Retrieve JSON Objects from the given URL address
		jsonobject_modelli = JSONfunctions
				.getJSONfromURL("http://api.carsite.example/api/android/listini/elenco_modelli.php?marca="+ scelta_marca);// carica i modelli della marca scelta.

		try {
			// Locate the array name in JSON
			jsonarray_modelli = jsonobject_modelli.getJSONArray("posts");
			// carica il primo valore della tendina, store il primo valore  (primo bean)
			BeanMacchina config_car = new BeanMacchina();
			config_car.setModello("");
			macchine.add(config_car);
			
			carlist2.add("Seleziona il modello");
			// fine caricamento primo valore della tendina	
			for (int i = 0; i < jsonarray_modelli.length(); i++) {// aggiunge ogni modello alla tendina.
				jsonobject_modelli = jsonarray_modelli.getJSONObject(i);
				
				config_car = new BeanMacchina();
				config_car.setModello(jsonobject_modelli.optString("modello"));//setta i dati a partire dal primo 
				macchine.add(config_car);
				carlist2.add(jsonobject_modelli.optString("modello")) ;
				}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

protected void onPostExecute(Void args) {//quando riporta indietro il risultato

					mySpinner2.setAdapter(new ArrayAdapter<String>(ActivityCercaListini.this,
							android.R.layout.simple_spinner_dropdown_item, carlist2));
					progDailog.dismiss();
					
					
					mySpinner2
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {

									
									scelta_modello = carlist2.get(position);// store il risultato in scelta modello
									scelta_modello = scelta_modello.replace(" ", "+");// sostituisco gli spazi con + per il prossimo 
									
									// onPostExecute runs on the main thread after this handler
									// returns, so the dialog shown next is up before that method
									// dismisses it.
									new DownloadJSON_serie().execute();
									caricamento_incorso();
								}

								public void onNothingSelected(
										AdapterView<?> parent) {

									
								}
							});
				} // fine onpostecjcude
			}// fine downloadJson_modelli
	
	// inizio downloadjson 3 varie
	private class DownloadJSON_serie extends AsyncTask<Void, Void, Void> { 
	/**
	 * Same layout again, filled from "serie" for the chosen marca and modello.
	 */
	protected Void doInBackground(Void... params) {

		// Create an array
		macchine = new ArrayList<BeanMacchina>();
		carlist3 = new ArrayList<String>();
		// Retrieve JSON Objects from the given URL address
		jsonobject_serie = JSONfunctions
				.getJSONfromURL("http://api.carsite.example/api/android/listini/elenco_serie.php?marca="+ scelta_marca+"&modello="+scelta_modello);// carica le serie del modello scelto.

		try {
			// Locate the array name in JSON
			jsonarray_serie = jsonobject_serie.getJSONArray("posts");
			// carica il primo valore della tendina, store il primo valore  (primo bean)
			BeanMacchina config_car = new BeanMacchina();
			config_car.setSerie("");
			macchine.add(config_car);
			
			carlist3.add("Seleziona la serie");
			// fine caricamento primo valore della tendina	
			for (int i = 0; i < jsonarray_serie.length(); i++) {// aggiunge ogni serie alla tendina.
				jsonobject_serie = jsonarray_serie.getJSONObject(i);
				
				config_car = new BeanMacchina();
				config_car.setSerie(jsonobject_serie.optString("serie"));//setta i dati a partire dal primo 
				macchine.add(config_car);
				carlist3.add(jsonobject_serie.optString("serie")) ;
				}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

protected void onPostExecute(Void args) {//quando riporta indietro il risultato

					mySpinner3.setAdapter(new ArrayAdapter<String>(ActivityCercaListini.this,
							android.R.layout.simple_spinner_dropdown_item, carlist3));// rifaccio lo stesso spinner della pagina prcedente ma con i valori differenti.
					progDailog.dismiss();// stoppo il caricamento
					
					
					mySpinner3
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {

									
									// The serie is kept unencoded here. Its "&" is replaced only
									// when avanti is pressed.
									scelta_serie = carlist3.get(position);// store il risultato in scelta serie
									
									// il passaggio alla scheda avviene dal tasto avanti con invio dei parametri
								}

								public void onNothingSelected(
										AdapterView<?> parent) {

									
								}
							});
				} // fine onpostecjcude
			}// fine downloadJson_serie
	

	// fine json2.0

	protected void onPause(){
	   
	    // Set before super.onPause() so the exit animation applies when leaving this screen.
	    overridePendingTransition(R.anim.hold,R.anim.push_out_to_left);
	    super.onPause();
	  }

	  protected void onResume(){
	   
	    super.onResume();
	}

	  @Override
		protected void onStart() {
			super.onStart();
			// Paired with activityStop in onStop so each visible period is tracked once.
			EasyTracker.getInstance(this).activityStart(this);
		  
		}

		@Override
		protected void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this);
		  
		}
		

} // chiudo la classe
