/*
 * Lets the user request a used-car price quote, shows the price, and hands the chosen car to a
 * results screen or an ad form. onCreate checks connectivity, shows a loading dialog and starts
 * DownloadJSON, which fills the brand spinner; picking a brand starts DownloadJSON_modelli, which
 * fills the model spinner. Spinner listeners and the saved-garage spinner write the scelta_*
 * fields, and the form button checks those fields, builds the static url and runs JSONParse, which
 * reads url and shows the price. The garage is a semicolon-separated preference string with ten
 * fields per car.
 */
package zalmeza.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotaAuto extends Activity {
	/**
	 * jsonobject and jsonobject_modelli first hold the whole response and are then reused as the
	 * cursor over each element of "posts".
	 */
	JSONObject jsonobject,jsonobject_modelli;
	JSONArray  jsonarray,jsonarray_modelli;
	public Spinner mySpinner2; 
	ProgressDialog mProgressDialog; // Progress Dialog
	public ProgressDialog progDailog;
	ArrayList<BeanMacchina> macchine;
	ArrayList<String> carlist,carlist_id,carlist2,carlist_id2;
	TextView uid;
	public ArrayAdapter<String> adapter_carburante;
	public Spinner spin_carburante;
	public EditText txt_scelta_anno,txt_scelta_km;
	/**
	 * Current selections: spinner and garage listeners write them, the form button validates them,
	 * and the result buttons read them at click time.
	 */
	public String scelta_km,scelta_anno,scelta_marca,scelta_modello,scelta_marca_id,scelta_modello_id,scelta_carburante;
	String restituisci_id_marca = "";
	/**
	 * Replaced in onCreate by the split preference string, so the initial 60 slots are never read.
	 */
	String[] my_garage = new String[60]; int pos_auto_array = 0;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Written by the form button on the main thread just before JSONParse runs, and read by
	 * JSONParse in the background.
	 */
	private static String url = "";
	/**
	 * The garage loop uses i and j as fields; j grows by 9 while i grows by 1, so i+j advances by
	 * 10 per car.
	 */
	public int j = 0; public int i = 0; int tta = 0; 
	
	JSONArray user = null;
	Button Btngetdata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the entry animation applies to this activity's opening.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		super.onCreate(savedInstanceState);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent)
		{
			// Finishing before starting the no-connection screen keeps Back from returning to an
			// empty form.
			finish();
			Intent no_internet = new Intent(this, NoInternet.class);
			startActivity(no_internet);
		}
		else
		{
			restituisci_id_marca = "";
			setContentView(R.layout.quota_auto);
			mySpinner2 = (Spinner) findViewById(R.id.cerca_modello);
			txt_scelta_anno = (EditText)findViewById(R.id.cerca_anno);
			txt_scelta_km = (EditText)findViewById(R.id.cerca_km);
			ArrayList<String> carburante = new ArrayList<String>();
			carburante.add("Carburante");
			carburante.add("Benzina");
			carburante.add("Diesel");
			carburante.add("Benzina-Gpl");
			carburante.add("Benzina-Metano");
			// Wraps the same list as the fuel spinner's own adapter, so getPosition on it gives
			// indexes that match the spinner.
			adapter_carburante = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carburante);
			spin_carburante = (Spinner) findViewById(R.id.cerca_carburante); 
			spin_carburante.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, carburante));
			spin_carburante.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					Object item = arg0.getItemAtPosition(arg2);
					scelta_carburante = item.toString();
					} 
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			// The dialog must exist before the brand download starts, because
			// DownloadJSON.onPostExecute reads progDailog.
			caricamento_incorso();
			new DownloadJSON().execute();
			Btngetdata = (Button) findViewById(R.id.btn_quota_form);
			// Capture button click
			Btngetdata.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					scelta_anno = txt_scelta_anno.getText().toString();
					scelta_km = txt_scelta_km.getText().toString();
					// Brand and model come from the spinners or from a garage record; the blank garage
					// entry empties them. Year and km must be non-empty, and the fuel chosen.
					if ((scelta_marca != null) && (scelta_modello != null) && (scelta_marca.equals("") == false) && (scelta_modello.equals("") == false) && (scelta_anno.equals("") == false) && (scelta_km.equals("") == false) && (scelta_carburante.equals("") == false) && (scelta_carburante.equals("Carburante") == false))
					{
						// Spaces become '+' in the brand and '_' in the model, for example "Alfa
						// Romeo" gives "Alfa+Romeo". The fields keep these forms, so the result
						// intents send them too.
						scelta_marca = scelta_marca.replace(" ", "+");
						scelta_modello = scelta_modello.replace(" ", "_");
						
						// Values are put into the query exactly as typed or chosen, with no
						// further encoding.
						url = "http://www.zalmeza.com/api/android/quota_auto.php?marca=" + scelta_marca + "&modello=" + scelta_modello + "&anno=" + scelta_anno + "&km=" + scelta_km + "&carburante=" + scelta_carburante;
						ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
						Boolean isInternetPresent = cd.isConnectingToInternet();
						// Connectivity is checked again because it may have dropped since the form
						// opened.
						if (!isInternetPresent)
						{
							finish();
							Intent no_internet = new Intent(QuotaAuto.this, NoInternet.class);
							startActivity(no_internet);
						}
						else
						{
							new JSONParse().execute();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Tutti i campi sono obbligatori", Toast.LENGTH_SHORT).show();
					}
				}
			});
			pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0); // 0 - for private mode
			editor = pref.edit();
			// Splitting an empty string gives one empty element, so with no saved cars tta is 0
			// and the garage panel stays hidden.
			my_garage = pref.getString("auto_garage","").split(";"); 	 
			tta = my_garage.length;
			// Integer division counts whole records, for example 25 fields give 2 cars.
			tta = tta / 10;
			if (tta > 0)
			{
				LinearLayout Form_mie_auto = (LinearLayout) findViewById(R.id.form_mie_auto);
				Form_mie_auto.setVisibility(View.VISIBLE);
				ArrayList<String> lemieauto = new ArrayList<String>();
				// The blank first entry at position 0 means "no garage car" and restores the
				// manual brand and model fields.
				lemieauto.add("");
				
				
				for (i=0; i<tta; i++ ){
					// Takes fields 0 and 1 of each record as brand and model. With j stepping by
					// 9, the indexes are 0 and 1, then 10 and 11, then 20 and 21.
					lemieauto.add(""+my_garage[i+j]+" "+my_garage[i+j+1]+"");
					j=j+9;
				}	
				
				final Spinner spin_lemieauto = (Spinner) findViewById(R.id.mieauto); 
				spin_lemieauto.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, lemieauto)); 
				spin_lemieauto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// Shifts by one to skip the blank entry, so spinner position 1 is garage
						// record 0.
						int pos_lemieauto = arg2-1;
						
				        
						final LinearLayout Form_marca = (LinearLayout) findViewById(R.id.form_marca);
						final LinearLayout Form_modello = (LinearLayout) findViewById(R.id.form_modello);
						
						if (pos_lemieauto >= 0 )
						{
						final LinearLayout risultato = (LinearLayout) findViewById(R.id.risultato);
						// prendo i valori dell'auto salvati nel garage e popolo i vari campi del form
						int s = pos_lemieauto * 10;
						// A garage car supplies the brand and model, so their pickers are hidden.
						Form_marca.setVisibility(View.GONE);
						Form_modello.setVisibility(View.GONE);
						spin_carburante.setSelection(adapter_carburante.getPosition("Carburante"));
						txt_scelta_anno.setText("");
						txt_scelta_km.setText("");
						scelta_marca="";
						scelta_modello="";
						scelta_anno = "";
						scelta_km = "";
						scelta_carburante = "";
						// A garage car has no brand id: an empty one lets its quote list open.
						scelta_marca_id = "";
						// A stored "0" means the field was not saved, so the input is left empty.
						// Field 2 of the record is not read here.
						if (my_garage[3 + s].equals("0") == false)
						txt_scelta_anno.setText(my_garage[3 + s]);
						if (my_garage[4 + s].equals("0") == false)
						txt_scelta_km.setText(my_garage[4 + s]);
						if (my_garage[5 + s].equals("0") == false)
						spin_carburante.setSelection(adapter_carburante.getPosition(my_garage[5 + s]));
						scelta_marca = my_garage[0 + s];
						scelta_modello = my_garage[1 + s];
						// The raw values, "0" included, are copied. The form button later reads
						// year and km again from the text boxes.
						scelta_anno = my_garage[3 + s];
						scelta_km = my_garage[4 + s];
						scelta_carburante = my_garage[5 + s];
					

					} 
					else
					{
						// Clearing everything returns the form to manual entry through the brand
						// and model spinners.
						spin_carburante.setSelection(adapter_carburante.getPosition("Carburante"));
						txt_scelta_anno.setText("");
						txt_scelta_km.setText("");
						scelta_marca="";
						scelta_modello="";
						scelta_anno = "";
						scelta_km = "";
						scelta_carburante = "";
						Form_marca.setVisibility(View.VISIBLE);
						Form_modello.setVisibility(View.VISIBLE);
					}
					
					
					
					
				} 
				
				

				public void onNothingSelected(AdapterView<?> arg0) {
					

				}
			});
			}
		
			}
	}
	
	
