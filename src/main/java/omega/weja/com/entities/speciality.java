/*
 * Holds a speciality's id and one name, which specialitySpinAdapter shows in both languages.
 */
package omega.weja.com.entities;

/**
 * One medical speciality.
 */
public class speciality {

	private int id;
	private String speciality;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSpeciality() {
		return speciality;
	}
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
}
