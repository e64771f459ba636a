/*
 * Holds a dependent's id, code, name and relation text. relativesAdapter shows the code, name and
 * relation, while relativeSpinAdapter shows only the name in both languages.
 */
package omega.weja.com.entities;

/**
 * One dependent of a beneficiary.
 */
public class relative {

	private int id;
	private String benCode;
	private String benName;
	/**
	 * Displayed as stored whatever lang is; nothing here translates it.
	 */
	private String relationTypeText;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBenCode() {
		return benCode;
	}
	public void setBenCode(String benCode) {
		this.benCode = benCode;
	}
	public String getBenName() {
		return benName;
	}
	public void setBenName(String benName) {
		this.benName = benName;
	}
	public String getRelationTypeText() {
		return relationTypeText;
	}
	public void setRelationTypeText(String relationTypeText) {
		this.relationTypeText = relationTypeText;
	}
}
