/*
 * Holds a governorate's int id and its Arabic and English names. govSpinAdapter shows the English
 * name when lang is 1 and the Arabic name otherwise.
 */
package omega.weja.com.entities;

/**
 * One governorate.
 */
public class governorate {

	/**
	 * An int here, while area and beneficiary store governorate ids as a byte.
	 */
	private int id;
	private String arabicName;
	private String englishName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getArabicName() {
		return arabicName;
	}
	public void setArabicName(String arabicName) {
		this.arabicName = arabicName;
	}
	public String getEnglishName() {
		return englishName;
	}
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}
}
