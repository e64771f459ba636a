/*
 * Holds one provider branch: two ids, display text, contact and map data, a rating, a recommended
 * flag and coordinates. Its location fields gov and area are text, unlike the numeric ids in
 * beneficiary, and providerListAdapter joins them with address into one line. It is Serializable
 * so it can pass as an extra, and every field is a primitive or a String.
 */
package omega.weja.com.entities;

import java.io.Serializable;

/**
 * One provider branch of the network. Carried to ApprovalRequest as the "prov" extra.
 */
public class provider implements Serializable {

	private int providerID;
	private int mainProviderID;
	private String name;
	private String type;
	/**
	 * gov, area and address are joined as "gov - area - address" in provider rows.
	 */
	private String gov;
	private String area;
	private String address;
	private String tel;
	private String googleMapURL;
	private String speciality;
	private String academicDegree;
	private String category;
	/**
	 * Unset fields keep Java defaults: 0 for insuranceRating and false for recommended.
	 */
	private int insuranceRating;
	private boolean recommended;
	/**
	 * Both coordinates stay 0.0 until they are set.
	 */
	private double latitude;
	private double longitude;

	public int getProviderID() {
		return providerID;
	}
	public void setProviderID(int providerID) {
		this.providerID = providerID;
	}
	public int getMainProviderID() {
		return mainProviderID;
	}
	public void setMainProviderID(int mainProviderID) {
		this.mainProviderID = mainProviderID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getGov() {
		return gov;
	}
	public void setGov(String gov) {
		this.gov = gov;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getGoogleMapURL() {
		return googleMapURL;
	}
	public void setGoogleMapURL(String googleMapURL) {
		this.googleMapURL = googleMapURL;
	}
	public String getSpeciality() {
		return speciality;
	}
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
	public String getAcademicDegree() {
		return academicDegree;
	}
	public void setAcademicDegree(String academicDegree) {
		this.academicDegree = academicDegree;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getInsuranceRating() {
		return insuranceRating;
	}
	public void setInsuranceRating(int insuranceRating) {
		this.insuranceRating = insuranceRating;
	}
	public boolean isRecommended() {
		return recommended;
	}
	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
