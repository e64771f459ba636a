/*
 * Plain data holder for one claim line. It holds dates, names and text fields alongside monetary
 * amounts and integer codes, all set and read through paired getters and setters with no checks.
 * It has only the implicit no-argument constructor, so every field keeps its Java default until
 * set.
 */
package omega.weja.com.entities;

import java.util.Date;

public class benClaim {
/**
 * Numeric fields default to 0 and the Date and String fields default to null, so an unset amount
 * reads as 0.0 rather than as missing.
 */
private int claimID;
private Date startDate;
private String providerName;
private String claimDiagnosis;
/**
 * The amount fields are plain doubles with no relation kept between them; the setters store
 * whatever they are given, including negatives.
 */
private double required;
private double benCoInsurance;
private String procedureArabic;
private double discount;
private double rejected;
private double net;
private double overCeiling;
/**
 * benefit is an int code and benefitName is a separate String; neither setter keeps the two in
 * step.
 */
private int benefit;
private int tooth;
private String procedureDescription;
private String benefitName;
public int getClaimID() {
	return claimID;
}
public void setClaimID(int claimID) {
	this.claimID = claimID;
}
public Date getStartDate() {
	return startDate;
}
public void setStartDate(Date startDate) {
	this.startDate = startDate;
}
public String getProviderName() {
	return providerName;
}
public void setProviderName(String providerName) {
	this.providerName = providerName;
}
public String getClaimDiagnosis() {
	return claimDiagnosis;
}
public void setClaimDiagnosis(String claimDiagnosis) {
	this.claimDiagnosis = claimDiagnosis;
}
public double getRequired() {
	return required;
}
public void setRequired(double required) {
	this.required = required;
}
public double getBenCoInsurance() {
	return benCoInsurance;
}
public void setBenCoInsurance(double benCoInsurance) {
	this.benCoInsurance = benCoInsurance;
}
public String getProcedureArabic() {
	return procedureArabic;
}
public void setProcedureArabic(String procedureArabic) {
	this.procedureArabic = procedureArabic;
}
public double getDiscount() {
	return discount;
}
public void setDiscount(double discount) {
	this.discount = discount;
}
public double getRejected() {
	return rejected;
}
public void setRejected(double rejected) {
	this.rejected = rejected;
}
public double getNet() {
	return net;
}
public void setNet(double net) {
	this.net = net;
}
public double getOverCeiling() {
	return overCeiling;
}
public void setOverCeiling(double overCeiling) {
	this.overCeiling = overCeiling;
}
public int getBenefit() {
	return benefit;
}
public void setBenefit(int benefit) {
	this.benefit = benefit;
}
public int getTooth() {
	return tooth;
}
public void setTooth(int tooth) {
	this.tooth = tooth;
}
public String getProcedureDescription() {
	return procedureDescription;
}
public void setProcedureDescription(String procedureDescription) {
	this.procedureDescription = procedureDescription;
}
public String getBenefitName() {
	return benefitName;
}
public void setBenefitName(String benefitName) {
	this.benefitName = benefitName;
}




}
