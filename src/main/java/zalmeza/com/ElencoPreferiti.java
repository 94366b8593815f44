/*
 * Shows the user's favourite ads fetched from the server, or an empty-state screen when no
 * favourites string is stored. onCreate first checks connectivity and hands off to NoInternet when
 * offline. Otherwise it reads the stored string and builds the request URL from it. If the string
 * is non-empty, it opens a blocking progress dialog, sets the list layout and starts DownloadJSON.
 * DownloadJSON turns each item of the reply into a map of strings in arraylist on a worker thread,
 * then on the main thread binds arraylist to a ListViewAdapter and closes the dialog. The options
 * menu, whose delete-all action wipes the preferences and swaps back to the empty-state screen, is
 * created only when the stored string is non-empty.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the saved favourite ads. The favourites string is read from the "PreferitiZalmeZa"
 * preferences and sent to the server, which returns the ads in a "posts" array.
 */
public class ElencoPreferiti extends Activity {
	 
	 
    // Elenco preferiti
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
    // Recupero dati
    static String RANK = "rank";
    /**
     * Each of these values equals a key that doInBackground writes literally into every row map,
     * from "rank" through "txt_id_annuncio"; code reading a row through a constant finds the value
     * only while the two spellings match, so change both together.
     */
    static String COUNTRY = "country";
    static String POPULATION = "population";
    static String FLAG = "flag";
    static String LINK_ANNUNCIO = "txt_link_annuncio";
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
 
    ProgressDialog mProgressDialog;
    JSONArray jsonarray;
    ListViewAdapter adapter;
    JSONObject jsonobject;
    // La listview
    ListView listview;
	int pagina_qry = 0;
	/**
	 * onPostExecute builds and binds a new adapter only while this is 0; any other value makes it
	 * just refresh the adapter already on the list view.
	 */
	public int esiste =0;
	public int fine_annunci=0;
	/**
	 * Set in onCreate before DownloadJSON starts and read by doInBackground on the worker thread.
	 */
	public String url_richiesta_macchine = "";
	// Preferenze con l'elenco dei preferiti
	SharedPreferences pref;
	SharedPreferences.Editor editor;
    
    // PROGRESS DIALOG
    public ProgressDialog progDailog;
    /**
     * Set to "" at the very start of onCreate so onCreateOptionsMenu can compare it even on the
     * offline path, which never reads the preferences.
     */
    public String elenco_preferiti;
    
    /**
     * Becomes true on the first onResume and then stays true; nothing else happens on later
     * resumes.
     */
    private boolean resumeHasRun = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		
	   super.onCreate(savedInstanceState);

	   elenco_preferiti = "";
	   
