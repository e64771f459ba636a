/*
 * Holds one chat line's text, ids and display fields as public mutable fields that the activity
 * sets directly.
 */
package omega.weja.com;

import java.util.Random;

// ChatMessage.java: This class represents a chat message.
public class ChatMessage {

    public String body, msgid, sender, receiver, senderName, Date, Time;
    public boolean isMine;

    public ChatMessage(String sender, String receiver, String body,
                       String msgid, boolean isMine) {
        this.body = body;
        this.isMine = isMine;
        this.sender = sender;
        this.msgid = msgid;
        this.receiver = receiver;
        this.senderName = sender;
    }

    /**
     * Appends a dash and a zero-padded random 0–99, e.g. "42" becomes "42-07"; each call adds
     * another suffix.
     */
    public void setMsgID() {
        msgid += "-" + String.format("%02d", (new Random()).nextInt(100));
    }

}
