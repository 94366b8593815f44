package zalmeza.com;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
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
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

	/**
	 * Lists deadlines with the days left for each: the licence expiry from the "patente"
	 * preference of "UserZalmeZa", and every deadline set on each garage car.
	 */
	public class ActivityElencoScadenze extends ListActivity {

		String		my_garage[] = new String [60],my_patente[] = new String [3];
		int 	 	pos_auto_array=0, j=0,tta=0;
		String		my_garage_ordinato[] = new String [24];
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		public EmployerArrayAdapterScadenze ListAdapt;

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
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Opening the list dismisses the deadline notifications that Utils posts.
			mNotificationManager.cancel(Utils.NOTIFICA_IN_SCADENZA);
			mNotificationManager.cancel(Utils.NOTIFICA_SCADUTE);
			mNotificationManager.cancel(Utils.NOTIFICA_PATENTE);

			setContentView(R.layout.activity_elenco_garage);

			crea_list_view_scadenze();
		 } 
		 
		 public void crea_list_view_scadenze(){
			 
			 //svuoto la listview
			 setListAdapter(null);
			 
			 pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0); // 0 - for private mode
			 editor = pref.edit();
			 // The garage must be read before pref is switched to "UserZalmeZa" below; from then
			 // on editor also points there.
			 my_garage = pref.getString("auto_garage", "").split(";");
			 tta = my_garage.length;
			 tta = tta/10;
				
			 Button btn_new = (Button)findViewById(R.id.btn_ins_new);
			 TextView avviso_txt =(TextView)findViewById(R.id.avviso);
			 pref = getApplicationContext().getSharedPreferences("UserZalmeZa", 0); // 0 - for private mode
			 editor = pref.edit();

			//se il garage non è vuoto o c'è la patente riempio la listview altrimenti faccio comparire il bottone
			if((tta != 0)||(!pref.getString("patente", "").equals(""))){
				btn_new.setVisibility(View.GONE);

				List<EmployerAutoGarage> data = new ArrayList<EmployerAutoGarage>();
				j = 0;
				int pieno = 0;

				//data attuale
				Calendar calendario = Calendar.getInstance();
				int giorno_attuale = calendario.get(Calendar.DAY_OF_MONTH);
				int mese_attuale = calendario.get(Calendar.MONTH);//i mesi partono da 0
				int anno_attuale = calendario.get(Calendar.YEAR);

				pref = getApplicationContext().getSharedPreferences("UserZalmeZa", 0); // 0 - for private mode
				editor = pref.edit();

				String scd_patente=null;
				if(!pref.getString("patente", "").equals("")){
					scd_patente = pref.getString("patente", "");
					// The licence date is stored as day-month-year with a one-based month, and
					// three parts are expected.
					my_patente = scd_patente.split("-");

					int gg_scd = Integer.parseInt(my_patente[0]);
					int mm_scd = Integer.parseInt(my_patente[1]);
					int aa_scd = Integer.parseInt(my_patente[2]);

					// Both dates are built with the same constructor, so only their difference is
					// used; the stored month is shifted by one to match the zero-based
					// mese_attuale.
					Date today = new Date(anno_attuale,mese_attuale,giorno_attuale);
					Date prox = new Date(aa_scd,mm_scd-1,gg_scd);

					//differenza in giorni tra una data e l'altra
					long dd1 = today.getTime();
					// Milliseconds to whole days: positive while the deadline is ahead, negative
					// once it has passed. For example, 864000000 ms gives 10. Rounding keeps a
					// day that a change to or from summer time made an hour shorter or longer.
					long dd_tempo = Math.round((prox.getTime() - dd1) / 86400000.0);

					// The licence row never sets pieno.
					data.add(new EmployerAutoGarage("Patente","0","",my_patente[0]+"-"+my_patente[1]+"-"+my_patente[2],"Patente",""+dd_tempo,""+j));	
				}

				
				//aggiunge le scadenze impostate di ogni auto in garage
				for(int i=0; i < tta; i++){

					String imm_marca = my_garage[j+i].toLowerCase();			
					imm_marca = imm_marca.replaceAll(" ", "_");

					// Fields 6 to 9 of car i. A value of "0" means that deadline is not set, and
					// no row is added for it.
					String scd_assicurazione = my_garage[j+i+6];
					String scd_bollo = my_garage[j+i+7];
					String scd_revisione = my_garage[j+i+8];
					String scd_tagliando = my_garage[j+i+9];



					int gg_scd,mm_scd,aa_scd;
					long dd_tempo;

					//ASSICURAZIONE
					if(!my_garage[j+i+6].equals("0")){
						String[] mom = scd_assicurazione.split("-");

						gg_scd = Integer.parseInt(mom[0]);
						mm_scd = Integer.parseInt(mom[1]);
						aa_scd = Integer.parseInt(mom[2]);


						Date today = new Date(anno_attuale,mese_attuale,giorno_attuale);
						Date prox = new Date(aa_scd,mm_scd-1,gg_scd);

						//differenza in giorni tra una data e l'altra
						long dd1 = today.getTime();
						dd_tempo = Math.round((prox.getTime() - dd1) / 86400000.0);

						// pieno records that at least one car deadline was listed.
						pieno = 1;
						// The last argument is j, equal to 9*i here, which the click handler reads
						// back to find the car.
						data.add(new EmployerAutoGarage(my_garage[j+i+1], my_garage[j+i+2], imm_marca,my_garage[j+i+6],"Assicurazione",""+dd_tempo,""+j));
					}
					//BOLLO
					if(!my_garage[j+i+7].equals("0")){
						String[] mom = scd_bollo.split("-");

						gg_scd = Integer.parseInt(mom[0]);
						mm_scd = Integer.parseInt(mom[1]);
						aa_scd = Integer.parseInt(mom[2]);


						Date today = new Date(anno_attuale,mese_attuale,giorno_attuale);
						Date prox = new Date(aa_scd,mm_scd-1,gg_scd);

						//differenza in giorni tra una data e l'altra
						long dd1 = today.getTime();
						dd_tempo = Math.round((prox.getTime() - dd1) / 86400000.0);

						pieno = 1;
						data.add(new EmployerAutoGarage(my_garage[j+i+1], my_garage[j+i+2], imm_marca,my_garage[j+i+7],"Bollo",""+dd_tempo,""+j));
					}

					//REVISIONE
					if(!my_garage[j+i+8].equals("0")){
						String[] mom = scd_revisione.split("-");

						gg_scd = Integer.parseInt(mom[0]);
						mm_scd = Integer.parseInt(mom[1]);
						aa_scd = Integer.parseInt(mom[2]);


						Date today = new Date(anno_attuale,mese_attuale,giorno_attuale);
						Date prox = new Date(aa_scd,mm_scd-1,gg_scd);

						//differenza in giorni tra una data e l'altra
						long dd1 = today.getTime();
						dd_tempo = Math.round((prox.getTime() - dd1) / 86400000.0);

						pieno = 1;
						data.add(new EmployerAutoGarage(my_garage[j+i+1], my_garage[j+i+2], imm_marca,my_garage[j+i+8],"Revisione",""+dd_tempo,""+j));
					}

					//TAGLIANDO
					if(!my_garage[j+i+9].equals("0")){

						String[] mom = scd_tagliando.split("-");

						gg_scd = Integer.parseInt(mom[0]);
						mm_scd = Integer.parseInt(mom[1]);
						aa_scd = Integer.parseInt(mom[2]);


						Date today = new Date(anno_attuale,mese_attuale,giorno_attuale);
						Date prox = new Date(aa_scd,mm_scd-1,gg_scd);

						//differenza in giorni tra una data e l'altra
						long dd1 = today.getTime();
						dd_tempo = Math.round((prox.getTime() - dd1) / 86400000.0);

						pieno = 1;
						data.add(new EmployerAutoGarage(my_garage[j+i+1], my_garage[j+i+2], imm_marca,my_garage[j+i+9],"Tagliando",""+dd_tempo,""+j));
					}

					// Keeps j+i equal to 10*i for the next car.
					j = j + 9;

				}


				ListAdapt = new EmployerArrayAdapterScadenze(this, data);  
				setListAdapter(ListAdapt);


				// With no car deadlines the rows get no click handler. The notice and the
				// go-to-garage button appear only if there is also no licence date.
				if(pieno==0){
					
					if(pref.getString("patente", "").equals("")){
						avviso_txt.setText("Non ci sono scadenze");
						avviso_txt.setVisibility(View.VISIBLE);
						
					btn_new.setText("Inserisci scadenze");
					btn_new.setVisibility(View.VISIBLE);
					btn_new.setOnClickListener(new View.OnClickListener() {
						@Override
						@SuppressLint("NewApi")
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(), ActivityElencoGarage.class);
							startActivity(i);
							
							finish();
						}
					} );}}
				else{ 
					
				ListView listView = getListView();
				listView.setTextFilterEnabled(true);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> av, View v, int pos_a, long id) {
						EmployerAutoGarage riga=data.get(pos_a);					
						// The licence row belongs to no car.
						if (riga.gettipo_scadenza().equals("Patente")) return;
						String posizione=riga.getposizione();

						int indice_auto=Integer.parseInt(posizione);

						// posizione holds 9*i, so dividing by 9 gives the car index; for example
						// 18 gives car 2, which starts at field 20.
						indice_auto=indice_auto/9;					

						//ogni auto occupa 10 campi nell'array del garage
						int pos_auto_array = indice_auto*10;
						final String pos = String.valueOf(indice_auto);
						Intent dettaglio_auto = new Intent(ActivityElencoScadenze.this,ActivityDettaglioAutoGarage.class);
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
					}});}
			} else{
				btn_new.setText("Inserisci auto");
				btn_new.setVisibility(View.VISIBLE);
				btn_new.setOnClickListener(new View.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), ActivityNewGarage.class);
						startActivity(i);
						finish();
					}
				} );
			}

		 }

		 public int get_tot_garage(){
			 
		 return my_garage.length/10;
		 }

		 @Override
		 public boolean onCreateOptionsMenu(Menu menu) {
		 // Inflate the menu; this adds items to the action bar if it is present.
		 getMenuInflater().inflate(R.menu.quota_auto, menu);
		 return true;
		 }

		 //Gestione delle voci in elenco
		 public boolean onOptionsItemSelected(MenuItem item) {
			// True only for the info item.
			boolean visite = false;

			switch (item.getItemId()) {

			case R.id.menuitem_info_quota:

				AlertDialog alertDialog = new AlertDialog.Builder(ActivityElencoScadenze.this).create();
				alertDialog.setTitle("Scadenze");
				alertDialog.setMessage("Elenco scadenze delle tue auto.");
			    alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}});
		        alertDialog.show();
		        
				visite = true;
				break;				


			}

			return visite;
		}

		 public boolean onKeyDown(int keyCode, KeyEvent event)  
		 {
			 if (keyCode == KeyEvent.KEYCODE_BACK)
			 {
				 finish();
			 }
			 return super.onKeyDown(keyCode, event);
		 }

		 @Override
		 protected void onPause() {
			this.overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
			super.onPause();
		 }

		 protected void onResume(){
			 super.onResume();
			 
			 // Rebuilt on every resume, so changed deadlines show and days left are recomputed
			 // against the current date.
			 crea_list_view_scadenze();
		 } 
	 }
