/*
 * Fetches one beneficiary record from the approval SOAP service, either by ID plus birthdate or by
 * ID alone, and maps the reply into a beneficiary. Each method reads the server base from the
 * server_name string resource through the stored Context, builds param pairs, calls getXmlResponse
 * on approval/approval.asmx, then parses the reply with xmlParser and reads child values from the
 * first response element. A failure on a required field makes the method return null. A failure on
 * an optional field or a date only leaves that field unset.
 */
package omega.weja.com.dal;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import omega.weja.com.R;
import omega.weja.com.entities.beneficiary;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class beneficiaryDAL {

    /**
     * Used only to look up the server_name string resource that starts every endpoint URL.
     */
    Context c;

    public beneficiaryDAL(Context c) {
        this.c = c;
    }

    /**
     * Sends the ID and the formatted birthdate to getBenByBirthdateAndID. It fills the beneficiary
     * from the children of the first getBenByBirthdateAndIDResponse element, including the phone,
     * address and location values that getBenByID does not read.
     */
    public beneficiary getBenByBirthdateAndID(int id, Date birthdate) {

        beneficiary b = new beneficiary();

        xmlParser p = new xmlParser();
        webServiceManagement wsU = new webServiceManagement();
        String s = c.getResources().getString(R.string.server_name);
        param[] pa = new param[2];
        pa[0] = new param("benID", id + "");
        // The Z is a quoted literal, so the date is written in the device's default time zone with
        // no offset conversion: a Date at local midnight on 1 May 1990 is sent as
        // 1990-05-01T00:00:00Z.
        SimpleDateFormat zFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        String bd = zFormatter.format(birthdate);
        pa[1] = new param("birthdate", bd);
        // The call sits before the try block, so an exception thrown by getXmlResponse itself is
        // not caught here and reaches the caller.
        String dataXml = wsU.getXmlResponse("http://tempuri.org/",
                "getBenByBirthdateAndID",
                "http://tempuri.org/getBenByBirthdateAndID",
                s + "/approval/approval.asmx", pa);
        try {

            Document doc = p.getDomElement(dataXml);
            // ID, Gender and OrgID are required: if their text does not parse as a number, the
            // exception reaches the outer catch and the whole result becomes null.
            b.setId(Integer.parseInt(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0), "ID")));
            b.setBenCode(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0),
                    "BenCode"));
            b.setBenName(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0),
                    "BenName"));
            b.setBenNameEng(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0),
                    "BenNameEng"));
            // Reply dates are read as local time in the device's default zone. DateFormat.parse
            // stops after the seconds, so trailing text such as fractional seconds is ignored.
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Date benBirthdate = null;
            // A birthdate that fails to parse only leaves benBirthdate null, and the rest of the
            // record is still filled and returned.
            try {
                benBirthdate = format.parse(p.getValue((Element) doc
                        .getElementsByTagName("getBenByBirthdateAndIDResponse")
                        .item(0), "Birthdate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            b.setBirthdate(benBirthdate);

            // Byte.parseByte accepts only -128 to 127, so a gender text such as 300 throws and
            // nulls the whole record.
            b.setGender(Byte.parseByte(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0),
                    "Gender")));
            b.setHomeTel(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0),
                    "HomeTel"));
            b.setOfficeTel(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0),
                    "OfficeTel"));
            b.setMobile(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0),
                    "Mobile"));
            b.setAddress(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0),
                    "Address"));
            // Governorate, Area and RelatedTo are optional. Any exception, such as an empty or
            // non-numeric value, is swallowed and that setter is simply skipped.
            try {
                b.setGovernorate(Byte.parseByte(p.getValue(
                        (Element) doc.getElementsByTagName(
                                "getBenByBirthdateAndIDResponse").item(0),
                        "Governorate")));
            } catch (Exception e) {
            }
            try {
                b.setArea(Integer.parseInt(p.getValue(
                        (Element) doc.getElementsByTagName(
                                "getBenByBirthdateAndIDResponse").item(0),
                        "Area")));
            } catch (Exception e) {
            }
            b.setOrgID(Integer.parseInt(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0),
                    "OrgID")));
            try {
                b.setRelatedTo(Integer.parseInt(p.getValue(
                        (Element) doc.getElementsByTagName(
                                "getBenByBirthdateAndIDResponse").item(0),
                        "RelatedTo")));
            } catch (Exception e) {
            }
            b.setPic(p.getValue(
                    (Element) doc.getElementsByTagName(
                            "getBenByBirthdateAndIDResponse").item(0), "Pic"));

        } catch (Exception e) {
            // A failure on any required step discards the partly filled beneficiary, so callers
            // get null instead of a half-built record.
            b = null;
        }
        return b;
    }

    /**
     * Follows the same flow as getBenByBirthdateAndID but sends only the ID to getBenByID. It
     * reads ID, code, name, birthdate, gender, org, relation and picture, leaving the English
     * name, phone, address and location values unset.
     */
    public beneficiary getBenByID(int ID) {
        beneficiary b = new beneficiary();

        xmlParser p = new xmlParser();
        webServiceManagement wsU = new webServiceManagement();
        String s = c.getResources().getString(R.string.server_name);
        param[] pa = new param[1];
        pa[0] = new param("benID", ID + "");
        String dataXml = wsU.getXmlResponse("http://tempuri.org/",
                "getBenByID", "http://tempuri.org/getBenByID", s
                        + "/approval/approval.asmx", pa);
        try {

            Document doc = p.getDomElement(dataXml);
            b.setId(Integer.parseInt(p.getValue(
                    (Element) doc.getElementsByTagName("getBenByIDResponse")
                            .item(0), "ID")));
            b.setBenCode(p.getValue(
                    (Element) doc.getElementsByTagName("getBenByIDResponse")
                            .item(0), "BenCode"));
            b.setBenName(p.getValue(
                    (Element) doc.getElementsByTagName("getBenByIDResponse")
                            .item(0), "BenName"));
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Date benBirthdate = null;
            try {
                benBirthdate = format.parse(p.getValue((Element) doc
                        .getElementsByTagName("getBenByIDResponse").item(0),
                        "Birthdate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            b.setBirthdate(benBirthdate);

            b.setGender(Byte.parseByte(p.getValue(
                    (Element) doc.getElementsByTagName("getBenByIDResponse")
                            .item(0), "Gender")));

            // OrgID is required here too, while RelatedTo below is optional and skipped on any
            // failure.
            b.setOrgID(Integer.parseInt(p.getValue(
                    (Element) doc.getElementsByTagName("getBenByIDResponse")
                            .item(0), "OrgID")));
            try {
                b.setRelatedTo(Integer.parseInt(p.getValue(
                        (Element) doc.getElementsByTagName("getBenByIDResponse")
                                .item(0), "RelatedTo")));
            } catch (Exception e) {
            }
            b.setPic(p.getValue(
                    (Element) doc.getElementsByTagName("getBenByIDResponse")
                            .item(0), "Pic"));

        } catch (Exception e) {
            b = null;
        }
        return b;

    }

}
