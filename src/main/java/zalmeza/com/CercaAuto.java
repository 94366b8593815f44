/*
 * Runs a car-search form. After a connectivity check it builds filter spinners for province, year,
 * price, mileage and fuel, downloads the brand list, and loads a brand's models once one is
 * picked. Every filter change stores a string in a scelta_* field and calls get_tot_annunci, which
 * disables the search button, builds a count URL and runs JSONParse, which re-enables the button
 * only for a non-zero count. Cars saved in shared preferences as a ';'-joined list of ten fields
 * each fill a second spinner that presets the filters. The search button passes the chosen filters
 * as extras to RisultatiRicercaAuto.
 */
package zalmeza.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps every filter choice in mutable fields shared by the spinner listeners, the async tasks and
 * get_tot_annunci; all of them touch these fields on the main thread except the tasks'
 * doInBackground steps.
 */
public class CercaAuto extends Activity {

	public Spinner mySpinner;
	public Spinner mySpinner2;
	public Spinner spin_provincia;
	/**
	 * carlist and carlist_id are parallel: index k of each names and identifies the same brand,
	 * and index 0 is the placeholder with id "0".
	 */
	ArrayList<String> carlist;
	/**
	 * carlist2 and carlist_id2 do the same for the models of the chosen brand, with an empty id at
	 * index 0.
	 */
	ArrayList<String> carlist2;
	ArrayList<String> carlist_id;
	ArrayList<String> carlist_id2;
	ArrayList<BeanMacchina> macchine;
	JSONArray jsonarray;
	JSONArray jsonarray_modelli;
	JSONObject jsonobject;
	JSONObject jsonobject_modelli;
	public ProgressDialog progDailog;
	/**
	 * Filter values sent in the count URL and in the search extras. get_tot_annunci rewrites them
	 * in place, so at any moment they may hold either the raw spinner text or its stripped form.
	 */
	public String scelta_marca;
	public String scelta_marca_id;
	public String scelta_provincia;
	public String scelta_modello_id;
	public String scelta_modello;	
	
	public String scelta_anno;
	public String scelta_prezzo;
	public String scelta_km;
	public String scelta_carburante;
	public ArrayAdapter<String> adapter_marca;
	public ArrayAdapter<String> adapter_modello;
	public ArrayAdapter<String> adapter_anno;
	public ArrayAdapter<String> adapter_km;
	public ArrayAdapter<String> adapter_carburante;

	
	
	/**
	 * JSONParse reads this when its background step runs, not when it is created, so a task that
	 * starts late uses the latest URL.
	 */
	public String url_richiesta_tot_macchine;
	public DownloadJSON DwnJson1;
    /**
     * Id of the brand last picked; DownloadJSON_modelli reads it to build its request.
     */
    String restituisci_id_marca="";
    
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Replaced by the split preference string. Record k spans indices 10k to 10k+9: brand at 10k,
     * model at 10k+1, year at 10k+3, km at 10k+4 and fuel at 10k+5.
     */
    String[] my_garage= new String[60];
    /** The garage that onCreate built the screen from; null when it closed for no connection. */
    String garage_letto;
    int pos_auto_array=0;
    public Spinner spinYear;
    public Spinner spin_km;
    public Spinner spin_carburante;
    /**
     * i and j are counters for the garage loop in onCreate; j starts from 0 there because onCreate
     * runs once per instance, and recreate builds a new one.
     */
    public int j=0;
    public int i=0;
    /**
     * Number of complete ten-field garage records, recomputed from the preference each time it is
     * read.
     */
    int tta=0;
    JSONArray totann = null;
    
    
	ProgressDialog mProgressDialog;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        overridePendingTransition( R.anim.pull_in_from_left, R.anim.hold);
        
