/*
 * Lets the user add one car to a garage kept in SharedPreferences, after checking for an Internet
 * connection and sending the user to NoInternet if there is none. A blocking progress dialog
 * covers the screen while DownloadJSON fetches the brand list. Picking a brand sets
 * restituisci_id_marca and starts DownloadJSON_modelli, which loads that brand's models into the
 * second spinner. Four buttons open date pickers for the assicurazione, bollo, revisione and
 * tagliando deadlines; all four share the year, month and day fields. The save menu item appends
 * one ';'-separated record to the "auto_garage" string, but only once both a brand and a model are
 * chosen.
 */
package zalmeza.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNewGarage extends Activity {
	
	/**
	 * The single progress dialog shared by this screen. caricamento_incorso replaces it on each
	 * call, and each task's onPostExecute dismisses whichever dialog it holds at that point.
	 */
	public ProgressDialog progDailog;
	public EditText txt_scelta_anno;
	public EditText txt_scelta_km;
	public EditText txt_scelta_possessore;
	/**
	 * The choices the user typed or picked. scelta_marca and scelta_modello are set only by the
	 * spinner listeners, and saving is refused while either one is null.
	 */
	public String scelta_anno;
	public String scelta_km;
	public String scelta_possessore;
	public String scelta_marca_id;
	public String scelta_modello_id;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * All four date pickers share year, month and day. Each setCurrentDate* resets them to today,
	 * and each date listener overwrites them with the date just picked.
	 */
	private int year;
	private int month;
	private int day;
	static final int DATE_DIALOG_ID = 999;
	public TextView txt_scadenza_assicurazione;
	public Button btn_scadenza_assicurazione;
	public TextView txt_scadenza_bollo;
	public Button btn_scadenza_bollo;
	public TextView txt_scadenza_revisione;
	public Button btn_scadenza_revisione;
	public TextView txt_scadenza_tagliando;
	public Button btn_scadenza_tagliando;
	/**
	 * Each deadline holds "0" until a date is picked, and "0" again after "Elimina". Otherwise it
	 * holds day-month-year with no zero padding, so day 5 with month index 2 gives a value
	 * starting "5-3-".
	 */
	public String scadenza_assicurazione;
	public String scadenza_bollo;
	public String scadenza_revisione;
	public String scadenza_tagliando;
	public String scelta_carburante;
	public String scelta_marca;
	public String scelta_modello;
	ProgressDialog mProgressDialog;
	ArrayList<BeanMacchina> macchine;
	/**
	 * carlist and carlist_id are parallel: entry i of one belongs with entry i of the other and
	 * with spinner position i. Entry 0 is the prompt and has an empty id.
	 */
	ArrayList<String> carlist;
	ArrayList<String> carlist_id;
	/**
	 * carlist2 and carlist_id2 are the same parallel pair for the models of the chosen brand.
	 */
	ArrayList<String> carlist2;
	ArrayList<String> carlist_id2;
	JSONObject jsonobject;
	JSONArray jsonarray;
	JSONObject jsonobject_modelli;
	JSONArray jsonarray_modelli;
	/**
	 * Set by the brand spinner's listener and read by DownloadJSON_modelli to build its URL, so it
	 * must be set before that task is executed.
	 */
	String restituisci_id_marca="";
	public int btn_data_assicurazione=0;
	public int btn_data_bollo=0;
	public int btn_data_revisione=0;
	public int btn_data_tagliando=0;
	public Spinner mySpinner2;

	JSONArray user = null;
	
	
	protected void onCreate(final Bundle savedInstanceState) {
		// The enter animation is set before the screen is built.
		this.overridePendingTransition(R.anim.pull_in_from_left,
				R.anim.hold);
		super.onCreate(savedInstanceState);
		
		// Controllo se connesso a Internet
		ConnectionDetector cd = new ConnectionDetector(this.getApplicationContext());
		
		// get Internet status
		Boolean isInternetPresent = cd.isConnectingToInternet();
		
		// Without a connection this screen closes and NoInternet starts. The setup below never
		// runs.
		if (isInternetPresent == false)
		{
			// finish() does not end this method, so NoInternet still starts. The else branch is
			// skipped, so none of the views or tasks below are set up.
			finish();
			Intent no_internet = new Intent(ActivityNewGarage.this, NoInternet.class);
			ActivityNewGarage.this.startActivity(no_internet);
		}
		else
		{
		//Setto parametri di default
		
		pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0); // 0 - for private mode
		// The editor is kept for the save action in onOptionsItemSelected.
		editor = pref.edit();
		
		//Setto le variabili a 0
		restituisci_id_marca="";
		// "0" marks an unset deadline and is written into the saved record as is.
		scadenza_assicurazione = "0";
		scadenza_bollo = "0";
		scadenza_revisione = "0";
		scadenza_tagliando = "0";
		
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.activity_new_garage);
		
		mySpinner2 = (Spinner)findViewById(R.id.cerca_modello);
		txt_scelta_anno = (EditText) findViewById(R.id.cerca_anno);
		txt_scelta_km = (EditText) findViewById(R.id.cerca_km);
		txt_scelta_possessore = (EditText) findViewById(R.id.possessore_auto);
		 
		 // "Carburante" sits at position 0 as a label, yet it can be selected. A Spinner also
		 // reports its initial selection, so scelta_carburante is "Carburante" unless the user
		 // picks another entry.
		 ArrayList<String> carburante = new ArrayList<String>();
		 carburante.add("Carburante");
		 carburante.add("Benzina");
	     carburante.add("Diesel");
	     carburante.add("Benzina-Gpl");
	     carburante.add("Benzina-Metano");
	     
	     ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, carburante);
	     Spinner spin_carburante = (Spinner) this.findViewById(R.id.cerca_carburante);
		    spin_carburante.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,carburante));
		    spin_carburante.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					
					Object item = parent.getItemAtPosition(pos);
					scelta_carburante = item.toString();
					
				}
				 
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				        // Do nothing.
				}
		    });
		    
		    		    
		// The dialog is shown before the download starts and cannot be cancelled. The user
		// therefore cannot touch the brand spinner until onPostExecute has filled it and dismissed
		// the dialog.
		caricamento_incorso();
        new DownloadJSON().execute();
		
		// Scadenza assicurazione
		setCurrentDateAssicurazione();
		addListenerOnButtonAssicurazione();
		
		// Scadenza bollo
		setCurrentDateBollo();
		addListenerOnButtonBollo();
		
		// Scadenza revisione
		setCurrentDateRevisione();
		addListenerOnButtonRevisione();
		
		//Scadenza tagliando
		setCurrentDateTagliando();
		addListenerOnButtonTagliando();
			
		}
	} //fine on create
	
	/**
	 * Shows an indeterminate, non-cancellable dialog and stores it in progDailog. Any earlier
	 * reference is overwritten, so only the latest dialog can be dismissed through the field.
	 */
	public void caricamento_incorso()
 	{
 		progDailog = ProgressDialog.show(this, "", "Caricamento...", true);
 		progDailog.setCancelable(false);
 	}
	
	/**
	 * Calendar.MONTH is zero-based, so the label shows month+1: index 0 is shown as 1. The label
	 * gets a trailing space, but scadenza_assicurazione stays "0" until a date is actually picked.
	 */
	public void setCurrentDateAssicurazione() {

		year = 0;
		month = 0;
		day = 0;
		
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		txt_scadenza_assicurazione = (TextView) findViewById(R.id.txt_assicurazione);
		txt_scadenza_assicurazione.setText(
				new StringBuilder().append(day)
				.append("-").append(month+1).append("-").append(year)
				.append(" "));
	}
	
	/**
	 * Dialog ids 1 to 4 match the cases of onCreateDialog. Activity.showDialog builds each id's
	 * dialog only the first time and reuses it afterwards, so later opens keep that dialog's own
	 * last date.
	 */
	public void addListenerOnButtonAssicurazione() {
    	
		btn_scadenza_assicurazione = (Button) findViewById(R.id.btn_assicurazione);
		
    	btn_scadenza_assicurazione.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {	
				showDialog(1);
			}
 
		});
 
  }
	
	/**
	 * Same steps as setCurrentDateAssicurazione, applied to the bollo label.
	 */
	public void setCurrentDateBollo() {

		year = 0;
		month = 0;
		day = 0;
		
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		txt_scadenza_bollo = (TextView) findViewById(R.id.txt_bollo);
		txt_scadenza_bollo.setText(
				new StringBuilder().append(day)
				.append("-").append(month+1).append("-").append(year)
				.append(" "));
	}
	
	/**
	 * Opens dialog id 2, the bollo picker.
	 */
	public void addListenerOnButtonBollo() {
    	
		btn_scadenza_bollo = (Button) findViewById(R.id.btn_bollo);
		
    	btn_scadenza_bollo.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {	
				showDialog(2);
			}
 
		});
 
  }
	
	/**
	 * Same steps as setCurrentDateAssicurazione, applied to the revisione label.
	 */
	public void setCurrentDateRevisione() {

		year = 0;
		month = 0;
		day = 0;
		
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		txt_scadenza_revisione = (TextView) findViewById(R.id.txt_revisione);
		txt_scadenza_revisione.setText(
				new StringBuilder().append(day)
				.append("-").append(month+1).append("-").append(year)
				.append(" "));
	}
	
	/**
	 * Opens dialog id 3, the revisione picker.
	 */
	public void addListenerOnButtonRevisione() {
    	
		btn_scadenza_revisione = (Button) findViewById(R.id.btn_revisione);
		
    	btn_scadenza_revisione.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {			      
				showDialog(3);
			}
 
		});
 
  }
	
	/**
	 * Same steps as setCurrentDateAssicurazione, applied to the tagliando label.
	 */
	public void setCurrentDateTagliando() {

		year = 0;
		month = 0;
		day = 0;
		
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		txt_scadenza_tagliando = (TextView) findViewById(R.id.txt_tagliando);
		txt_scadenza_tagliando.setText(
				new StringBuilder().append(day)
				.append("-").append(month+1).append("-").append(year)
				.append(" "));
	}
	
	/**
	 * Opens dialog id 4, the tagliando picker.
	 */
	public void addListenerOnButtonTagliando() {
    	
		btn_scadenza_tagliando = (Button) findViewById(R.id.btn_tagliando);
		
    	btn_scadenza_tagliando.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {			      
				showDialog(4);
			}
 
		});
 
  }
 
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dpd = null;
		switch (id) {
		case 1:
			dpd = new DatePickerDialog(this,
					datePickerListenerAssicurazione, year, month,
					day);
			// The dialog is passed as its own click listener. DatePickerDialog handles the
			// positive button by calling its OnDateSetListener with the date on the picker.
			dpd.setButton(DatePickerDialog.BUTTON_POSITIVE,"Ok", dpd);
			dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,"Elimina", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					btn_scadenza_assicurazione.setText("Scadenza assicurazione");	
					// Goes back to the same "0" marker used before any date was chosen, so the
					// saved record treats the deadline as unset.
					scadenza_assicurazione = "0";
					Toast.makeText(getApplicationContext(),"Salvataggio effettuato",Toast.LENGTH_SHORT).show();
				}
			});		
			break;
		case 2:
			dpd = new DatePickerDialog(this,
					datePickerListenerBollo, year, month,
					day);
			dpd.setButton(DatePickerDialog.BUTTON_POSITIVE,"Ok", dpd);
			dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,"Elimina", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					btn_scadenza_bollo.setText("Scadenza bollo");	
					scadenza_bollo = "0";
					Toast.makeText(getApplicationContext(),"Salvataggio effettuato",Toast.LENGTH_SHORT).show();
				}
			});		
			break;
		case 3:
			dpd = new DatePickerDialog(this,
					datePickerListenerRevisione, year, month,
					day);
			dpd.setButton(DatePickerDialog.BUTTON_POSITIVE,"Ok", dpd);
			dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,"Elimina", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					btn_scadenza_revisione.setText("Scadenza revisione");	
					scadenza_revisione = "0";
					Toast.makeText(getApplicationContext(),"Salvataggio effettuato",Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case 4:
			dpd = new DatePickerDialog(this,
					datePickerListenerTagliando, year, month,
					day);
			dpd.setButton(DatePickerDialog.BUTTON_POSITIVE,"Ok", dpd);
			dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,"Elimina", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					btn_scadenza_tagliando.setText("Scadenza tagliando");	
					scadenza_tagliando = "0";
					Toast.makeText(getApplicationContext(),"Salvataggio effettuato",Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
		return dpd;
	}
	
    /**
     * Stores the picked date in the shared year, month and day first. The picker opened next
     * therefore starts from this date if its dialog has not been created yet.
     */
    private DatePickerDialog.OnDateSetListener datePickerListenerAssicurazione = 
    		new DatePickerDialog.OnDateSetListener() {

			// when dialog box is closed, below method will be called.
    		@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;
				
				txt_scadenza_assicurazione.setText(new StringBuilder()
				.append(day).append("-")
				.append(month + 1).append("-").append(year)
				.append(" "));
				
				// Turns the zero-based month into the one shown to the user: selectedMonth 11
				// gives month2 12.
				int month2 = month + 1;
				scadenza_assicurazione = String.valueOf(day) + "-" + String.valueOf(month2) + "-" + String.valueOf(year);
				btn_scadenza_assicurazione.setText("Assicurazione: "+scadenza_assicurazione); 	
			}
	};
	
	 private DatePickerDialog.OnDateSetListener datePickerListenerBollo = 
	    		new DatePickerDialog.OnDateSetListener() {

				// when dialog box is closed, below method will be called.
	    		@Override
				public void onDateSet(DatePicker view, int selectedYear,
						int selectedMonth, int selectedDay) {
					year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
					
					txt_scadenza_bollo.setText(new StringBuilder()
					.append(day).append("-")
					.append(month + 1).append("-").append(year)
					.append(" "));

					int month2 = month + 1;
					scadenza_bollo = String.valueOf(day) + "-" + String.valueOf(month2) + "-" + String.valueOf(year);
					btn_scadenza_bollo.setText("Bollo: "+scadenza_bollo); 	
				}
		};
		
		private DatePickerDialog.OnDateSetListener datePickerListenerRevisione = 
	    		new DatePickerDialog.OnDateSetListener() {

				// when dialog box is closed, below method will be called.
	    		@Override
				public void onDateSet(DatePicker view, int selectedYear,
						int selectedMonth, int selectedDay) {
					year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
					
					txt_scadenza_revisione.setText(new StringBuilder()
					.append(day).append("-")
					.append(month + 1).append("-").append(year)
					.append(" "));
					
					int month2 = month + 1;
					scadenza_revisione = String.valueOf(day) + "-" + String.valueOf(month2) + "-" + String.valueOf(year);
					btn_scadenza_revisione.setText("Revisione: "+scadenza_revisione); 	
				}
		};
		
		private DatePickerDialog.OnDateSetListener datePickerListenerTagliando = 
	    		new DatePickerDialog.OnDateSetListener() {

				// when dialog box is closed, below method will be called.
	    		@Override
				public void onDateSet(DatePicker view, int selectedYear,
						int selectedMonth, int selectedDay) {
					year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
					
					txt_scadenza_tagliando.setText(new StringBuilder()
					.append(day).append("-")
					.append(month + 1).append("-").append(year)
					.append(" "));
					
					int month2 = month + 1;
					scadenza_tagliando = String.valueOf(day) + "-" + String.valueOf(month2) + "-" + String.valueOf(year);
					btn_scadenza_tagliando.setText("Tagliando: "+scadenza_tagliando); 	
				}
		};
		
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.save_scadenze, menu);
			return true;
			}
		
		
		/**
		 * Handles only the save item; any other item returns false and is left to the framework.
		 * The save reads the three text fields, turns empty ones into "0" and appends the record
		 * once brand and model are set.
		 */
		public boolean onOptionsItemSelected(final MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menuitem_save_scadenze:
					//Prendo i dati
					scelta_anno = txt_scelta_anno.getText().toString();
					scelta_km = txt_scelta_km.getText().toString();
					// ';' separates the saved fields, so the owner's own becomes ','.
					scelta_possessore = txt_scelta_possessore.getText().toString().replace(";", ",");
	
					//Assegno 0 se stringa vuota
					if (scelta_anno.equals("") || scelta_anno.isEmpty())
						{
							scelta_anno = "0";
						}
					if (scelta_km.equals("") || scelta_km.isEmpty())
						{
							scelta_km = "0";
						}
					if (scelta_possessore.equals("") || scelta_possessore.isEmpty())
						{
							scelta_possessore = "0";
						}
	
					// scelta_modello is reset to null on every brand change, so the user must pick
					// a model after the last brand choice.
					if (scelta_marca != null && scelta_modello != null){
				
					//Leggo le auto salvate e accodo la nuova, campi separati da ;
					String auto_pref = pref.getString("auto_garage", "");
					// Each car is one record of ten fields, each followed by ';', appended to the
					// string already saved, e.g. "A;B;0;2010;0;Diesel;0;0;0;0;". Readers must
					// split on ';' in this exact order, so no value may contain ';'.
					auto_pref = auto_pref + scelta_marca + ";" + scelta_modello + ";" + scelta_possessore + ";" + scelta_anno + ";" + scelta_km  + ";" + scelta_carburante + ";" + scadenza_assicurazione + ";" + scadenza_bollo + ";" + scadenza_revisione + ";" + scadenza_tagliando  + ";" ;
					//Setto quindi la shared preference
					editor.putString("auto_garage", auto_pref);
					// commit() writes the preference synchronously, before the screen closes.
					editor.commit();
					// finish() does not return from this method, so the toast below is still
					// shown.
					this.finish(); //esco dall'attività
					
					Toast.makeText(getApplicationContext(),"Auto aggiunta al garage",Toast.LENGTH_SHORT).show();
					}
				
					else {
						
						Toast.makeText(getApplicationContext(),"La marca e il modello sono obbligatori",Toast.LENGTH_SHORT).show();
					}
					
	        return true;
	        
			}
			
			return false;
			}
		
		@Override
		public void onBackPressed() {
		      // Back never leaves the screen directly, because super.onBackPressed is not called.
		      // Only "Si" finishes the screen; the null listener on "No" just closes the dialog.
		      new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("Uscita")
		     		.setMessage("I dati non salvati andranno persi. Continuare?")
		     		.setPositiveButton("Si", new DialogInterface.OnClickListener() {
		         	@Override
		         public void onClick(DialogInterface dialog, int which) {
		        	 finish();
		             return;
		         	}
		     	}).setNegativeButton("No", null).show();	     
		     
		}
		
		/**
		 * Sets the exit animation on every pause, not only when the screen is finishing.
		 */
		protected void onPause() {
				overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
				super.onPause();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		 }
		
		
		@Override
	    protected void onStart() {
	        super.onStart();
	        // Analytics tracking starts here and is paired with activityStop in onStop.
	        EasyTracker.getInstance(this).activityStart(this);
	    }
		
		@Override
	    protected void onStop() {
	        super.onStop();
	        EasyTracker.getInstance(this).activityStop(this);
			}
		
		
		/**
		 * Fetches the brand list on a background thread. onPostExecute then binds it to the brand
		 * spinner on the UI thread.
		 */
		private class DownloadJSON extends AsyncTask<Void, Void, Void> {

			 @Override
			 protected Void doInBackground(Void... params) {
		    	 
				 // New lists on every run, so a repeated run does not add to the old entries.
				 macchine = new ArrayList<BeanMacchina>();
				 carlist = new ArrayList<String>();
				 carlist_id = new ArrayList<String>();
			    	 
			     jsonobject = JSONfunctions.getJSONfromURL("http://www.cars-listing.example/api/android/marche.txt");
			    	  
			    	  	try {
			    	  		//jsonarray CONTIENE tutti i nodi partendo da posts
				    	    jsonarray = jsonobject.getJSONArray("posts");
				    	    
				    	    //creo oggetto macchina e popolo primo nodo VUOTO
				    	    BeanMacchina config_car = new BeanMacchina();
				    	    config_car.setMarca("");
			    	  		config_car.setIdMarca("");		    	  
			    	  		macchine.add(config_car);	
			    	  		carlist.add("Seleziona la marca");
			    	  		carlist_id.add("");
				    	    
				    	    //scorro e setto dati
				    	    for (int i = 0; i < jsonarray.length(); i++) {
				    	    	
				    	    	//jsonobject è oggetto per ogni marca
				    	    	jsonobject = jsonarray.getJSONObject(i);	
				    	 		
				    	 		config_car.setMarca(jsonobject.optString("marca"));	
								config_car.setIdMarca(jsonobject.optString("id"));	

				    	 		macchine.add(config_car);
				    	 		// Name and id are added together, which keeps carlist and
				    	 		// carlist_id aligned with the spinner positions.
				    	 		carlist.add(jsonobject.optString("marca"));
				    	 		carlist_id.add(jsonobject.optString("id"));
			    	  }
	    	  	} catch (Exception e) {
	    	  		// If an exception is thrown in the try block, the lists keep whatever was
	    	  		// added before it, and the spinner shows that part.
	    	  		Log.e("Error", e.getMessage());
	    	  		e.printStackTrace();
	    	  }
	    	  	
	    	  return null;
	    }
	    

		 @Override
         protected void onPostExecute(Void args) {
            
	    	  // Runs on the UI thread after doInBackground, so touching views and the shared lists
	    	  // here is allowed.
	    	  Spinner mySpinner = (Spinner) findViewById(R.id.cerca_marca);
	    	  mySpinner.setAdapter(new ArrayAdapter(ActivityNewGarage.this, android.R.layout.simple_spinner_dropdown_item,carlist));

	    	  if (progDailog.isShowing())
	    	  {
	    		  progDailog.dismiss();
	    	  }
	    	  
	    	  // The listener is attached after the adapter. Its first call comes for the prompt at
	    	  // position 0, which the empty-id check skips.
	    	  mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    		  
	    		  	@Override
	    		  	public void onItemSelected(AdapterView<?> arg0, View arg1,
	    		  			int position, long arg3) {
	    		  		
	    		  		// A lookup by position is valid only because carlist_id is in the same
	    		  		// order as the adapter's list.
	    		  		restituisci_id_marca = carlist_id.get(position);
	    		  		// Impedisce di aprire di continuo l'asynch task se la stringa è vuota
	    		  		if (restituisci_id_marca != "")
	    		  		{
	    		  			scelta_marca_id = restituisci_id_marca;
	    		  			scelta_marca = carlist.get(position);
	    		  			// A model of the brand before is no longer chosen.
	    		  			scelta_modello = null;
	    		  			// The task reads restituisci_id_marca, which is set just above. Its
	    		  			// onPostExecute runs later on this same thread, so the dialog shown
	    		  			// next is up before the task can dismiss it.
	    		  			new DownloadJSON_modelli().execute();
	    		  			caricamento_incorso();
	    		  		}
	    		  		
	    		  	}
	    		  
	    		  	@Override
	    		  	public void onNothingSelected(AdapterView<?> arg0) {
	    		  		
	    		  	}
	    		  
	    		  });
	          
	     }
    }
		
		/**
		 * Same pattern as DownloadJSON, for the models of the brand whose id is in
		 * restituisci_id_marca. The result goes to mySpinner2.
		 */
		private class DownloadJSON_modelli extends AsyncTask<Void, Void, Void> {

			 @Override
			 protected Void doInBackground(Void... params) {
		    	 
				 macchine = new ArrayList<BeanMacchina>();
				 carlist2 = new ArrayList<String>();
				 carlist_id2 = new ArrayList<String>();
			    	 
			     // The brand id from the chosen spinner entry is added to the query string as it
			     // is.
			     jsonobject_modelli = JSONfunctions.getJSONfromURL("http://www.cars-listing.example/api/android/elenco_marche_modelli.php?idmarca="+restituisci_id_marca);
			    	  
			    	  	try {
			    	  		//jsonarray CONTIENE tutti i nodi partendo da posts
			    	  		jsonarray_modelli = jsonobject_modelli.getJSONArray("posts");
			    	    
				    	    //creo oggetto macchina e popolo primo nodo VUOTO
				    	    BeanMacchina config_car = new BeanMacchina();
				    	    config_car.setModello("");
			    	  		config_car.setIdModello("");		    	  
			    	  		macchine.add(config_car);	
			    	  		// The prompt entry is at index 0 with an empty id, so the model
			    	  		// listener skips it.
			    	  		carlist2.add("Seleziona il modello");
			    	  		carlist_id2.add("");
				    	    
				    	    //scorro e setto dati
				    	    for (int i = 0; i < jsonarray_modelli.length(); i++) {
				    	    	
				    	    	//jsonobject_modelli è oggetto per ogni modello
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
            
				  // A new adapter replaces the previous brand's models. scelta_modello was already
				  // set to null when the brand changed.
				  mySpinner2.setAdapter(new ArrayAdapter(ActivityNewGarage.this, android.R.layout.simple_spinner_dropdown_item,carlist2));
				
				 // Dismisses the dialog that caricamento_incorso most recently stored in
				 // progDailog.
				 progDailog.dismiss();
			     
			     mySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						
						// Ignora la voce vuota "Seleziona il modello"
						if (carlist_id2.get(position) != "")
						{
								String restituisci_id_modello = carlist_id2.get(position);
								scelta_modello_id = restituisci_id_modello;
								scelta_modello = carlist2.get(position);
						}				
	
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
							
					}			  
				 });    
		          
		     }
	    }
		
}
