/*
 * Tests Chat and ChattingWS for member 1001, and ChatStart, which opens Chat. Sent messages are
 * checked in StandIn.server's chatMessages rows with chatDirection 1. Agent replies arrive through
 * webServiceManagement's addChattingSMS call or as rows written straight into that store, and the
 * screens must show them by polling. Rows added directly are removed in finally blocks. Other
 * cases cover empty input, dates to the second, polling held while stopped and ended after
 * destroy, and a failed send.
 */
package omega.weja.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import omega.weja.com.entities.beneficiary;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /** The agent's side: posts body to 1001's chat with chatDirection 2, through the app's own helper. */
    private static void agentSays(String body) {
        String reply = new webServiceManagement().getXmlResponse("http://tempuri.org/", "addChattingSMS",
                "http://tempuri.org/addChattingSMS",
                RuntimeEnvironment.getApplication().getString(R.string.server_name) + "/approval/approval.asmx",
                new param[] {new param("clientID", "1001"), new param("clientType", "1"), new param("chatDirection", "2"),
                        new param("body", body), new param("agentID", "7")});
        // The reply is SOAP XML. A Status of true means the message was stored, and otherwise the
        // assertion prints the whole reply.
        assertTrue(reply, reply.contains("<Status>true</Status>"));
    }

    /** Writes an agent's message to 1001's chat in the stand-in's store, dated as a server may date it. */
    private static Map<String, String> agentWrote(List<Map<String, String>> added, String id, String body, String date) {
        // Map.of gives an immutable map. The ConcurrentHashMap copy can be changed and read from
        // other threads.
        Map<String, String> message = new ConcurrentHashMap<>(Map.of("id", id, "clientID", "1001", "clientType", "1",
                "chatDirection", "2", "body", body, "agentID", "7", "chattingDate", date));
        StandIn.server.rows("chatMessages").add(message);
        added.add(message);
        return message;
    }

    /** Runs the main looper for ms while nothing more is to show. */
    private static void idle(long ms) throws InterruptedException {
        // Each 20 ms step runs what is queued on the main looper. For 3000 ms that gives about 150
        // chances for a poll to post a result.
        for (long waited = 0; waited < ms; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean stored(String body, String direction) {
        // Member, body and direction must all match, so an agent reply with the same text is not
        // taken for the member's message.
        return StandIn.server.rows("chatMessages").stream().anyMatch(m -> m.get("clientID").equals("1001")
                && m.get("body").equals(body) && m.get("chatDirection").equals(direction));
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.message_text))
                .getText().toString();
    }

    private static String lastRow(ListView list) {
        // The newest message is the last row, since sent and polled messages are added at the end.
        return row(list, list.getAdapter().getCount() - 1);
    }

    /** Opens Chat from the Menu's chat card and waits for the history. */
    private static ActivityController<Chat> openChat() throws Exception {
        Menu menu = MenuTest.signedIn();
        MenuTest.card(menu, 5).thumbnail.performClick();
        ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, shadowOf(menu).getNextStartedActivity()).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.msgListView);
        // 1001's history has three rows. Waiting for that count keeps the test from reading rows
        // before the history has loaded.
        StandIn.waitFor("the history", () -> list.getAdapter().getCount() >= 3);
        return chat;
    }

    @Test
    public void chat_showsHistory_sends_andReceivesTheAgentsReply() throws Exception {
        ActivityController<Chat> chat = openChat();
        ListView list = (ListView) chat.get().findViewById(R.id.msgListView);
        // Each row shows Me for direction 1 or Admin for direction 2, then the body, a newline and
        // the date as dd-MM-yyyy HH:mm.
        assertEquals("Me: Hello, I need help with my approval request.\n20-11-2026 10:15", row(list, 0));
        assertEquals("Admin: Welcome! Your request is under review.\n20-11-2026 10:17", row(list, 1));
        assertEquals("Me: Thank you.\n20-11-2026 10:18", row(list, 2));

        ((EditText) chat.get().findViewById(R.id.messageEditText)).setText("Any news on my knee MRI?");
        chat.get().findViewById(R.id.sendMessageButton).performClick();
        // The message is already stored when the click returns; the test does not wait for it.
        assertTrue(stored("Any news on my knee MRI?", "1"));
        assertTrue(lastRow(list), lastRow(list).startsWith("Me: Any news on my knee MRI?\n"));

        agentSays("The MRI was approved today.");
        StandIn.waitFor("the reply", () -> lastRow(list).startsWith("Admin: The MRI was approved today.\n"));
        chat.pause().stop().destroy();
    }

    @Test
    public void emptyInput_sendsNothing() throws Exception {
        ActivityController<Chat> chat = openChat();
        ListView list = (ListView) chat.get().findViewById(R.id.msgListView);
        // Counts taken before the click let the test show that empty input adds neither a row nor
        // a stored message.
        int rows = list.getAdapter().getCount();
        int stored = StandIn.server.rows("chatMessages").size();

        chat.get().findViewById(R.id.sendMessageButton).performClick();
        assertEquals(rows, list.getAdapter().getCount());
        assertEquals(stored, StandIn.server.rows("chatMessages").size());
        chat.pause().stop().destroy();
    }

    @Test
    public void chattingWS_showsHistory_sends_andAppendsPolledReplies() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingWS.class);
        intent.putExtra("ben", StandIn.mainBeneficiary());
        // ChattingWS gets the member directly through its ben extra, without going through the
        // menu.
        ActivityController<ChattingWS> screen = Robolectric.buildActivity(ChattingWS.class, intent).setup();
        ChattingWS chat = screen.get();
        TextView messages = (TextView) chat.findViewById(R.id.lblMessage);
        StandIn.waitFor("the history", () -> messages.getText().length() > 0);
        assertTrue(messages.getText().toString(), messages.getText().toString().startsWith(
                "Me: Hello, I need help with my approval request.\nAdmin: Welcome! Your request is under review.\n"
                        + "Me: Thank you.\n"));

        EditText input = (EditText) chat.findViewById(R.id.txtSendMessage);
        input.setText("Is the report enough?");
        chat.findViewById(R.id.btnSend).performClick();
        assertTrue(stored("Is the report enough?", "1"));
        // ChattingWS shows the chat in one text view, one line per message with Me or Admin and
        // the body but no date. A sent message is appended there and the input is cleared.
        assertTrue(messages.getText().toString().endsWith("Me: Is the report enough?\n"));
        assertEquals("", input.getText().toString());

        agentSays("Yes, the report is enough.");
        StandIn.waitFor("the reply", () -> messages.getText().toString().endsWith("Admin: Yes, the report is enough.\n"));
        screen.pause().stop().destroy();
    }

    @Test
    public void datesToTheSecond_showInTheHistoryAndWhenPolled() throws Exception {
        List<Map<String, String>> added = new ArrayList<>();
        try {
            // A date to the second, with no milliseconds, must still show as 20-11-2026 10:19 in
            // the history.
            agentWrote(added, "9001", "Dated to the second.", "2026-11-20T10:19:00");
            ActivityController<Chat> chat = openChat();
            ListView list = (ListView) chat.get().findViewById(R.id.msgListView);
            StandIn.waitFor("the dated message", () -> StandIn.texts(list, R.id.message_text)
                    .contains("Admin: Dated to the second.\n20-11-2026 10:19"));

            // A far-future date places this message after every existing one, so it is expected as
            // the last row once polled.
            agentWrote(added, "9002", "Polled, to the second.", "2099-01-01T00:00:00");
            StandIn.waitFor("the polled message", () -> lastRow(list).equals("Admin: Polled, to the second.\n01-01-2099 00:00"));
            chat.pause().stop().destroy();
        } finally {
            StandIn.server.rows("chatMessages").removeAll(added);
        }
    }

    @Test
    public void polling_waitsWhileTheScreenIsStopped_andGoesOnWhenItComesBack() throws Exception {
        Menu menu = MenuTest.signedIn();
        MenuTest.card(menu, 5).thumbnail.performClick();
        ActivityController<Chat> chat;
        // the stand-in answers the history only after the screen has stopped
        synchronized (StandIn.server) {
            // setup, pause and stop all run while holding StandIn.server's monitor, so the history
            // request cannot be answered until this block ends.
            chat = Robolectric.buildActivity(Chat.class, shadowOf(menu).getNextStartedActivity()).setup().pause().stop();
        }
        ListView list = (ListView) chat.get().findViewById(R.id.msgListView);
        StandIn.waitFor("the history", () -> list.getAdapter().getCount() >= 3);

        agentSays("Are you still there?");
        // Three seconds of looper idling while stopped must not bring the agent's message onto the
        // screen.
        idle(3000);
        assertFalse(lastRow(list).startsWith("Admin: Are you still there?"));
        // restart, start and resume bring the screen back, after which polling must fetch the
        // reply that was waiting.
        chat.restart().start().resume();
        StandIn.waitFor("the reply", () -> lastRow(list).startsWith("Admin: Are you still there?\n"));
        chat.pause().stop().destroy();
    }

    @Test
    public void chattingWS_readsDatesToTheSecond_reportsAFailedSend_andStopsPollingWhenClosed() throws Exception {
        List<Map<String, String>> added = new ArrayList<>();
        try {
            agentWrote(added, "9011", "To the second.", "2099-01-01T00:00:00");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingWS.class);
            intent.putExtra("ben", StandIn.mainBeneficiary());
            ActivityController<ChattingWS> screen = Robolectric.buildActivity(ChattingWS.class, intent).setup();
            TextView messages = (TextView) screen.get().findViewById(R.id.lblMessage);
            StandIn.waitFor("the history", () -> messages.getText().toString().endsWith("Admin: To the second.\n"));
            // This date has milliseconds and comes five seconds after the first. It must still be
            // picked up as the next polled message.
            agentWrote(added, "9012", "Polled after it.", "2099-01-01T00:00:05.000");
            StandIn.waitFor("the polled message", () -> messages.getText().toString().endsWith("Admin: Polled after it.\n"));

            // From here addChattingSMS fails. The screen reports the failure and leaves the typed
            // text in the box.
            StandIn.server.failing.add("addChattingSMS");
            EditText input = (EditText) screen.get().findViewById(R.id.txtSendMessage);
            input.setText("Offline?");
            screen.get().findViewById(R.id.btnSend).performClick();
            assertEquals("Couldn't send message, check internet connectivity and try again later", StandIn.dialogMessage());
            assertEquals("Offline?", input.getText().toString());

            screen.pause().stop().destroy();
            // Added after the screen is destroyed. The text still ending with the previous message
            // after idling shows polling has stopped.
            agentWrote(added, "9013", "After closing.", "2099-01-01T00:00:10.000");
            idle(3000);
            assertTrue(messages.getText().toString().endsWith("Admin: Polled after it.\n"));
        } finally {
            StandIn.server.rows("chatMessages").removeAll(added);
        }
    }

    @Test
    public void chatStart_opensChat() throws Exception {
        Intent intent = new Intent().putExtra("ben", StandIn.mainBeneficiary());
        ChatStart start = Robolectric.buildActivity(ChatStart.class, intent).setup().get();
        start.findViewById(R.id.btnStartChating).performClick();
        Intent chat = shadowOf(start).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(1001, ((beneficiary) chat.getSerializableExtra("ben")).getId());
        // ChatStart finishes itself once it has started Chat.
        assertTrue(start.isFinishing());
    }
}
