/*
 * Plain data holder pairing a supplier id and a beneficiary id with a rating value.
 */
package omega.weja.com.entities;

public class supplierRating {
	private int id;
	private int supplierID;
	private int benID;
	private int rating;
	
	public supplierRating(){}
	/**
	 * Sets id directly and the other three fields through their setters; the default constructor
	 * leaves all four at 0.
	 */
	public supplierRating(int id, int suppID,int benID, int rating)
	{
		this.id=id;
		setSupplierID(suppID);
		setBenID(benID);
		setRating(rating);
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSupplierID() {
		return supplierID;
	}
	public void setSupplierID(int supplierID) {
		this.supplierID = supplierID;
	}
	public int getBenID() {
		return benID;
	}
	public void setBenID(int benID) {
		this.benID = benID;
	}
	public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
}
