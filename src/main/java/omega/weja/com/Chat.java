/*
 * Shows a chat between the beneficiary passed in the Intent and an administrator, backed by SOAP
 * calls to the approval web service. onCreate loads the whole history with AsyncGetPreviousChat.
 * Its result sets latestChatDate and starts a Timer that every two seconds runs
 * checkUpdatesTimerTask, which asks only for messages after that date and hands each one to the UI
 * thread through the Handler h. Sending posts the text to the service first and adds it to the
 * list only when the reply status is "true". onStop cancels the timer and onStart rebuilds it, but
 * only once latestChatDate exists, so polling never begins before the history has loaded.
 */
package omega.weja.com;

import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import omega.weja.com.customAdapter.ChatAdapter;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.entities.chattingSMS;
import omega.weja.com.helper.CommonMethods;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Chat extends AppCompatActivity implements View.OnClickListener {

    private EditText msg_edittext;

    private Random random;

    /**
     * Static, so each new Chat instance replaces the list and adapter reachable through the class;
     * onCreate creates both again.
     */
    public static ArrayList<ChatMessage> chatlist;
    public static ChatAdapter chatAdapter;
    ListView msgListView;
    Timer checkUpdatesTimer;
    /**
     * Date of the newest message seen, null until the history load finishes. It is sent as
     * lastReceivedDate on each poll and moved forward by every polled message. The history load
     * writes it on the UI thread and polling writes it on the timer thread.
     */
    Date latestChatDate;
    beneficiary ben;
    /**
     * Either 1 or 2, taken from the "lang" preference and forwarded to every screen opened from
     * the drawer.
     */
    Integer lang;

    private String user1 = "chatuser", user2 = "chatuser1";

    /**
     * Built with the activity on the main thread, so handleMessage runs there; the timer thread
     * posts polled text here because views may only be changed from the UI thread. Returning false
     * also lets the Handler's own handleMessage run, which does nothing for a plain Handler.
     */
    final Handler h = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            receiveTextMessage((String) msg.obj);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle("Chat");

        // Every outgoing and polling request uses ben.getId(), so the Intent must carry a
        // serializable beneficiary under "ben".
        ben = (beneficiary)getIntent().getSerializableExtra("ben");
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String language = prefs.getString("lang", null);
        // TextUtils.isEmpty covers both a missing (null) and an empty preference; for example "2"
        // or any other text reaches the else branch and gives 2.
        if (TextUtils.isEmpty(language)) {
            lang = 1;
        }
        else if(language.equals("") || language.equals("1"))
        {
            lang = 1;
        }
        else
        {
            lang = 2;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageButton btnBack = toolbar.findViewById(R.id.ibtnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Chat.this.finish();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Each screen item finishes this activity before starting the next and carries ben and
        // lang. The language item flips the stored "lang" between "1" and "2", and the exit item
        // clears every preference; both return to Login without extras.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Handle navigation view item clicks here.
                        int id = item.getItemId();

                        if (id == R.id.navNetwork) {
                            Intent intent = new Intent(Chat.this, SupplierNetwork.class);
                            intent.putExtra("ben", ben);
                            intent.putExtra("lang", lang);
                            finish();
                            startActivity(intent);
                        } else if (id == R.id.navApproval) {
                            Intent intent = new Intent(Chat.this, ApprovalMenu.class);
                            intent.putExtra("ben", ben);
                            intent.putExtra("lang", lang);
                            finish();
                            startActivity(intent);
                        } else if (id == R.id.navClaim) {
                            Intent intent = new Intent(Chat.this, MyClaims.class);
                            intent.putExtra("ben", ben);
                            intent.putExtra("lang", lang);
                            finish();
                            startActivity(intent);
                        } else if (id == R.id.navRelatives) {
                            Intent intent = new Intent(Chat.this, MyRelatives.class);
                            intent.putExtra("ben", ben);
                            intent.putExtra("lang", lang);
                            finish();
                            startActivity(intent);
                        } else if (id == R.id.navMyData) {
                            Intent intent = new Intent(Chat.this, MyQR.class);
                            intent.putExtra("ben", ben);
                            intent.putExtra("lang", lang);
                            finish();
                            startActivity(intent);
                        } else if (id == R.id.navLang) {
                            SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();

                            if(lang == 1) {
                                editor.putString("lang", Integer.toString(2));
                                Intent intent = new Intent(Chat.this, Login.class);
                                // commit writes synchronously, so the new value is stored before
                                // Login is started.
                                editor.commit();
                                finish();
                                startActivity(intent);
                            }
                            else {
                                editor.putString("lang", Integer.toString(1));
                                Intent intent = new Intent(Chat.this, Login.class);
                                editor.commit();
                                finish();
                                startActivity(intent);
                            }
                        } else if (id == R.id.navExit) {
                            SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.clear();
                            editor.commit();
                            Intent intent = new Intent(Chat.this, Login.class);
                            finish();
                            startActivity(intent);
                        } else if (id == R.id.navChat) {
                            // Already on this screen, so only a toast is shown.
                            Toast.makeText(Chat.this, "Chat", Toast.LENGTH_SHORT).show();
                        } else if (id == R.id.navContactUs) {
                            Intent intent = new Intent(Chat.this, ContactUs.class);
                            intent.putExtra("ben", ben);
                            intent.putExtra("lang", lang);
                            finish();
                            startActivity(intent);
                        } else if (id == R.id.navRaiting) {
                            Intent intent = new Intent(Chat.this, AppRating.class);
                            intent.putExtra("ben", ben);
                            intent.putExtra("lang", lang);
                            finish();
                            startActivity(intent);
                        } else if (id == R.id.navAbout) {
                            Intent intent = new Intent(Chat.this, about.class);
                            intent.putExtra("ben", ben);
                            intent.putExtra("lang", lang);
                            finish();
                            startActivity(intent);
                        }

                        // Runs for every item, including the ones that have already called finish.
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });

        random = new Random();

        msg_edittext = findViewById(R.id.messageEditText);
        msgListView = findViewById(R.id.msgListView);
        ImageButton sendButton = findViewById(R.id.sendMessageButton);
        // ----Set autoscroll of listview when a new message arrives----//
        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Stacking from the bottom keeps a short list next to the input field.
        msgListView.setStackFromBottom(true);

        // A fresh list on each onCreate; messages are added only through chatAdapter, which is
        // given this list.
        chatlist = new ArrayList<>();
        chatAdapter = new ChatAdapter(Chat.this, chatlist);
        msgListView.setAdapter(chatAdapter);


        sendButton.setOnClickListener(this);

        //Get Already exisiting chats from database
        new AsyncGetPreviousChat().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling stopped in onStop starts again from the newest message seen, once the history
        // has loaded.
        if (latestChatDate != null) {
            // A new Timer is needed because a cancelled Timer cannot schedule again; a delay of 0
            // polls at once, then every 2000 ms.
            checkUpdatesTimer = new Timer();
            checkUpdatesTimer.schedule(new checkUpdatesTimerTask(), 0, 2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer exists only after the history load succeeds. onStart starts it again when
        // the screen comes back.
        if (checkUpdatesTimer != null) {
            // Cancelling stops later runs; a run already in progress still finishes.
            checkUpdatesTimer.cancel();
        }
    }

    /**
     * Only the superclass state is saved, so after recreation onCreate reloads the history from
     * the service.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Adds a message shown as the user's own (isMine true); the caller builds the "Me: " prefix
     * and timestamp. Empty text is ignored. The id is a random 0–999 number plus the two-digit
     * suffix from setMsgID, e.g. "42-07". Date and Time record when it was added to the list, and
     * the input field is emptied as well.
     */
    public void sendTextMessage(String msgText) {
        if (!msgText.equalsIgnoreCase("")) {
            final ChatMessage chatMessage = new ChatMessage(user1, user2,
                    msgText, "" + random.nextInt(1000), true);
            chatMessage.setMsgID();
            chatMessage.body = msgText;

            //################# Get Current Date #################//
            chatMessage.Date = CommonMethods.getCurrentDate();
            //################# Get Current Date #################//
            //################# Get Current Time #################//
            chatMessage.Time = CommonMethods.getCurrentTime();
            //################# Get Current Time #################//

            msg_edittext.setText("");

            chatAdapter.add(chatMessage);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as sendTextMessage, but with sender and receiver swapped and isMine false, and it
     * leaves the input field alone. It must run on the UI thread; h and onPostExecute both call it
     * there.
     */
    public void receiveTextMessage(String msgText) {
        if (!msgText.equalsIgnoreCase("")) {
            final ChatMessage chatMessage = new ChatMessage(user2,
                    user1, msgText, "" + random.nextInt(1000), false);
            chatMessage.setMsgID();
            chatMessage.body = msgText;
            chatMessage.Date = CommonMethods.getCurrentDate();

            //################# Get Current Time #################//
            chatMessage.Time = CommonMethods.getCurrentTime();
            //################# Get Current Time #################//

            chatAdapter.add(chatMessage);
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendMessageButton:
                // An empty field does nothing.
                if (msg_edittext.getText().length() > 0) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Acces-MS");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);

                    webServiceManagement webServiceManager = new webServiceManagement();
                    String address = getResources().getString(R.string.server_name);
                    xmlParser parser = new xmlParser();
                    // clientType and chatDirection are fixed at 1; direction 1 is what the history
                    // load shows as "Me:". agentID carries the beneficiary id as well.
                    param[] parameters = {
                            new param("clientID", Integer.toString(ben.getId())),
                            new param("clientType", Integer.toString(1)),
                            new param("chatDirection", Integer.toString(1)),
                            new param("body", msg_edittext.getText().toString()),
                            new param("agentID", Integer.toString(ben.getId()))
                    };

                    String XmlResponse = null;
                    String Status;
                    try {
                        // The request completes before any message is added to the list.
                        XmlResponse = webServiceManager.getXmlResponse("http://tempuri.org/", "addChattingSMS", "http://tempuri.org/addChattingSMS", address + "/approval/approval.asmx", parameters);
                        Document doc = parser.getDomElement(XmlResponse);
                        NodeList nl = doc.getElementsByTagName("addChattingSMSResult");
                        Element e = (Element) nl.item(0);
                        Status = parser.getValue(e, "Status");
                    } catch (Exception e) {
                        builder.setMessage("Check internet connectivity and try again later");
                        builder.create().show();
                        return;
                    }
                    // Only the exact string "true" counts as success.
                    if (Status.equals("true")) {
                        SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                        String todaysts = sd.format(new Date());
                        // Built from the field before sendTextMessage empties it; e.g. "hello"
                        // becomes "Me: hello", a newline, then the date and a time such as
                        // "14:05".
                        String msgText = "Me: " + msg_edittext.getEditableText().toString() + "\n" + todaysts;
                        sendTextMessage(msgText);
                    } else {
                        builder.setMessage("Couldn't send message, check internet connectivity and try again later");
                        builder.create().show();
                    }
                }
                break;
        }
    }


    /**
     * Runs on the Timer's own thread, so it touches the screen only through h or runOnUiThread.
     */
    class checkUpdatesTimerTask extends TimerTask {
        //Tasks to be performed
        @Override
        public void run() {
            webServiceManagement webServiceManager = new webServiceManagement();
            String address = getResources().getString(R.string.server_name);
            xmlParser parser = new xmlParser();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            param[] parameters = {
                    new param("benID", Integer.toString(ben.getId())),
                    new param("lastReceivedDate", sdf.format(latestChatDate))
            };

            String XmlResponse = null;
            Document doc;
            NodeList nl;
            Element e;
            JSONArray myJson;
            String resTxt = "";

            try {
                XmlResponse = webServiceManager.getXmlResponse("http://tempuri.org/", "getBenLatestSentToChattingSMS", "http://tempuri.org/getBenLatestSentToChattingSMS", address + "/approval/approval.asmx", parameters);
                doc = parser.getDomElement(XmlResponse);
                nl = doc.getElementsByTagName("getBenLatestSentToChattingSMSResult");
                e = (Element) nl.item(0);
                resTxt = e.getTextContent();
            } catch (Exception ex) {
                return;
            }
            try {
                // An empty result means nothing new arrived.
                if (!resTxt.equals(null) && !resTxt.equals("")) {

                    myJson = new JSONArray(resTxt);
                    for (int i = 0; i < myJson.length(); i++) {
                        JSONObject pnObj = myJson.getJSONObject(i);

                        chattingSMS SMS = new chattingSMS();
                        SMS.setId(Integer.parseInt(pnObj.getString("id")));
                        SMS.setClientID(Integer.parseInt(pnObj.getString("clientID")));
                        String body = pnObj.getString("body");
                        // A body that reads "null" is shown as empty text.
                        if (body.equals("null")) {
                            body = "";
                        }
                        SMS.setBody(body);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
                        Date chattingDate;
                        // The fallback uses the two-argument parse, which returns null instead of
                        // throwing when the text does not match.
                        try {
                            chattingDate = sdf2.parse(pnObj.getString("chattingDate"));
                        } catch (ParseException exp) {
                            // a date whose milliseconds are zero may come without them
                            chattingDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(pnObj.getString("chattingDate"), new ParsePosition(0));
                            exp.printStackTrace();
                        }
                        SMS.setChattingDate(chattingDate);
                        // Updated per message, so after the loop it holds the last element's date,
                        // and the next request asks from there.
                        latestChatDate = SMS.getChattingDate();
                        SMS.setAgentID(Integer.parseInt(pnObj.getString("agentID")));
                        SMS.setChatDirection(Byte.parseByte(pnObj.getString("chatDirection")));

                        SimpleDateFormat sdf3 = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                        String todaysts = sdf3.format(SMS.getChattingDate());
                        Message msg = new Message();
                        // Every polled message is labelled "Admin:", whatever its chatDirection.
                        msg.obj = "Admin: " + SMS.getBody() + "\n" + todaysts;
                        h.sendMessage(msg);
                    }
                }
            } catch (JSONException ex) {
                // Toasts must be shown from the UI thread, not the timer thread
                final String error = ex.toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Chat.this, error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Loads the whole history once. doInBackground runs the request off the UI thread and returns
     * the result element's text, or null on any failure. onPostExecute, on the UI thread, fills
     * the list and starts polling.
     */
    private class AsyncGetPreviousChat extends AsyncTask<String, String, String> {
        /**
         * Created when the task is constructed, which happens in onCreate on the UI thread with
         * the activity as context.
         */
        ProgressDialog pdLoading = new ProgressDialog(Chat.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tLoading...");
            // Not cancelable, so the screen stays blocked until the load ends.
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            webServiceManagement webServiceManager = new webServiceManagement();
            String address = getResources().getString(R.string.server_name);
            xmlParser parser = new xmlParser();
            param[] parameters = {
                    new param("benID", Integer.toString(ben.getId()))
            };

            String XmlResponse = null;
            Document doc;
            NodeList nl;
            Element e;
            String resTxt = "";
            try {
                XmlResponse = webServiceManager.getXmlResponse("http://tempuri.org/", "getBenChattingSMS", "http://tempuri.org/getBenChattingSMS", address + "/approval/approval.asmx", parameters);
                // An empty reply falls through to return null, which onPostExecute treats like a
                // failure.
                if (!XmlResponse.equals(null) && !XmlResponse.equals("")) {
                    doc = parser.getDomElement(XmlResponse);
                    nl = doc.getElementsByTagName("getBenChattingSMSResult");
                    e = (Element) nl.item(0);
                    resTxt = e.getTextContent();
                    return resTxt;
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            pdLoading.dismiss();
            List<chattingSMS> SMS_List = new ArrayList<chattingSMS>();
            pdLoading.dismiss();
            try {
                // Null or empty means the request failed; returning here leaves latestChatDate
                // null, so neither this method nor onStart starts polling for this instance.
                if (TextUtils.isEmpty(result)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Chat.this);
                    builder.setTitle("Acces-MS");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    builder.setMessage("Please check internet connectivity");
                    builder.create().show();
                    return;
                }
                JSONArray myJson = new JSONArray(result);
                for (int i = 0; i < myJson.length(); i++) {
                    JSONObject pnObj = myJson.getJSONObject(i);
                    chattingSMS SMS = new chattingSMS();
                    SMS.setId(Integer.parseInt(pnObj.getString("id")));
                    SMS.setClientID(Integer.parseInt(pnObj.getString("clientID")));
                    String body = pnObj.getString("body");
                    if (body.equals("null")) {
                        body = "";
                    }
                    SMS.setBody(body);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
                    Date chattingDate;
                    try {
                        chattingDate = sdf.parse(pnObj.getString("chattingDate"));
                    } catch (ParseException e) {
                        // a date whose milliseconds are zero may come without them
                        chattingDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(pnObj.getString("chattingDate"), new ParsePosition(0));
                        e.printStackTrace();
                    }
                    SMS.setChattingDate(chattingDate);
                    SMS.setAgentID(Integer.parseInt(pnObj.getString("agentID")));
                    SMS.setChatDirection(Byte.parseByte(pnObj.getString("chatDirection")));
                    SMS_List.add(SMS);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                    // Direction 1 is shown as the user's own message and any other value as the
                    // administrator's. Both go through the same methods as live messages, so their
                    // Date and Time fields hold the load time while the text carries the stored
                    // time.
                    if (SMS.getChatDirection() == 1) {
                        sendTextMessage("Me: " + SMS.getBody() + "\n" + sdf2.format(SMS.getChattingDate()));
                    } else {
                        receiveTextMessage("Admin: " + SMS.getBody() + "\n" + sdf2.format(SMS.getChattingDate()));
                    }
                }
                if (SMS_List.size() > 0) {
                    // The last array element's date becomes the starting point for polling.
                    latestChatDate = SMS_List.get(SMS_List.size() - 1).getChattingDate();
                } else {
                    // With no history, polling starts from this fixed early date, so the first
                    // poll asks for everything after it.
                    String earliestDate = "2000-1-1T09:27:37Z";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    try {
                        latestChatDate = sdf.parse(earliestDate);
                    } catch (ParseException exp) {

                    }
                }
                //Get latest messages regularly, unless the screen stopped meanwhile: onStart
                // starts them when it comes back
                checkUpdatesTimerTask checkUpdatesTask = new checkUpdatesTimerTask();
                // If the screen stopped while loading, no timer starts here; onStart finds
                // latestChatDate set and starts one when the screen returns. Without this check a
                // timer would run while stopped, with nothing to cancel it.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    checkUpdatesTimer = new Timer();
                    //Timer to check updates every two seconds
                    checkUpdatesTimer.schedule(checkUpdatesTask, 0, 2000);
                }
            } catch (JSONException ex) {
                // A malformed array shows the parser's message; the list keeps whatever was added
                // before the failure, and polling does not start.
                Toast.makeText(Chat.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
