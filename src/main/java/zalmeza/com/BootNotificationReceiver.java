/*
 * On every broadcast it receives, it starts ScheduleNotify with refresh_reminders set to true.
 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no activity task to start
 * into.
 */
package zalmeza.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, ScheduleNotify.class);
        mainIntent.putExtra("refresh_reminders", true);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
	
}
