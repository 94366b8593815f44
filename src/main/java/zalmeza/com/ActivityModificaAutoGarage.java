/*
 * Lets the user edit one car of a garage that is kept in shared preferences under "auto_garage" as
 * one ';'-separated string, with ten fields per car. onCreate reads the car's current values from
 * Intent extras, fills the text fields, the fuel spinner and the four expiry buttons, and starts
 * DownloadJSON, which fills the brand spinner. Picking a brand starts DownloadJSON_modelli for
 * that brand's models. The four date pickers share the year, month and day fields, and each one
 * writes its own scadenza_* string. Saving rebuilds the whole stored string: it copies every other
 * car and replaces the car at posizione_array with the edited values. Throughout, the value "0"
 * stands for a field that was never set.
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

/**
 * Editing screen for one stored car; its state lives in fields that the UI callbacks, the two
 * download tasks and the save handler share.
 */
public class ActivityModificaAutoGarage extends Activity {
	
	/**
	 * Shared loading dialog: caricamento_incorso shows it, and the onPostExecute of each download
	 * task dismisses it.
	 */
	public ProgressDialog progDailog;
	
	/**
	 * Parallel lists: carlist holds brand names and carlist_id holds their ids at the same index,
	 * with index 0 the placeholder whose id is "". carlist2 and carlist_id2 do the same for
	 * models.
	 */
	ArrayList<BeanMacchina> macchine;
	ArrayList<String> carlist;
	ArrayList<String> carlist_id;
	ArrayList<String> carlist2;
	ArrayList<String> carlist_id2;
	/**
	 * Shared by all four date pickers. Each setCurrentDate* resets them to today and each
	 * onDateSet stores the picked date, so a picker opened for the first time starts from the
	 * latest of these.
	 */
	private int year;
	private int month;
	private int day;
	JSONObject jsonobject;
	JSONArray jsonarray;
	JSONObject jsonobject_modelli;
	JSONArray jsonarray_modelli;
	ProgressDialog mProgressDialog;
	public Spinner mySpinner;
	public Spinner mySpinner2;
	
	/**
	 * Id of the chosen brand. The brand listener sets it before DownloadJSON_modelli starts, and
	 * that task appends it to its models query.
	 */
	String restituisci_id_marca="";
	public ArrayAdapter<String> adapter_marca;
	public ArrayAdapter<String> adapter_modello;
	
	/**
	 * Storage that holds the whole garage string under the key "auto_garage".
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	/**
	 * On save this is replaced by the tokens of the stored garage string, so its initial size of
	 * 60 does not limit the number of cars.
	 */
	String[] my_garage = new String[60];
	
	
	int pos_auto_array = 0;
	int j = 0;
	/**
	 * Number of complete ten-field cars found in the stored string during save.
	 */
	int tta=0;
	
	/**
	 * Current values of the edited car, received as Intent extras; "0" marks a field that was
	 * never set.
	 */
	public String marca_auto="";
	public String modello_auto="";
	public String anno_auto="";
	public String km_auto="";
	public String carburante_auto="";
	public String assicurazione_auto="";
	public String possessore_auto="";
	public String bollo_auto="";
	public String revisione_auto="";
	public String tagliando_auto="";
	/**
	 * Index of the edited car among the cars of the stored string, counted from 0.
	 */
	public int posizione_array=0;
	
	
	
	JSONArray user = null;
	public TextView txt_scadenza_assicurazione;
	public Button btn_scadenza_assicurazione;
	public Button btn_scadenza_assicurazione_dis;
	/**
	 * Set to 1 when the car arrives with a stored insurance expiry.
	 */
	public int btn_data_assicurazione=0;
	/**
	 * Insurance expiry as "day-month-year" text, or "0" when there is none; this is the value
	 * written into the saved car.
	 */
	public String scadenza_assicurazione;
	
	public TextView txt_scadenza_bollo;
	public Button btn_scadenza_bollo;
	public Button btn_scadenza_bollo_dis;
	public int btn_data_bollo=0;
	public String scadenza_bollo;
	
