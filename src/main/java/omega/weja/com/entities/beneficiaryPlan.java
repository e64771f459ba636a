/*
 * Holds a plan's id and its start and end dates. Unlike beneficiary it is not Serializable, so it
 * cannot be passed as a Serializable extra.
 */
package omega.weja.com.entities;

import java.util.Date;

/**
 * The coverage period of a beneficiary's plan.
 */
public class beneficiaryPlan {

	private int id;
	private Date startDate;
	private Date endDate;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
