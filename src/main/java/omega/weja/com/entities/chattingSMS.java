/*
 * Plain data holder for one chat message: ids, a body, a timestamp and two byte-sized codes, read
 * and written through paired accessors with no checks.
 */
package omega.weja.com.entities;

import java.util.Date;

public class chattingSMS {
	private int id ;
	private int clientID ;
	/**
	 * clientType and chatDirection are bytes, so any code stored in them must fit in -128 to 127,
	 * and both default to 0.
	 */
	private byte clientType ;
	private String body ;
	private Date chattingDate ;
	private int agentID;
	private byte chatDirection;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getClientID() {
		return clientID;
	}
	public void setClientID(int clientID) {
		this.clientID = clientID;
	}
	public byte getClientType() {
		return clientType;
	}
	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public Date getChattingDate() {
		return chattingDate;
	}
	public void setChattingDate(Date chattingDate) {
		this.chattingDate = chattingDate;
	}
	public int getAgentID() {
		return agentID;
	}
	public void setAgentID(int agentID) {
		this.agentID = agentID;
	}
	public byte getChatDirection() {
		return chatDirection;
	}
	public void setChatDirection(byte chatDirection) {
		this.chatDirection = chatDirection;
	}
	
}