	public TextView txt_scadenza_revisione;
	public Button btn_scadenza_revisione;
	public Button btn_scadenza_revisione_dis;
	public int btn_data_revisione=0;
	public String scadenza_revisione;
	
	public TextView txt_scadenza_tagliando;
	public Button btn_scadenza_tagliando;
	public Button btn_scadenza_tagliando_dis;
	public int btn_data_tagliando=0;
	public String scadenza_tagliando;
	
	static final int DATE_DIALOG_ID = 999;
	
	public EditText txt_scelta_anno;
	public EditText txt_scelta_km;
	public EditText txt_scelta_possessore;
	
	/**
	 * Values collected for saving. scelta_marca and scelta_modello stay null until the brand and
	 * model listeners store a row other than the placeholder, and save requires both.
	 */
	public String scelta_anno;
	public String scelta_km;
	public String scelta_possessore;
	public String scelta_carburante;
	public String scelta_marca;
	public String scelta_marca_id;
	public String scelta_modello;
	public String scelta_modello_id;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//animazione apertura
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		super.onCreate(savedInstanceState);
		// With no connection the activity closes and opens NoInternet instead, because the brand
		// and model lists come from the network.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		//internet start
		Boolean isInternetPresent = cd.isConnectingToInternet();
		//controllo se c'è internet
		if (!isInternetPresent) {
			finish();
			Intent no_internet = new Intent(this, NoInternet.class);
			startActivity(no_internet);
		} else {
			Intent i = getIntent();
			// posizione_array arrives as a string extra, so a missing or non-numeric value makes
			// parseInt throw. The other extras must also be present, because they are compared
			// with equals below.
			posizione_array = Integer.parseInt(i.getStringExtra("posizione_array"));

			marca_auto = i.getStringExtra("marca_auto");
			modello_auto = i.getStringExtra("modello_auto");
			possessore_auto = i.getStringExtra("possessore_auto");
			anno_auto = i.getStringExtra("anno_auto");
			km_auto = i.getStringExtra("km_auto");
			carburante_auto = i.getStringExtra("carburante_auto");			
			assicurazione_auto = i.getStringExtra("assicurazione_auto");
			bollo_auto = i.getStringExtra("bollo_auto");
			revisione_auto = i.getStringExtra("revisione_auto");
			tagliando_auto = i.getStringExtra("tagliando_auto");

			//shared preference garage
			pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0); // 0 - for private mode
			editor = pref.edit();	
			
			
			restituisci_id_marca="";
			
			// Each expiry defaults to "0" (none) until the matching addListenerOnButton* copies a
			// stored date.
			scadenza_assicurazione="0";
			scadenza_bollo="0";
			scadenza_revisione="0";
			scadenza_tagliando="0";

			// setContentView must come before every findViewById below, or those lookups return
			// null.
			setContentView(R.layout.activity_new_garage);

			mySpinner2 = (Spinner) findViewById(R.id.cerca_modello);
			txt_scelta_anno = (EditText)findViewById(R.id.cerca_anno);
			txt_scelta_km = (EditText)findViewById(R.id.cerca_km);
			txt_scelta_possessore = (EditText)findViewById(R.id.possessore_auto);
			
			// Only stored values other than the "0" sentinel are put into the fields; "0" leaves
			// the field empty.
			if(possessore_auto.equals("0"))
			{
			}
			else
			{
				txt_scelta_possessore.setText(possessore_auto);
			}
			
			if(anno_auto.equals("0"))
			{				
			}
			else
			{
				txt_scelta_anno.setText(anno_auto);
			}
			
			if(km_auto.equals("0"))
			{				
			}
			else
			{
				txt_scelta_km.setText(km_auto);
			}
			
			//spinner carburante
			ArrayList<String> carburante = new ArrayList<String>();
			carburante.add("Carburante");
			carburante.add("Benzina");
			carburante.add("Diesel");
			carburante.add("Benzina-Gpl");
			carburante.add("Benzina-Metano");
			
