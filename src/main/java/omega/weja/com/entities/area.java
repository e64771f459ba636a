/*
 * Holds an area's int id, the id of its governorate as a byte, and its Arabic and English names,
 * with getters and setters only.
 */
package omega.weja.com.entities;

/**
 * One area of a governorate.
 */
public class area {

	private int id;
	/**
	 * Stored as a byte like beneficiary's governorate, while governorate's own id is an int.
	 */
	private byte governorate;
	private String arabicName;
	private String englishName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public byte getGovernorate() {
		return governorate;
	}
	public void setGovernorate(byte governorate) {
		this.governorate = governorate;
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
