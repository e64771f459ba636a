/*
 * Loads governorates from web services: a single record by ID from commonWS.asmx, and lists from
 * supplier/supplierWS.asmx. One list is headed by a prompt entry for a selection list. Every
 * method builds its endpoint from the server_name resource read through the stored Context and
 * reads child values from parsed XML with xmlParser.
 */
package omega.weja.com.dal;

import android.content.Context;

import omega.weja.com.R;
import omega.weja.com.entities.governorate;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class governorateDAL {

    Context c;

    public governorateDAL(Context c) {
        this.c = c;
    }

    /**
     * Returns null if parsing the reply or converting the ID fails. Both names are copied as
     * returned.
     */
    public governorate getGovernorateByID(int id) {
        governorate gov = new governorate();
        xmlParser p = new xmlParser();
        webServiceManagement wsU = new webServiceManagement();
        String s = c.getResources().getString(R.string.server_name);
        param[] pa = new param[1];
        pa[0] = new param("govID", id + "");
        String dataXml = wsU.getXmlResponse("http://tempuri.org/",
                "getGovernorateByID", "http://tempuri.org/getGovernorateByID",
                s + "/commonWS.asmx", pa);
        try {
            Document doc = p.getDomElement(dataXml);
            gov.setId(Integer.parseInt(p.getValue(
                    (Element) doc.getElementsByTagName("getGovernorateByIDResponse").item(0), "ID")));
            gov.setArabicName(p.getValue((Element) doc.getElementsByTagName("getGovernorateByIDResponse")
                    .item(0), "ArabicName"));
            gov.setEnglishName(p.getValue(
                    (Element) doc.getElementsByTagName("getGovernorateByIDResponse").item(0), "EnglishName"));

        } catch (Exception e) {
            gov = null;

        }

        return gov;
    }


    /**
     * Counts getAllGovernorates elements and builds one governorate per element from its id,
     * arabicName and englishName children. Any exception is swallowed. A failure before the array
     * is made gives null, and a failure inside the loop leaves the remaining slots null.
     */
    public governorate[] getAllGovernorates() {
        governorate[] gov = null;
        try {
            xmlParser p = new xmlParser();
            webServiceManagement wsp = new webServiceManagement();
            int i;
            String s = c.getResources().getString(R.string.server_name);
            // No parameter array is supplied for this call.
            String dataXml = wsp.getXmlResponse("http://tempuri.org/", "getAllGovernorates", "http://tempuri.org/getAllGovernorates", s + "/supplier/supplierWS.asmx", null);
            int cnt = p.getDomElement(dataXml).getElementsByTagName("getAllGovernorates").getLength();
            gov = new governorate[cnt];
            // Array order follows the order of the elements in the reply.
            for (i = 0; i < cnt; i++) {
                gov[i] = new governorate();
                gov[i].setId(Integer.parseInt(p.getValue((Element) p.getDomElement(dataXml).getElementsByTagName("getAllGovernorates").item(i), "id")));
                gov[i].setArabicName(p.getValue((Element) p.getDomElement(dataXml).getElementsByTagName("getAllGovernorates").item(i), "arabicName"));
                gov[i].setEnglishName(p.getValue((Element) p.getDomElement(dataXml).getElementsByTagName("getAllGovernorates").item(i), "englishName"));
            }

        } catch (Exception e) {

        }


        return gov;
    }

    /**
     * Builds the same kind of list from getGovernoratesByExistingProviders by reading governorate
     * elements, with an extra first entry to head a dropdown.
     */
    public governorate[] getAllGovernoratesComboHeader() {
        governorate[] gov = null;
        try {
            xmlParser p = new xmlParser();
            webServiceManagement wsp = new webServiceManagement();
            int i;
            String s = c.getResources().getString(R.string.server_name);
            String dataXml = wsp.getXmlResponse("http://tempuri.org/", "getGovernoratesByExistingProviders", "http://tempuri.org/getGovernoratesByExistingProviders", s + "/supplier/supplierWS.asmx", null);
            int cnt = p.getDomElement(dataXml).getElementsByTagName("governorate").getLength();
            // One extra slot holds the header, so three governorate elements give an array of four
            // with the header at index 0.
            gov = new governorate[cnt + 1];
            gov[0] = new governorate();
            // ID -1 marks the header so it can be told apart from real governorates. Both name
            // fields carry the prompt text.
            gov[0].setId(-1);
            gov[0].setArabicName("إختر المحافظة");
            gov[0].setEnglishName("Select Governorate");
            // Array index i runs from 1 to cnt while the element index is i - 1, so element 0
            // lands in slot 1.
            for (i = 1; i <= cnt; i++) {
                gov[i] = new governorate();
                gov[i].setId(Integer.parseInt(p.getValue((Element) p.getDomElement(dataXml).getElementsByTagName("governorate").item(i - 1), "id")));
                gov[i].setArabicName(p.getValue((Element) p.getDomElement(dataXml).getElementsByTagName("governorate").item(i - 1), "arabicName"));
                gov[i].setEnglishName(p.getValue((Element) p.getDomElement(dataXml).getElementsByTagName("governorate").item(i - 1), "englishName"));
            }

        } catch (Exception e) {

        }


        return gov;
    }

}
