/*
 * Lets the user pick a car's brand, model, year, mileage and fuel, then asks a web service how
 * many searches match and shows that count. In onCreate the activity checks connectivity, fills
 * the fuel spinner, shows a blocking progress dialog and downloads the brand list; picking a brand
 * downloads that brand's models. The scelta_* fields are shared by the spinner listeners, the
 * search button and the background tasks. Cars saved in shared preferences fill an extra spinner
 * that presets the form, and a nonzero count reveals a button that opens ActivityZalmeZa with the
 * chosen values.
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

public class RicercheAuto extends Activity {
	Button Btngetdata;
	TextView uid;
	/**
	 * Static, so it is shared by all instances; the search button builds it and
	 * JSONParse.doInBackground reads it.
	 */
	private static String url ="";
	
	
	JSONArray user = null;
	
	
	JSONArray jsonarray;
	JSONArray jsonarray_modelli;

	JSONObject jsonobject;
	JSONObject jsonobject_modelli;
	ArrayList<BeanMacchina> macchine;
	ProgressDialog mProgressDialog;

	ArrayList<String> carlist;
	ArrayList<String> carlist2;
	
	/**
	 * Id of the brand last picked in the brand spinner, read by DownloadJSON_modelli to build its
	 * request.
	 */
	String restituisci_id_marca="";
	
	public Spinner mySpinner2;
	
	/**
	 * Parallel to carlist: the same index gives the id of the brand named there, and index 0 holds
	 * the empty id of the placeholder row.
	 */
	ArrayList<String> carlist_id ;
	ArrayList<String> carlist_id2 ;
	
	/**
	 * The choice fields below are written by the listeners and garage presets and read by the
	 * button handler and the ActivityZalmeZa extras.
	 */
	public String scelta_marca_id;
	public String scelta_marca;
	public String scelta_modello_id;
	public String scelta_modello;
	public String scelta_anno;
	public String scelta_km;
	public String scelta_carburante;
	
	public ProgressDialog progDailog;
	
	SharedPreferences pref = null;
	SharedPreferences.Editor editor = null;
	/**
	 * Replaced in onCreate by the ';'-split garage string; each car takes 10 entries, with brand
	 * at offset 0, model at 1, year at 3, km at 4 and fuel at 5.
	 */
	String[] my_garage = new String[60]; 
	int pos_auto_array = 0;
	/**
	 * j and i drive the garage loop: j grows by 9 and i by 1 per pass, so i+j steps 0, 10, 20 and
	 * lands on each car's first field.
	 */
	public int j = 0;
	public int i = 0;
	/**
	 * First the garage's field count, then its car count.
	 */
	int tta = 0;
	 
	public Spinner spin_carburante;
	public ArrayAdapter<String> adapter_carburante; 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		super.onCreate(savedInstanceState);
	
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	
		// Without a connection the activity finishes and opens NoInternet; the else branch is
		// skipped, so no layout is ever set.
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent == false)
			{
			finish();
			Intent no_internet = new Intent(this, NoInternet.class);
			startActivity(no_internet);
			}
		else
		
			{	
			restituisci_id_marca="";
			

				setContentView(R.layout.ricerche_auto);
				
				mySpinner2 = (Spinner) findViewById(R.id.cerca_modello);
				final EditText txt_scelta_anno = (EditText)findViewById(R.id.cerca_anno);
				final EditText txt_scelta_km = (EditText)findViewById(R.id.cerca_km);
				final ArrayList<String> carburante = new ArrayList<String>();
				carburante.add("Carburante");
				carburante.add("Benzina");
				carburante.add("Diesel");
				carburante.add("Benzina-Gpl");
				carburante.add("Benzina-Metano");
			
				// Wraps the same list as the spinner's own adapter, so getPosition on it gives the
				// positions the spinner uses for setSelection.
				adapter_carburante = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,carburante);
				spin_carburante =  (Spinner) findViewById(R.id.cerca_carburante);
				spin_carburante.setAdapter(new ArrayAdapter(this,
						android.R.layout.simple_spinner_dropdown_item, carburante));
		
				spin_carburante.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						Object item = parent.getItemAtPosition(pos);
						// Picking the placeholder stores "Carburante", which the search button
						// rejects.
						scelta_carburante = item.toString(); 
							
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					} 
				});
				
				// The dialog stays up until DownloadJSON.onPostExecute dismisses it.
				caricamento_incorso();
				new DownloadJSON().execute();
			
	
				Btngetdata = (Button) findViewById(R.id.btn_quota_form);
				Btngetdata.setOnClickListener(new View.OnClickListener() {
	
					
					public void onClick(View v) {
						
						// Year and km are read from the text fields at press time, which overrides
						// any garage preset held in the fields.
						scelta_anno = txt_scelta_anno.getText().toString();
						scelta_km = txt_scelta_km.getText().toString();
						
						// The count request is sent only when every choice is filled in: brand and
						// model not emptied by the blank garage entry, and a fuel other than the
						// placeholder. Otherwise the user gets a toast.
						if (scelta_marca != null && scelta_modello != null && scelta_marca.equals("")==false && scelta_modello.equals("")==false && scelta_anno.equals("")==false && scelta_km.equals("")==false && scelta_carburante.equals("") == false && scelta_carburante.equals("Carburante") == false)
							{
							// This overwrites the chosen values, so later presses and the extras
							// passed to ActivityZalmeZa carry '+' and '_' instead of spaces.
							scelta_marca = scelta_marca.replace(" ","+");
							scelta_modello = scelta_modello.replace(" ","_");
						
							// Example: brand "Alfa Romeo", model "Giulia", year "2010", km
							// "50000", fuel "Diesel" give the query
							// marca=Alfa+Romeo&modello=Giulia&anno=2010&km=50000&carburante=Diesel.
							url = "http://www.carsearch.example/api/android/quante_ricerche.php?marca="+scelta_marca+"&modello="+scelta_modello+"&anno="+scelta_anno+"&km="+scelta_km+"&carburante="+scelta_carburante;
							
							
							 // Connectivity is checked again before each request; if it is gone
							 // the activity closes instead of querying.
							 ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
								
								Boolean isInternetPresent = cd.isConnectingToInternet();
								if (isInternetPresent == false)
									{
									finish();
									Intent no_internet = new Intent(RicercheAuto.this, NoInternet.class);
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
			
			
				
				// Mode 0 is Context.MODE_PRIVATE.
				pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0); 
				editor = pref.edit();
				// An empty saved string splits into one empty element, so tta becomes 1 / 10 = 0
				// and the garage section stays hidden.
				my_garage = pref.getString("auto_garage","").split(";");
				tta = my_garage.length;
				
				// each car in the garage takes 10 ';'-separated fields
				tta = tta / 10;
				// Integer division drops a trailing partial car: 25 fields give 2 cars.
				if (tta > 0)
					{
					final LinearLayout his_auto = (LinearLayout)findViewById(R.id.form_mie_auto);
					his_auto.setVisibility(View.VISIBLE);
					
					
					final ArrayList<String> lemieauto = new ArrayList<String>();
					// The blank first row stands for "no garage car", so spinner position 0 means
					// manual entry.
					lemieauto.add("");
					
					for (i=0; i<tta;i++)
						{
						// Each label is the car's brand and model joined by a space.
						lemieauto.add( my_garage[i+j] + " " + my_garage[i+j+1]);
						j=j+9;
						}
				
					Spinner spin_lemieauto =  (Spinner) findViewById(R.id.mieauto);
				
					spin_lemieauto.setAdapter(new ArrayAdapter(this,
							android.R.layout.simple_spinner_dropdown_item, lemieauto));
					spin_lemieauto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
							// Subtracting 1 skips the blank row; for example position 2 gives row
							// 1 and a field offset passo of 10.
							final int riga_selezionata = pos - 1;
							LinearLayout Form_marca = (LinearLayout)findViewById(R.id.form_marca);
							LinearLayout Form_modello = (LinearLayout)findViewById(R.id.form_modello);
							if (riga_selezionata >= 0)
								{
								
								LinearLayout his_num = (LinearLayout)findViewById(R.id.risultato);
								
								int passo = riga_selezionata * 10;
								
								
								// Brand and model come from the garage, so their selectors are
								// hidden.
								Form_marca.setVisibility(View.GONE);
								Form_modello.setVisibility(View.GONE);
								
								// Resetting first keeps a previous car's values from surviving
								// into fields the new car leaves as "0".
								spin_carburante.setSelection(adapter_carburante.getPosition("Carburante"));
								txt_scelta_anno.setText("");
								txt_scelta_km.setText("");
								scelta_marca = "";
								scelta_modello = "";
								scelta_anno = "";
								scelta_km = "";
								scelta_carburante = "";
								
								// A stored "0" means no value, and the field is left blank.
								if (my_garage[passo +3].equals("0")==false)
									txt_scelta_anno.setText(my_garage[passo +3]);
								
								if (my_garage[passo +4].equals("0")==false)
									txt_scelta_km.setText(my_garage[passo +4]);
								
								if (my_garage[passo +5].equals("0")==false)
									spin_carburante.setSelection(adapter_carburante.getPosition(my_garage[passo +5]));
								
								// Brand and model are taken from the garage entry rather than the
								// spinners, so they pass the button's non-empty check.
								scelta_marca = my_garage[passo];
								scelta_modello = my_garage[passo+1];
								scelta_anno = my_garage[passo+3];
								scelta_km = my_garage[passo+4];
								scelta_carburante = my_garage[passo+5];
								}
							else
								{
							
								
								// The blank row returns to manual entry: everything is cleared and
								// the brand and model selectors come back.
								spin_carburante.setSelection(adapter_carburante.getPosition("Carburante"));
								txt_scelta_anno.setText("");
								txt_scelta_km.setText("");
								scelta_marca = "";
								scelta_modello = "";
								scelta_anno = "";
								scelta_km = "";
								scelta_carburante = "";
								
								Form_marca.setVisibility(View.VISIBLE);
								Form_modello.setVisibility(View.VISIBLE);
							
								}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					
					}
				
			
			}

	}
	
/**
 * Shows a non-cancelable loading dialog and stores it in progDailog, which each download task
 * dismisses in onPostExecute.
 */
public void caricamento_incorso()
  {
		progDailog = ProgressDialog.show(this, "", "Caricamento...", true);
		progDailog.setCancelable(false);	
  }
	
/**
 * Downloads the brand list off the UI thread into carlist and carlist_id, then binds it to the
 * brand spinner.
 */
private class DownloadJSON extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {

		// The lists are rebuilt on every run, so entries from an earlier run do not pile up.
		macchine = new ArrayList<BeanMacchina>();
		carlist = new ArrayList<String>();
		carlist_id = new ArrayList<String>();
		
		jsonobject =
				JSONfunctions
						.getJSONfromURL("http://www.carsearch.example/api/android/marche.txt");
		
		try {

			// The answer must hold a "posts" array; a null answer or a missing key lands in the
			// catch, leaving the lists with only what was added so far.
			jsonarray = jsonobject.getJSONArray("posts");
			BeanMacchina config_car = new BeanMacchina();
			config_car.setMarca("");
			config_car.setIdMarca("");
			macchine.add(config_car);
			// The placeholder row with an empty id keeps index 0 meaning "no choice".
			carlist.add("Seleziona la marca");
			carlist_id.add("");

			for (int i = 0; i < jsonarray.length(); i++) {
				jsonobject = jsonarray.getJSONObject(i);
			
				
				config_car.setMarca(jsonobject.optString("marca"));
				config_car.setIdMarca(jsonobject.optString("id"));
				macchine.add(config_car);
					
				// Name and id are appended together, so both lists stay index-aligned.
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
		// Runs on the UI thread after doInBackground, so views can be touched here.
		final Spinner mySpinner = (Spinner) findViewById(R.id.cerca_marca);
		mySpinner.setAdapter(new ArrayAdapter<String>(RicercheAuto.this,
				android.R.layout.simple_spinner_dropdown_item, carlist));
		
		
		if(progDailog.isShowing()) {
		    progDailog.dismiss();
		}
		
		mySpinner.setOnItemSelectedListener(	new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// The position indexes the parallel id list built in doInBackground.
				restituisci_id_marca = carlist_id.get(position);
				
				// The placeholder row's id is the empty string added above, so picking it starts
				// no model download.
				if (restituisci_id_marca != "")
					{
					 scelta_marca_id = restituisci_id_marca;
					 scelta_marca = carlist.get(position);
					 // A model of the brand before is no longer chosen.
					 scelta_modello = null;
					 
					 // The model task dismisses the dialog opened on the next line when it
					 // finishes.
					 new DownloadJSON_modelli().execute();
					 caricamento_incorso();
					 
					}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		
	});

	}
}

/**
 * Same shape as DownloadJSON, but fetches the models of the brand in restituisci_id_marca into
 * carlist2 and carlist_id2.
 */
private class DownloadJSON_modelli extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {

		macchine = new ArrayList<BeanMacchina>();
		carlist2 = new ArrayList<String>();
		carlist_id2 = new ArrayList<String>();
		
		jsonobject_modelli =
				JSONfunctions
						.getJSONfromURL("http://www.carsearch.example/api/android/elenco_marche_modelli.php?idmarca="+ restituisci_id_marca);
		
		try {

			jsonarray_modelli = jsonobject_modelli.getJSONArray("posts");
			BeanMacchina config_car = new BeanMacchina();
			config_car.setModello("");
			config_car.setIdModello("");
			macchine.add(config_car);
			
			carlist2.add("Seleziona il modello");
			carlist_id2.add("");

			for (int i = 0; i < jsonarray_modelli.length(); i++) {
				jsonobject_modelli = jsonarray_modelli.getJSONObject(i);
				
				config_car.setModello(jsonobject_modelli.optString("modello"));
				config_car.setIdModello(jsonobject_modelli.optString("id"));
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
		mySpinner2.setAdapter(new ArrayAdapter<String>(RicercheAuto.this,
				android.R.layout.simple_spinner_dropdown_item, carlist2));
		
		// Closes the dialog that the brand listener opened with caricamento_incorso.
		progDailog.dismiss();
			
	mySpinner2.setOnItemSelectedListener(	new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			
				// The placeholder row is skipped, so scelta_modello stays null after a brand
				// change until a real model is picked, and the search button refuses it.
				if (carlist_id2.get(position) != "")
				{
					scelta_modello_id= carlist_id2.get(position);
					scelta_modello = carlist2.get(position);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		
	});

	}
}

/**
 * Fetches the match count for the url built by the search button and shows it, or a not-available
 * message.
 */
private class JSONParse extends AsyncTask<String, String, JSONObject> {
	private ProgressDialog pDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// uid is bound here so onPostExecute can write the result into it.
		uid = (TextView)findViewById(R.id.txt_prezzo_finale);
		pDialog = new ProgressDialog(RicercheAuto.this);
		pDialog.setMessage("Caricamento in corso ...");
		pDialog.setIndeterminate(false);
		// Unlike the loading dialog, this one can be dismissed with back.
		pDialog.setCancelable(true);
		pDialog.show();
		
		// The result area and notice are shown before the answer arrives.
		LinearLayout risultato = (LinearLayout)findViewById(R.id.risultato);
		risultato.setVisibility(View.VISIBLE);
		
		TextView txt_avviso = (TextView)findViewById(R.id.txt_avviso);
		txt_avviso.setVisibility(View.VISIBLE);
	}

	@Override
	protected JSONObject doInBackground(String... args) {
		return JSONfunctions.getJSONfromURL(url);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		pDialog.dismiss();
		try {
			// The count is read from the first element of the "posts" array.
			user = json.getJSONArray("posts");

                String id = user.getJSONObject(0).getString("contatore_finale");
              
                Button btn_ins_annuncio = (Button)findViewById(R.id.btn_ins_annuncio);
               
                // A count of "0" is shown as not available and hides the button that opens
                // ActivityZalmeZa.
                if (id.equals("0"))
                	{
                	uid.setText("Ricerche non disponibili");
                	btn_ins_annuncio.setVisibility(View.GONE);
                	}
                else
                	{
                	uid.setText(id);
                	btn_ins_annuncio.setVisibility(View.VISIBLE); 
                    // The extras are read when the button is pressed, so they carry the choices
                    // current at that time.
                    btn_ins_annuncio.setOnClickListener(new View.OnClickListener() 
                         {
                         public void onClick(View v) 
                           	{
                         	Intent frm_ins = new Intent(RicercheAuto.this, ActivityZalmeZa.class);
                         	frm_ins.putExtra("marca",scelta_marca);
                         	frm_ins.putExtra("modello",scelta_modello);
                         	frm_ins.putExtra("anno",scelta_anno);
                         	frm_ins.putExtra("km",scelta_km);
                         	frm_ins.putExtra("carburante",scelta_carburante);
                         	// Price is passed empty.
                         	frm_ins.putExtra("prezzo","");
                         	startActivity(frm_ins);
                         	}
                    	});
                    
                    
                	}

		} catch (Exception e) {
			// No answer (json is null) or no count in it.
			uid.setText("Ricerche non disponibili");
			e.printStackTrace();
		}
	}
}




//---------------------------------------------------------------------------------------------------------------------------LA PULSANTIERA
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.ricerche_auto, menu);
	
	return true;
    
	
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Only the info item is handled here; returning false for others lets the default handling
	// run.
	switch (item.getItemId()) {
	
	case R.id.menuitem_info_ricerche:
	
		AlertDialog alertDialog = new AlertDialog.Builder(RicercheAuto.this).create();

		alertDialog.setTitle("Quanti la cercano");
		alertDialog.setMessage("Il calcolo è effettuato in base ad una media degli annunci del modello scelto in CarSearch.example");
		alertDialog.setIcon(R.drawable.ic_launcher);

		// The empty listener means OK just closes the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
		});

		// Showing Alert Message
		alertDialog.show();
		return true;
		
	
	
	default:
		return false;
	}
}








@Override
protected void onStop()
	{
	super.onStop();
	// Paired with activityStart in onStart, so the tracker sees each visible period of the
	// activity.
	EasyTracker.getInstance(this).activityStop(this);
	}




@Override
protected void onResume()
	{
	super.onResume();
	
	}



@Override
protected void onStart()
	{
	super.onStart();
	EasyTracker.getInstance(this).activityStart(this);
	}


	
@Override
protected void onPause()
	{
	// The exit animation is set before super.onPause, mirroring the enter animation in onCreate.
	overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
	super.onPause();
	
	}



}
