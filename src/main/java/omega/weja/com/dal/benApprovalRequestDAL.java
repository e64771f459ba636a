/*
 * Loads a beneficiary's approval requests from the approval SOAP service and maps each returned
 * element into a benApprovalRequest. Both methods follow the same route. They send benID, plus a
 * row count for the history list, and parse the XML reply. They size the result array by the
 * elements whose tag equals the service method name, then fill id, benID, description, an optional
 * approvalID, status, comment and two dates for each element. The second method also copies
 * requiredData. Each returns null when an exception escapes the inner catches, and an empty array
 * when no element matches.
 */
package omega.weja.com.dal;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import omega.weja.com.R;
import omega.weja.com.entities.benApprovalRequest;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class benApprovalRequestDAL {
    /**
     * Used only to read the server_name resource, so it must be non-null before any call.
     */
    Context context;
    public benApprovalRequestDAL(Context context) {
        this.context = context;
    }
    /**
     * numOfRows goes to the service as text with no local check. The number returned is however
     * many matching elements the reply holds, with no cap applied here.
     */
    public benApprovalRequest[] getBenApprovalRequestByBenID(int benID, int numOfRows) {
        try {
            String NAMESPACE = "http://tempuri.org/";

            xmlParser parser = new xmlParser();
            webServiceManagement wsManager=new webServiceManagement();
            String SERVER = context.getResources().getString(R.string.server_name);
            String SERVICE = "/approval/approval.asmx";
            String METHOD_NAME = "getBenApprovalRequestByBenID";
            String SOAP_ACTION = NAMESPACE+"getBenApprovalRequestByBenID";
            param[] params = new param[2];
            params[0]=new param("benID", Integer.toString(benID));
            params[1]=new param("numOfRows", Integer.toString(numOfRows));
            String xml = wsManager.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, SERVER+SERVICE, params);
            Document doc = parser.getDomElement(xml); // getting DOM element
            // Rows are found by the tag getBenApprovalRequestByBenID, the same name as the service
            // method. The array length is fixed here, and the loop below fills every slot.
            NodeList nodes = doc.getElementsByTagName("getBenApprovalRequestByBenID");
            benApprovalRequest[] bars = new benApprovalRequest[nodes.getLength()];

            // looping through all request nodes
            for (int i = 0; i < nodes.getLength(); i++) {
                bars[i] = new benApprovalRequest();
                // id and benID are required. A missing or non-numeric value throws, ends the loop
                // and makes the whole method return null, dropping any rows already built.
                bars[i].setId(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getBenApprovalRequestByBenID").item(i), "id")));
                bars[i].setBenID(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getBenApprovalRequestByBenID").item(i), "benID")));
                bars[i].setDescription(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getBenApprovalRequestByBenID").item(i), "description"));
                try{
                    // approvalID is optional. The empty catch keeps the row and leaves the field
                    // at whatever the entity defaults to.
                    bars[i].setApprovalID(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getBenApprovalRequestByBenID").item(i), "approvalID")));
                }catch (Exception ex){

                }
                bars[i].setStatus(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getBenApprovalRequestByBenID").item(i), "status"));
                bars[i].setComment(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getBenApprovalRequestByBenID").item(i), "comment"));
                // One formatter serves both dates of a row, but each date is parsed in its own
                // try. So a bad lastModified leaves only that field null while requestDate keeps
                // its value, and the reverse holds too.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                Date date = null;
                try {
                    date = dateFormat.parse(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getBenApprovalRequestByBenID").item(i), "requestDate"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                bars[i].setRequestDate(date);
                Date modifiedDate = null;
                try {
                    modifiedDate = dateFormat.parse(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getBenApprovalRequestByBenID").item(i), "lastModified"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                bars[i].setLastModified(modifiedDate);
            }
            return bars;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Same mapping as getBenApprovalRequestByBenID, with benID as the only parameter and rows
     * tagged getRequestsNeedMoreData, plus requiredData on each row.
     */
    public benApprovalRequest[] getRequestsNeedMoreData(int benID) {
        try {
            String NAMESPACE = "http://tempuri.org/";

            xmlParser parser = new xmlParser();
            webServiceManagement wsManager=new webServiceManagement();
            String SERVER = context.getResources().getString(R.string.server_name);
            String SERVICE = "/approval/approval.asmx";
            String METHOD_NAME = "getRequestsNeedMoreData";
            String SOAP_ACTION = NAMESPACE+"getRequestsNeedMoreData";
            param[] params = new param[1];
            params[0]=new param("benID", Integer.toString(benID));
            String xml = wsManager.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, SERVER+SERVICE, params);
            Document doc = parser.getDomElement(xml); // getting DOM element
            // The tag matches the service method name. A reply with no such element gives an empty
            // array rather than null.
            NodeList nodes = doc.getElementsByTagName("getRequestsNeedMoreData");
            benApprovalRequest[] bars = new benApprovalRequest[nodes.getLength()];
            for (int i = 0; i < nodes.getLength(); i++) {
                bars[i] = new benApprovalRequest();
                // Each field read parses xml again and takes element i by tag, which matches
                // nodes.item(i). A bad id or benID sends control to the outer catch.
                bars[i].setId(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getRequestsNeedMoreData").item(i), "id")));
                bars[i].setBenID(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getRequestsNeedMoreData").item(i), "benID")));
                bars[i].setDescription(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getRequestsNeedMoreData").item(i), "description"));
                try {
                    bars[i].setApprovalID(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getRequestsNeedMoreData").item(i), "approvalID")));
                }catch(Exception e){

                }
                bars[i].setStatus(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getRequestsNeedMoreData").item(i), "status"));
                bars[i].setComment(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getRequestsNeedMoreData").item(i), "comment"));
                // Unparsable dates are logged and stored as null, so a row is never lost over a
                // date.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                Date date = null;
                try {
                    date = dateFormat.parse(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getRequestsNeedMoreData").item(i), "requestDate"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                bars[i].setRequestDate(date);
                Date modifiedDate = null;
                try {
                    modifiedDate = dateFormat.parse(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getRequestsNeedMoreData").item(i), "lastModified"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                bars[i].setLastModified(modifiedDate);
                // requiredData is copied as plain text with no conversion, after the dates, so it
                // is set on every row that gets this far.
                bars[i].setRequiredData(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("getRequestsNeedMoreData").item(i), "requiredData"));
            }
            return bars;
        } catch (Exception e) {
            return null;
        }
    }
}
