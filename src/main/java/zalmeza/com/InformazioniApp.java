/*
 * Shows an about screen for the app. onCreate appends fixed Italian paragraphs to one TextView and
 * writes the installed version name, read from the package manager, into another. Slide animations
 * are requested on entry in onCreate and on exit in onPause, and the back key closes the screen.
 * onStart and onStop report the span in which the screen is visible to the EasyTracker analytics
 * instance.
 */
package zalmeza.com;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class InformazioniApp extends Activity
{
	
	/**
	 * Filled once in onCreate, only by append calls, so the text follows anything the layout
	 * already puts in this view.
	 */
	private TextView txt_informazioni;
	private TextView text_version_app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// movimento nel passaggio trasparente dall'activity A all' activity B
		overridePendingTransition(R.anim.pull_in_from_left,R.anim.hold);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.informazioni_app);   
        
        //Mostra il testo informativo dell'applicazione
        this.txt_informazioni = (TextView)findViewById(R.id.txt_informazioni);
        // The pieces are appended in order, and the separate " " and "\n\n" pieces supply the word
        // spacing and paragraph breaks between the sentence fragments; dropping one joins two
        // fragments.
        txt_informazioni.append("Scadenze, ricerca, quotazione, listini...tutto in un kit.");
        txt_informazioni.append("\n\n");
        txt_informazioni.append("Ricca di utilità per gestire il tuo parco auto, l’applicazione ZalmeZa Kit mette insieme un potente");
        txt_informazioni.append(" ");
        txt_informazioni.append("gestionale per tenere sotto");
        txt_informazioni.append(" ");
        txt_informazioni.append("controllo tutte le scadenze della tua auto e la tua patente  ed offre inoltre una serie di funzioni");
        txt_informazioni.append(" ");
        txt_informazioni.append("utili per cercare un’ auto nuova o usata, per vendere le tue auto e per rimanere aggiornato con un magazine");
        txt_informazioni.append(" ");
        txt_informazioni.append("ricco di notizie ed informazioni.");
        txt_informazioni.append("\n\n");
        txt_informazioni.append("In evoluzione continua, con  ZalmeZa Kit puoi:");
        txt_informazioni.append("\n\n");
        txt_informazioni.append("- Tenere sotto controllo le tue scadenze: Patente, Assicurazione, Bollo, Revisione, Tagliando.\n");
        txt_informazioni.append("- Memorizzare le tue Auto.\n");
        txt_informazioni.append("- Ricercare un’auto tra le migliaia di annunci ed offerte del portale ZalmeZa.com");
        txt_informazioni.append(" ");
        txt_informazioni.append("e contattare direttamente il venditore.\n");
        txt_informazioni.append("- Memorizzare tra i preferiti gli annunci che ti interessano.\n");
        txt_informazioni.append("- Consultare i listini prezzi aggiornati di tutte le auto");
        txt_informazioni.append("  ");
        txt_informazioni.append("di tutte le marche.\n");
        txt_informazioni.append("- Effettuare una quotazione della tua Auto.\n");
        txt_informazioni.append("- Scoprire in quanti cercano la tua auto.\n");
        txt_informazioni.append("- Rimanere sempre aggiornato grazie alla ricca sezione di notizie del ZalmeZa Blog.\n");
        
      //Mostra la versione dell'applicazione
        text_version_app = (TextView)findViewById(R.id.text_version_app);
        // Flags 0 ask only for the basic package data of this app's own package, which is enough
        // for versionName.
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			text_version_app.setText("ZalmeZaKit - Vers. "+ info.versionName);			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
              
	}
	
	//KEY DOWN PER GESTIRE IL PULSANTE BACK DEL DEVICE
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // For the back key finish() closes the screen, so onPause then runs with its exit
	        // animation; every other key goes straight to the default handling below.
	        if(keyCode == KeyEvent.KEYCODE_BACK){	  
	        	finish();
	        }
	        	
	        return super.onKeyDown(keyCode, event);
		}
		
		//Movimento nel passaggio trasparente dall'activity A all' activity B
		@Override
		protected void onPause(){
			// Runs on every pause, not only when the screen finishes, so the exit animation is
			// also requested when another activity covers this one.
			overridePendingTransition(R.anim.hold,R.anim.push_out_to_left);
			super.onPause();
		} 
		
		@Override
		protected void onStart() {
			// activityStart here and activityStop in onStop are called once per visible span, so
			// the two analytics calls stay paired.
			super.onStart();
			//registra l'inizio dell'attività per il Tracker Analytics
			EasyTracker.getInstance(this).activityStart(this);
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			//registra la fine dell'attività per il Tracker Analytics
			EasyTracker.getInstance(this).activityStop(this);
		}
}
