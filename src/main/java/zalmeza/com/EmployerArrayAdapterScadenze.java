/*
 * Binds EmployerAutoGarage items that carry a deadline to scadenze_list_item rows: picture, model
 * with owner, deadline type and value, and a countdown. The days-left number chooses both the
 * countdown wording and a status colour applied to the row border and the countdown text. Rows are
 * recycled through a ViewHolder kept as the view's tag, so every bind rewrites the image, texts
 * and colours.
 */
package zalmeza.com;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class EmployerArrayAdapterScadenze extends ArrayAdapter<EmployerAutoGarage> {

	public Context context2;
	
  private LayoutInflater inflater;
  private List<EmployerAutoGarage> data;
  
  public EmployerArrayAdapterScadenze(Context context, List<EmployerAutoGarage> objects) {
    super(context, R.layout.garage_list_item, objects);
    
    this.context2 = context;
    inflater = LayoutInflater.from(context);
    this.data = objects;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {

      convertView = inflater.inflate(R.layout.scadenze_list_item, null);
     
      holder = new ViewHolder();
      // bordo receives the status colour, while the two other layouts are reset to white at the
      // end of each bind.
      holder.bordo = (LinearLayout) convertView.findViewById(R.id.employee); // employe
      holder.employe_default = (LinearLayout) convertView.findViewById(R.id.employe2); // employe2
      holder.employe_default_bk = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
      holder.image = (ImageView) convertView.findViewById(R.id.imageViewEmployer);
      holder.modello = (TextView) convertView.findViewById(R.id.textViewModello);
      holder.scadenza = (TextView) convertView.findViewById(R.id.textViewScadenza); // textViewScadenza
      holder.scadenza_gg = (TextView) convertView.findViewById(R.id.textViewScadenzaGg); // textViewScadenzaGg
      
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }
    
    // Default image first so a recycled row never keeps another item's picture; a positive id from
    // getAndroidDrawable replaces it.
    holder.image.setImageResource(R.drawable.default_garage);
    
	int id_drawable = getAndroidDrawable(data.get(position).getimmagine(), context2);

	if (id_drawable > 0) {
		holder.image.setImageResource(id_drawable);
	}
    
	// Controllo proprietario
    if (!data.get(position).getproprietario().equals("0")) { 
    	    
        // Owner "0" means none; otherwise " di " and the owner follow the model.
        holder.modello.setText(data.get(position).getmodello() + " di "+data.get(position).getproprietario());
        
    } else {
    	holder.modello.setText(data.get(position).getmodello());
    }
    
	// Controllo tipo scadenza
  
        holder.scadenza.setText(data.get(position).gettipo_scadenza()+": "+data.get(position).getscadenza());
    

    // Controllo scadenza
    
    int gg_scdnz = Integer.parseInt(data.get(position).get_gg_scadenza());
    
    
    // The days-left string must be a whole number: Integer.parseInt throws NumberFormatException
    // for anything else, and getView does not catch it. Zero or below counts as expired and, like
    // exactly one day, is shown in red.
    if(gg_scdnz < 1){
        
        holder.scadenza_gg.setText("SCADUTO!!");
        holder.scadenza_gg.setTextColor(Color.parseColor("#9D0000"));
        holder.bordo.setBackgroundColor(Color.parseColor("#9D0000"));
    
    } else if (gg_scdnz == 1){
    	
        holder.scadenza_gg.setText("Manca un giorno");
        holder.scadenza_gg.setTextColor(Color.parseColor("#9D0000"));
        holder.bordo.setBackgroundColor(Color.parseColor("#9D0000"));
    	
    } else{
    	
    	
    	// From 2 to 7 days the colour is orange, from 8 on green; the wording is chosen separately
    	// below.
    	if (gg_scdnz > 1 && gg_scdnz < 8) {
    	holder.bordo.setBackgroundColor(Color.parseColor("#F77B00"));
    	holder.scadenza_gg.setTextColor(Color.parseColor("#F77B00"));
    	} else {
    	holder.bordo.setBackgroundColor(Color.parseColor("#009D00"));
    	holder.scadenza_gg.setTextColor(Color.parseColor("#009D00"));
    	}
    	// Under 365 days, a count below 40 is shown exactly, and from 40 on months are estimated
    	// as 30-day blocks.
    	if (gg_scdnz<365) {
    	
    		if (gg_scdnz<40) {
    			holder.scadenza_gg.setText("Mancano "+data.get(position).get_gg_scadenza()+" giorni");
    		} else {
        		// Integer division truncates, e.g. 59 days gives "Mancano circa 1 mesi" and 364
        		// gives 12.
        		String mmm = Integer.toString(gg_scdnz/30);
        		
   			 	holder.scadenza_gg.setText("Mancano circa "+mmm+" mesi");
    		}
    	
    	} else if (gg_scdnz == 365) {
    		
			 	holder.scadenza_gg.setText("Manca un anno");
			 	
    	} else {
    		// CALCOLO ANNI E GIORNI
    		int aa = gg_scdnz/365;
    		// Past 365 days the count splits into whole years and leftover days, e.g. 800 gives aa
    		// 2 and gg 70, shown as "Mancano 2 anni e 70 giorni".
    		int gg = gg_scdnz%365;
    		
    		// Trasformazione numeri in stringhe
    		String aaa = Integer.toString(aa);
    		String ggg = Integer.toString(gg);

    		
    		// These ifs are not chained but are exclusive, and one always matches: aa is 1 only
    		// for 366 to 729 days, where gg runs from 1 to 364, while aa of 2 or more is covered
    		// for any gg.
    		if(aa==1 && gg==1) {
    			holder.scadenza_gg.setText("Manca un anno e un giorno");
    		}
    		
    		if(aa==1 && gg>1) {
    			holder.scadenza_gg.setText("Manca un anno e "+ggg+" giorni");
    		}
    		
    		if(aa>1 && gg==0) {
    			holder.scadenza_gg.setText("Mancano "+aaa+" anni");
    		}
    		
    		if(aa>1 && gg==1) {
    			holder.scadenza_gg.setText("Mancano "+aaa+" anni e un giorno");
    		}
    		
    		if(aa>1 && gg>1) {
    			holder.scadenza_gg.setText("Mancano "+aaa+" anni e "+gg+" giorni");
    		}
    		
    		
    	}
    	
		 }		
    
    // Inner backgrounds are forced to white on every bind, leaving only bordo coloured.
    holder.employe_default.setBackgroundColor(Color.parseColor("#FFFFFF"));
    holder.employe_default_bk.setBackgroundColor(Color.parseColor("#FFFFFF"));
    
    return convertView;
  }
  
    static class ViewHolder {
    public LinearLayout bordo;  
    public LinearLayout employe_default;  
    public LinearLayout employe_default_bk;
    ImageView image;
    TextView modello;
    TextView possessore;
    TextView scadenza;
    TextView scadenza_gg;
  }
    
    // Id della risorsa drawable dal nome, 0 se non esiste
    public static int getAndroidDrawable(String pDrawableName, Context context){
        // Same lookup as in EmployerArrayAdapterGarage: the name is searched among drawables of
        // this app's package.
        int id = context.getResources().getIdentifier(pDrawableName, "drawable", context.getPackageName());
        return id;

    }
    
}
