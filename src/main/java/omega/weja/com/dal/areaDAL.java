/*
 * Fetches area records from SOAP web services and turns the XML replies into area objects. Each
 * method builds its own xmlParser and webServiceManagement and gets the server base from the
 * server_name string resource through the stored Context. It then sends named params, parses the
 * reply into a DOM and copies child element values into area setters. One method looks up a single
 * area by id. The others list a governorate's areas, and two of them put a placeholder entry first
 * for combo boxes. Failures inside each try block come back as a null return instead of an
 * exception.
 */
package omega.weja.com.dal;

import android.content.Context;

import omega.weja.com.R;
import omega.weja.com.entities.area;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class areaDAL {
    /**
     * Used only to read the server_name string resource, through context.getResources() on every
     * call, so it must be non-null before any method runs.
     */
    Context context;
    public areaDAL(Context context) {
        this.context = context;
    }
    /**
     * Calls getAreaByID on the common service with the id sent as text, then reads the first
     * getAreaByIDResponse element. Returns null if ID is not an int or Governorate does not fit a
     * byte. For example, "200" makes Byte.parseByte throw, since a byte covers only -128..127.
     */
    public area getAreaByID(int areaID) {
        area a=new area();
        String xml = null;
        String NAMESPACE = "http://tempuri.org/";

        xmlParser parser = new xmlParser();
        webServiceManagement wsManager=new webServiceManagement();
        String SERVER = context.getResources().getString(R.string.server_name);
        String SERVICE = "/commonWS.asmx";
        String METHOD_NAME = "getAreaByID";
        String SOAP_ACTION = NAMESPACE+"getAreaByID";
        param[] params = new param[1];
        params[0]=new param("areaID", Integer.toString(areaID));
        // The request is sent outside the try, so an exception thrown here reaches the caller
        // instead of turning into null.
        xml = wsManager.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, SERVER+SERVICE, params);
        try {
            Document doc = parser.getDomElement(xml); // getting DOM element
            NodeList nodes = doc.getElementsByTagName("getAreaByIDResponse");
            // All four fields come from item(0), so only the first response element is read and
            // any further ones are ignored.
            a.setId(Integer.parseInt(parser.getValue((Element) nodes.item(0), "ID")));
            a.setGovernorate(Byte.parseByte(parser.getValue((Element) nodes.item(0), "Governorate")));
            a.setArabicName(parser.getValue((Element) nodes.item(0), "ArabicName"));
            a.setEnglishName(parser.getValue((Element) nodes.item(0), "EnglishName"));
        } catch(Exception ex){
            return null;
        }
        return a;
    }
    /**
     * Returns null when the call, the parsing or any number conversion throws.
     */
    public area[] getGovernorateAreas(int govID) {
        area[] areas=null;
        String xml = null;
        try {
            String NAMESPACE = "http://tempuri.org/";

            xmlParser parser = new xmlParser();
            webServiceManagement wsManager = new webServiceManagement();
            String SERVER = context.getResources().getString(R.string.server_name);
            // Unlike getAreaByID, this goes to the supplier service and sends only govID, with no
            // langID.
            String SERVICE = "/supplier/supplierWS.asmx";
            String METHOD_NAME = "getGovernorateAreas";
            String SOAP_ACTION = NAMESPACE + "getGovernorateAreas";
            param[] params = new param[1];
            params[0] = new param("govID", Integer.toString(govID));
            xml = wsManager.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, SERVER + SERVICE, params);
            Document doc = parser.getDomElement(xml); // getting DOM element
            // One entry per area element; no matches gives an empty array, not null.
            NodeList nodes = doc.getElementsByTagName("area");
            areas = new area[nodes.getLength()];

            // looping through all result nodes
            for (int i = 0; i < nodes.getLength(); i++) {
                areas[i] = new area();
                // The child tags here are lowercase id and areaName, not the ID, Governorate,
                // ArabicName and EnglishName read by getAreaByID, so the two replies are mapped
                // differently.
                areas[i].setId(Integer.parseInt(parser.getValue((Element) nodes.item(i), "id")));
                // The governorate is taken from the argument, not the reply, and narrowed to byte.
                // govID 300 is stored as 44, because the cast keeps only the low eight bits.
                areas[i].setGovernorate((byte) govID);
                areas[i].setArabicName(parser.getValue((Element) nodes.item(i), "areaName"));
                // Both name fields get the same areaName value, so callers see identical Arabic
                // and English names for every listed area.
                areas[i].setEnglishName(parser.getValue((Element) nodes.item(i), "areaName"));
            }
        } catch (Exception e) {
            areas = null;
        }
        return areas;
    }
    /**
     * Builds a combo-box list from getGovAreasByExistingProviders. Slot 0 holds a fixed
     * placeholder and reply elements fill slots 1..n. With three area elements the array has
     * length 4, and element k lands in slot k+1.
     */
    public area[] getGovAreasByExistingProvComboHeader(int govID) {
        area[] areas=null;
        try {
            String NAMESPACE = "http://tempuri.org/";

            xmlParser parser = new xmlParser();
            webServiceManagement wsManager = new webServiceManagement();
            String SERVER = context.getResources().getString(R.string.server_name);
            String SERVICE = "/supplier/supplierWS.asmx";
            String METHOD_NAME = "getGovAreasByExistingProviders";
            String SOAP_ACTION = NAMESPACE + "getGovAreasByExistingProviders";
            param[] params = new param[2];
            params[0] = new param("govID", Integer.toString(govID));
            // langID is always sent as 1, and the single areaName value still fills both name
            // fields.
            params[1] = new param("langID", "1");
            String xml = wsManager.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, SERVER + SERVICE, params);
            Document doc = parser.getDomElement(xml); // getting DOM element
            NodeList nodes = doc.getElementsByTagName("area");
            // One extra slot for the placeholder, so a reply with no area elements still gives a
            // one-element array holding only it.
            areas = new area[nodes.getLength() + 1];

            areas[0] = new area();
            // Id -1 and governorate 0 set the placeholder apart from reply entries, which carry a
            // parsed id and the govID argument as their governorate.
            areas[0].setId(-1);
            areas[0].setGovernorate((byte) 0);
            areas[0].setArabicName("إختر المنطقة");
            areas[0].setEnglishName("Select Area");

            // looping through all area nodes
            for (int i = 1; i <= nodes.getLength(); i++) {
                areas[i] = new area();
                areas[i].setId(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("area").item(i - 1), "id")));
                areas[i].setGovernorate((byte) govID);
                areas[i].setArabicName(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("area").item(i - 1), "areaName"));
                areas[i].setEnglishName(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("area").item(i - 1), "areaName"));
            }
        } catch(Exception e){
            areas = null;
        }
        // Null on any failure, so no slot is ever left empty.
        return areas;
    }
    /**
     * Same shape as getGovAreasByExistingProvComboHeader but calls getGovernorateAreas.
     * getGovernorateAreas in this class sends that request with no langID, while this one adds
     * langID 1.
     */
    public area[] getGovernorateAreasComboHeader(int govID) {
        area[] areas=null;
        try {
            String NAMESPACE = "http://tempuri.org/";
            xmlParser parser = new xmlParser();
            webServiceManagement wsManager = new webServiceManagement();
            String SERVER = context.getResources().getString(R.string.server_name);
            String SERVICE = "/supplier/supplierWS.asmx";
            String METHOD_NAME = "getGovernorateAreas";
            String SOAP_ACTION = NAMESPACE + "getGovernorateAreas";
            param[] params = new param[2];
            params[0] = new param("govID", Integer.toString(govID));
            params[1] = new param("langID", "1");
            String xml = wsManager.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, SERVER + SERVICE, params);
            Document doc = parser.getDomElement(xml); // getting DOM element
            NodeList nodes = doc.getElementsByTagName("area");
            // The length is the area count plus one. Zero areas gives a one-slot array holding
            // only the placeholder.
            areas = new area[nodes.getLength() + 1];

            areas[0] = new area();
            areas[0].setId(-1);
            areas[0].setGovernorate((byte) 0);
            areas[0].setArabicName("إختر المنطقة");
            areas[0].setEnglishName("Select Area");

            // looping through all area nodes
            for (int i = 1; i <= nodes.getLength(); i++) {
                areas[i] = new area();
                areas[i].setId(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("area").item(i - 1), "id")));
                areas[i].setGovernorate((byte) govID);
                areas[i].setArabicName(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("area").item(i - 1), "areaName"));
                areas[i].setEnglishName(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("area").item(i - 1), "areaName"));
            }
        } catch(Exception e){
            areas = null;
        }
        return areas;
    }
}
