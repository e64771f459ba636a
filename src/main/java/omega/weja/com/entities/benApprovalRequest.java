/*
 * Holds one approval request: its ids, the text shown in request rows and two timestamps. It is
 * Serializable so a whole request can pass between screens as an intent extra, which requires
 * every field type to be serializable, as int, String and Date are.
 */
package omega.weja.com.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * One approval request sent by a beneficiary. Carried to UpdateApprovalRequest as the "bar"
 * extra.
 */
public class benApprovalRequest implements Serializable {

	/**
	 * Shown as the request number in each row.
	 */
	private int id;
	/**
	 * Matches the beneficiary id that MyApprovals passes to the DAL when it fetches requests.
	 */
	private int benID;
	private String description;
	private int approvalID;
	private String status;
	private String comment;
	/**
	 * Both dates are formatted in requestsNeedMoreDataAdapter rows, so they must be set before a
	 * request is listed there.
	 */
	private Date requestDate;
	private Date lastModified;
	/**
	 * Shown only in rows of requests that need more data.
	 */
	private String requiredData;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getBenID() {
		return benID;
	}
	public void setBenID(int benID) {
		this.benID = benID;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getApprovalID() {
		return approvalID;
	}
	public void setApprovalID(int approvalID) {
		this.approvalID = approvalID;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public Date getRequestDate() {
		return requestDate;
	}
	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
	public String getRequiredData() {
		return requiredData;
	}
	public void setRequiredData(String requiredData) {
		this.requiredData = requiredData;
	}
}