        //Controllo connessione internet
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
    	Boolean isInternetPresent = cd.isConnectingToInternet();        	
        // With no connection the activity finishes and opens NoInternet instead, so none of the
        // views or fields below are set up.
        if(isInternetPresent){
		
	        // A null brand keeps get_tot_annunci from sending any request until a brand is chosen.
	        scelta_marca=null;
			restituisci_id_marca="";
			
	        setContentView(R.layout.cerca_auto);
	        mySpinner = (Spinner) findViewById(R.id.cerca_marca);
	        mySpinner2 = (Spinner) findViewById(R.id.cerca_modello);
	        
	        //Spinner Province
	        spin_provincia = (Spinner) findViewById(R.id.provincia);
	        ArrayAdapter<CharSequence> adapter_prov = ArrayAdapter.createFromResource(
	                this, R.array.spinner_province, android.R.layout.simple_spinner_item);
	        adapter_prov.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spin_provincia.setAdapter(adapter_prov);
	        // Each filter spinner stores the selected item's text and recounts. Spinners report
	        // their initial selection once laid out, so the placeholder texts also arrive here and
	        // are turned into empty filters by get_tot_annunci.
	        spin_provincia.setOnItemSelectedListener(new OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	                    int pos, long id) {
	                Object item = parent.getItemAtPosition(pos);
	                scelta_provincia = item.toString();
	                get_tot_annunci();
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	        });//provincia
	        