public void caricamento_incorso()
{
	// Not cancelable, so the user cannot use the form until the matching onPostExecute dismisses
	// it.
	progDailog = ProgressDialog.show(QuotaAuto.this, "","Caricamento...", true);
    progDailog.setCancelable(false);
   
}
	
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.quota_auto, menu);
	// Returning true shows the menu inflated above.
	return true;
}

/**
 * Returns true only for the info item and false otherwise, so the system handles any other item.
 */
public boolean onOptionsItemSelected(MenuItem item) {
	boolean ok = false;
	// Handle item selection
	switch (item.getItemId()) {
		case R.id.menuitem_info_quota:
			AlertDialog alertDialog = new AlertDialog.Builder(QuotaAuto.this).create();
			alertDialog.setTitle("Quota auto");
			alertDialog.setMessage("il calcolo è effettuato in base a una media del costo della auto usate in vendita presenti su Zalmeza.com");
			alertDialog.setIcon(R.drawable.ic_launcher);
			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			// Showing Alert Message
			alertDialog.show();
			ok = true;
			break;
			
            }
	
			return ok;
}

@Override
protected void onPause() {
	// Sets the exit animation as the activity leaves.
	overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
	super.onPause();
}

protected void onResume()
{
	super.onResume();
}


protected void onStart() {
	super.onStart();
	// Analytics start and stop are paired with onStart and onStop so each visible session is
	// tracked.
	EasyTracker.getInstance(this).activityStart(this);
}

