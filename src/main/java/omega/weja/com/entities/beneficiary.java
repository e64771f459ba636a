/*
 * Holds a beneficiary's identity, contact details, location ids and links to other records, with
 * plain getters and setters and no checks. It is Serializable so it can travel between screens as
 * the "ben" extra, which requires each field type to be serializable, as int, byte, String and
 * Date are.
 */
package omega.weja.com.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * One beneficiary (member or dependent) as the approval service returns it. Carried between
 * screens as the "ben" extra.
 */
public class beneficiary implements Serializable {

	/**
	 * MyApprovals passes this id to benApprovalRequestDAL to load the beneficiary's requests.
	 */
	private int id;
	private String benCode;
	/**
	 * The name is kept in two fields, benName and benNameEng.
	 */
	private String benName;
	private String benNameEng;
	private Date birthdate;
	/**
	 * A raw byte code with no meaning defined in this class.
	 */
	private byte gender;
	private String homeTel;
	private String officeTel;
	private String mobile;
	private String address;
	/**
	 * Location is kept as ids, a byte for the governorate and an int for the area, matching area's
	 * byte governorate field and int id.
	 */
	private byte governorate;
	private int area;
	private int orgID;
	private int relatedTo;
	private String pic;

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
	public String getBenNameEng() {
		return benNameEng;
	}
	public void setBenNameEng(String benNameEng) {
		this.benNameEng = benNameEng;
	}
	public Date getBirthdate() {
		return birthdate;
	}
	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}
	public byte getGender() {
		return gender;
	}
	public void setGender(byte gender) {
		this.gender = gender;
	}
	public String getHomeTel() {
		return homeTel;
	}
	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}
	public String getOfficeTel() {
		return officeTel;
	}
	public void setOfficeTel(String officeTel) {
		this.officeTel = officeTel;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public byte getGovernorate() {
		return governorate;
	}
	public void setGovernorate(byte governorate) {
		this.governorate = governorate;
	}
	public int getArea() {
		return area;
	}
	public void setArea(int area) {
		this.area = area;
	}
	public int getOrgID() {
		return orgID;
	}
	public void setOrgID(int orgID) {
		this.orgID = orgID;
	}
	public int getRelatedTo() {
		return relatedTo;
	}
	public void setRelatedTo(int relatedTo) {
		this.relatedTo = relatedTo;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
