/*
 * Drives NetworkChangeReceiver end to end. A connectivity broadcast makes it POST to
 * TypoGraphy.apiUrl, which serve points at a local MessageServer. The tests then check the
 * database, the PmEvent posted on EventBus and the notification. Each test must call serve,
 * because stop() stops the server.
 */
package com.selvoza.typography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.selvoza.typography.server.MessageServer;
import com.selvoza.typography.utils.Database;
import com.selvoza.typography.utils.MessageModel;
import com.selvoza.typography.utils.PmEvent;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Database db;
    private HttpServer server;
    /**
     * Stays null unless the receiver posts a PmEvent.
     */
    private PmEvent event;

    @Subscribe public void onPm(PmEvent pmEvent) {
        event = pmEvent;
    }

    /**
     * Seeds message 2 as state 1 so the tests can see whether a fetch keeps an existing state.
     */
    @Before public void storeOneReadMessage() {
        db = new Database(app);
        MessageModel read = new MessageModel();
        read.id = 2;
        read.state = 1;
        db.addMessage(read);
        EventBus.getDefault().register(this);
    }

    @After public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
        db.close();
    }

    private void serve(HttpServer httpServer) {
        server = httpServer;
        // Port 0 lets the system pick a free port; getAddress gives the real one.
        TypoGraphy.apiUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    // The receiver logs each answer just before it handles it.
    private void broadcastAndAwaitAnswer() throws InterruptedException {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls up to 1000 times, about ten seconds in all, until a log line containing "status"
        // shows that the server's answer arrived.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("NetworkChangeReceiver").stream()
                .noneMatch(log -> String.valueOf(log.msg).contains("status")); i++) {
            // Runs work queued on the main thread, such as the receiver's callbacks, between
            // polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test public void storesTheServersMessagesKeepingStatesThenPostsAndNotifies() throws Exception {
        serve(MessageServer.start(0, MessageServer.MESSAGES));
        broadcastAndAwaitAnswer();

        ArrayList<MessageModel> messages = db.getMessages();
        // Three messages from the server, none of them doubled. Only id 2 keeps the state 1 stored
        // before; the rest are 0.
        assertEquals(3, messages.size());
        for (MessageModel m : messages) assertEquals(m.id == 2 ? 1 : 0, m.state);
        assertEquals("Update", messages.get(1).title);
        assertEquals("Download", messages.get(1).linkTitle);
        // The event counts every message stored, here 3.
        assertEquals(3, event.count);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        // The notification's tap intent opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test public void theSameMessagesAgainAreStoredWithoutANewNotification() throws Exception {
        serve(MessageServer.start(0, MessageServer.MESSAGES));
        broadcastAndAwaitAnswer();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications and logs so the second wait looks for a new answer, not the first
        // one.
        nm.cancelAll();
        ShadowLog.clear();
        broadcastAndAwaitAnswer();
        // Still 3 rows after a second fetch of the same data, not 6.
        assertEquals(3, db.getMessages().size());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test public void aRefusedAnswerLeavesTheStoreAsItWas() throws Exception {
        // Raw server that answers {"status":false} to every request.
        serve(HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0));
        server.createContext("/", exchange -> {
            byte[] answer = "{\"status\":false}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        broadcastAndAwaitAnswer();
        assertTrue(ShadowLog.getLogsForTag("NetworkChangeReceiver").stream().anyMatch(log -> String.valueOf(log.msg).contains("false")));
        // Only the seeded row remains, and no event was posted.
        assertEquals(1, db.getMessages().size());
        assertNull(event);
    }

    @Test public void withNoActiveNetworkNothingIsFetched() throws Exception {
        serve(MessageServer.start(0, MessageServer.MESSAGES));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A single idle is enough because no network request is made.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the closing "ok": a fetch would first log the network's type.
        assertEquals(1, ShadowLog.getLogsForTag("NetworkChangeReceiver").size());
        assertEquals(1, db.getMessages().size());
        assertNull(event);
    }
}