@Override
protected void onStop() {
	super.onStop();
	EasyTracker.getInstance(this).activityStop(this);
}

// Download JSON file AsyncTask
private class DownloadJSON extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		// The lists are rebuilt on each run. carlist and carlist_id are parallel, so index n holds
		// both the name and the id shown at spinner position n.
		macchine = new ArrayList<BeanMacchina>();
		carlist = new ArrayList<String>();
		carlist_id = new ArrayList<String>();

		// Retrieve JSON Objects from the given URL address
		jsonobject = JSONfunctions
				.getJSONfromURL("http://www.zalmeza.com/api/android/marche.txt");

		try {
			// Locate the array name in JSON
			jsonarray = jsonobject.getJSONArray("posts");
			// The placeholder goes in first so spinner position 0 maps to an empty id, and real
			// brands start at index 1.
			BeanMacchina config_car = new BeanMacchina();
			// aggiungo il primo elemento -- Seleziona la marca
			config_car.setMarca("");
			config_car.setIdMarca("");
			macchine.add(config_car);
			carlist.add("Seleziona la marca");
			carlist_id.add("");

			for (int i = 0; i < jsonarray.length(); i++) {
				jsonobject = jsonarray.getJSONObject(i);
				// Retrive JSON Objects

				config_car.setMarca(jsonobject.optString("marca"));
				config_car.setIdMarca(jsonobject.optString("id"));
				// Set the JSON Objects into the array
				macchine.add(config_car);
				carlist.add(jsonobject.optString("marca"));
				carlist_id.add(jsonobject.optString("id"));
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void args) {
		Spinner mySpinner = (Spinner) findViewById(R.id.cerca_marca);
		mySpinner.setAdapter(new ArrayAdapter<String>(QuotaAuto.this,
				android.R.layout.simple_spinner_dropdown_item, carlist));
		// The dialog from onCreate is dismissed only once the brand list is in place.
		if(progDailog.isShowing()) {
		   progDailog.dismiss();
		}
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
					// DownloadJSON_modelli builds its request from this field, so it must be set
					// before that task starts.
					restituisci_id_marca = carlist_id.get(position);
					// The placeholder's id is the literal "", so selecting "Seleziona la marca"
					// starts nothing.
					if (restituisci_id_marca != "") {
						scelta_marca_id = restituisci_id_marca;
						scelta_marca = carlist.get(position);
						// A model of the brand before is no longer chosen.
						scelta_modello = null;
						
						// Both handlers run on the main thread, so the dialog shown next is
						// assigned to progDailog before the model task's onPostExecute dismisses
						// it.
						new DownloadJSON_modelli().execute();
						caricamento_incorso();
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {

				}
		});

	}
}

