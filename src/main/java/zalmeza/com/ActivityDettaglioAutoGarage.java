/*
 * Shows the details of one car kept in a semicolon-separated garage string and lets the user edit
 * or delete it. onCreate fills the screen from intent extras, then onResume reads the record at
 * posizione_array again from the "auto_garage" preference, where each car takes ten consecutive
 * tokens. Since onResume runs after onCreate and after returning from the edit screen, the stored
 * record is what ends up displayed and what later gets forwarded. Tapping a deadline row or the
 * edit menu item opens ActivityModificaAutoGarage with every field as an extra. Delete rewrites
 * the preference without this car and closes the screen.
 */
package zalmeza.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class ActivityDettaglioAutoGarage extends Activity{
	
	//NUOVO GARAGE
	SharedPreferences.Editor editor;
	/**
	 * Preferences file "MyGarageZalmeZa"; both this and editor are reassigned on every onResume
	 * and on each confirmed delete.
	 */
	SharedPreferences pref;
	
	/**
	 * The car fields below hold the current record, first from the intent and then from storage,
	 * and are the values sent to the edit screen.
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
	 * Index of the car within the garage, counted in cars rather than tokens; it is set only from
	 * the intent and gives the token offset posizione_array*10.
	 */
	public int posizione_array=0;
	
	/**
	 * The initial 60-slot array is replaced by the split result in onResume and in the delete
	 * handler, so its size sets no limit.
	 */
	String[] my_garage = new String[60];
	int posizione_auto_array=0;
	int indice_garage=0;
	int numero_auto=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the entry animation applies to this activity's opening.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dettaglio_auto_garage);

		Intent intent = getIntent();
		// The position arrives as a String extra; if it is missing or not numeric, parseInt throws
		// and the activity cannot start.
		posizione_array=Integer.parseInt(intent.getStringExtra("posizione_array"));
		marca_auto = intent.getStringExtra("marca_auto");
		modello_auto = intent.getStringExtra("modello_auto");
		possessore_auto = intent.getStringExtra("possessore_auto");
    	anno_auto = intent.getStringExtra("anno_auto");
    	km_auto = intent.getStringExtra("km_auto");
    	carburante_auto = intent.getStringExtra("carburante_auto");
    	assicurazione_auto = intent.getStringExtra("assicurazione_auto");
    	bollo_auto = intent.getStringExtra("bollo_auto");
    	revisione_auto = intent.getStringExtra("revisione_auto");
    	tagliando_auto = intent.getStringExtra("tagliando_auto");

    	// Derives a drawable name from the brand, e.g. "Alfa Romeo" becomes "alfa_romeo".
    	String imm_marca=marca_auto;
    	imm_marca=imm_marca.toLowerCase();
    	imm_marca=imm_marca.replaceAll(" ", "_");
    	
    	ImageView immagine= (ImageView) findViewById(R.id.imageViewImmagine);
    	TextView marca=(TextView) findViewById(R.id.textViewMarca);
    	TextView modello=(TextView) findViewById(R.id.textViewModello);

    	// The default image is set first so that a brand with no matching drawable still shows a
    	// picture.
    	immagine.setImageResource(R.drawable.default_garage);
        
    	int id_drawable=getAndroidDrawable(imm_marca,this);        
        if (id_drawable>0)
        	immagine.setImageResource(id_drawable);
        
        
    	TextView km=(TextView) findViewById(R.id.km_auto);
    	TextView anno=(TextView) findViewById(R.id.anno_auto);
    	TextView carburante=(TextView) findViewById(R.id.carburante_auto);
    	TextView possessore=(TextView) findViewById(R.id.possessore_auto);
    	
    	TextView assicurazione=(TextView) findViewById(R.id.assicurazione);
    	TextView bollo=(TextView) findViewById(R.id.bollo);
    	TextView revisione=(TextView) findViewById(R.id.revisione);
    	TextView tagliando=(TextView) findViewById(R.id.tagliando);

        marca.setText(marca_auto);
        modello.setText(modello_auto);
        
        // "0" marks an unset value and is shown as "n.d."; the deadline fields below use the same
        // marker but show "Nessuna scadenza".
        if (!km_auto.equals("0"))
        	km.setText(km_auto);
        else
            km.setText("n.d.");
        
        if (!anno_auto.equals("0"))
        	anno.setText(anno_auto);
        else
        	anno.setText("n.d.");
        
        // The fuel field uses the literal "Carburante" rather than "0" as its unset marker.
        if (!carburante_auto.equals("Carburante"))
        	carburante.setText(carburante_auto);
        else
        	carburante.setText("n.d.");
        
        if (!possessore_auto.equals("0"))
        	possessore.setText(possessore_auto);
        else
        	possessore.setText("n.d.");
        
        if (!assicurazione_auto.equals("0"))
        	assicurazione.setText(assicurazione_auto);
        else
        	assicurazione.setText("Nessuna scadenza");
        
        if (!bollo_auto.equals("0"))
        	bollo.setText(bollo_auto);
        else
        	bollo.setText("Nessuna scadenza");
        
        if (!revisione_auto.equals("0"))
        	revisione.setText(revisione_auto);
        else
        	revisione.setText("Nessuna scadenza");
        
        if (!tagliando_auto.equals("0"))
        	tagliando.setText(tagliando_auto);
        else
        	tagliando.setText("Nessuna scadenza");

        
        LinearLayout lyt_assicurazione=(LinearLayout)findViewById(R.id.lyt_assicurazione);
        // Each of the four deadline rows opens the same edit screen with the same extras, all read
        // from the fields when tapped. The position goes as a String, matching how this activity
        // reads it back with getStringExtra and parseInt.
        lyt_assicurazione.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				String pos=String.valueOf(posizione_array);
				Intent modifica_auto = new Intent(ActivityDettaglioAutoGarage.this, ActivityModificaAutoGarage.class);
		        modifica_auto.putExtra("posizione_array", pos);
		        modifica_auto.putExtra("marca_auto", marca_auto);
		        modifica_auto.putExtra("modello_auto", modello_auto);
		        modifica_auto.putExtra("possessore_auto", possessore_auto);
		        modifica_auto.putExtra("anno_auto", anno_auto);
		        modifica_auto.putExtra("km_auto", km_auto);
		        modifica_auto.putExtra("carburante_auto", carburante_auto);
		        modifica_auto.putExtra("assicurazione_auto", assicurazione_auto);
		        modifica_auto.putExtra("bollo_auto", bollo_auto);
		        modifica_auto.putExtra("revisione_auto", revisione_auto);
		        modifica_auto.putExtra("tagliando_auto", tagliando_auto);

		        startActivity(modifica_auto);
			}
		});
        
        LinearLayout lyt_bollo=(LinearLayout)findViewById(R.id.lyt_bollo);
        lyt_bollo.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				String pos=String.valueOf(posizione_array);
                Intent modifica_auto = new Intent(ActivityDettaglioAutoGarage.this, ActivityModificaAutoGarage.class);
		        modifica_auto.putExtra("posizione_array", pos);
		        modifica_auto.putExtra("marca_auto", marca_auto);
		        modifica_auto.putExtra("modello_auto", modello_auto);
		        modifica_auto.putExtra("possessore_auto", possessore_auto);
		        modifica_auto.putExtra("anno_auto", anno_auto);
		        modifica_auto.putExtra("km_auto", km_auto);
		        modifica_auto.putExtra("carburante_auto", carburante_auto);
		        modifica_auto.putExtra("assicurazione_auto", assicurazione_auto);
		        modifica_auto.putExtra("bollo_auto", bollo_auto);
		        modifica_auto.putExtra("revisione_auto", revisione_auto);
		        modifica_auto.putExtra("tagliando_auto", tagliando_auto);

		        startActivity(modifica_auto);
				
			}
		});
        
        

        LinearLayout lyt_revisione=(LinearLayout)findViewById(R.id.lyt_revisione);
        lyt_revisione.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				String pos=String.valueOf(posizione_array);
                Intent modifica_auto = new Intent(ActivityDettaglioAutoGarage.this, ActivityModificaAutoGarage.class);
		        modifica_auto.putExtra("posizione_array", pos);
		        modifica_auto.putExtra("marca_auto", marca_auto);
		        modifica_auto.putExtra("modello_auto", modello_auto);
		        modifica_auto.putExtra("possessore_auto", possessore_auto);
		        modifica_auto.putExtra("anno_auto", anno_auto);
		        modifica_auto.putExtra("km_auto", km_auto);
		        modifica_auto.putExtra("carburante_auto", carburante_auto);
		        modifica_auto.putExtra("assicurazione_auto", assicurazione_auto);
		        modifica_auto.putExtra("bollo_auto", bollo_auto);
		        modifica_auto.putExtra("revisione_auto", revisione_auto);
		        modifica_auto.putExtra("tagliando_auto", tagliando_auto);

		        startActivity(modifica_auto);
				
			}
		});
        
        
        LinearLayout lyt_tagliando=(LinearLayout)findViewById(R.id.lyt_tagliando);
        lyt_tagliando.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				String pos=String.valueOf(posizione_array);
                Intent modifica_auto = new Intent(ActivityDettaglioAutoGarage.this, ActivityModificaAutoGarage.class);
		        modifica_auto.putExtra("posizione_array", pos);
		        modifica_auto.putExtra("marca_auto", marca_auto);
		        modifica_auto.putExtra("modello_auto", modello_auto);
		        modifica_auto.putExtra("possessore_auto", possessore_auto);
		        modifica_auto.putExtra("anno_auto", anno_auto);
		        modifica_auto.putExtra("km_auto", km_auto);
		        modifica_auto.putExtra("carburante_auto", carburante_auto);
		        modifica_auto.putExtra("assicurazione_auto", assicurazione_auto);
		        modifica_auto.putExtra("bollo_auto", bollo_auto);
		        modifica_auto.putExtra("revisione_auto", revisione_auto);
		        modifica_auto.putExtra("tagliando_auto", tagliando_auto);

		        startActivity(modifica_auto);
				
			}
		});
        
        
        
        				
	}
	
    //GARAGE NUOVO    
  	public static int getAndroidDrawable(String pDrawableName, Context context) 
  	{
  	    // getIdentifier returns 0 when no drawable has that name, which is why callers check for a
  	    // value above zero.
  	    int id = context.getResources().getIdentifier(pDrawableName, "drawable", context.getPackageName());
  	    return id;
  	}
    
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the edit and delete items appear.
		getMenuInflater().inflate(R.menu.menu_modifica_garage, menu);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two handled items; any other item returns false so the framework can
        // process it.
        boolean risultato = true;
        switch (item.getItemId()) {
    		case R.id.menuitem_elimina_auto: {
    				
    			// Nothing is deleted here; removal runs only in the positive button's listener,
    			// and "No" with a null listener just closes the dialog.
    			new AlertDialog.Builder(this)
    			.setIcon(R.drawable.ic_launcher)
    			.setTitle("Eliminazione")
    			.setMessage("Sei sicuro di voler eliminare l'auto dal garage?")
    			.setPositiveButton("Si", new DialogInterface.OnClickListener() {
    			    // Rebuilds the garage string by copying every ten-token record except the one
    			    // at posizione_array, then saves it.
    			    @Override
    			    public void onClick(DialogInterface dialog, int which) { 
    			        // continue with delete

    			    	  pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa",0);
    			    	  editor = pref.edit();
    			    	  
    			    	  // An empty preference splits into a single empty token, so numero_auto
    			    	  // becomes 0 and the garage is saved as an empty string.
    			    	  String auto_pref = pref.getString("auto_garage","");
    			    	  my_garage = auto_pref.split(";");
    			    	  
    			    	  numero_auto=my_garage.length; //e' 10 volte maggiore, 0,1,2,3,4,5,6,7,8,9
    			    	  // Integer division counts only complete records; split drops the
    			    	  // trailing empty token left by the final ";", so 3 cars give 30 tokens
    			    	  // and 3 cars.
    			    	  numero_auto=numero_auto/10;
    			    	  
    			    	  int j=0;
    			    	  
    			    	  String mom_marca="";
    			    	  String mom_modello="";
    			    	  String mom_possessore="";
    			    	  String mom_anno="";
    			    	  String mom_km="";
    			    	  String mom_carburante="";
    			    	  String mom_assicurazione="";

    			    	  String mom_bollo="";
    			    	  String mom_revisione="";
    			    	  String mom_tagliando="";
    			    	  

    			    	  
    			    	  String nuovo_garage="";
    			    	  
    			    	  // The loop runs over cars, not tokens; i+j is the start of car i's
    			    	  // record.
    			    	  for(int i=0;i<numero_auto;i++){
    			    					    				
    			    				// Records after the deleted one are appended in their original
    			    				// order, so each moves down one position, e.g. deleting
    			    				// position 1 of 3 makes the old position 2 the new position 1.
    			    				if(posizione_array != i){

						    			    	  mom_marca=my_garage[i+j];
						    			    	  mom_modello=my_garage[i+j+1];
						    			    	  mom_possessore=my_garage[i+j+2];
						    			    	  mom_anno=my_garage[i+j+3];
						    			    	  mom_km=my_garage[i+j+4];
						    			    	  mom_carburante=my_garage[i+j+5];
						    			    	  mom_assicurazione=my_garage[i+j+6];
						    			    	  mom_bollo=my_garage[i+j+7];
						    			    	  mom_revisione=my_garage[i+j+8];
						    			    	  mom_tagliando=my_garage[i+j+9];

    			    					    				// Every record is written with a trailing ";",
    			    					    				// keeping the same ten-token layout that onResume
    			    					    				// and this loop read.
    			    					    				nuovo_garage=nuovo_garage+mom_marca+";"+mom_modello+";"+mom_possessore+";"+mom_anno+";"+mom_km+";"+mom_carburante+";"+mom_assicurazione+";"+mom_bollo+";"+mom_revisione+";"+mom_tagliando+";";

    			    				}
    			    				
    			    				// Runs for the skipped car too, so j stays at 9*i and i+j at
    			    				// 10*i; for i=2, j is 18 and the record starts at token 20.
    			    				j=j+9;
    			    	  }
    			    			
				    	  // commit writes synchronously, so the new garage string is stored before
				    	  // the toast and finish.
				    	  editor.remove("auto_garage");
						  editor.commit();
						  editor.putString("auto_garage", nuovo_garage);
						  editor.commit();
						  
						  Toast.makeText(getApplicationContext(), "L'auto è stata eliminata", Toast.LENGTH_SHORT).show();
						  
						  // Closes the screen because the position it shows no longer refers to
						  // this car.
						  ActivityDettaglioAutoGarage.this.finish();
    			    	
				    	  
    			    }
    			})
    			.setNegativeButton("No", null)
    			.show();
    			
    			// Returns right away; the delete happens later, when the user confirms.
    			break;
    		}	
    			
        	case R.id.menuitem_edit_auto: {
	        	
		        // Same extras as the row listeners in onCreate, so the edit screen gets identical
		        // input from either entry point.
		        String pos=String.valueOf(posizione_array);
                Intent modifica_auto = new Intent(this, ActivityModificaAutoGarage.class);
		        modifica_auto.putExtra("posizione_array", pos);
		        modifica_auto.putExtra("marca_auto", marca_auto);
		        modifica_auto.putExtra("modello_auto", modello_auto);
		        modifica_auto.putExtra("possessore_auto", possessore_auto);
		        modifica_auto.putExtra("anno_auto", anno_auto);
		        modifica_auto.putExtra("km_auto", km_auto);
		        modifica_auto.putExtra("carburante_auto", carburante_auto);
		        modifica_auto.putExtra("assicurazione_auto", assicurazione_auto);
		        modifica_auto.putExtra("bollo_auto", bollo_auto);
		        modifica_auto.putExtra("revisione_auto", revisione_auto);
		        modifica_auto.putExtra("tagliando_auto", tagliando_auto);

		        startActivity(modifica_auto);

				break;
			}
                        
            default: {
	                risultato = false;
	                break;
            }
    	}
        return risultato;
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
        // Back closes the screen through finish, which lets onPause play the exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        
        return super.onKeyDown(keyCode, event);
    }
    

    @Override
    protected void onPause() {

        // Sets the exit animation as the activity leaves the foreground, pairing with the entry
        // animation set in onCreate.
        overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
       

        super.onPause();
    }
    

    @Override
	protected void onResume(){
	   	// Also runs when returning from the edit screen, so changes saved there are shown here.
	   	super.onResume();
	   	
	   	
	   	
	   	  pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa",0);
		  editor = pref.edit();
    		
    	  
    	  String auto_pref = pref.getString("auto_garage","");
    	  // The record is read again from storage rather than taken from the intent, so saved
    	  // edits replace the values received in onCreate.
    	  my_garage = auto_pref.split(";");
    	  
    	  // Car fields sit at offset posizione_array*10 in a fixed order: brand, model, owner,
    	  // year, km, fuel, insurance, bollo, revisione, tagliando; e.g. position 2 reads tokens
    	  // 20 to 29.
    	  marca_auto=my_garage[posizione_array*10];
    	  modello_auto=my_garage[posizione_array*10+1];
    	  possessore_auto=my_garage[posizione_array*10+2];
    	  anno_auto=my_garage[posizione_array*10+3];
    	  km_auto=my_garage[posizione_array*10+4];
    	  carburante_auto=my_garage[posizione_array*10+5];
    	  assicurazione_auto=my_garage[posizione_array*10+6];
    	  bollo_auto=my_garage[posizione_array*10+7];
    	  revisione_auto=my_garage[posizione_array*10+8];
    	  tagliando_auto=my_garage[posizione_array*10+9];
    	  
    	  // Repeats the drawable lookup from onCreate because the brand may have changed in the
    	  // edit screen.
    	  String imm_marca=marca_auto;
    	  imm_marca=imm_marca.toLowerCase();
    	  imm_marca=imm_marca.replaceAll(" ", "_");
    	
    	  ImageView immagine= (ImageView) findViewById(R.id.imageViewImmagine);
    	  TextView marca=(TextView) findViewById(R.id.textViewMarca);
    	  TextView modello=(TextView) findViewById(R.id.textViewModello);

    	  immagine.setImageResource(R.drawable.default_garage);
        
    	  int id_drawable=getAndroidDrawable(imm_marca,this);        
    	  if (id_drawable>0)
    	      immagine.setImageResource(id_drawable);
        
        
    	  TextView km=(TextView) findViewById(R.id.km_auto);
      	  TextView anno=(TextView) findViewById(R.id.anno_auto);
      	  TextView carburante=(TextView) findViewById(R.id.carburante_auto);
      	  TextView possessore=(TextView) findViewById(R.id.possessore_auto);
        	
      	  TextView assicurazione=(TextView) findViewById(R.id.assicurazione);
      	  TextView bollo=(TextView) findViewById(R.id.bollo);
      	  TextView revisione=(TextView) findViewById(R.id.revisione);
      	  TextView tagliando=(TextView) findViewById(R.id.tagliando);

    		
    	  marca.setText(marca_auto);
    	  modello.setText(modello_auto);
            
    	  // Applies the same unset markers as onCreate: "0", or "Carburante" for fuel, shown as
    	  // "n.d." or "Nessuna scadenza".
    	  if (!km_auto.equals("0"))
    	      km.setText(km_auto);
    	  else
    	      km.setText("n.d.");
            
    	  if (!anno_auto.equals("0"))
    	      anno.setText(anno_auto);
    	  else
    	    	anno.setText("n.d.");
    	  
        if (!carburante_auto.equals("Carburante"))
        	carburante.setText(carburante_auto);
        else
        	carburante.setText("n.d.");
        
        if (!possessore_auto.equals("0"))
        	possessore.setText(possessore_auto);
        else
        	possessore.setText("n.d.");
        
        if (!assicurazione_auto.equals("0"))
        	assicurazione.setText(assicurazione_auto);
        else
        	assicurazione.setText("Nessuna scadenza");
        
        if (!bollo_auto.equals("0"))
        	bollo.setText(bollo_auto);
        else
        	bollo.setText("Nessuna scadenza");
        
        if (!revisione_auto.equals("0"))
        	revisione.setText(revisione_auto);
        else
        	revisione.setText("Nessuna scadenza");
        
        if (!tagliando_auto.equals("0"))
        	tagliando.setText(tagliando_auto);
        else
        	tagliando.setText("Nessuna scadenza");

		   	  
	}


 @Override
 protected void onStart() {
	 // Analytics start here is paired with the stop call in onStop, so tracking covers only the
	 // period the screen is visible.
	 super.onStart();

	 // Start the analytics tracking
	 EasyTracker.getInstance(this).activityStart(this);
 }

 @Override
 protected void onStop() {
	 super.onStop();

	 // Stop the analytics tracking
	 EasyTracker.getInstance(this).activityStop(this);
 }


}