	   // Check internet connessione
       ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
       Boolean isInternetPresent = cd.isConnectingToInternet();
       if(!isInternetPresent){
    	   // finish() only marks the activity to close, so the startActivity call below still runs
    	   // from this instance; no layout is set on this path.
    	   finish();
          	Intent no_internet = new Intent(this ,NoInternet.class);
            
           startActivity(no_internet);
           
       }else{
       
	   // Preferenze con l'elenco dei preferiti
		pref = getApplicationContext().getSharedPreferences("PreferitiZalmeZa", 0); // 0 - for private mode
		editor = pref.edit();
		
		
		
		// A missing "MyPrefVA" key yields "", which leads to the empty-state branch below.
		elenco_preferiti = pref.getString("MyPrefVA", "");
		// The stored string is appended unchanged as the url_pref query parameter.
		url_richiesta_macchine = "http://www.autoportal.example/api/android/elenco_preferiti.php?url_pref="+elenco_preferiti;
		if (!elenco_preferiti.equals("")) {
		   // The dialog must exist before the task starts because onPostExecute calls
		   // fine_caricamento, which reads progDailog; on the empty branch neither happens, so
		   // progDailog stays null there.
		   caricamento_incorso();
		   // The list layout is set before execute so that onPostExecute can find R.id.listview
		   // and R.id.progressBar1 in it.
		   setContentView(R.layout.listview_auto);
		   new DownloadJSON().execute(); // esegue il download delle auto
		} else {
			 // Empty state: the icon and "Nessun preferito" text are set the same way as after
			 // delete-all.
			 setContentView(R.layout.no_result);
			 ImageView icon = (ImageView)findViewById(R.id.imageView1);
			 icon.setImageResource(R.drawable.preferiti);
		     TextView txt_no_result = (TextView)findViewById(R.id.txt_no_result);
		     txt_no_result.setText("Nessun preferito");
		}
		
       }
	}
	
	
    //Checking whether OnResume method after OnCreate
    @Override
    protected void onResume() {
        super.onResume();
        if (resumeHasRun) {
        } else {
            resumeHasRun = true;
        }
    }
	
	/**
	 * Returning false keeps the menu from being shown, so delete-all is offered only when a
	 * non-empty favourites string was read in onCreate.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        if (!elenco_preferiti.equals("")){
        	MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.preferiti, menu);
            result = true;
        }
        return result;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    
	    // Only menuitem_deleteall is handled; any other item leaves result false.
	    switch (item.getItemId()) {
	      case R.id.menuitem_deleteall:
	      // DIALOG DI CONFERMA
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ElencoPreferiti.this);
	  	// "No" has no listener and just closes the dialog, while "Si" runs the deletion below.
	  	alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
	  	 .setTitle("Cancellazione")
	  	 .setMessage("Vuoi eliminare tutti i preferiti?")
	  	 .setPositiveButton("Si", new DialogInterface.OnClickListener() {
	  	 @Override
	  	 public void onClick(DialogInterface dialog, int which) {
	  		// clear() removes every key in the "PreferitiZalmeZa" file, not only "MyPrefVA".
	  		editor.clear();
	  		// commit() writes the cleared preferences synchronously before the screen is switched.
	  		editor.commit();
	  		// The same empty-state layout as in onCreate replaces the list, so the list view and
	  		// its adapter are no longer on screen.
	  		setContentView(R.layout.no_result);
	   		 ImageView icon = (ImageView)findViewById(R.id.imageView1);
	   		 icon.setImageResource(R.drawable.preferiti);
	   	     TextView txt_no_result = (TextView)findViewById(R.id.txt_no_result);
	   	     txt_no_result.setText("Nessun preferito");
	   	     Toast.makeText(getApplicationContext(), 
   					"Preferiti eliminati", Toast.LENGTH_SHORT).show();
	  	 }
	  	 })
	  	 .setNegativeButton("No", null)
	  	 .show(); 
	  	 // FINE DIALOG DI CONFERMA
	  	 result = true;
	  	 break;
	    }
	    
	    return result;
	}
	 
    // PROGRESS DIALOG FUNCTION START
    public void caricamento_incorso(){
    	// The title is empty and the dialog indeterminate; with setCancelable(false) the back key
    	// cannot close it, only fine_caricamento can.
    	progDailog = ProgressDialog.show(this, "", "Caricamento...", true);
    	progDailog.setCancelable(false);
    }
    public void fine_caricamento(){
    	// The isShowing check makes a second call do nothing once the dialog is closed.
    	if (progDailog.isShowing()) {
    		progDailog.dismiss();
    		} 
    	}
    // PROGRESS DIALOG FUNCTION END
   
    // Child class to call the URL and fetch the result
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
        mProgressDialog = new ProgressDialog(ElencoPreferiti.this);
        mProgressDialog.setTitle("Vendi Auto Kit");
        mProgressDialog.setMessage("Caricamento...");
         mProgressDialog.setIndeterminate(false);
      }
      /**
       * Runs on a worker thread, so it only fills arraylist and touches no views.
       */
      @Override
      protected Void doInBackground(Void... params) {
         // Retrieve JSON Objects from the given URL address
         jsonobject = JSONfunctions
               .getJSONfromURL(url_richiesta_macchine);
         // Any failure stops the loop silently. This covers no answer, a missing "posts" array or a
         // missing field in one item, and the items added before it stay in arraylist.
         try {
            // Locate the array name in JSON
            jsonarray = jsonobject.getJSONArray("posts");
            // With an empty array nothing is added and the list is later bound with no rows.
            if (jsonarray.length() > 0) {
                   for (int i = 0; i < jsonarray.length(); i++) {
                      HashMap<String, String> map = new HashMap<String, String>();
                      // The jsonobject field is reused for the current item, replacing the whole
                      // reply it held.
                      jsonobject = jsonarray.getJSONObject(i);
                      // Retrieve JSON Objects
                      
                      
                      map.put("rank", jsonobject.getString("titolo_annuncio")); // titolo
                      // Like "rank" above, which holds the title, the keys country, population and
                      // flag carry the city, the price and the photo value under unrelated names.
                      map.put("country", jsonobject.getString( "citta_annuncio")); // città
                      map.put("population", jsonobject.getString("prezzo_annuncio")); //prezzo
                      map.put("flag", jsonobject.getString("foto_annuncio")); // foto
                      map.put("txt_link_annuncio", jsonobject.getString("link_annuncio")); // link_annuncio
                      map.put("txt_km", jsonobject.getString("km_annuncio")); // kilometri
                      map.put("txt_anno", jsonobject.getString("anno_annuncio")); // anno
                      map.put("txt_alimentazione", jsonobject.getString("alimentazione_annuncio")); // alimentazione
                      map.put("txt_tipologia_annuncio", jsonobject.getString("tipologia_annuncio")); // tipologia annuncio
                      map.put("txt_telefono", jsonobject.getString("telefono")); // telefono
                      map.put("txt_kw", jsonobject.getString("kw")); // kw
                      map.put("txt_cilindrata", jsonobject.getString("cilindrata")); // cilindrata
                      map.put("txt_mese", jsonobject.getString("mese")); // mese
                      map.put("txt_cambio", jsonobject.getString("cambio")); // cambio
                      map.put("txt_tipo", jsonobject.getString("tipo")); // tipo
                      map.put("txt_porte", jsonobject.getString("porte")); // porte
                      map.put("txt_marce", jsonobject.getString("marce")); // marce
                      map.put("txt_posti", jsonobject.getString("posti")); // posti
                      map.put("txt_colore", jsonobject.getString("colore")); // colore
                      map.put("txt_optionals", jsonobject.getString("optionals")); // optionals
                      map.put("txt_descrizione", jsonobject.getString("descrizione")); // descrizione
                      map.put("txt_rivenditore", jsonobject.getString("rivenditore")); // rivenditore
                      map.put("txt_email", jsonobject.getString("email")); // email
                      map.put("txt_id_annuncio", jsonobject.getString("id_annuncio")); // id_annuncio
                      map.put("txt_citta_riv", jsonobject.getString("citta_riv")); // citta_riv
                      map.put("txt_indirizzo_riv", jsonobject.getString("indirizzo_riv")); // indirizzo_riv
                      map.put("txt_cellulare_riv", jsonobject.getString("cellulare_riv")); // cellulare_riv
                      map.put("txt_fax_riv", jsonobject.getString("fax_riv")); // fax_riv
                      map.put("txt_sito_riv", jsonobject.getString("sito_riv")); // sito_riv
                      
                      
                      // Rows are appended in the order of the server's array.
                      arraylist.add(map);
                   }
            }
         } catch (Exception e) {
            
         }
         return null;
      }
      /**
       * Runs on the main thread after doInBackground returns, so arraylist is complete when it is
       * bound here.
       */
      @Override
      protected void onPostExecute(Void args) {
         // Locate the listview in listview.xml
         listview = (ListView) findViewById(R.id.listview);
         // Pass the results into ListViewAdapter.java
         if (esiste==0) {
         // The adapter is given the arraylist reference itself, so the notifyDataSetChanged below
         // refreshes it from that same list.
         adapter = new ListViewAdapter(ElencoPreferiti.this,
                 arraylist);

            // Binds the Adapter to the ListView
            listview.setAdapter(adapter);
            
         }
         ((ListViewAdapter)  listview.getAdapter()).notifyDataSetChanged();
         // The inline progressBar1 from listview_auto is hidden, then the blocking dialog from
         // caricamento_incorso is closed.
         findViewById(R.id.progressBar1).setVisibility(View.GONE);
         fine_caricamento();
         
      }
   }

    @Override
	protected void onPause() {
		// Sets the leaving animation, the counterpart of the pull-in set at the start of onCreate.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);	
		super.onPause();
	}
    
    @Override
	  protected void onStart() {
		    super.onStart();
		    // Analytics activity tracking starts here and stops in onStop, matching the activity's
		    // visible lifetime.
		    EasyTracker.getInstance(this).activityStart(this);
    }
		  
	@Override
	  protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
  }
	  
}