private class DownloadJSON_modelli extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		// carlist2 and carlist_id2 are parallel, in the same way as the brand lists, with a
		// placeholder at index 0.
		macchine = new ArrayList<BeanMacchina>();
		carlist2 = new ArrayList<String>();
		carlist_id2 = new ArrayList<String>();

		// Retrieve JSON Objects from the given URL address
		jsonobject_modelli = JSONfunctions
				.getJSONfromURL("http://www.zalmeza.com/api/android/elenco_marche_modelli.php?idmarca="
						+ restituisci_id_marca);

		try {
			// Locate the array name in JSON
			jsonarray_modelli = jsonobject_modelli.getJSONArray("posts");
			BeanMacchina config_car = new BeanMacchina();
			//aggiungo il primo parametro -- seleziona il modello
			config_car.setModello("");
			config_car.setIdModello("");
			macchine.add(config_car);
			carlist2.add("Seleziona il modello");
			carlist_id2.add("");

			for (int i = 0; i < jsonarray_modelli.length(); i++) {
				jsonobject_modelli = jsonarray_modelli.getJSONObject(i);
				// Retrive JSON Objects

				config_car.setModello(jsonobject_modelli.optString("modello"));
				config_car.setIdModello(jsonobject_modelli.optString("id"));
				// Set the JSON Objects into the array
				macchine.add(config_car);
				carlist2.add(jsonobject_modelli.optString("modello"));
				carlist_id2.add(jsonobject_modelli.optString("id"));
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void args) {
		mySpinner2.setAdapter(new ArrayAdapter<String>(QuotaAuto.this,
				android.R.layout.simple_spinner_dropdown_item, carlist2));
		progDailog.dismiss();
		mySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Selecting the placeholder leaves the model empty after a brand change, so the
				// form button rejects the request.
				if (carlist_id2.get(position) != "") {
					scelta_modello_id = carlist_id2.get(position);
					scelta_modello = carlist2.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});

	}
}


private class JSONParse extends AsyncTask<String, String, JSONObject> {
	private ProgressDialog pDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The price view is looked up here because onPostExecute and its click listener write to
		// uid.
		uid = (TextView)findViewById(R.id.txt_prezzo_finale);
		// Showing progress dialog before making http request
		pDialog = new ProgressDialog(QuotaAuto.this);
		pDialog.setMessage("Quotazione in corso ...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
		final LinearLayout risultato = (LinearLayout) findViewById(R.id.risultato);
		// The result panel and notice appear before the answer arrives, while the dialog is
		// showing.
		risultato.setVisibility(View.VISIBLE);
		final TextView txt_avviso = (TextView) findViewById(R.id.txt_avviso);
		txt_avviso.setVisibility(View.VISIBLE);
	}

	@Override
	protected JSONObject doInBackground(String... args) {
		// Getting JSON from URL
		return JSONfunctions.getJSONfromURL(url);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		pDialog.dismiss();
		try {
			
			// Set the JSON Objects into the array
			user = json.getJSONArray("posts");
			
			
			// Only the first element of "posts" is read, and its price arrives as display text.
			final String id = user.getJSONObject(0).getString("prezzo_finale");
			final Button btn_ins_annuncio = (Button)findViewById(R.id.btn_ins_annuncio);
			// The value "0" means no quote. The price tap and the ad button are disabled so a
			// previous quote cannot still be acted on.
			if (id.equals("0"))
			{
				uid.setText("Quotazione non possible");
				uid.setOnClickListener(null);
				btn_ins_annuncio.setVisibility(View.GONE);
			}
			else
			{
				uid.setText(id);
				// Tapping the price lists the ads behind the quote.
				uid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener reads the scelta_* fields when tapped, so changing the form
						// after the quote changes what is sent.
						Intent risultati = new Intent(QuotaAuto.this, RisultatoQuotaAuto.class);
						risultati.putExtra("scelta_marca_id", scelta_marca_id);
						risultati.putExtra("scelta_marca", scelta_marca);
						risultati.putExtra("scelta_modello_id", scelta_modello_id);
						risultati.putExtra("scelta_modello", scelta_modello);
						risultati.putExtra("scelta_anno", scelta_anno);
						risultati.putExtra("scelta_km", scelta_km);
						risultati.putExtra("scelta_carburante", scelta_carburante);
						startActivity(risultati);
					}
				});
				btn_ins_annuncio.setVisibility(View.VISIBLE);
				btn_ins_annuncio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drops the " €" suffix so that ActivityZalmeZa receives only the
						// amount, for example "5 000 €" becomes "5 000".
						String prezz_vendita = id.replace(" €", ""); 
						Intent frm_ins = new Intent(QuotaAuto.this, ActivityZalmeZa.class);
						frm_ins.putExtra("marca", scelta_marca);
						frm_ins.putExtra("modello", scelta_modello);
						frm_ins.putExtra("anno", scelta_anno);
						frm_ins.putExtra("km", scelta_km);
						frm_ins.putExtra("carburante", scelta_carburante);
						frm_ins.putExtra("prezzo", prezz_vendita);
						startActivity(frm_ins);
					}
				});
			}
			
		} catch (Exception e) {
			// No answer (json is null) or no price in it.
			e.printStackTrace();
		}
	}
	}
}
