/*
 * Drives MyFirebaseMessagingService directly under Robolectric. Data messages must become
 * notifications on one channel that open MainActivity at a page chosen by each message's action. A
 * new token must queue topic subscriptions that depend on the saved e-mail and on the avisos
 * preference. A boot broadcast must start the service. The topic checks poll the pending-operation
 * queue that Firebase keeps in shared preferences.
 */
package me.obberel.obberelAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Only a data payload is sent, with the keys titulo, mensagem and acao carrying the title,
     * text and action.
     */
    private static void send(MyFirebaseMessagingService service, String titulo, String mensagem, String acao) {
        Bundle data = new Bundle();
        data.putString("titulo", titulo);
        data.putString("mensagem", mensagem);
        data.putString("acao", acao);
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void eachNotificationOpensHomeOnItsOwnPage() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        send(service, "Pedido 42", "Seu pedido saiu para entrega", "pedido_status");
        // The pause keeps the two messages more than a second apart, and the test expects both
        // notifications to remain.
        Thread.sleep(1100);
        send(service, "Aviso", "Loja fechada amanhã", "aviso");

        Map<String, String> actions = new HashMap<>();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertEquals("MMDELIVERYAPP", notification.getChannelId());
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            actions.put(shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText(), intent.getStringExtra("action"));
        }
        // "pedido_status" maps to the consultaPedidos page, while "aviso" opens home.
        assertEquals(Map.of("Pedido 42: Seu pedido saiu para entrega", "consultaPedidos",
                "Aviso: Loja fechada amanhã", "home"), actions);
    }

    private static String waitForTopic(Application app, String topic) throws InterruptedException {
        String queue = "";
        // Polls at most 100 times at 50 ms each, about five seconds in all. Idling the main looper
        // runs posted work, and the sleep gives background threads time. The test treats "S!" +
        // topic + "," as the queued subscribe entry.
        for (int i = 0; i < 100 && !queue.contains("S!" + topic + ","); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            queue = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "");
        }
        return queue;
    }

    @Test
    public void newTokenSubscribesToTheChosenTopics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This initializes the default FirebaseApp so that Firebase messaging can be used in this
        // test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Topic names are the package name plus "_pedidos_" and the saved e-mail, or the package
        // name plus "_avisos".
        String pedido = app.getPackageName() + "_pedidos_ana.souza";
        String avisos = app.getPackageName() + "_avisos";

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("userEmail", "ana.souza").putBoolean("notifica_avisos", false).commit();
        service.onNewToken("token-1");
        String queue = waitForTopic(app, pedido);
        assertTrue(queue, queue.contains("S!" + pedido + ","));
        // With notifica_avisos false, the avisos topic must not be queued.
        assertFalse(queue, queue.contains(avisos));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .remove("userEmail").putBoolean("notifica_avisos", true).commit();
        service.onNewToken("token-2");
        queue = waitForTopic(app, avisos);
        assertTrue(queue, queue.contains("S!" + avisos + ","));
        // The queue keeps its earlier entries, so the pedido topic appearing only once shows that
        // the second token, with no e-mail saved, added no new pedido subscription.
        assertEquals(queue, queue.indexOf(pedido), queue.lastIndexOf(pedido));
    }

    @Test
    public void bootStartsTheMessagingService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyFirebaseMessagingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
