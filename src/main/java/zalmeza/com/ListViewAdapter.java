/*
 * Turns a list of string maps, one per car listing, into ListView rows, reading each value by the
 * key constants of RisultatiRicercaAuto. getView fills the row's text views and hands the FLAG
 * value to ImageLoader for the picture. A row marked with SCHEDA_SINGOLA opens SchedaAuto as soon
 * as it is drawn; any other row gets a click listener that opens it. Both paths copy the same map
 * values into intent extras. The resultp field is shared by getView and every row's listener, and
 * each of them reassigns it before reading.
 */
package zalmeza.com;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

//Classe adapter per gestire la visualizzazione dei singoli elementi all'interno della listview
public class ListViewAdapter extends BaseAdapter{
		
	// Declare Variables
	Context context;
	/**
	 * Holds the row currently being drawn or clicked. It is the same map object stored in data,
	 * not a copy, so removing a key from it changes the list entry itself.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	/**
	 * The caller's list is kept by reference, and getCount reads its size on each call.
	 */
	ArrayList<HashMap<String, String>> data;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	
	public ListViewAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
		// One ImageLoader, built with the adapter's context, serves every row.
		imageLoader = new ImageLoader(context);
	}
	
	@Override
	public int getCount() {		
		return data.size();
	}	
	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads rows straight from data by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	//metodo per mostrare i vari elementi
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declare Variables
		// campi di testo
		
		TextView rank, country, population;
		ImageView flag;		
		TextView txt_km, txt_anno, txt_alimentazione;

		// A new row view is inflated on every call, and convertView is not used. So each row
		// starts with no click listener, and the branch below decides afresh whether it gets one.
		// Passing parent with attachToRoot false only supplies layout parameters.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.listview_item_auto, parent,
				false);
		// Get the position
		resultp = data.get(position);
		// Locate the TextViews in listview_item_auto.xml
		rank = (TextView) itemView.findViewById(R.id.rank);
		country = (TextView) itemView.findViewById(R.id.country);
		population = (TextView) itemView.findViewById(R.id.population);		
		txt_km = (TextView) itemView.findViewById(R.id.txt_km);
		txt_anno = (TextView) itemView.findViewById(R.id.txt_anno);
		txt_alimentazione = (TextView) itemView.findViewById(R.id.txt_alimentazione);
				
		// Locate the ImageView in listview_item_auto.xml
		flag = (ImageView) itemView.findViewById(R.id.flag);		
		//popolamento dei vari campi
		rank.setText(resultp.get(RisultatiRicercaAuto.RANK));
		country.setText(resultp.get(RisultatiRicercaAuto.COUNTRY));
		population.setText(resultp.get(RisultatiRicercaAuto.POPULATION));		
		txt_km.setText(resultp.get(RisultatiRicercaAuto.KM));
		txt_anno.setText(resultp.get(RisultatiRicercaAuto.ANNO));
		txt_alimentazione.setText(resultp.get(RisultatiRicercaAuto.ALIMENTAZIONE));
		//Recupera i valori del nodo SCHEDA_SINGOLA
		String scheda_singola = resultp.get(RisultatiRicercaAuto.SCHEDA_SINGOLA);							
		// Load the image into the ImageView
		imageLoader.DisplayImage(resultp.get(RisultatiRicercaAuto.FLAG), flag);		
		
		//gestisce la visualizzazione della singola scheda
		if (scheda_singola!=null) {	
			// When the row has a SCHEDA_SINGOLA value, the detail screen opens as soon as the row
			// is drawn, once: the value is dropped, so a later draw gives the row a click listener.
			resultp = data.get(position);
			// Removing the key from the shared map changes the entry in data for good.
			// SCHEDA_SINGOLA is not among the extras read below, so the removal does not change
			// what is passed.
			resultp.remove(RisultatiRicercaAuto.SCHEDA_SINGOLA);
			// These extra names are what the detail screen receives. The click listener below
			// sends the same names and values, so a change here needs the same change there. For
			// example, "txt_km" carries the same KM value the row shows in txt_km.
			Intent intent = new Intent(context, SchedaAuto.class);
			// Pass all data rank
			intent.putExtra("rank", resultp.get(RisultatiRicercaAuto.RANK));
			// Pass all data country
			intent.putExtra("country",resultp.get(RisultatiRicercaAuto.COUNTRY));
			// Pass all data population
			intent.putExtra("population",resultp.get(RisultatiRicercaAuto.POPULATION));
			// Pass all data flag
			intent.putExtra("flag", resultp.get(RisultatiRicercaAuto.FLAG));
			intent.putExtra("txt_link_annuncio", resultp.get(RisultatiRicercaAuto.LINK_ANNUNCIO));
			intent.putExtra("txt_tipologia_annuncio", resultp.get(RisultatiRicercaAuto.TIPOLOGIA_ANNUNCIO));
			intent.putExtra("txt_km", resultp.get(RisultatiRicercaAuto.KM));
			intent.putExtra("txt_anno", resultp.get(RisultatiRicercaAuto.ANNO));
			intent.putExtra("txt_alimentazione", resultp.get(RisultatiRicercaAuto.ALIMENTAZIONE));
			intent.putExtra("txt_telefono", resultp.get(RisultatiRicercaAuto.TELEFONO));
			intent.putExtra("txt_kw", resultp.get(RisultatiRicercaAuto.KW));						
			intent.putExtra("txt_cilindrata", resultp.get(RisultatiRicercaAuto.CILINDRATA));
			intent.putExtra("txt_mese", resultp.get(RisultatiRicercaAuto.MESE));
			intent.putExtra("txt_cambio", resultp.get(RisultatiRicercaAuto.CAMBIO));
			intent.putExtra("txt_tipo", resultp.get(RisultatiRicercaAuto.TIPO));
			intent.putExtra("txt_porte", resultp.get(RisultatiRicercaAuto.PORTE));
			intent.putExtra("txt_marce", resultp.get(RisultatiRicercaAuto.MARCE));
			intent.putExtra("txt_posti", resultp.get(RisultatiRicercaAuto.POSTI));
			intent.putExtra("txt_colore", resultp.get(RisultatiRicercaAuto.COLORE));
			intent.putExtra("txt_optionals", resultp.get(RisultatiRicercaAuto.OPTIONALS));
			intent.putExtra("txt_descrizione", resultp.get(RisultatiRicercaAuto.DESCRIZIONE));
			intent.putExtra("txt_email", resultp.get(RisultatiRicercaAuto.EMAIL));
			intent.putExtra("txt_id_annuncio", resultp.get(RisultatiRicercaAuto.ID_ANNUNCIO));
			intent.putExtra("txt_rivenditore", resultp.get(RisultatiRicercaAuto.RIVENDITORE));
			intent.putExtra("txt_citta_riv", resultp.get(RisultatiRicercaAuto.CITTA_RIV));
			intent.putExtra("txt_indirizzo_riv", resultp.get(RisultatiRicercaAuto.INDIRIZZO_RIV));
			intent.putExtra("txt_cellulare_riv", resultp.get(RisultatiRicercaAuto.CELLULARE_RIV));
			intent.putExtra("txt_fax_riv", resultp.get(RisultatiRicercaAuto.FAX_RIV));
			intent.putExtra("txt_sito_riv", resultp.get(RisultatiRicercaAuto.SITO_RIV));			
			// Start SchedaAuto Class
			context.startActivity(intent);
		}
		else
		{
		// Listen for ListView Item Click
			itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Get the position
				resultp = data.get(position);
				Intent intent = new Intent(context, SchedaAuto.class);
				// Pass all data rank
				intent.putExtra("rank",
						resultp.get(RisultatiRicercaAuto.RANK));
				// Pass all data country
				intent.putExtra("country",
						resultp.get(RisultatiRicercaAuto.COUNTRY));
				// Pass all data population
				intent.putExtra("population",
						resultp.get(RisultatiRicercaAuto.POPULATION));
				// Pass all data flag
				intent.putExtra("flag", resultp.get(RisultatiRicercaAuto.FLAG));

				intent.putExtra("txt_link_annuncio", resultp.get(RisultatiRicercaAuto.LINK_ANNUNCIO));
				intent.putExtra("txt_tipologia_annuncio", resultp.get(RisultatiRicercaAuto.TIPOLOGIA_ANNUNCIO));
				intent.putExtra("txt_km", resultp.get(RisultatiRicercaAuto.KM));
				intent.putExtra("txt_anno", resultp.get(RisultatiRicercaAuto.ANNO));
				intent.putExtra("txt_alimentazione", resultp.get(RisultatiRicercaAuto.ALIMENTAZIONE));
				intent.putExtra("txt_telefono", resultp.get(RisultatiRicercaAuto.TELEFONO));
				intent.putExtra("txt_kw", resultp.get(RisultatiRicercaAuto.KW));						
				intent.putExtra("txt_cilindrata", resultp.get(RisultatiRicercaAuto.CILINDRATA));
				intent.putExtra("txt_mese", resultp.get(RisultatiRicercaAuto.MESE));
				intent.putExtra("txt_cambio", resultp.get(RisultatiRicercaAuto.CAMBIO));
				intent.putExtra("txt_tipo", resultp.get(RisultatiRicercaAuto.TIPO));
				intent.putExtra("txt_porte", resultp.get(RisultatiRicercaAuto.PORTE));
				intent.putExtra("txt_marce", resultp.get(RisultatiRicercaAuto.MARCE));
				intent.putExtra("txt_posti", resultp.get(RisultatiRicercaAuto.POSTI));
				intent.putExtra("txt_colore", resultp.get(RisultatiRicercaAuto.COLORE));
				intent.putExtra("txt_optionals", resultp.get(RisultatiRicercaAuto.OPTIONALS));
				intent.putExtra("txt_descrizione", resultp.get(RisultatiRicercaAuto.DESCRIZIONE));
				intent.putExtra("txt_email", resultp.get(RisultatiRicercaAuto.EMAIL));
				intent.putExtra("txt_id_annuncio", resultp.get(RisultatiRicercaAuto.ID_ANNUNCIO));
				intent.putExtra("txt_rivenditore", resultp.get(RisultatiRicercaAuto.RIVENDITORE));
				intent.putExtra("txt_citta_riv", resultp.get(RisultatiRicercaAuto.CITTA_RIV));
				intent.putExtra("txt_indirizzo_riv", resultp.get(RisultatiRicercaAuto.INDIRIZZO_RIV));
				intent.putExtra("txt_cellulare_riv", resultp.get(RisultatiRicercaAuto.CELLULARE_RIV));
				intent.putExtra("txt_fax_riv", resultp.get(RisultatiRicercaAuto.FAX_RIV));
				intent.putExtra("txt_sito_riv", resultp.get(RisultatiRicercaAuto.SITO_RIV));
				
				// Start SchedaAuto Class
				context.startActivity(intent);
			}
		});	
		}
		// The row is returned in both branches, so it is still added to the list when the detail
		// screen is started from getView.
		return itemView;				
	}

}
