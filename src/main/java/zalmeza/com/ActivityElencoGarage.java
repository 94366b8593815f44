/*
 * Shows the cars saved in the garage preference as a list and lets the user open one, add one or
 * empty the garage. crea_list_view_garage splits the stored string into my_garage and counts the
 * cars in tta. The item click, the car limit and the empty check all read those two fields, so
 * they reflect the last rebuild. The list is rebuilt in onCreate and again in every onResume, so
 * cars added or changed on the screens it starts show up on return. A click hands all ten fields
 * of a car to the detail screen, together with the car's position as text.
 */
package zalmeza.com;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * List of cars kept in the "auto_garage" preference of "MyGarageZalmeZa". It is one
 * ";"-separated string where each car takes ten consecutive fields: brand, model, owner, year, km,
 * fuel, then the deadlines assicurazione, bollo, revisione and tagliando.
 */
public class ActivityElencoGarage extends ListActivity {

	/**
	 * Holds the split fields after each rebuild, ten per car, with car n starting at index n*10.
	 */
	String		my_garage[] = new String [60];
	/**
	 * pos_auto_array is the first field of the clicked car, j is a loop offset and tta is the
	 * number of cars.
	 */
	int 	 	pos_auto_array=0, j=0,tta=0; 
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	 @Override
	   protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	   }
	 @Override
	   protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	   }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elenco_garage);
		
		crea_list_view_garage();
	}


	public void crea_list_view_garage(){

		//svuoto la listview
		 setListAdapter(null);

		pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0); // 0 - for private mode
		editor = pref.edit();
		// A missing or empty preference splits to one empty string, so tta below becomes 1/10 = 0
		// and the empty branch runs.
		my_garage = pref.getString("auto_garage", "").split(";");
		tta = my_garage.length;
		// Integer division drops any incomplete trailing car; for example, 25 fields give 2 cars.
		tta = tta/10;
		
		Button btn_new = (Button)findViewById(R.id.btn_ins_new);

		//se il garage non è vuoto riempio la listview altrimenti faccio comparire il bottone		
		if(tta != 0){
			btn_new.setVisibility(View.GONE);
			List<EmployerAutoGarage> data = new ArrayList<EmployerAutoGarage>();
			
			j = 0;

			// j grows by 9 while i grows by 1, so j+i equals 10*i: car 0 reads index 0 and car 2
			// reads index 20.
			for(int i=0; i < tta; i++){

				// The brand is lowercased with spaces turned into underscores, so "Alfa Romeo"
				// becomes "alfa_romeo", and is passed to the row as its fourth argument.
				String imm_marca = my_garage[j+i].toLowerCase();			
				imm_marca = imm_marca.replaceAll(" ", "_");

				data.add(new EmployerAutoGarage(my_garage[j+i], my_garage[j+i+1], my_garage[j+i+2], imm_marca));	
				j = j + 9;
				}

			setListAdapter(new EmployerArrayAdapterGarage(this, data));  
			
			
		}else{
				 // With no cars, the button leads straight to the screen for adding the first one.
				 btn_new.setText("Inserisci auto");
				 btn_new.setVisibility(View.VISIBLE);
				 btn_new.setOnClickListener(new View.OnClickListener() {
				 @Override
				 @SuppressLint("NewApi")
				 public void onClick(View v) {
				 Intent i = new Intent(getApplicationContext(), ActivityNewGarage.class);
				 startActivity(i);
				 }
				 } );
			 
		}
								 
		ListView listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos_a, long id) {
				// Rows were added in stored order, so the row position is the car index; row 3
				// reads fields 30 to 39.
				pos_auto_array = pos_a*10;
				final String pos = String.valueOf(pos_a);
				Intent dettaglio_auto = new Intent(ActivityElencoGarage.this,ActivityDettaglioAutoGarage.class);
				dettaglio_auto.putExtra("posizione_array", pos);
				dettaglio_auto.putExtra("marca_auto", my_garage[pos_auto_array]);
				dettaglio_auto.putExtra("modello_auto", my_garage[pos_auto_array+1]);
				dettaglio_auto.putExtra("possessore_auto", my_garage[pos_auto_array+2]);
				dettaglio_auto.putExtra("anno_auto", my_garage[pos_auto_array+3]);
				dettaglio_auto.putExtra("km_auto", my_garage[pos_auto_array+4]);
				dettaglio_auto.putExtra("carburante_auto", my_garage[pos_auto_array+5]);
				dettaglio_auto.putExtra("assicurazione_auto", my_garage[pos_auto_array+6]);
				dettaglio_auto.putExtra("bollo_auto", my_garage[pos_auto_array+7]);
				dettaglio_auto.putExtra("revisione_auto", my_garage[pos_auto_array+8]);
				dettaglio_auto.putExtra("tagliando_auto", my_garage[pos_auto_array+9]);
				startActivity(dettaglio_auto);
			}});			 

	 }  
	
	public int get_tot_garage(){
		
		// Same count as tta, taken from the array left by the last rebuild.
		return my_garage.length/10;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_garage, menu);
		return true;
	}

	// Gestione delle voci in elenco
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean visite = false;

		switch (item.getItemId()) {

		case R.id.menuitem_new_auto:

			//SE CI SONO MENO DI 6 AUTO NEL GARAGE
			if((get_tot_garage()<6)){
				Intent gestione_auto = new Intent(getApplicationContext(),ActivityNewGarage.class);
				startActivity(gestione_auto);
				visite = true;
			}else{
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityElencoGarage.this).create();

				alertDialog.setTitle("Garage");
				alertDialog.setMessage("Il garage non può contenere altre auto.");
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}});
				alertDialog.show();
				visite = false;
			}
			


			break;
		case R.id.menuitem_svuota_garage:

			// tta from the last rebuild decides whether there is anything to empty.
			if(tta>0){
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Svuota garage")
				.setMessage("Vuoi eliminare tutte le auto del garage?")
				.setPositiveButton("Si", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Once the key is removed, the garage reads as empty on the next load.
						// commit writes synchronously, before the toast appears and the screen
						// closes.
						editor.remove("auto_garage");
						editor.commit();
						Toast.makeText(getApplicationContext(), "Garage è stato svuotato",Toast.LENGTH_SHORT).show();
						finish();
					}    	
				})
				.setNegativeButton("No",null)
				.show();
				

			}else{
				final AlertDialog alertDialog = new AlertDialog.Builder(ActivityElencoGarage.this).create();

				alertDialog.setTitle("Svuota garage");
				alertDialog.setMessage("Il tuo garage è vuoto.");
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}});
				alertDialog.show(); }

			// Both branches report the item as handled, including when only the empty-garage
			// notice was shown.
			visite = true;

			break;


		}

		return visite;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
          // Back finishes the activity before the default key handling runs.
          if (keyCode == KeyEvent.KEYCODE_BACK)
          {
        	  finish();
          }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause() {
		// Sets the exit animation as the screen leaves, the counterpart of the entry animation set
		// in onCreate.
		this.overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
		super.onPause();
	}
	
	protected void onResume(){
		super.onResume();
		// Rebuilding here picks up cars saved or removed by the new-car and detail screens.
		crea_list_view_garage();
		
	} 
}
