/*
 * Turns incoming push data messages into notifications and keeps topic subscriptions in step with
 * stored preferences. onMessageReceived reads titulo, mensagem and acao from the data payload and
 * passes them to mostrarNotificacao. That method makes sure the channel exists on API 26 and
 * above, builds a MainActivity intent whose action extra depends on acao, and posts a notification
 * that opens it with its parent stack. onNewToken subscribes to an order topic tied to the stored
 * email and to a notices topic, each only when its preference allows. Every step catches its own
 * exceptions, so failures are dropped silently.
 */
package me.obberel.obberelAPP;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            // Messages without a data payload are ignored; any of the three keys that is absent
            // arrives as null.
            if (remoteMessage.getData().size() > 0) {
                mostrarNotificacao(remoteMessage.getData().get("titulo"), remoteMessage.getData().get("mensagem"), remoteMessage.getData().get("acao"));
            }
        }catch (Exception e){}

    }

    private void mostrarNotificacao(String titulo, String mensagem, String acao) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            createNotificationChannel();

        }

        try{

            Intent intent = new Intent(this, MainActivity.class);

            // An acao containing 'pedido' opens the orders view; anything else, including null,
            // opens home.
            if(acao != null && acao.contains("pedido")) {

                intent.putExtra("action", "consultaPedidos");

            }else{

                intent.putExtra("action", "home");

            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(intent);
            // The id is built from the minutes and seconds of the current time, so 07:45 gives
            // "0745" and then 745. Ids range from 0 to 5959 and repeat every hour. Two messages in
            // the same second share an id, so the later one replaces the earlier notification.
            // FLAG_UPDATE_CURRENT also rewrites the extras of any pending intent with the same
            // request code.
            SimpleDateFormat sdf = new SimpleDateFormat("mmss", Locale.US);
            Date resultdate = new Date();
            int notificationId = Integer.parseInt(sdf.format(resultdate));
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id must match the one registered in createNotificationChannel for the
            // notification to show on API 26 and above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MMDELIVERYAPP")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(getResources().getColor(R.color.notification_icon))
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(titulo + "")
                    .setAutoCancel(true)
                    .setContentText(mensagem)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(notificationId, builder.build());

        }catch (Exception e){}

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try{
            SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The order topic needs both notifica_pedido, which defaults to true, and a non-blank
            // stored email; its name is the package, the order topic resource and the email,
            // joined by underscores.
            if (shared_preferences.getBoolean("notifica_pedido", true) && !shared_preferences.getString(getString(R.string.userEmail), "").trim().equals("")) {
                FirebaseMessaging.getInstance().subscribeToTopic(getApplicationContext().getPackageName() + "_" + getString(R.string.topico_pedido) + "_" + shared_preferences.getString(getString(R.string.userEmail), "mmAPP_MM"));
            }
            // The notices topic depends only on its own preference, which also defaults to true.
            if (shared_preferences.getBoolean("notifica_avisos", true)){
                FirebaseMessaging.getInstance().subscribeToTopic(getApplicationContext().getPackageName() + "_" + getString(R.string.topico_avisos));
            }

        }catch (Exception e){}
    }

    /**
     * The channel calls go through NotificationApi, whose members are marked for API 26, so they
     * sit behind the same version check used by mostrarNotificacao.
     */
    private void createNotificationChannel() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = NotificationApi.createChannel("MMDELIVERYAPP", "MMDELIVERYAPP", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Notificacoes OBBEREL");
                NotificationManager notificationManager = (NotificationManager) NotificationApi.getSystemService(this, NotificationManager.class);
                if(notificationManager != null){
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }catch (Exception e){}

    }
}
