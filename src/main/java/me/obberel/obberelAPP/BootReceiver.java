/*
 * Starts the messaging service whenever a broadcast arrives, and swallows any failure so onReceive
 * never throws.
 */
package me.obberel.obberelAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent i = new Intent(context, MyFirebaseMessagingService.class);
            context.startService(i);
        } catch (Exception e){}
    }
}
