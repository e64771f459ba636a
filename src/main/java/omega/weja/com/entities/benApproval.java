/*
 * Plain data holder for one approval record. It is filled either through the eight-argument
 * constructor or field by field through setters, and the getters return the stored values
 * unchanged.
 */
package omega.weja.com.entities;

import java.util.Date;

public class benApproval {
	
	private int id;
	private String supplier = null;
	private String itemNameArabic = null;
	private String status = null;
	private Date approvalDate = null;
	/**
	 * Boxed, so it can hold null, which is where the default constructor leaves it; callers that
	 * unbox it must check for null first.
	 */
	private Double approvedCostCeiling   = null;
	private int claimFormID;
	private String benefit = null;
	/**
	 * Neither constructor sets this, so it stays null until setCanBePrintedByClient is called, and
	 * unboxing it to boolean before then throws.
	 */
	private Boolean canBePrintedByClient;
	public benApproval(){}
	/**
	 * Assigns every field except canBePrintedByClient through its setter.
	 */
	public benApproval(int id,
			String supplier,
			String itemNameArabic,
			String status,
			Date approvalDate,
			Double approvedCostCeiling,
			int claimFormID,
			String Benefit){
		setId(id);
		setSupplier(supplier);
		setItemNameArabic(itemNameArabic);
		setStatus(status);
		setApprovalDate(approvalDate);
		setApprovedCostCeiling(approvedCostCeiling);
		setClaimFormID(claimFormID);
		setBenefit(Benefit);
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSupplier() {
		return supplier;
	}
	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
	public String getItemNameArabic() {
		return itemNameArabic;
	}
	public void setItemNameArabic(String itemNameArabic) {
		this.itemNameArabic = itemNameArabic;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Date getApprovalDate() {
		return approvalDate;
	}
	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}
	public Double getApprovedCostCeiling() {
		return approvedCostCeiling;
	}
	public void setApprovedCostCeiling(Double approvedCostCeiling) {
		this.approvedCostCeiling = approvedCostCeiling;
	}
	public int getClaimFormID() {
		return claimFormID;
	}
	public void setClaimFormID(int claimFormID) {
		this.claimFormID = claimFormID;
	}
	public String getBenefit() {
		return benefit;
	}
	public void setBenefit(String benefit) {
		this.benefit = benefit;
	}
	public Boolean getCanBePrintedByClient() {
		return canBePrintedByClient;
	}
	public void setCanBePrintedByClient(Boolean canBePrintedByClient) {
		this.canBePrintedByClient = canBePrintedByClient;
	}
	
	
	
}
