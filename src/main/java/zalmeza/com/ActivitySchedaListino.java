/*
 * Shows one car's price-list sheet. onCreate checks for a connection, builds a query URL from the
 * brand, model and series extras, and starts a background fetch. When the first entry of "posts"
 * arrives, its fields are copied into static strings and crea_swype attaches a two-page pager.
 * Each page fragment reads those statics as its view is built: page 1 fills the spec fields and
 * starts the picture download, and page 2 splits the standard and paid equipment lists into
 * readable text. The pages show data only because the pager is created after every static field
 * has been set.
 */
package zalmeza.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySchedaListino extends FragmentActivity {

	private int showed;
	
	public ProgressDialog progDailog;
		
	/**
	 * Kept so onDestroy can cancel the fetch and dismiss its dialog.
	 */
	public JSONParse tsk;
	public static SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Holds the "posts" array of the response; only its first element is read.
	 */
	JSONArray scheda = null;
	/**
	 * Built in onCreate before the task starts; doInBackground reads it from the worker thread.
	 */
	public String url_scheda_listino = "";
	
	/**
	 * Static because DummySectionFragment is a static nested class and cannot reach instance
	 * fields. onPostExecute writes them, and the fragments read them. marca, modello and serie
	 * keep the '+' form made in onCreate.
	 */
	public static String marca,modello,serie,   optional_serie, optional_pagamento,   tipo,carrozzeria,porte,posti,
	motore,cilindrata,alimentazione,potenza,omologazione,coppia,trazione,cambio,velocita,accelerazione,lunghezza,larghezza,altezza,passo,
	bagagliaio,serbatoio,massa,prezzo,urbano,extraurbano,misto,assicurazione,bollo,costokm45,costokm90, aux1;
	
	/**
	 * split in page 2 replaces these arrays, so the 200 slots set no limit on the number of items.
	 */
	static String [] optional = new String [200];
	static String [] optional2 = new String [200];
	
	public static int entra=0;
	/**
	 * Written by LoadImage on its worker thread; img is set by page 1 just before the download
	 * starts.
	 */
	static Bitmap bitmap;
	static ImageView img;
	public static LoadImage loadimage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Checked before the layout is set, so an offline start never inflates the sheet.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// finish() only schedules the close, so the return skips the loading below.
		if (!isInternetPresent) { 
			finish();	Intent no_internet = new Intent(this,NoInternet.class); startActivity(no_internet); return;
		} 
        
        setContentView(R.layout.activity_scheda_listino);
        
        Intent i = getIntent();
        // All three extras are required: replace on a missing (null) one would throw.
        marca = i.getStringExtra("scelta_marca");
        modello = i.getStringExtra("scelta_modello");
        serie = i.getStringExtra("scelta_serie");
        
        //--- sostituisce gli spazi con + per renderla accettabile per l'indirizzo www
        marca = marca.replace(" ", "+");	modello = modello.replace(" ", "+");	serie = serie.replace(" ", "+");
        
        url_scheda_listino = "http://www.carlist.example/api/android/listini/scheda_listino.php?marca="+marca+"&modello="+modello+"&serie="+serie;
        
        Log.v("---->", ""+url_scheda_listino);
        // The result comes back on the UI thread in onPostExecute, which builds the pager.
        tsk = new JSONParse();
		tsk.execute();
	    
	    // Only created here; it runs when page 1's view is first built, because that view supplies
	    // the ImageView.
	    loadimage = new LoadImage();
	}

	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ActivitySchedaListino.this);
			pDialog.setMessage("Caricamento in corso ...");
			pDialog.setIndeterminate(false);
			// Back dismisses only the dialog; the fetch goes on and still fills the sheet.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		@Override
		protected JSONObject doInBackground(String... args) {
			return JSONfunctions.getJSONfromURL(url_scheda_listino);
		}
		@Override
		protected void onPostExecute(JSONObject json) {
			// Checked again once the fetch ends. With no return after finish(), the dismissal and
			// parsing below still run.
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			Boolean isInternetPresent = cd.isConnectingToInternet();
			if (!isInternetPresent) { 
				finish(); Intent no_internet = new Intent(ActivitySchedaListino.this,NoInternet.class); startActivity(no_internet); 
			} 
			// Dismissed before the null check so the dialog also closes when no data came back.
			pDialog.dismiss();
			// nessuna risposta dal server
			if (json == null) { return; }
			try {
				// A missing "posts" key, or an empty array at index 0, throws JSONException. The
				// catch below then skips crea_swype, so no pages appear.
				scheda = json.getJSONArray("posts");
				JSONObject c = scheda.getJSONObject(0);
				
				// getString throws if any key is absent, so every field below is required. A JSON
				// null comes back as the text "null", which page 2 filters out.
				carrozzeria = c.getString("carrozzeria");
				porte = c.getString("porte");
				posti = c.getString("posti");
				
				motore = c.getString("motore");
				cilindrata = c.getString("cilindrata");
				alimentazione = c.getString("alimentazione");
				potenza = c.getString("potenza");
				omologazione = c.getString("omologazione");
				coppia = c.getString("coppia");
				trazione = c.getString("trazione");
				cambio = c.getString("cambio");
				velocita = c.getString("velocita");
				accelerazione = c.getString("accelerazione");
				
				lunghezza = c.getString("lunghezza");
				larghezza = c.getString("larghezza");
				altezza = c.getString("altezza");
				passo = c.getString("passo");
				
				bagagliaio = c.getString("bagagliaio");
				serbatoio = c.getString("serbatoio");
				massa = c.getString("massa");
				prezzo = c.getString("prezzo");
				
				urbano = c.getString("urbano");
				extraurbano = c.getString("extraurbano");
				misto = c.getString("misto");
				
				assicurazione = c.getString("assicurazione");
				bollo = c.getString("bollo");
				costokm45 = c.getString("costokm45");
				costokm90 = c.getString("costokm90");
				
				tipo = c.getString("tipo");
				
				// File name that page 1 appends to the picture base URL.
				aux1 = c.getString("aux1");
				
				// Both are comma-separated lists that page 2 splits and cleans.
				optional_serie = c.getString("optional_serie");
				optional_pagamento = c.getString("optional_pagamento");
				
				// Runs last, because the fragments read the statics set above when their views are
				// created.
				crea_swype();
				
			} catch (JSONException e) { 	e.printStackTrace(); }
		}
	}
	
	/**
	 * Needs the layout set in onCreate, since the pager and tab strip are looked up in it.
	 */
	public void crea_swype() {
			
			mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
			
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			
			mViewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));
			PagerTabStrip pagerTabStrip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
			pagerTabStrip.setDrawFullUnderline(true);
			pagerTabStrip.setTabIndicatorColor(Color.parseColor("#e55700"));
			
			mSectionsPagerAdapter.notifyDataSetChanged();
	}
	
	
	
	public void populate_fragment1() {
	}
	
	
	/**
	 * Fixed at two pages; every page is a DummySectionFragment told apart by its section number.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			// Position 0 becomes section 1 (specs), position 1 becomes section 2 (equipment).
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0: return "Scheda"; 
				case 1: return "Accessori & Optionals";
			}
			// Only positions beyond the two pages reach this, and getCount keeps the pager from
			// asking for them.
			return null;
		}
	}
	
	/**
	 * Gets all its data from the activity's static fields, so it must not be created before
	 * onPostExecute has set them.
	 */
	public static class DummySectionFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		public DummySectionFragment() {
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Default view; a section number other than 1 or 2 returns this layout with nothing
			// filled in.
			View rootView = inflater.inflate(R.layout.listino_scheda1, container,false);
			Bundle args = getArguments();
			
			switch(args.getInt(ARG_SECTION_NUMBER)) {
			 case 1: {
				 rootView = inflater.inflate(R.layout.listino_scheda1, container, false);
				
				 
				 // img must be set before execute, because onPostExecute writes the picture into
				 // it.
				 img = (ImageView) rootView.findViewById(R.id.image_auto_listino);
				 loadimage.execute("http://listini.carlist.example/autonuove-imgs/"+aux1);
				 
				 TextView text_marca = (TextView) rootView.findViewById(R.id.text_marca);
				 TextView text_modello = (TextView) rootView.findViewById(R.id.text_modello);
				 TextView text_serie = (TextView) rootView.findViewById(R.id.text_serie);
				 TextView text_prezzo = (TextView) rootView.findViewById(R.id.text_prezzo);
				 TextView text_alimentazione = (TextView) rootView.findViewById(R.id.text_alimentazione);
				 TextView text_cilindrata = (TextView) rootView.findViewById(R.id.text_cilindrata);
				 TextView text_potenza = (TextView) rootView.findViewById(R.id.text_potenza);
				 TextView text_max_velocita = (TextView) rootView.findViewById(R.id.text_max_velocita);
				 TextView text_omologazione = (TextView) rootView.findViewById(R.id.text_omologazione);
				 TextView text_portiere = (TextView) rootView.findViewById(R.id.text_portiere);
				 TextView text_posti = (TextView) rootView.findViewById(R.id.text_posti);
				 TextView text_carrozzeria = (TextView) rootView.findViewById(R.id.text_carrozzeria);
				 TextView text_lunghezza = (TextView) rootView.findViewById(R.id.text_lunghezza);
				 TextView text_larghezza = (TextView) rootView.findViewById(R.id.text_larghezza);
				 TextView text_altezza = (TextView) rootView.findViewById(R.id.text_altezza);
				 TextView text_passo = (TextView) rootView.findViewById(R.id.text_passo);
				 TextView text_bagagliaio = (TextView) rootView.findViewById(R.id.text_bagagliaio);
				 TextView text_serbatoio = (TextView) rootView.findViewById(R.id.text_serbatoio);
				 TextView text_motore = (TextView) rootView.findViewById(R.id.text_motore);
				 TextView text_cambio = (TextView) rootView.findViewById(R.id.text_cambio);
				 TextView text_coppia = (TextView) rootView.findViewById(R.id.text_coppia);
				 TextView text_accelerazione = (TextView) rootView.findViewById(R.id.text_accelerazione);
				 TextView text_trazione = (TextView) rootView.findViewById(R.id.text_trazione);
				 TextView text_massa = (TextView) rootView.findViewById(R.id.text_massa);
				 TextView text_urbano = (TextView) rootView.findViewById(R.id.text_urbano);
				 TextView text_extraurbano  = (TextView) rootView.findViewById(R.id.text_extraurbano);
				 TextView text_misto = (TextView) rootView.findViewById(R.id.text_misto);
				 
				 
				 // Undoes the '+' from onCreate, and in the series also turns "_____" into "&":
				 // "1.4+Lounge_____Sport" shows as "1.4 Lounge&Sport".
				 text_marca.setText(marca.replace("+", " "));
				 text_modello.setText(modello.replace("+", " "));
				 text_serie.setText(serie.replace("+", " ").replace("_____", "&"));
				 // Units are appended as text; the value is shown exactly as the server sent it.
				 text_prezzo.setText(prezzo+" €");
				 text_alimentazione.setText(alimentazione);
				 text_cilindrata.setText(cilindrata+" cc");
				 text_potenza.setText(potenza);
				 text_max_velocita.setText(velocita);
				 text_omologazione.setText(omologazione);
				 text_portiere.setText(porte);
				 text_posti.setText(posti);
				 text_carrozzeria.setText(carrozzeria);
				 text_lunghezza.setText(lunghezza+" cm");
				 text_larghezza.setText(larghezza+" cm");
				 text_altezza.setText(altezza+" cm");
				 text_passo.setText(passo+" cm");
				 text_bagagliaio.setText(bagagliaio);
				 text_serbatoio.setText(serbatoio+" litri");
				 text_motore.setText(motore);
				 text_cambio.setText(cambio);
				 text_coppia.setText(coppia);
				 text_accelerazione.setText(accelerazione);
				 text_trazione.setText(trazione);
				 text_massa.setText(massa+" Kg");
				 text_urbano.setText(urbano+" litri");
				 text_extraurbano.setText(extraurbano+" litri");
				 text_misto.setText(misto+" litri");
				 
			 	break;
			 }
			 case 2: {
				 rootView = inflater.inflate(R.layout.listino_scheda2, container, false);
				 
				 final TextView title_allestimento = (TextView) rootView.findViewById(R.id.title_allestimento);
				 final TextView txt_accessori = (TextView) rootView.findViewById(R.id.allestimento_annuncio);
				
				 // Each comma-separated piece becomes one paragraph in txt_accessori.
				 optional = optional_serie.split(",");
				 
				 for (int h = 0; h<optional.length;h++) {
					   String mom = optional[h];
					   // A piece that is exactly "null" is skipped; "null" inside longer text is
					   // removed further down.
					   if (!mom.equals("null")) {
						   	// The escaped quote is turned into two apostrophes before any quotes
						   	// or backslashes are stripped; done later, its parts would already be
						   	// gone. The later steps drop quotes, literal "\r" text, backslashes,
						   	// brackets and "null".
						   	mom = mom.replace("\\\\\\\"", "''");
						    mom = mom.replace("\"", "");
						    mom = mom.replace("\\r", "");
						    mom = mom.replace("\\", "");
						    mom = mom.replace("[", "");
						    mom = mom.replace("]", "");
						    mom = mom.replace("null", "");
						    // Each colon starts an indented line, e.g. ["Clima:Automatico" becomes
						    // "Clima", then " -Automatico" on the next line.
						    if (mom.contains(":")) { mom = mom.replace(":", "\n -"); }
						    // append adds to the text the view got from its layout, with a blank
						    // line after each item.
						    txt_accessori.append(mom); txt_accessori.append("\n\n"); 
					   }
				 }
				
				 final TextView title_optionals = (TextView) rootView.findViewById(R.id.title_optionals);
				 final TextView txt_optionals = (TextView) rootView.findViewById(R.id.optionals_annuncio);
				
				 // Same cleanup as the standard equipment, with one extra step for prices.
				 optional2 = optional_pagamento.split(",");
				 
				 for (int h = 0; h<optional2.length;h++) {
					   String mom2 = optional2[h];
					   if (!mom2.equals("null")) {
						   	mom2 = mom2.replace("\\\\\\\"", "''");
							mom2 = mom2.replace("\"", ""); 
						    mom2 = mom2.replace("\\r", "");
						    mom2 = mom2.replace("\\", "");
						    mom2 = mom2.replace("[", "");
						    mom2 = mom2.replace("]", "");
						    mom2 = mom2.replace("null", "");
						    if (mom2.contains(":")) { mom2 = mom2.replace(":", "\n -"); }
						    // A semicolon becomes a euro sign unless the item contains "A.R.",
						    // e.g. "Vernice;500" becomes "Vernice € 500".
						    if (mom2.contains(";") && !mom2.contains("A.R.")) { mom2 = mom2.replace(";", " € "); }
						    txt_optionals.append(mom2); txt_optionals.append("\n\n");
					   }
				 }
				 
				 // The two buttons swap which list is visible; each click also hides the button
				 // just pressed and shows the other.
				 final Button btn_optionals = (Button) rootView.findViewById(R.id.btn_optionals);
				 final Button btn_allestimento = (Button) rootView.findViewById(R.id.btn_allestimento);
				 btn_optionals.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 btn_allestimento.setVisibility(View.VISIBLE);
						 btn_optionals.setVisibility(View.GONE);
						 title_optionals.setVisibility(View.VISIBLE);
						 txt_optionals.setVisibility(View.VISIBLE);
						 
						 title_allestimento.setVisibility(View.GONE);
						 txt_accessori.setVisibility(View.GONE);
					}
				 });
				 
				 btn_allestimento.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							btn_allestimento.setVisibility(View.GONE);
							 btn_optionals.setVisibility(View.VISIBLE);
							 title_optionals.setVisibility(View.GONE);
							 txt_optionals.setVisibility(View.GONE);
							 
							 title_allestimento.setVisibility(View.VISIBLE);
							 txt_accessori.setVisibility(View.VISIBLE);
						}
					 });
			 	break;
			 }
			}
			
			return rootView;
		}
	}
	
	/**
	 * The result goes into the shared static bitmap. A failed download leaves it null, and null
	 * leaves the image unchanged.
	 */
	private class  LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... args) {
            // try-with-resources closes the stream. A bad URL, a failed read or content that is
            // not an InputStream all end in the catch.
            try (InputStream in = (InputStream)new URL(args[0]).getContent()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                   // Reset so a picture from an earlier run is not returned after a failure.
                   bitmap = null;
                   e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap image) {
             if(image != null){
                  // Runs on the UI thread, into the ImageView set by the most recent page 1.
                  img.setImageBitmap(image);
             }
        }
	 }

	@Override
	protected void onPause() {
		// Set before super.onPause so the exit animation applies as this screen leaves.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// A rotation closes this screen while the sheet may still load: its task stops here, so it
		// never touches the dialog and the pages of a closed screen.
		if (tsk != null) {
			tsk.cancel(true);
			tsk.pDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics tracks the time this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