			// This adapter is used only to look up the position of the stored fuel; the spinner
			// gets its own adapter over the same list.
			final ArrayAdapter<String> adapter_carburante = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item , carburante);
			Spinner spin_carburante = (Spinner) findViewById(R.id.cerca_carburante);
			
			spin_carburante.setAdapter(new ArrayAdapter(this,
  				      android.R.layout.simple_spinner_dropdown_item, carburante));
			
			spin_carburante.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					Object item = parent.getItemAtPosition(pos);
					// Stores the visible text, so leaving the placeholder selected stores
					// "Carburante".
					scelta_carburante = item.toString();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Preselects the car's stored fuel by looking up its name in the list.
			spin_carburante.setSelection(adapter_carburante.getPosition(carburante_auto));
			
			// Shows the loading dialog that DownloadJSON's onPostExecute dismisses.
			caricamento_incorso();
			
			new DownloadJSON().execute();
			
			// Each setCurrentDate* looks up the text view that its date listener later writes to,
			// and resets year, month and day to today. Each addListenerOnButton* then applies the
			// stored expiry to its button.
			setCurrentDateAssicurazione();
			addListenerOnButtonAssicurazione();
			setCurrentDateBollo();
			addListenerOnButtonBollo();
			setCurrentDateRevisione();
			addListenerOnButtonRevisione();
			setCurrentDateTagliando();
			addListenerOnButtonTagliando();
		}
	}
	
	
	//Loading
	public void caricamento_incorso(){
		// Not cancellable, so the user waits until a download task dismisses it.
		progDailog = ProgressDialog.show(this, "", "Caricamento...", true);
		progDailog.setCancelable(false);		
	}
	
	//data assicurazione
	public void setCurrentDateAssicurazione() {
		// Resets the shared date to today and shows it in the insurance text view. Calendar months
		// count from 0, so month 0 is shown as 1: day 4, month 0 gives "4-1-" followed by the year
		// and a space.
		final Calendar c = Calendar.getInstance();
		year = 0;
		month = 0;
		day = 0;

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		txt_scadenza_assicurazione = (TextView) findViewById(R.id.txt_assicurazione);
		txt_scadenza_assicurazione.setText(new StringBuilder().append(day)
				.append("-").append(month + 1).append("-").append(year)
				.append(" "));

	}

	/**
	 * Shows the stored insurance expiry on the button unless it is "0", and opens the insurance
	 * date picker on click.
	 */
	public void addListenerOnButtonAssicurazione() {

		btn_scadenza_assicurazione = (Button) findViewById(R.id.btn_assicurazione);
		
		if(assicurazione_auto.equals("0"))
		{
			
		}
		else
		{
			scadenza_assicurazione = assicurazione_auto;
			btn_scadenza_assicurazione.setText("Assicurazione: "+scadenza_assicurazione);
			btn_data_assicurazione = 1;
		}

		btn_scadenza_assicurazione.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showDialog builds the dialog through onCreateDialog only the first time for each
				// id and reuses it afterwards, so its starting date is the shared date at the
				// moment it is first opened.
				showDialog(DATE_DIALOG_ID_ASSICURAZIONE);
			}

		});

	}

	/**
	 * Copies the picked date into the shared fields and into scadenza_assicurazione as
	 * "day-month-year" with the month counted from 1, so a picked month of 11 is written as 12.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerAssicurazione = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			txt_scadenza_assicurazione.setText(new StringBuilder().append(day)
					.append("-").append(month + 1).append("-").append(year)
					.append(" "));
			int displayMonth=(month+1);

		scadenza_assicurazione = new StringBuilder().append(day).append("-").append(displayMonth).append("-")
				.append(year).toString();
		btn_scadenza_assicurazione.setText("Assicurazione: "+scadenza_assicurazione);
		}
	};

	// data bollo
	public void setCurrentDateBollo() {
		// Same steps as the insurance version, for the road-tax expiry view.
		final Calendar c = Calendar.getInstance();
		year = 0;
		month = 0;
		day = 0;

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		txt_scadenza_bollo = (TextView) findViewById(R.id.txt_bollo);
		txt_scadenza_bollo.setText(new StringBuilder().append(day)
				.append("-").append(month + 1).append("-").append(year)
				.append(" "));

	}

	public void addListenerOnButtonBollo() {

		// A stored value other than "0" becomes scadenza_bollo and is shown on the button; "0"
		// keeps the layout's label.
		btn_scadenza_bollo = (Button) findViewById(R.id.btn_bollo);
		
		if(bollo_auto.equals("0"))
		{
			
		}
		else
		{
			scadenza_bollo = bollo_auto;
			btn_scadenza_bollo.setText("Bollo: "+scadenza_bollo);
			btn_data_bollo = 1;
		}

		btn_scadenza_bollo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID_BOLLO);
			}

		});

	}

	/**
	 * Writes scadenza_bollo with the month shifted by one, as in the insurance listener.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerBollo = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			txt_scadenza_bollo.setText(new StringBuilder().append(day)
					.append("-").append(month + 1).append("-").append(year)
					.append(" "));
			int displayMonth=(month+1);

		scadenza_bollo = new StringBuilder().append(day).append("-")
				.append(displayMonth).append("-").append(year).toString();
		btn_scadenza_bollo.setText("Bollo: "+scadenza_bollo);

		}
	};
	
	//data revisione
	public void setCurrentDateRevisione() {
		// Same steps as the insurance version, for the inspection expiry view.
		final Calendar c = Calendar.getInstance();
		year = 0;
		month = 0;
		day = 0;

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		txt_scadenza_revisione = (TextView) findViewById(R.id.txt_revisione);
		txt_scadenza_revisione.setText(new StringBuilder().append(day)
				.append("-").append(month + 1).append("-").append(year)
				.append(" "));

	}

	public void addListenerOnButtonRevisione() {

		// A stored value other than "0" becomes scadenza_revisione and is shown on the button.
		btn_scadenza_revisione = (Button) findViewById(R.id.btn_revisione);
		
		if(revisione_auto.equals("0"))
		{
			
		}
		else
		{
			scadenza_revisione = revisione_auto;
			btn_scadenza_revisione.setText("Revisione: "+scadenza_revisione);
			btn_data_revisione = 1;
		}

		btn_scadenza_revisione.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID_REVISIONE);
			}

		});

	}

	/**
	 * Writes scadenza_revisione as "day-month-year" with a 1-based month.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerRevisione = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			txt_scadenza_revisione.setText(new StringBuilder().append(day)
					.append("-").append(month + 1).append("-").append(year)
					.append(" "));
			int displayMonth=(month+1);

		scadenza_revisione = new StringBuilder().append(day).append("-")
				.append(displayMonth).append("-").append(year).toString();
		btn_scadenza_revisione.setText("Revisione: "+scadenza_revisione);

		}
	};
	
	//data tagliando
	public void setCurrentDateTagliando() {
		// Called last among the setters, so year, month and day hold today when onCreate finishes.
		final Calendar c = Calendar.getInstance();
		year = 0;
		month = 0;
		day = 0;

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		txt_scadenza_tagliando = (TextView) findViewById(R.id.txt_tagliando);
		txt_scadenza_tagliando.setText(new StringBuilder().append(day)
				.append("-").append(month + 1).append("-").append(year)
				.append(" "));

	}

	public void addListenerOnButtonTagliando() {

		// A stored value other than "0" becomes scadenza_tagliando and is shown on the button.
		btn_scadenza_tagliando = (Button) findViewById(R.id.btn_tagliando);
		
		if(tagliando_auto.equals("0"))
		{
			
		}
		else
		{
			scadenza_tagliando = tagliando_auto;
			btn_scadenza_tagliando.setText("Tagliando: "+scadenza_tagliando);
			btn_data_tagliando = 1;
		}

		btn_scadenza_tagliando.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID_TAGLIANDO);
			}

		});

	}

	/**
	 * Writes scadenza_tagliando as "day-month-year" with a 1-based month.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerTagliando = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			txt_scadenza_tagliando.setText(new StringBuilder().append(day)
					.append("-").append(month + 1).append("-").append(year)
					.append(" "));
			int displayMonth=(month+1);

		scadenza_tagliando = new StringBuilder().append(day).append("-")
				.append(displayMonth).append("-").append(year).toString();
		btn_scadenza_tagliando.setText("Tagliando: "+scadenza_tagliando);
		}
	};
	
	
	/**
	 * Ids passed to showDialog by the four buttons and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID_ASSICURAZIONE = 1;
	static final int DATE_DIALOG_ID_BOLLO = 2;
	static final int DATE_DIALOG_ID_REVISIONE = 3;
	static final int DATE_DIALOG_ID_TAGLIANDO = 4;

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog picker = null;
		switch (id) {

		case DATE_DIALOG_ID_ASSICURAZIONE:
			picker =  new DatePickerDialog(this, datePickerListenerAssicurazione, year, month, day);
	        picker.setButton(DialogInterface.BUTTON1, "Ok", picker);	
			picker.setButton(DialogInterface.BUTTON2, "Elimina", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {	        
		        	btn_scadenza_assicurazione.setText("Scadenza assicurazione");
		        	scadenza_assicurazione = "0";
		        	Toast.makeText(getApplicationContext(), "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
				}
			});
			break;
			
		case DATE_DIALOG_ID_BOLLO:
			picker =  new DatePickerDialog(this, datePickerListenerBollo, year, month, day);
	        picker.setButton(DialogInterface.BUTTON1, "Ok", picker);	
			picker.setButton(DialogInterface.BUTTON2, "Elimina", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {	        
		        	btn_scadenza_bollo.setText("Scadenza bollo");
		        	scadenza_bollo = "0";
		        	Toast.makeText(getApplicationContext(), "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
				}
			});			
			break;
		case DATE_DIALOG_ID_REVISIONE:
			picker =  new DatePickerDialog(this, datePickerListenerRevisione, year, month, day);
			picker.setButton(DialogInterface.BUTTON1, "Ok", picker);	
			picker.setButton(DialogInterface.BUTTON2, "Elimina", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {	        
		        	btn_scadenza_revisione.setText("Scadenza revisione");
		        	scadenza_revisione = "0";
		        	Toast.makeText(getApplicationContext(), "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case DATE_DIALOG_ID_TAGLIANDO:
			picker =  new DatePickerDialog(this, datePickerListenerTagliando, year, month, day);
			picker.setButton(DialogInterface.BUTTON1, "Ok", picker);	
			picker.setButton(DialogInterface.BUTTON2, "Elimina", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {	        
		        	btn_scadenza_tagliando.setText("Scadenza tagliando");
		        	scadenza_tagliando = "0";
		        	Toast.makeText(getApplicationContext(), "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
		return picker;
	}
	
	
	//MENU BAR
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {   
		// Inflates the menu that holds the save item.
		getMenuInflater().inflate(R.menu.modifica_garage2, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {     
		switch (item.getItemId()) {
		case R.id.menuitem_save_auto:
				// As when the car was added, nothing is saved without a brand and a model.
				if (scelta_marca == null || scelta_modello == null) {
					Toast.makeText(getApplicationContext(), "La marca e il modello sono obbligatori", Toast.LENGTH_SHORT).show();
					return true;
				}
				// Asks for confirmation; only the "Si" button rewrites the stored garage.
				new AlertDialog.Builder(ActivityModificaAutoGarage.this)	        
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Salvataggio")
				.setMessage("Sei sicuro di voler sovrascrivere i dati?")
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {

						//pulisco il shared preference
						pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0); // 0 - for private mode
						editor = pref.edit();						

						// Each car is ten ';'-terminated fields in this order: marca, modello,
						// possessore, anno, km, carburante, assicurazione, bollo, revisione,
						// tagliando.
						String auto_pref = pref.getString("auto_garage", "");

						// split drops trailing empty strings, so the final ';' adds no token. An
						// empty stored string gives one empty token, tta becomes 0, and an empty
						// string is written back.
						my_garage = auto_pref.split(";");
						tta=my_garage.length;
						// ogni auto occupa 10 campi
						tta = tta/10;
						//RIMUOVO L'AUTO e la reinserisco
						int j=0;
						// Built from scratch in the stored order, so the edited car keeps its
						// position.
						String nuovo_garage="";

						// i counts cars and j grows by 9 each pass, so i+j equals 10*i, the first
						// token of car i; car 2 starts at 2+18 = 20. The edited values are written
						// only when posizione_array is one of 0 to tta-1.
						for (int i = 0; i < tta; i++) {
							if (posizione_array!=i)
							{
								
								String mom_marca = my_garage[i+j];
								String mom_modello = my_garage[i+j+1];
								String mom_possessore = my_garage[i+j+2];
								String mom_anno = my_garage[i+j+3];
								String mom_km = my_garage[i+j+4];
								String mom_carburante = my_garage[i+j+5];		
								String mom_assicurazione = my_garage[i+j+6];
								String mom_bollo = my_garage[i+j+7];
								String mom_revisione = my_garage[i+j+8];
								String mom_tagliando = my_garage[i+j+9];

								
								nuovo_garage+=mom_marca+";";
								nuovo_garage+=mom_modello+";";
								nuovo_garage+=mom_possessore+";";
								nuovo_garage+=mom_anno+";";
								nuovo_garage+=mom_km+";";
								nuovo_garage+=mom_carburante+";";
								nuovo_garage+=mom_assicurazione+";";
								nuovo_garage+=mom_bollo+";";
								nuovo_garage+=mom_revisione+";";
								nuovo_garage+=mom_tagliando+";";
								
								
							}
							else
							{
								// The text fields are read now, at confirmation, not when they
								// change.
								scelta_anno = txt_scelta_anno.getText().toString();
								scelta_km = txt_scelta_km.getText().toString();
								// ';' separates the saved fields, so the owner's own becomes ','.
								scelta_possessore = txt_scelta_possessore.getText().toString().replace(";", ",");
								
								
								// Empty entries become the "0" sentinel that onCreate treats as
								// unset.
								if(scelta_anno.equals("") || scelta_anno.isEmpty())
								{
									scelta_anno="0";
								}
								if(scelta_km.equals("") || scelta_km.isEmpty())
								{
									scelta_km="0";
								}
								if(scelta_possessore.equals("") || scelta_possessore.isEmpty())
								{
									scelta_possessore="0";
								}
								
								nuovo_garage+=scelta_marca+";";
								nuovo_garage+=scelta_modello+";";
								nuovo_garage+=scelta_possessore+";";
								nuovo_garage+=scelta_anno+";";
								nuovo_garage+=scelta_km+";";
								nuovo_garage+=scelta_carburante+";";
								nuovo_garage+=scadenza_assicurazione+";";
								nuovo_garage+=scadenza_bollo+";";
								nuovo_garage+=scadenza_revisione+";";
								nuovo_garage+=scadenza_tagliando+";";
								
							}
							j=j+9;
						}
						
						// Removes the key and then puts the new string, each committed
						// synchronously with commit().
						editor.remove("auto_garage");
						editor.commit();
						editor.putString("auto_garage", nuovo_garage);
						editor.commit();		
						
						Toast.makeText(getApplicationContext(), "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
						
						// Closes the screen once the new garage string is stored.
						finish();
					}
				})
				.setNegativeButton("No", null)						
				.show(); //fine dialog salva

			return true; //salva
		
		default:
			// false leaves menu items not handled here to other handlers.
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation first; the activity closes only on "Si", so unsaved edits are
		// not dropped by accident.
		new AlertDialog.Builder(ActivityModificaAutoGarage.this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle("Uscita")
		.setMessage("I dati non salvati andranno persi. Continuare?")
		.setPositiveButton("Si", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
				finish();
			}
		})
		.setNegativeButton("No", null)						
		.show();
	}

	// animazioni in out activity
	@Override
	protected void onPause() {
		// The exit animation is set before super.onPause so that it applies to this transition.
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
	    // Paired with activityStop in onStop so the analytics tracker sees the visible span of
	    // this screen.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}


	
	/**
	 * Downloads the brand list on a background thread into carlist and carlist_id, then on the UI
	 * thread fills the brand spinner and attaches the listener that loads models.
	 */
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) 
		{
			macchine = new ArrayList<BeanMacchina>();
			carlist = new ArrayList<String>();
			carlist_id = new ArrayList<String>();
			
			// If the fetch or parsing fails, the exception is logged and the lists keep whatever
			// was already added. The placeholder is added only after "posts" is read, so an early
			// failure leaves them empty.
			jsonobject = JSONfunctions.getJSONfromURL("http://www.carmarket.example/api/android/marche.txt");
			
			try {
				jsonarray = jsonobject.getJSONArray("posts");
				
				BeanMacchina config_car = new BeanMacchina();
				config_car.setMarca("");
				config_car.setIdMarca("");
				macchine.add(config_car);

				// The placeholder at index 0 has the empty id, which the brand listener uses to
				// ignore it.
				carlist.add("Seleziona la marca");
				carlist_id.add("");

				for (int i = 0; i < jsonarray.length(); i++) {

					jsonobject = jsonarray.getJSONObject(i);

					config_car.setMarca(jsonobject.optString("marca"));
					config_car.setIdMarca(jsonobject.optString("id"));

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
			// Runs on the UI thread, so the views can be touched here.
			mySpinner = (Spinner) findViewById(R.id.cerca_marca);

			mySpinner.setAdapter(new ArrayAdapter(ActivityModificaAutoGarage.this,
					android.R.layout.simple_spinner_dropdown_item, carlist));
			
			// Used only to find the stored brand's position; getPosition returns -1 when the name
			// is not in the list.
			adapter_marca = new ArrayAdapter<String>(ActivityModificaAutoGarage.this,
					android.R.layout.simple_spinner_dropdown_item, carlist);
			mySpinner.setSelection(adapter_marca.getPosition(marca_auto));
			
			// Dismisses the dialog shown in onCreate only if it is still visible.
			if (progDailog.isShowing()) {
				progDailog.dismiss();
			}
			
			
			mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Because the lists are parallel, one position gives both the brand name and
					// its id.
					restituisci_id_marca = carlist_id.get(position);
					 
					if(restituisci_id_marca!="")
					{ 
					scelta_marca_id=restituisci_id_marca;
					scelta_marca=carlist.get(position);
					// A model of the brand before is no longer chosen.
					scelta_modello=null;
					// restituisci_id_marca is set before execute, so the background query uses the
					// new brand. The loading dialog shown next is dismissed in
					// DownloadJSON_modelli.onPostExecute, which runs on the UI thread only after
					// this handler returns.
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
	 * Downloads the models of the brand in restituisci_id_marca into carlist2 and carlist_id2,
	 * then rebuilds the model spinner.
	 */
	private class DownloadJSON_modelli extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) 
		{
			macchine = new ArrayList<BeanMacchina>();
			carlist2 = new ArrayList<String>();
			carlist_id2 = new ArrayList<String>();
		
			// The brand id chosen in the brand spinner selects which models the server returns.
			jsonobject_modelli = JSONfunctions.getJSONfromURL("http://www.carmarket.example/api/android/elenco_marche_modelli.php?idmarca="+restituisci_id_marca);
			
			try {
				jsonarray_modelli = jsonobject_modelli.getJSONArray("posts");
				
				BeanMacchina config_car = new BeanMacchina();
				config_car.setModello("");
				config_car.setIdModello("");
				macchine.add(config_car);

				// As for brands, index 0 is a placeholder with the empty id.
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
			// Used only to find the stored model's position in the new list.
			adapter_modello = new ArrayAdapter<String>(ActivityModificaAutoGarage.this,
					android.R.layout.simple_spinner_dropdown_item, carlist2);
			
			mySpinner2.setAdapter(new ArrayAdapter(ActivityModificaAutoGarage.this,
					android.R.layout.simple_spinner_dropdown_item, carlist2));
			
			// Dismisses without checking, since caricamento_incorso showed the dialog right after
			// this task started.
			progDailog.dismiss();
			
			// Preselects the car's stored model when its name appears among the brand's models.
			mySpinner2.setSelection(adapter_modello.getPosition(modello_auto));
			
			mySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					
					
				    // Only a real model row updates the selection, so while the placeholder is
				    // selected after a brand change, scelta_modello stays null and save is
				    // refused.
				    if(carlist_id2.get(position)!="")
				    {
				      	 scelta_modello_id=carlist_id2.get(position);
				    	 scelta_modello=carlist2.get(position);
				    }
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});	
			
		}
	}


}
