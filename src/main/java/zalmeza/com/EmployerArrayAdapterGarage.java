/*
 * Binds a list of EmployerAutoGarage items to garage_list_item rows, showing each item's picture,
 * brand, model and owner. Rows are recycled through a ViewHolder stored as the view's tag, so
 * every field is rewritten on each bind.
 */
package zalmeza.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class EmployerArrayAdapterGarage extends ArrayAdapter<EmployerAutoGarage> {

	public Context context2;
	
  private LayoutInflater inflater;
  private List<EmployerAutoGarage> data;
  
  public EmployerArrayAdapterGarage(Context context, List<EmployerAutoGarage> objects) {
    super(context, R.layout.garage_list_item, objects);
    
    this.context2 = context;
    inflater = LayoutInflater.from(context);
    this.data = objects;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    // A new row is inflated and its child views cached in a ViewHolder only when no recycled view
    // is supplied; otherwise the cached holder comes from the tag.
    if (convertView == null) {

      convertView = inflater.inflate(R.layout.garage_list_item, null);
     
      holder = new ViewHolder();
      holder.image = (ImageView) convertView.findViewById(R.id.imageViewEmployer);
      holder.marca = (TextView) convertView.findViewById(R.id.textViewMarca);
      holder.modello = (TextView) convertView.findViewById(R.id.textViewModello);
      holder.possessore = (TextView) convertView.findViewById(R.id.textViewPossessore);

      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }

    
    
    // The default picture is set first because a recycled row may still show the previous item's
    // image.
    holder.image.setImageResource(R.drawable.default_garage);
    
	int id_drawable = getAndroidDrawable(data.get(position).getimmagine(), context2);

	// Only a positive id is a real resource, so an unknown name keeps the default picture.
	if (id_drawable > 0) {
		holder.image.setImageResource(id_drawable);
	}
    
    holder.marca.setText(data.get(position).getmarca());
    holder.modello.setText(data.get(position).getmodello());
    
    // Owner "0" means no owner line; any other value X shows "di X", and the else branch clears
    // text left by a recycled row. getproprietario() must not return null here.
    if (!data.get(position).getproprietario().equals("0")) { 
    	
        holder.possessore.setText("di "+data.get(position).getproprietario());
        
    } else {
        holder.possessore.setText("");
    }
    
    
    return convertView;
  }
  
    static class ViewHolder {
    ImageView image;
    TextView marca;
    TextView modello;
    TextView possessore;
  }
    
    // Id della risorsa drawable dal nome, 0 se non esiste
    public static int getAndroidDrawable(String pDrawableName, Context context){
        // The name is searched among the drawable resources of this app's own package.
        int id = context.getResources().getIdentifier(pDrawableName, "drawable", context.getPackageName());
        return id;

    }
    
}
