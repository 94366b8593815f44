/*
 * Runs the daily deadline checks and reschedules itself. When started during hour 11, it passes
 * the "MyGarageZalmeZa" and "UserZalmeZa" preferences to the two Utils checks. It then sets an
 * AlarmManager alarm that relaunches this activity at the next 11:00 and closes without showing
 * any UI.
 */
package zalmeza.com;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Calendar;

public class ScheduleNotify extends Activity{

    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        int ora_avviso = 10;
        int min_avviso = 59;
        
        int ore,min,tra_ore;
        
        Calendar calendario = Calendar.getInstance();
        ore = calendario.get( Calendar.HOUR_OF_DAY);
        min = calendario.get( Calendar.MINUTE);
        
        
        // Checks run only during hour 11, which is when the alarm below is aimed.
        if (ore == 11)
        {
        	Utils utils = new Utils();
        	pref = getApplicationContext().getSharedPreferences("MyGarageZalmeZa", 0);
            editor = pref.edit();
            utils.controlla_scadenze(pref, editor, this);
            pref = getApplicationContext().getSharedPreferences("UserZalmeZa", 0);
            editor = pref.edit();
            utils.controlla_scadenza_patente(pref, editor, this);
        }
        
        
        // minutes until the next 11:00
        if (ore>=0 && ore<11)
        {
        	// Minutes until the next 11:00, e.g. at 9:30 it is 60 + 29 + 1 = 90, and at 14:20 it
        	// is 1200 + 39 + 1 = 1240, the next day.
        	tra_ore = (ora_avviso-ore)*60+(min_avviso-min) + 1 ;
        }
        else
        {
        	tra_ore = ((ora_avviso+24)-ore)*60+(min_avviso-min) + 1 ;
        }
       
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, tra_ore); 
        Intent intent = new Intent(this, ScheduleNotify.class);
        // A fixed request code with FLAG_CANCEL_CURRENT replaces any earlier pending alarm intent,
        // so only one is outstanding.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 
                1234, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);   
        finish();

    }

}