	        //Spinner ANNO    
	        ArrayList<String> years = new ArrayList<String>();
	        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
	        years.add("Anno");
	        for (int i = 1980; i <= thisYear; i++) {
	                 years.add("Fino al "+Integer.toString(i));
	        }
			spinYear = (Spinner) findViewById(R.id.cerca_anno);
			spinYear.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, years));
	        // A second adapter over the same list, used only for getPosition lookups; its
	        // positions match the spinner's because both wrap the same items.
	        adapter_anno = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, years);
	        spinYear.setOnItemSelectedListener(new OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	                    int pos, long id) {	         
	                Object item = parent.getItemAtPosition(pos);
	                scelta_anno = item.toString();
	                get_tot_annunci();
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	        });//spinner Anno
	        
	        //Spinner Importo
	        ArrayList<String> importo = new ArrayList<String>();
	        importo.add("Prezzo");
	        for (int i = 1000; i <= 10000; i+=1000) {	        	
	        	importo.add("Fino a "+Integer.toString(i));			        
	        }
	        for (int i = 12000; i <= 30000; i+=2000) {	        	
	        	importo.add("Fino a "+Integer.toString(i));
	        }
	        importo.add("Fino a "+Integer.toString(50000));
	        importo.add("Fino a "+Integer.toString(100000));
			Spinner spin_importo = (Spinner) findViewById(R.id.cerca_importo);
			spin_importo.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, importo));
			spin_importo.setOnItemSelectedListener(new OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	                    int pos, long id) {	         
	                Object item = parent.getItemAtPosition(pos);
	                scelta_prezzo = item.toString();
	                get_tot_annunci();
	            }
	
	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	        });//spinner Importo
	        
	        //Spinner KM
	        ArrayList<String> km = new ArrayList<String>();
	        km.add("Chilometraggio");
	        for (int i = 5000; i <= 100000; i+=5000) {
	        	km.add("Fino a "+Integer.toString(i));
	        }
	        km.add("Fino a "+Integer.toString(200000));
	        km.add("Fino a "+Integer.toString(500000));
			// Lookup-only adapter over the same list as spin_km, so getPosition gives the
			// spinner's positions.
			adapter_km = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, km);
			spin_km = (Spinner) findViewById(R.id.cerca_km);
			spin_km.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, km));
			spin_km.setOnItemSelectedListener(new OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	                    int pos, long id) {	         
	                Object item = parent.getItemAtPosition(pos);
	                scelta_km = item.toString();
	                get_tot_annunci();
	            }
	
	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	        });//spinner KM
	        
	        //Spinner CARBURANTE
	        ArrayList<String> carburante = new ArrayList<String>();
	        carburante.add("Carburante");
	        carburante.add("Benzina");
	        carburante.add("Diesel");
	        carburante.add("Benzina-Gpl");
	        carburante.add("Benzina-Metano");	        
			adapter_carburante = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carburante);
			spin_carburante = (Spinner) findViewById(R.id.cerca_carburante);
			spin_carburante.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, carburante));
			spin_carburante.setOnItemSelectedListener(new OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	                    int pos, long id) {	         
	                Object item = parent.getItemAtPosition(pos);
	                scelta_carburante = item.toString();
	                get_tot_annunci();
	            }
	
	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	        });//spinner CARBURANTE    
			
			// Brand download starts behind a blocking dialog; the brand spinner is filled only
			// when it completes.
			start_download_json();
			
	        Button btn_avanti = (Button)findViewById(R.id.btn_cerca_form);
	        btn_avanti.setOnClickListener(new View.OnClickListener() {
	        	@SuppressLint("NewApi")
				public void onClick(View v) {//pagina avanti
		    		// Without a brand only a toast appears. Otherwise the display prefixes are
		    		// stripped (a no-op when get_tot_annunci already did so) and each filter goes
		    		// out as a string extra.
		    		if(scelta_marca!=null)
		    		{
		    			if(scelta_marca==""){
		    				Toast.makeText(getApplicationContext(), "Scegli la marca", Toast.LENGTH_SHORT).show();
		    			}else{

			    			scelta_anno=scelta_anno.replace("Fino al ", "");
			    			scelta_prezzo=scelta_prezzo.replace("Fino a ", "");
			    			scelta_km=scelta_km.replace("Fino a ", "");
			    			scelta_provincia=scelta_provincia.replace("Provincia", "");

			    			Intent frm_ricerca = new Intent(CercaAuto.this,RisultatiRicercaAuto.class);			    											
							frm_ricerca.putExtra("scelta_marca_id",scelta_marca_id);
							frm_ricerca.putExtra("scelta_marca", scelta_marca);	
							frm_ricerca.putExtra("scelta_modello_id",scelta_modello_id);
							frm_ricerca.putExtra("scelta_modello", scelta_modello);	
							frm_ricerca.putExtra("scelta_anno", scelta_anno);
							frm_ricerca.putExtra("scelta_prezzo", scelta_prezzo);	
							frm_ricerca.putExtra("scelta_km",  scelta_km);
							frm_ricerca.putExtra("scelta_carburante",  scelta_carburante);
							frm_ricerca.putExtra("scelta_provincia",  scelta_provincia);											
							startActivity(frm_ricerca);							
		    			}
			    	}else{
			    		//alert che indica di scegliere marca
			    		Toast.makeText(getApplicationContext(), "Scegli la marca", Toast.LENGTH_SHORT).show();
					}
	        	}
			});
	        
	        //mie auto
	        pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0); // 0 - for private mode
			editor = pref.edit();
			// An empty preference splits into one empty string, giving 0 records and leaving the
			// garage form as laid out; 25 fields would give 2 records, the last 5 fields ignored.
			String auto_pref = pref.getString("auto_garage", "");//ritorna stringa vuota se la pref non c'è
			// Kept so onResume can tell whether the stored garage changed while the screen was
			// hidden.
			garage_letto=auto_pref;
			my_garage=auto_pref.split(";");
			tta=my_garage.length;
			tta=tta/10;
			if(tta>0)
			{
				LinearLayout Form_mie_auto = (LinearLayout)findViewById(R.id.form_mie_auto);
				Form_mie_auto.setVisibility(View.VISIBLE);
				ArrayList<String> lemieauto= new ArrayList<String>();
				// Entry 0 is blank, so spinner position p > 0 maps to record p − 1.
				lemieauto.add("");
				// j grows by 9 while i grows by 1, so i+j steps 0, 10, 20: each label joins the
				// brand and model of one record.
				for(i=0; i < tta;i++){
					lemieauto.add(my_garage[i+j]+" "+my_garage[i+j+1]);
					 j=j+9;
				}	
				Spinner spin_lemieauto = (Spinner) findViewById(R.id.mieauto);
				spin_lemieauto.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lemieauto));
				spin_lemieauto.setOnItemSelectedListener(new OnItemSelectedListener() {
		            @Override
		            public void onItemSelected(AdapterView<?> parent, View view,
		                    int pos, long id) {	         
		                // Position 0 is the blank entry, giving i = -1 and the reset branch. For
		                // position 2, i = 1 and g = 10, so fields 13, 14 and 15 preset year, km
		                // and fuel.
		                int i=pos-1;
		                int g=0;
		                
		                LinearLayout Form_marca = (LinearLayout)findViewById(R.id.form_marca);	
		    			LinearLayout Form_modello = (LinearLayout)findViewById(R.id.form_modello);  
		    			
		                if(i>=0){        	

		                	g=i*10;
	        				// The record supplies brand and model, so their pickers are hidden.
	        				Form_marca.setVisibility(View.GONE);
	        				Form_modello.setVisibility(View.GONE);
	        				spinYear.setSelection(adapter_anno.getPosition("Anno"));
		                	spin_km.setSelection(adapter_km.getPosition("Chilometraggio"));
		                	spin_carburante.setSelection(adapter_carburante.getPosition("Carburante"));
		                	
		                	scelta_marca="";
		                	scelta_modello="";
		                	scelta_anno="";
		                	scelta_km="";
		                	scelta_carburante="";
		                	scelta_provincia="";
		                	
		                	// A stored "0" means the field is unset and leaves the placeholder
		                	// selected; get_tot_annunci also treats "0" as empty for year and km.
		                	if(!my_garage[i*10+3].equals("0"))
		                	spinYear.setSelection(adapter_anno.getPosition("Fino al "+my_garage[g+3]));
		                	if(!my_garage[i*10+4].equals("0"))
		                	spin_km.setSelection(adapter_km.getPosition("Fino a "+my_garage[g+4]));
		                	if(!my_garage[i*10+5].equals("0"))
		                	spin_carburante.setSelection(adapter_carburante.getPosition(my_garage[g+5]));
		                	
		                	// Changing a selection above can fire the filter spinners' own
		                	// listeners later, replacing these fields with the prefixed item text;
		                	// get_tot_annunci strips either form.
		                	scelta_marca=my_garage[i*10];
		                	scelta_modello=my_garage[g+1];
		                	scelta_anno=my_garage[g+3];
		                	scelta_km=my_garage[g+4];
		                	scelta_carburante=my_garage[g+5];
		                	
		                }else{
		                	// The blank entry restores the placeholders, clears the brand to "" so
		                	// get_tot_annunci skips its request, and shows the brand and model
		                	// pickers again.
		                	spinYear.setSelection(adapter_anno.getPosition("Anno"));
		                	spin_km.setSelection(adapter_km.getPosition("Chilometraggio"));
		                	spin_carburante.setSelection(adapter_carburante.getPosition("Carburante"));
		                	
		                	scelta_marca="";
		                	scelta_modello="";
		                	scelta_anno="";
		                	scelta_km="";
		                	scelta_carburante="";
		                	scelta_provincia="";
		                	
		                	Form_marca.setVisibility(View.VISIBLE);
							Form_modello.setVisibility(View.VISIBLE);
		                }
		                get_tot_annunci();
		            }
		
		            @Override
		            public void onNothingSelected(AdapterView<?> arg0) {
		            }
		        });
			}
			// Sets whether the add-car form shows, from the same preference just read.
			controlla_pls_nuovo_garage();
        }else{
        	// Closing first keeps this form out of the back stack behind NoInternet.
        	this.finish();
        	Intent no_internet = new Intent(this,NoInternet.class);
			startActivity(no_internet);
        }//else internet
    }
	 /**
	  * Re-reads the garage preference and hides the add-car form once six or more complete records
	  * are stored; its button opens ActivityNewGarage. It also replaces my_garage, which the
	  * garage spinner reads, so onResume rebuilds the screen when the stored string changed,
	  * keeping spinner labels and array in step.
	  */
	 public void controlla_pls_nuovo_garage(){
		pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0); // 0 - for private mode
		editor = pref.edit();
		
		String auto_pref = pref.getString("auto_garage", "");//ritorna stringa vuota se la pref non c'è
		my_garage=auto_pref.split(";");
		tta=my_garage.length;
		tta=tta/10;
		
		LinearLayout form_nuova_auto = (LinearLayout)findViewById(R.id.form_nuova_auto);
		
		if(tta>=6){
			form_nuova_auto.setVisibility(View.GONE);
		}else{
			form_nuova_auto.setVisibility(View.VISIBLE);
		}
		
		Button btn_nuovo_garage = (Button)findViewById(R.id.btn_nuova_auto);
		btn_nuovo_garage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				Intent frm_garage = new Intent(CercaAuto.this,ActivityNewGarage.class);			
				startActivity(frm_garage);	
			}
		});
	}
	
	/**
	 * Shows the blocking dialog, starts the brand download and arms the 10 s watchdog, in that
	 * order; DownloadJSON dismisses the dialog when it completes.
	 */
	private void start_download_json()//JsonDownload
    {
    	caricamento_incorso();
    	DwnJson1 = new DownloadJSON();
    	DwnJson1.execute();
    	
    	stop_spinner();
    }	
	
	public void caricamento_incorso()
	{
		// Indeterminate and not cancelable; progDailog is dismissed by DownloadJSON, by the
		// watchdog's buttons, or by DownloadJSON_modelli.
		progDailog = ProgressDialog.show(this, "", "Caricamento...", true);
	    progDailog.setCancelable(false);
	}
    /**
     * After 10 s the current download is cancelled whether or not it finished. getStatus reports
     * RUNNING until the task has delivered its result on the main thread, so the retry dialog
     * appears only for a download still in progress; a finished task reports FINISHED and nothing
     * more happens. A cancelled task skips onPostExecute, so after a timeout only a retry fills
     * the brand list.
     */
    void stop_spinner()
    {	   
         Handler handler = new Handler(); 
         handler.postDelayed(new Runnable() { 
              public void run() { 
                   DwnJson1.cancel(true);                                      
                    if(DwnJson1.getStatus() == AsyncTask.Status.RUNNING){
                     new AlertDialog.Builder(CercaAuto.this)
                     .setIcon(R.drawable.ic_launcher)
                     .setCancelable(false)
                     .setTitle("Connessione lenta")
                     .setMessage("Vuoi riprovare a ricare la pagina?")
                     .setPositiveButton("ok", new DialogInterface.OnClickListener() {                        
                            public void onClick(DialogInterface dialog, int which) {
                            	// A retry closes the old progress dialog and opens a new one, with a
                            	// new 10 s timer and a fresh task.
                            	progDailog.dismiss();
                            	start_download_json();
                            }                        
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                           
                            // Declining closes the dialog and this screen.
                            public void onClick(DialogInterface dialog, int which) {
                            	if(progDailog.isShowing())
                            	{
                            		progDailog.dismiss();   
                            	}                            
                            	finish();
                            }
                        })
                    .show();                    
                    } 
              } 
         }, 10000); 
    }
	
	/**
	 * Keeps the button off until JSONParse reports a non-zero count.
	 */
	public void blocca_cerca_form(){
		Button btn_avanti = (Button)findViewById(R.id.btn_cerca_form);
		btn_avanti.setText("Nessun risultato");
		btn_avanti.setEnabled(false);
	}
	public void sblocca_cerca_form(){
		Button btn_avanti = (Button)findViewById(R.id.btn_cerca_form);
		btn_avanti.setText("Nessun risultato");
		btn_avanti.setEnabled(true);
	}
	/**
	 * Disables the search button first, so with no brand chosen (null or "") it stays disabled and
	 * no request goes out. Otherwise each filter is normalised in place and joined into the count
	 * URL; a brand "X Y", year "Fino al 2005" and province "Ascoli Piceno" give marca=X+Y,
	 * anno=2005 and provincia=Ascoli_Piceno.
	 */
	public void get_tot_annunci()
	{
		blocca_cerca_form();
		if(scelta_marca!=null){
			if(scelta_marca.equals("")){
				// nessuna marca scelta: nessuna richiesta
			}else{				

				// Spaces become '+' in the brand; a repeated call finds none left and changes
				// nothing.
				scelta_marca=scelta_marca.replace(" ","+");
				
				// Every filter is made non-null before the replace calls below. A garage "0" and
				// the placeholders "Anno", "Prezzo", "Chilometraggio", "Carburante" and "Provincia"
				// become empty, meaning no filter.
				if(scelta_anno==null)
					scelta_anno="";
				else if(scelta_anno.equals("0") || scelta_anno.equals("Anno"))
					scelta_anno="";
				
				if(scelta_prezzo==null)
					scelta_prezzo="";
				else if(scelta_prezzo.equals("Prezzo"))
					scelta_prezzo="";
				
				if(scelta_km==null)
					scelta_km="";
				else if(scelta_km.equals("0") || scelta_km.equals("Chilometraggio"))
					scelta_km="";

				if(scelta_carburante==null)
					scelta_carburante="";
				else if(scelta_carburante.equals("Carburante"))
					scelta_carburante="";
				if(scelta_provincia==null){
					scelta_provincia="";
				}else if(scelta_provincia.equals("Provincia")){
					scelta_provincia="";
				}
				// Apostrophes become '/' and spaces '_' before the province goes into the query.
				if(scelta_provincia!=null){
					scelta_provincia=scelta_provincia.replace("'","/");
					scelta_provincia=scelta_provincia.replace(" ","_");	
				}
				// Model spaces become '_', unlike the '+' used for the brand.
				if(scelta_modello!=null){
					scelta_modello=scelta_modello.replace(" ","_");
				}
				// Strips the display prefixes, e.g. "Fino al 2005" becomes "2005" and "Fino a
				// 50000" becomes "50000".
				scelta_anno=scelta_anno.replace("Fino al ", "");
    			scelta_prezzo=scelta_prezzo.replace("Fino a ", "");
    			scelta_km=scelta_km.replace("Fino a ", "");
    			scelta_provincia=scelta_provincia.replace("Provincia", "");
				url_richiesta_tot_macchine="";
				// Values are concatenated without further encoding, so only the substitutions
				// above adjust them.
				url_richiesta_tot_macchine="http://www.carsearch.example/api/android/tot_elenco_cerca_macchine.php?marca="+scelta_marca+"&modello="+scelta_modello+"&anno="+scelta_anno+"&prezzo="+scelta_prezzo+"&km="+scelta_km+"&carburante="+scelta_carburante+"&provincia="+scelta_provincia;
		    														 
				// The count arrives asynchronously; until then the button stays disabled.
				if(scelta_marca!=null)
				new JSONParse().execute();
			}
    	}
	}
	
	@Override
	protected void onPause() {
	   // Sets the exit animation before the activity is paused.
	   overridePendingTransition( R.anim.hold, R.anim.push_out_to_left );
	   super.onPause();
	}
	@Override
	protected void onResume() {
	   super.onResume();
	   // A car saved or removed meanwhile, as through the add-car shortcut, builds the screen
	   // again, so the garage spinner lists it.
	   if(garage_letto!=null && !garage_letto.equals(pref.getString("auto_garage", ""))){
		   // The new instance runs its own onCreate, which also calls controlla_pls_nuovo_garage,
		   // so this one returns at once.
		   recreate();
		   return;
	   }
	   controlla_pls_nuovo_garage();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts and stops analytics tracking with the visible lifetime of the activity.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

    /**
     * Fetches the brand list into carlist and carlist_id on a background thread, placeholder
     * first; onPostExecute fills the brand spinner and only then attaches its listener.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
     
        @Override
        protected Void doInBackground(Void... params) {
            macchine = new ArrayList<BeanMacchina>();
            carlist = new ArrayList<String>();
            carlist_id = new ArrayList<String>();
            
            // If the fetch or the "posts" lookup fails, the catch leaves the lists with only the
            // entries added before the failure, and onPostExecute still shows them.
            jsonobject = JSONfunctions.getJSONfromURL("http://www.carsearch.example/api/android/marche.txt");
            try {
                jsonarray = jsonobject.getJSONArray("posts");
                BeanMacchina config_car = new BeanMacchina();
                                
                config_car.setMarca("");
                config_car.setIdMarca("");
                macchine.add(config_car);
                carlist.add("Seleziona la marca");
                carlist_id.add("0");
                
                
                for (int i = 0; i < jsonarray.length(); i++) {
                	
                	// Each entry's "marca" and "id" go to the same index of carlist and
                	// carlist_id.
                	jsonobject = jsonarray.getJSONObject(i);

                	config_car.setMarca( jsonobject.optString("marca"));
                	config_car.setIdMarca( jsonobject.optString("id"));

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
        	
        	mySpinner.setAdapter(new ArrayAdapter<String>(CercaAuto.this, android.R.layout.simple_spinner_dropdown_item, carlist));
        	adapter_marca = new ArrayAdapter<String>(CercaAuto.this, android.R.layout.simple_spinner_dropdown_item, carlist);
        	// Closes the loading dialog from caricamento_incorso unless it is already gone.
        	if(progDailog.isShowing())
              {
                  progDailog.dismiss();   
              }
        	mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

    	        @Override
    	        public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
    	        	// Position 0 has the placeholder id "0", which clears the brand to null so
    	        	// get_tot_annunci sends nothing; another position stores the brand, recounts
    	        	// and loads its models.
    	        	restituisci_id_marca= carlist_id.get(position);
    	        	// Any previous model belongs to the old brand, so it is cleared before the
    	        	// recount.
    	        	scelta_modello = "";
    	        	
    	        	if (restituisci_id_marca!="0"){
    	        		scelta_marca_id=restituisci_id_marca;
    	        		scelta_marca=carlist.get(position);
    	        		get_tot_annunci();  	        			
    	        		new DownloadJSON_modelli().execute();
    	        	}else{
    	        		scelta_marca_id="";
    	        		scelta_marca=null;
    	        		get_tot_annunci();
    	        	}
    	        }

    	        @Override
    	        public void onNothingSelected(AdapterView<?> arg0) {
    	        }
    	    });//mySpinner
    	   
        }    
    } 
    
    /**
     * Fetches the models of restituisci_id_marca, read when the background step runs, and fills
     * the model spinner with an empty-id placeholder first.
     */
    private class DownloadJSON_modelli extends AsyncTask<Void, Void, Void> {
	 
       /**
        * The spinner reports its first selection after the adapter is set; this flag swallows that
        * call, since the brand listener has already cleared the model and recounted.
        */
       boolean first_run = true;
 
        @Override
        protected Void doInBackground(Void... params) {
            macchine = new ArrayList<BeanMacchina>();
            carlist2 = new ArrayList<String>();
            carlist_id2 = new ArrayList<String>();
            
            jsonobject_modelli = JSONfunctions
                    .getJSONfromURL("http://www.carsearch.example/api/android/elenco_marche_modelli.php?idmarca="+restituisci_id_marca);
            try {
                jsonarray_modelli = jsonobject_modelli.getJSONArray("posts");

                BeanMacchina config_car = new BeanMacchina();
                                
                	config_car.setModello("");
                	config_car.setIdModello("");
                	macchine.add(config_car);
                	// The placeholder's empty id is what the model listener checks to clear the
                	// model.
                	carlist2.add("Seleziona il modello");
                	carlist_id2.add("");
                // Get all JSON object and add to model object one by one
                for (int i = 0; i < jsonarray_modelli.length(); i++) {
                	
                	jsonobject_modelli = jsonarray_modelli.getJSONObject(i);

                    // Retrive JSON Objects
                	config_car.setModello( jsonobject_modelli.optString("modello"));
                	config_car.setIdModello( jsonobject_modelli.optString("id"));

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
        	mySpinner2.setAdapter(new ArrayAdapter<String>(CercaAuto.this, android.R.layout.simple_spinner_dropdown_item, carlist2));
        	adapter_modello = new ArrayAdapter<String>(CercaAuto.this, android.R.layout.simple_spinner_dropdown_item, carlist2);
            progDailog.dismiss();                
        	mySpinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

    	        @Override
    	        public void onItemSelected(AdapterView<?> adapter, View view,int position, long id) {
    	        	if (first_run){
    	        		first_run = false;
    	        	}else{
    		        	// An empty id marks the placeholder and clears the model; any other entry
    		        	// sets model id and name. Both paths recount.
    		        	if (carlist_id2.get(position)!="")
    		        	{
    		        		scelta_modello_id=carlist_id2.get(position);
    		        		scelta_modello=carlist2.get(position);
    		        		get_tot_annunci();
    		        	}else{
    		        		scelta_modello_id="";
    		        		scelta_modello="";
    		        		get_tot_annunci();   
        }}}

    	        @Override
    	        public void onNothingSelected(AdapterView<?> arg0) {
    	        }
    	    });//mySpinner2
    	 
        }
     
    } 
	/**
	 * Fetches the match count for url_richiesta_tot_macchine and writes it on the search button.
	 */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		   
		   
		   private ProgressDialog pDialog;
		 
		    @Override
		    protected void onPreExecute() {
		      super.onPreExecute();
		      pDialog = new ProgressDialog(CercaAuto.this);
		      pDialog.setMessage("Caricamento ...");
		      pDialog.setIndeterminate(false);
		      // Cancelling the dialog only closes it; the task still runs and updates the button.
		      pDialog.setCancelable(true);
		      pDialog.show();
		    }
		 
		    @Override
		    protected JSONObject doInBackground(String... args) {
		      // Getting JSON from URL
		      return JSONfunctions.getJSONfromURL(url_richiesta_tot_macchine);
		    }
		 
		    @Override
		    protected void onPostExecute(JSONObject json) {
		      pDialog.dismiss();
		      try {
		          // Recupero le stringhe
		          totann = json.getJSONArray("posts");
		          // The count is read as a string from the first element of "posts", e.g.
		          // {"posts":[{"risultati":"12"}]} shows "12 Risultati".
		          final String id = totann.getJSONObject(0).getString("risultati");
		          
		          Button btn_avanti = (Button)findViewById(R.id.btn_cerca_form);
		          // A count of "0" keeps the button disabled, matching what blocca_cerca_form set.
		          if(id.equals("0")){
		        	  btn_avanti.setText("Nessun risultato");
		        	  btn_avanti.setEnabled(false);
		        }else{ 
		        	  btn_avanti.setText(id+" Risultati");		        	  
		        	  btn_avanti.setEnabled(true);
		        }

		      } catch (Exception e) {
		            // No answer (json is null) or no count: the button stays disabled.
		            e.printStackTrace();
		        }

		    }}
}
