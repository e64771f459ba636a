/*
 * Holds a provider type's id with Arabic and English names. supplierTypeSpinAdapter shows typeEn
 * when lang is 1 and typeAr otherwise.
 */
package omega.weja.com.entities;

/**
 * One provider type, e.g. hospital or laboratory.
 */
public class supplierType {

	private int id;
	private String typeAr;
	private String typeEn;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTypeAr() {
		return typeAr;
	}
	public void setTypeAr(String typeAr) {
		this.typeAr = typeAr;
	}
	public String getTypeEn() {
		return typeEn;
	}
	public void setTypeEn(String typeEn) {
		this.typeEn = typeEn;
	}
}
