/*
 * Shows one vehicle listing, filled from the extras of the Intent that started it. It loads the
 * listing image in the background and offers a call button and, for dealer listings, a navigation
 * button. A report dialog sends the ticked reasons to a server, and a menu item toggles the
 * listing in a comma-separated favourites list held in SharedPreferences. Fields set in onCreate
 * (id_annuncio, link_annuncio, pref, editor) are read later by the menu handlers and async tasks,
 * so onCreate must run first.
 */
package zalmeza.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedaAuto extends Activity {

	/**
	 * Listing strings copied from the Intent extras in onCreate; click handlers and menu actions
	 * read them afterwards.
	 */
	String id_annuncio, tipologia_annuncio, marcamodello, citta_prov, prezzo ,km, anno, alimentazione, telefono, kw, cilindrata, cambio, tipo, porte, marce, posti, colore, optionals, descrizione, rivenditore, indirizzo2,email,
	        citta2, citta_rivend, indirizzo_rivend, cellulare_rivend, fax_rivend, sito_rivend, immagine;
	private Button btn_call ,btn_email;
	/**
	 * Comma-separated favourite ids, e.g. "5,12,9"; it is reread from pref before each use.
	 */
	String elenco_preferiti = null;
	/**
	 * Opened on "PreferitiZalmeZa" in onCreate; onCreateOptionsMenu and onOptionsItemSelected
	 * depend on both being set there.
	 */
	SharedPreferences pref;
    SharedPreferences.Editor editor;
	public String link_annuncio;
	public String url_recupera_info_scheda;
	/**
	 * Rebuilt by the dialog's "Invia" button just before invia_segnalazione runs, which reads it
	 * on its background thread.
	 */
	public   String url_invia_segnalazione;
	/**
	 * Accumulates the reason codes built by tipo_segnalazione, e.g. "2-5-".
	 */
	public   String tipo_segnalazione_str;
	
	JSONArray user = null;
	/**
	 * Progress dialog of LoadImage only; invia_segnalazione keeps its own so the two tasks do not
	 * dismiss each other's dialog.
	 */
	ProgressDialog pDialog;
	ImageView img;
	/**
	 * Written by LoadImage on its background thread and returned from there.
	 */
	Bitmap bitmap;
	
	
	protected Button _optionsButton;
    /**
     * The labels must stay exactly equal to the strings compared in tipo_segnalazione, which maps
     * them to codes 1 to 7 in this order.
     */
    protected CharSequence[] _options = { "Il veicolo non \u00e8 pi\u00f9 disponibile", "Sospetta truffa", "Prezzo sospetto",
     "Dati ingannevoli", "Le foto non corrispondono alla descrizione", "L'annuncio non \u00e8 di un veicolo", "Impossibile contattare" };
    /**
     * Parallel to _options; the multi-choice dialog writes each tick into this array in place, so
     * it holds the current selection when "Invia" is pressed.
     */
    protected boolean[] _selections =  new boolean[_options.length];
	
    private ImageView mWebView;
    private Mail m;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// finish() only marks the activity for closing, so the setup below still runs on this pass
		// before NoInternet appears.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
        	// Internet Connection is not present
        	finish();
        	
        	Intent no_internet = new Intent(SchedaAuto.this, NoInternet.class);
    		startActivity(no_internet);
        }     
        
		//applico effetto animazione entrata
				   overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		
		super.onCreate(savedInstanceState);
		
		

		setContentView(R.layout.singleitemview);

		// Mode 0 is MODE_PRIVATE.
		pref = getApplicationContext().getSharedPreferences("PreferitiZalmeZa", 0);
        editor = pref.edit();
        
        
		// Fetching the data from the intent
		Intent i = getIntent();
		id_annuncio = "";
		tipologia_annuncio	= i.getStringExtra("txt_tipologia_annuncio");
		// The extras under the keys rank, country, population and flag carry the title, city,
		// price and image URL of the listing.
		marcamodello		= i.getStringExtra("rank");
		citta_prov			= i.getStringExtra("country");
		prezzo				= i.getStringExtra("population");
		immagine			= i.getStringExtra("flag");
		link_annuncio		= i.getStringExtra("txt_link_annuncio");
		id_annuncio			= i.getStringExtra("txt_id_annuncio");
		km 					= i.getStringExtra("txt_km");
		anno 				= i.getStringExtra("txt_anno");
		alimentazione 		= i.getStringExtra("txt_alimentazione");
		telefono 			= i.getStringExtra("txt_telefono");
		kw 					= i.getStringExtra("txt_kw");
		cilindrata 			= i.getStringExtra("txt_cilindrata");
		cambio 				= i.getStringExtra("txt_cambio");
		tipo 				= i.getStringExtra("txt_tipo");
		porte 				= i.getStringExtra("txt_porte");
		marce 				= i.getStringExtra("txt_marce");
		posti 				= i.getStringExtra("txt_posti");
		colore 				= i.getStringExtra("txt_colore");
		optionals 			= i.getStringExtra("txt_optionals");
		descrizione 		= i.getStringExtra("txt_descrizione");
		rivenditore 		= i.getStringExtra("txt_rivenditore");
		email   			= i.getStringExtra("txt_email");
		citta_rivend		= i.getStringExtra("txt_citta_riv");
		indirizzo_rivend	= i.getStringExtra("txt_indirizzo_riv");
		cellulare_rivend	= i.getStringExtra("txt_cellulare_riv");
		fax_rivend			= i.getStringExtra("txt_fax_riv");
		sito_rivend			= i.getStringExtra("txt_sito_riv");
		
		
		// The make and model become the window title.
		setTitle(marcamodello);

		TextView tipologia_annuncio_txt = (TextView)findViewById(R.id.tipologia_annuncio);
		TextView marcamodello_txt 		= (TextView) findViewById(R.id.titolo_annuncio);
		TextView citta_prov_txt 		= (TextView) findViewById(R.id.citta_annuncio);
		TextView prezzo_txt 			= (TextView) findViewById(R.id.prezzo_annuncio);
		TextView id_txt 				= (TextView) findViewById(R.id.id_annuncio);
		TextView chilometraggio_txt 	= (TextView) findViewById(R.id.chilometraggio_annuncio);
		TextView anno_txt 				= (TextView) findViewById(R.id.anno_annuncio);
		TextView alimentazione_txt 		= (TextView) findViewById(R.id.carburante_annuncio);
		TextView kw_txt 				= (TextView) findViewById(R.id.potenza_annuncio);
		TextView cilindrata_txt 		= (TextView) findViewById(R.id.cilindrata_annuncio);
		TextView cambio_txt 			= (TextView) findViewById(R.id.cambio_annuncio);
		TextView tipo_txt 				= (TextView) findViewById(R.id.tipo_veicolo_annuncio);
		TextView porte_txt 				= (TextView) findViewById(R.id.porte_annuncio);
		TextView marce_txt 				= (TextView) findViewById(R.id.marce_annuncio);
		TextView posti_txt 				= (TextView) findViewById(R.id.posti_annuncio);
		TextView colore_txt 			= (TextView) findViewById(R.id.colore_annuncio);
		TextView optionals_txt 			= (TextView) findViewById(R.id.optionals_annuncio);
		TextView descrizione_txt 		= (TextView) findViewById(R.id.descrizione_annuncio);
		TextView rivenditore_txt 		= (TextView) findViewById(R.id.rivenditore_nome);
		TextView indirizzo2_txt	 		= (TextView) findViewById(R.id.rivenditore_indirizzo);
		TextView citta2_txt	 			= (TextView) findViewById(R.id.rivenditore_citta);
		TextView email_txt	 			= (TextView) findViewById(R.id.rivenditore_email);
		TextView telefono_txt	 		= (TextView) findViewById(R.id.rivenditore_telefono);
		// These two look up the same view ids as citta2_txt and indirizzo2_txt, so both pairs
		// write one view; the dealer branch below sets it last, and the other branch hides it.
		TextView citta_rivend_txt	 	= (TextView) findViewById(R.id.rivenditore_citta);
		TextView indirizzo_rivend_txt	= (TextView) findViewById(R.id.rivenditore_indirizzo);
		TextView cellulare_rivend_txt 	= (TextView) findViewById(R.id.rivenditore_cellulare);
		TextView fax_rivend__txt 		= (TextView) findViewById(R.id.rivenditore_fax);
		TextView sito_rivend_txt 		= (TextView) findViewById(R.id.rivenditore_sito);
		
		
		tipologia_annuncio_txt.setText(tipologia_annuncio);
		id_txt.setText(id_annuncio);
		marcamodello_txt.setText(marcamodello);
		citta_prov_txt.setText(citta_prov);
		prezzo_txt.setText(prezzo);
		chilometraggio_txt.setText(km);
		anno_txt.setText(anno);
		alimentazione_txt.setText(alimentazione);
		kw_txt.setText(kw);
		cilindrata_txt.setText(cilindrata);
		cambio_txt.setText(cambio);
		tipo_txt.setText(tipo);
		porte_txt.setText(porte);
		marce_txt.setText(marce);
		posti_txt.setText(posti);
		colore_txt.setText(colore);
		optionals_txt.setText(optionals);
		descrizione_txt.setText(descrizione);
		rivenditore_txt.setText(rivenditore);
		indirizzo2_txt.setText(indirizzo2);
		citta2_txt.setText(citta2);
		
		email_txt.setText("Email: " + email);
		telefono_txt.setText("Tel: " + telefono);
		

		
		img = (ImageView) this.findViewById(R.id.imageView1);
        // The image URL from the extras is fetched off the UI thread; the result is set on img in
        // onPostExecute.
        new LoadImage().execute(immagine);
		
		
		btn_call = (Button) findViewById(R.id.chiama_annuncio);
		// The call button is shown only when a phone extra was passed; otherwise it is removed
		// from the layout.
		if (telefono!=null)
		{
		// Separators are stripped before dialing, e.g. "+39 02.123/45" becomes "390212345".
		telefono = telefono.replace("+","");
		telefono = telefono.replace(".","");
		telefono = telefono.replace("/","");
		telefono = telefono.replace(" ","");
		
		// Final so the anonymous listener below can capture it.
		final String p = "tel: " +telefono;
		
		btn_call.setText("Chiama ora");
		btn_call.setOnClickListener(new View.OnClickListener() {
	    	   @Override
	    	   public void onClick(View v) {
	    	      // ACTION_CALL places the call at once rather than opening the dialer, and needs
	    	      // the CALL_PHONE permission.
	    	      Intent callIntent = new Intent(Intent.ACTION_CALL);
	    	      callIntent.setData(Uri.parse(p));
	    	      startActivity(callIntent);
	    	   }
	    	   
	    	});
		
		}
		
		else
		{
		btn_call.setVisibility(View.GONE);
		}
		
		
		// pulsante email nascosto
		btn_email = (Button) findViewById(R.id.email_annuncio);
		// The email button is hidden in every case.
		btn_email.setVisibility(View.GONE);
		
		
		//Avvia navigatore
		if (tipologia_annuncio.contentEquals("Rivenditore"))
			{
			// Dealer branch, taken only when tipologia_annuncio is exactly "Rivenditore"; it fills
			// the dealer rows and sets up navigation.
			citta_rivend_txt.setText(citta_rivend);
			indirizzo_rivend_txt.setText(indirizzo_rivend);
			
			cellulare_rivend_txt.setText("Cel: " + cellulare_rivend);
			fax_rivend__txt.setText("Fax: " + fax_rivend);
			sito_rivend_txt.setText("Web: " + sito_rivend);
			
			
			Button btn_guida = (Button) findViewById(R.id.avvia_navigatore);
			btn_guida.setText("Vai da " + rivenditore);
			
			
			btn_guida.setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
			        // The destination comes from the on-screen text at click time; e.g. address
			        // "Via Roma 1" and city "Milano" give "google.navigation:q=it+Via Roma
			        // 1+Milano".
			        Intent intent =
			                new Intent(android.content.Intent.ACTION_VIEW, 
			                Uri.parse("google.navigation:q=it+"+indirizzo_rivend_txt.getText()+"+"+citta_rivend_txt.getText()));
			        
			        startActivity(intent);
			    }

			});
			
			
			}
		else
			{
			// Private listings hide every dealer row and the navigation button.
			citta_rivend_txt.setVisibility(View.GONE);
			indirizzo_rivend_txt.setVisibility(View.GONE);
			cellulare_rivend_txt.setVisibility(View.GONE);
			fax_rivend__txt.setVisibility(View.GONE);
			sito_rivend_txt.setVisibility(View.GONE);
			
			Button btn_guida = (Button) findViewById(R.id.avvia_navigatore);
			btn_guida.setVisibility(View.GONE);
			}
				


		////////////////////////////// SEGNALAZIONI
		
		_optionsButton = (Button)findViewById(R.id.segnala_annuncio);
        // A tap calls showDialog(0), which makes Android build the dialog through onCreateDialog.
        _optionsButton.setOnClickListener(new ButtonClickHandler());
		
		
	}
	
	
	@Override
	  protected Dialog onCreateDialog(int id)
	  {
		
        // The id is ignored; Android caches the dialog per id, so it is built once and reuses the
        // same _selections array on later showings.
        return new AlertDialog.Builder(this)
    	.setTitle("Segnala annuncio")
        .setMultiChoiceItems(_options, _selections, new DialogSelectionClickHandler())
        .setPositiveButton("Invia", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	// Reset first because tipo_segnalazione appends with +=; without this, codes from
            	// an earlier send would pile up.
            	tipo_segnalazione_str = "";
            	
                 tipo_segnalazione();
            	
                 // E.g. listing 57 with reasons 2 and 5 ticked gives
                 // "...?id_annuncio=57&segnalazioni=2-5-"; with nothing ticked the value is empty.
                 url_invia_segnalazione = "http://www.carlistings.example/api/android/annuncio/segnala_annuncio.php?id_annuncio=" + id_annuncio + "&segnalazioni=" + tipo_segnalazione_str;

                 // Connectivity is checked again at send time, since it may have dropped after the
                 // screen opened.
                 ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                 Boolean isInternetPresent = cd.isConnectingToInternet();
                 if (!isInternetPresent) {
                 	// Internet Connection is not present
                 	finish();
                 	
                 	Intent no_internet = new Intent(SchedaAuto.this, NoInternet.class);
                 	startActivity(no_internet);
                 }
                 
                 
                 else
                 {
                 // A fresh task each time, because an AsyncTask instance can be executed only
                 // once.
                 new invia_segnalazione().execute();
                 }
                 
            }
        })
        .setNegativeButton("Annulla", null)
        .create();
		
	  }
	
	protected void printSelectedPlanets()
    {
        for (int i = 0; i < _options.length; i++)
        {
        }
    }
	
	public class DialogButtonClickHandler implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialog, int clicked)
        {
            switch (clicked)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    printSelectedPlanets();
                    break;
            }
        }
    }
	
	
	public class ButtonClickHandler implements View.OnClickListener
    {
        public void onClick(View view) 
        {
        	showDialog(0);
        }
    }
	
	/**
	 * The dialog already records each tick in _selections, so this listener has nothing left to
	 * do.
	 */
	public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
	{
			
	       public void onClick(DialogInterface dialog, int clicked, boolean selected)
	       {
	       }
	       
	}
	
	// Builds the codes of the selected reasons, e.g. "2-5-"
	protected void tipo_segnalazione()
    {
        // Walks the options in order, so the codes come out ascending; e.g. ticks at indices 0 and
        // 6 give "1-7-".
        for (int i = 0; i < _options.length; i++)
        {
            if (_selections[i])
            {
            	// This first code assigns instead of appending; it matches first and the string
            	// was just reset to "", so the result is the same.
            	if (_options[i].equals("Il veicolo non \u00e8 pi\u00f9 disponibile"))
                {
                	tipo_segnalazione_str = "1-";
                }
            	
            	if (_options[i].equals("Sospetta truffa"))
                {
                	tipo_segnalazione_str+= "2-";
                }
            	if (_options[i].equals("Prezzo sospetto"))
                {
                	tipo_segnalazione_str+= "3-";
                }
            	if (_options[i].equals("Dati ingannevoli"))
                {
                	tipo_segnalazione_str+= "4-";
                }
            	if (_options[i].equals("Le foto non corrispondono alla descrizione"))
                {
                	tipo_segnalazione_str+= "5-";
                }
            	if (_options[i].equals("L'annuncio non \u00e8 di un veicolo"))
                {
                	tipo_segnalazione_str+= "6-";
                }
            	if (_options[i].equals("Impossibile contattare"))
                {
                	tipo_segnalazione_str+= "7-";
                }
            }
        }
    }
	
	
	/**
	 * Sends the report: the progress dialog is shown on the UI thread, the URL is fetched in the
	 * background, and the reply is parsed back on the UI thread.
	 */
	private class invia_segnalazione extends AsyncTask<String, String, JSONObject> {
		 
        private ProgressDialog pDialog;
 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SchedaAuto.this);
            pDialog.setMessage("Segnalazione in corso ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
 
        @Override
        protected JSONObject doInBackground(String... args) {
            // Reads url_invia_segnalazione, which the "Invia" button set before calling execute.
            return JSONfunctions.getJSONfromURL(url_invia_segnalazione);
        }
        
        
 
        @Override
        protected void onPostExecute(JSONObject json) {
             
            pDialog.dismiss();
            
           try {
                // Getting JSON Array from URL
                user = json.getJSONArray("posts");
                // Expects a reply like {"posts":[{"segnalazione":"1"}]}; "1" means success and any
                // other value goes to messaggio_salvataggio_nook.
                String id = user.getJSONObject(0).getString("segnalazione");
                
                
                if (id.equals("1")){
                	SchedaAuto.this.messaggio_salvataggio_ok();
                }
                else
                {
                	SchedaAuto.this.messaggio_salvataggio_nook(id);
                	
                }
                
                
            } catch (Exception e) {
                // No answer (json is null) or no result in it.
                e.printStackTrace();
            }
            
        }
    }
	

	/**
	 * Success notice; it cannot be cancelled, and OK only closes it.
	 */
	public void messaggio_salvataggio_ok() {
    	
    			 new AlertDialog.Builder(this)
             
             .setIcon(R.drawable.ic_launcher)
             .setTitle("Segnala annuncio")
             .setCancelable(false)
             .setMessage("Segnalazione inviata correttamente.Grazie per la collaborazione.")
             
             .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int which) {
    	            	
    	            	
    	            	}
    	        })
    	        
    	        .show();
    	        
    	    }
	
	/**
	 * Maps the server code to a message: "0" asks to retry and "2" asks for at least one reason;
	 * any other code keeps the empty default text.
	 */
	public void messaggio_salvataggio_nook(String retrn) {
    	
    	String retrn_error = "";
    	
    	if (retrn.equals("0"))
    	{
    		retrn_error = "Errore nella segnalazione, riprova.";
    	}
    	
    	if (retrn.equals("2"))
    	{
    		retrn_error = "Devi selezionare almeno una voce dall'elenco";
    	}
    	
    	
    	new AlertDialog.Builder(this)
    	 
        .setIcon(R.drawable.ic_launcher)
        .setTitle("Segnala annuncio")
        .setCancelable(false)
        .setMessage(retrn_error)
        
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {}
	        })
   
	        .show();
	        
	    }
	
	
	// True if the id is one of the comma-separated entries of the list
	private static boolean contienePreferito(String elenco, String id)
	{
		// Compares whole entries: in "12,34", "34" is found but "3" is not.
		return Arrays.asList(elenco.split(",")).contains(id);
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scheda_auto, menu);
        

        // Favourites are stored as comma-separated ids under "MyPrefVA" in "PreferitiZalmeZa".
        // The star is drawn filled when this listing's id is among them.
        elenco_preferiti = pref.getString("MyPrefVA", "");
        // The icon starts as defined in the menu resource and switches to the filled star only for
        // a saved listing.
        MenuItem bedMenuItem = menu.findItem(R.id.menuitem_agg_preferiti); // Find the menu item you want to change 
        if (contienePreferito(elenco_preferiti, id_annuncio))
        {
        bedMenuItem.setIcon(android.R.drawable.star_big_on); // Set new icon to menu item 		  
        }
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
	
		boolean ritorno = false;
		
        // Each handled item returns true; unknown ids leave ritorno false so the system can
        // process them.
        switch (item.getItemId()) {
		

	    case R.id.menuitem_cerca:
			//apro activity ricerca
			Intent intent_cerca = new Intent(SchedaAuto.this, CercaAuto.class);
		    startActivity(intent_cerca);
		    ritorno = true;
		   
		    break;
	    
	    case R.id.menuitem_preferiti:
			Intent intent_preferiti_va = new Intent(SchedaAuto.this, ElencoPreferiti.class);
		    startActivity(intent_preferiti_va);
		    ritorno = true;
		   
		    break;
	    
	    case R.id.menuitem_agg_preferiti:
	    	// Reread so the toggle works on the stored list rather than the copy read when the
	    	// menu was built.
	    	elenco_preferiti = pref.getString("MyPrefVA", "");
	    	if (contienePreferito(elenco_preferiti, id_annuncio))
	        {
	    		
	    		// E.g. "5,12,9" without "12" becomes ["5","9"], which is joined back to "5,9";
	    		// every duplicate of the id goes too.
	    		String[] elenco_preferiti2 = removeElement(elenco_preferiti.split(","), id_annuncio);
	    		elenco_preferiti = combine(elenco_preferiti2, ",");
	    		
	    		editor.putString("MyPrefVA", elenco_preferiti);     
	            // commit() writes to storage synchronously before the toast is shown.
	            editor.commit();
        
	            item.setIcon(android.R.drawable.star_big_off);
	            Toast.makeText(getApplicationContext(),
	                                "Rimozione dai preferiti",
	                                Toast.LENGTH_SHORT).show();

	        	
	            }
	    	
	    	else
	    	{
	    	// The favourites limit is a string resource parsed as an int; a non-numeric value
	    	// makes parseInt throw.
	    	int attuali = Integer.parseInt(getResources().getString(R.string.max_preferiti));
	    	
	    	// Counts entries by splitting, e.g. "5,9" gives 2, which is then compared with the
	    	// limit.
	    	if (elenco_preferiti.split(",").length < attuali)
	    	{
	    	
	    	// An empty list gets the bare id, so no leading comma appears: "" becomes "57", and
	    	// "5,9" becomes "5,9,57".
	    	if (elenco_preferiti.length() == 0)
	        {
	      		editor.putString("MyPrefVA", id_annuncio);     
	      		editor.commit();
	              }
	        else
	        {
	      		editor.putString("MyPrefVA", elenco_preferiti + "," + id_annuncio);     
	      		editor.commit();
	             }
	        
	        Toast.makeText(getApplicationContext(),
                    "Aggiunta ai preferiti",
                    Toast.LENGTH_SHORT).show();
	        
	        // The icon is changed on the item directly, since onCreateOptionsMenu does not run
	        // again here.
	        item.setIcon(android.R.drawable.star_big_on);
	        
	        
	    	}
	    	else
	    	{
	    		Toast.makeText(getApplicationContext(),
	                    "Limite preferiti raggiunto",
	                    Toast.LENGTH_SHORT).show();
	    	}
	    	}
	    	// Reported as handled whether the id was added, removed or refused by the limit.
	    	ritorno = true;
		    
		    break;
	    
	    case R.id.menuitem_home_va:
			Intent intent_home_va = new Intent(SchedaAuto.this, ActivityMainMenu.class);
		    startActivity(intent_home_va);
		    ritorno = true;
		   
		    break;
	    
	        case R.id.menuitem_condividi:
	        	
	        	// Shares link_annuncio as plain text, with the app name as subject, through a
	        	// chooser.
	        	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	sharingIntent.setType("text/plain");
	        	String shareBody = link_annuncio;
	        	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
	        	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	        	startActivity(Intent.createChooser(sharingIntent, "Condivisione"));
	        	
                ritorno = true;
            break;
        }
        return ritorno;
        
   }
	
	
	

	/**
	 * Inverse of split(","): ["5","9"] with "," gives "5,9", and an empty array gives "".
	 */
	private String combine(String[] s, String glue)
    {
      int k=s.length;
      if ( k==0 )
        return "";
      StringBuilder out=new StringBuilder();
      out.append( s[0] );
      for ( int x=1;x < k;++x )
        out.append(glue).append(s[x]);
      return out.toString();
    }
	
	/* Remove element from array */
    public static String[] removeElement(String[] array, String name) {
        
        //nothing to remove from an empty array
        if (array.length <= 0) {
            return array;
        }
        
        //count how many times this name occurs
        int count = 0;
        // The first pass counts matches so the result array can be sized exactly, e.g.
        // ["12","7","12"] without "12" needs length 1.
        for (String s : array) {
            if (s.equals(name)) {
                count++;
            }
        }
        
        //if name isn't in array then don't build a new array
        if (count == 0) {
            return array;
        }
        
        String[] temp = new String[array.length - count];
        int x = 0;
        // x moves forward only on kept entries, so the survivors are packed in their original
        // order.
        for (String s : array) {
            //don't copy if s equals element you want to remove!
            if (!s.equals(name)) {
                temp[x] = s;
                x++;
            }
        }
        
        array = temp;
        
        return array;
    }



    /**
     * Downloads and decodes the listing image, using the activity's pDialog and bitmap fields.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SchedaAuto.this);
            pDialog.setMessage("Caricamento immagine....");
            pDialog.show();

        }
        protected Bitmap doInBackground(String... args) {
            // getContent() yields the response stream, which try-with-resources closes; a failed
            // request or a content type that is not a stream ends in the catch.
            try (InputStream in = (InputStream)new URL(args[0]).getContent()) {
                bitmap = BitmapFactory.decodeStream(in);
               
           } catch (Exception e) {
               e.printStackTrace();
           }
            // On failure this returns whatever bitmap held before, which is null on the first
            // load.
            return bitmap;
       }

        protected void onPostExecute(Bitmap image) {

            // The progress dialog is dismissed in both branches; a null image only shows the "not
            // available" toast.
            if(image != null){
            	img.setImageBitmap(image);
                pDialog.dismiss();

            }else{

                pDialog.dismiss();
                Toast.makeText(SchedaAuto.this, "Immagine non disponibile", Toast.LENGTH_SHORT).show();

            }
        }
    }
	
	@Override
    protected void onPause() {
                // Exit animation: this screen pushes out to the left.
                overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
                super.onPause();
        }
	
	@Override
	protected void onStart() {
		super.onStart();
		// EasyTracker activityStart and activityStop are paired in onStart and onStop so the
		// analytics session follows the visible activity.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
