/*
 * Shows a chat between the beneficiary passed in the intent and the server, through calls to one
 * approval web service whose XML replies carry JSON text. On creation a background task fetches
 * the whole history, appends each message to the text view and records the date of the last one in
 * latestChatDate. Only after that history arrives does it start a timer that every two seconds
 * asks for messages newer than that date and moves latestChatDate forward. Messages found on the
 * timer thread reach the view through the handler h, which runs on the main thread. Sending
 * happens inside the button handler, and onDestroy cancels the timer.
 */
package omega.weja.com;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.chattingSMS;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChattingWS extends AppCompatActivity {

    TextView lblMessage;
    EditText txtSendMessage;
    Button btnSend;

    /**
     * Read from the "ben" intent extra; its id is the client id in every request this screen
     * makes.
     */
    beneficiary ben;
    /**
     * Newest message date seen so far. It is set first from the history on the main thread, then
     * advanced by the timer thread, and is sent as lastReceivedDate by each poll.
     */
    Date latestChatDate;
    /** Polls for new messages once the history has arrived; cancelled when the screen is destroyed. */
    Timer timer;


    /**
     * Created when the activity is built on the main thread, so its callback appends polled text
     * to lblMessage there even though the messages are sent from the timer thread. Returning false
     * lets the handler's own default handleMessage run afterwards, which does nothing.
     */
    final Handler h = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            lblMessage.append((String)msg.obj + "\n");
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_ws);
        ben = (beneficiary) getIntent().getSerializableExtra("ben");
        lblMessage = findViewById(R.id.lblMessage);
        txtSendMessage = findViewById(R.id.txtSendMessage);
        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends nothing and shows nothing.
                if (txtSendMessage.getText().length() > 0){
                    webServiceManagement api = new webServiceManagement();
                    String URL = getResources().getString(R.string.server_name);
                    // Both clientID and agentID carry the beneficiary id, and clientType and
                    // chatDirection are fixed at 1. Direction 1 is what the history later prints
                    // as "Me:".
                    param[] parameter = {new param("clientID", Integer.toString(ben.getId())),
                            new param("clientType", Integer.toString(1)),
                            new param("chatDirection", Integer.toString(1)),
                            new param("body", txtSendMessage.getText().toString()),
                            new param("agentID", Integer.toString(ben.getId()))
                    };
                    // getXmlResponse returns the reply text directly, so this call runs on the
                    // main thread and the click handler waits for it.
                    String addChatResult = api.getXmlResponse(
                            "http://tempuri.org/", "addChattingSMS",
                            "http://tempuri.org/addChattingSMS",
                            URL + "/approval/approval.asmx",
                            parameter);
                    xmlParser xmlParse = new xmlParser();
                    Document doc = xmlParse.getDomElement(addChatResult);
                    // Each lookup step turns a missing document or element into null, so a
                    // malformed reply ends as an empty status instead of an exception.
                    NodeList nl = doc == null ? null : doc.getElementsByTagName("addChattingSMSResult");
                    Element e = nl == null ? null : (Element)nl.item(0);
                    String status = e == null ? "" : xmlParse.getValue(e, "Status");
                    // Only the literal text "true" counts as success; an empty or unreadable
                    // response is a failure. The message is echoed and the box cleared only then,
                    // so after a failed send the typed text stays for another try.
                    if (status.equals("true"))
                    {
                        lblMessage.append("Me: " + txtSendMessage.getText() + "\n");
                        txtSendMessage.setText("");
                    }
                    else{
                        // The OK button's listener is empty, so pressing it only closes the
                        // dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(ChattingWS.this).create();
                        alertDialog.setTitle("Acces-MS");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialog.setCancelable(true);
                        alertDialog.setMessage("Couldn't send message, check internet connectivity and try again later");
                        alertDialog.show();
                    }
                }
            }
        });
        // Polling depends on this task: the timer is only created in its onPostExecute, after the
        // history has been read.
        new AsyncGetPreviousChat().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null when the history reply was empty or its JSON failed to parse, because
        // no timer is created then. Cancelling stops further polls once the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Fetches the full history off the main thread; onPostExecute then prints it on the main
     * thread and starts polling.
     */
    private class AsyncGetPreviousChat extends AsyncTask<String, String, String> {
        /**
         * Not cancelable, so the screen stays covered until the history request finishes.
         */
        ProgressDialog pdLoading = new ProgressDialog(ChattingWS.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage("\tLoading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }
        @Override
        protected String doInBackground(String... params) {
            webServiceManagement api = new webServiceManagement();
            String URL = getResources().getString(R.string.server_name);
            param[] parameter = {new param("benID", Integer.toString(ben.getId()))};
            String chatResult = api.getXmlResponse(
                    "http://tempuri.org/", "getBenChattingSMS",
                    "http://tempuri.org/getBenChattingSMS",
                    URL + "/approval/approval.asmx",
                    parameter);
            // An empty reply skips parsing and yields null, which onPostExecute treats as no
            // history.
            if (!chatResult.equals(null) && !chatResult.equals(""))
            {
                xmlParser parser = new xmlParser();
                Document doc = parser.getDomElement(chatResult);
                NodeList chatNodes = doc == null ? null : doc.getElementsByTagName("getBenChattingSMSResult");
                Element chatRecords = chatNodes == null ? null : (Element)chatNodes.item(0);
                // The result element's text is itself a JSON array string, parsed later on the
                // main thread.
                return chatRecords == null ? null : chatRecords.getTextContent();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result){
            pdLoading.dismiss();
            // Collected so the last record's date can be read after the loop.
            List<chattingSMS> listChats = new ArrayList<chattingSMS>();
            pdLoading.dismiss();
            JSONArray jsonArray;
            //try to parse JSON Array from the json string got from response
            try {
                // With no history text nothing is shown and no timer is started, so new messages
                // are never polled on this screen.
                if (result != null && !result.equals(""))
                {
                    jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonResult = jsonArray.getJSONObject(i);
                        chattingSMS chat = new chattingSMS();
                        chat.setId(Integer.parseInt(jsonResult.getString("id")));
                        chat.setClientID(Integer.parseInt(jsonResult.getString("clientID")));

                        String chatBody = jsonResult.getString("body");
                        // A JSON null read with getString comes back as the text "null", so such a
                        // message is shown with an empty body.
                        if (chatBody.equals("null"))
                            chatBody = "";
                        chat.setBody(chatBody);

                        Date dateTime = null;
                        // The pattern needs milliseconds, e.g. "...T09:27:37.123". A value without
                        // ".SSS", as when they are zero, is read by the same pattern without them.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
                        try {
                            dateTime = format.parse(jsonResult.getString("chattingDate"));
                        } catch (ParseException e) {
                            // This overload takes a ParsePosition, so when the text still does not
                            // match it returns null instead of throwing, and the chat keeps a null
                            // date.
                            dateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(jsonResult.getString("chattingDate"), new ParsePosition(0));
                            e.printStackTrace();
                        }
                        chat.setChattingDate(dateTime);

                        chat.setAgentID(Integer.parseInt(jsonResult.getString("agentID")));
                        chat.setChatDirection(Byte.parseByte(jsonResult.getString("chatDirection")));

                        listChats.add(chat);

                        // Direction 1 marks the beneficiary's own messages; any other value is
                        // printed as from the admin.
                        if (chat.getChatDirection() == 1)
                            lblMessage.append("Me: " + chat.getBody() + "\n");
                        else
                            lblMessage.append("Admin: " + chat.getBody() + "\n");
                    }
                    // The last array element is taken as the newest, so the date used for polling
                    // depends on the server returning the history in date order.
                    if (listChats.size() > 0)
                        latestChatDate = listChats.get(listChats.size() - 1).getChattingDate();
                    else
                    {
                        // With an empty array, a fixed old date is used so the first poll asks for
                        // every message after it.
                        SimpleDateFormat m_ISO8601Local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        try {
                            latestChatDate = m_ISO8601Local.parse("2000-1-1T09:27:37Z");
                        } catch (ParseException e) {
                        }
                    }

                    checkUpdatesTimerTask chatTimerTask = new checkUpdatesTimerTask();
                    timer = new Timer();
                    // The first poll runs at once, then one runs every 2000 ms on the Timer's own
                    // background thread, which is why the task reaches the view only through h and
                    // runOnUiThread.
                    timer.schedule(chatTimerTask, 0, 2000);
                }
            } catch (JSONException e) {
                //if an error occurs
                Toast.makeText(ChattingWS.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Runs on the Timer thread: asks for messages after latestChatDate, advances that date, and
     * hands each message's text to h.
     */
    class checkUpdatesTimerTask extends TimerTask{
        @Override
        public void run() {
            webServiceManagement api = new webServiceManagement();
            String URL = getResources().getString(R.string.server_name);
            param[] parameter = {new param("benID", Integer.toString(ben.getId())),
                    new param("lastReceivedDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH).format(latestChatDate))};
            String chatResult = api.getXmlResponse(
                    "http://tempuri.org/", "getBenLatestSentToChattingSMS",
                    "http://tempuri.org/getBenLatestSentToChattingSMS",
                    URL + "/approval/approval.asmx",
                    parameter);

            xmlParser parser = new xmlParser();
            String parameterValue;
            // A failed poll (no connection) shows nothing; the next tick tries again.
            try {
                Document doc = parser.getDomElement(chatResult);
                NodeList chatNodes = doc.getElementsByTagName("getBenLatestSentToChattingSMSResult");
                Element chatRecords = (Element)chatNodes.item(0);
                parameterValue = chatRecords.getTextContent();
            } catch (NullPointerException e) {
                return;
            }

            JSONArray jsonArray;
            //try to parse JSON Array from the json string got from response
            try {
                // An empty result means no new messages, and the tick ends with nothing shown.
                if (!parameterValue.equals(null) && !parameterValue.equals(""))
                {
                    jsonArray = new JSONArray(parameterValue);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonResult = jsonArray.getJSONObject(i);
                        chattingSMS chat = new chattingSMS();
                        chat.setId(Integer.parseInt(jsonResult.getString("id")));
                        chat.setClientID(Integer.parseInt(jsonResult.getString("clientID")));

                        String chatBody = jsonResult.getString("body");
                        if (chatBody.equals("null"))
                            chatBody = "";
                        chat.setBody(chatBody);

                        Date dateTime = null;
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
                        try {
                            dateTime = format.parse(jsonResult.getString("chattingDate"));
                        } catch (ParseException e) {
                            // a date whose milliseconds are zero may come without them
                            dateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(jsonResult.getString("chattingDate"), new ParsePosition(0));
                            e.printStackTrace();
                        }
                        chat.setChattingDate(dateTime);
                        // Moved forward for each record, so after the loop it holds the last array
                        // element's date and the next tick asks only for later messages.
                        latestChatDate = chat.getChattingDate();

                        chat.setAgentID(Integer.parseInt(jsonResult.getString("agentID")));
                        chat.setChatDirection(Byte.parseByte(jsonResult.getString("chatDirection")));
                        Message msg = new Message();
                        // Every polled message is labelled "Admin:", whatever its chatDirection.
                        msg.obj = "Admin: " + chat.getBody();
                        // A new Message is made for each record, and h appends its text on the
                        // main thread in the order sent.
                        h.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                //if an error occurs; toasts are shown from the UI thread, not the timer thread
                final String error = e.toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChattingWS.this, error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
