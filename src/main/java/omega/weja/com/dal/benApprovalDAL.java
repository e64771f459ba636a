/*
 * Loads beneficiary approval records from the approval SOAP service into benApproval objects. One
 * method reads a list from XML elements named BeneficiaryApprovals. The other reads a single
 * approval whose result element holds JSON array text, and it uses only the first object. Both
 * parse dates with the yyyy-MM-dd'T'HH:mm:ss pattern in the English locale, leave claimFormID
 * unset when it won't parse, and default canBePrintedByClient to false when it is blank. They
 * differ on failure: the list method returns null, while the single method still returns its
 * one-slot array.
 */
package omega.weja.com.dal;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import omega.weja.com.R;
import omega.weja.com.entities.benApproval;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class benApprovalDAL {
    /**
     * Used only to read the server_name resource, so it must be non-null before either method is
     * called.
     */
    Context context;
    public benApprovalDAL(Context context) {
        this.context = context;
    }
    /**
     * Returns one benApproval per BeneficiaryApprovals element, or an empty array when there are
     * none. Any exception not caught inside the loop, from the call, the parsing or a number
     * conversion, makes it return null.
     */
    public benApproval[] getBeneficiaryApprovals(int beneficiaryID) {
        String xml = null;
        try {
            String NAMESPACE = "http://tempuri.org/";

            xmlParser parser = new xmlParser();
            webServiceManagement wsManager=new webServiceManagement();
            String SERVER = context.getResources().getString(R.string.server_name);
            String SERVICE = "/approval/approval.asmx";
            String METHOD_NAME = "getBeneficiaryApprovals";
            String SOAP_ACTION = NAMESPACE+"getBeneficiaryApprovals";
            param[] params = new param[1];
            params[0]=new param("beneficiaryID", Integer.toString(beneficiaryID));
            xml = wsManager.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, SERVER+SERVICE, params);
            Document doc = parser.getDomElement(xml); // getting DOM element
            NodeList nodes = doc.getElementsByTagName("BeneficiaryApprovals");
            benApproval[] bas = new benApproval[nodes.getLength()];
            // looping through all approval nodes
            for (int i = 0; i < nodes.getLength(); i++) {
                bas[i] = new benApproval();
                // Each field read parses xml again and finds element i by tag, which lands on the
                // same node as nodes.item(i).
                bas[i].setId(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("BeneficiaryApprovals").item(i), "id")));
                bas[i].setSupplier(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("BeneficiaryApprovals").item(i), "supplier"));
                bas[i].setItemNameArabic(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("BeneficiaryApprovals").item(i), "itemNameArabic"));
                bas[i].setStatus(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("BeneficiaryApprovals").item(i), "status"));
                // A new formatter is made for each row. An approvalDate that won't parse is caught
                // and logged, which leaves the date null instead of failing the whole list.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                Date date = null;
                try {
                    date = dateFormat.parse(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("BeneficiaryApprovals").item(i), "approvalDate"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                bas[i].setApprovalDate(date);
                // approvedCostCeiling has no guard, so a non-numeric value throws out of the loop
                // and the method returns null.
                bas[i].setApprovedCostCeiling(Double.parseDouble(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("BeneficiaryApprovals").item(i), "approvedCostCeiling")));
                try{
                    // claimFormID may be empty or absent. The empty catch keeps the row and leaves
                    // the field at whatever the entity defaults to.
                    bas[i].setClaimFormID(Integer.parseInt(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("BeneficiaryApprovals").item(i), "claimFormID")));
                }catch (Exception ex){

                }
                bas[i].setBenefit(parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("BeneficiaryApprovals").item(i), "benefit"));
                String canBePrinted = parser.getValue((Element) parser.getDomElement(xml).getElementsByTagName("BeneficiaryApprovals").item(i), "canBePrintedByClient");
                // Blank or missing text gives false. Otherwise Boolean.parseBoolean returns true
                // only for "true" in any letter case, so values such as "1" or "yes" also become
                // false.
                if(canBePrinted!=null&& !canBePrinted.isEmpty()) {
                    bas[i].setCanBePrintedByClient(Boolean.parseBoolean(canBePrinted));
                }else{
                    bas[i].setCanBePrintedByClient(false);
                }
            }
            return bas;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Fetches one approval through getApprovalData. The reply's result text is a JSON array, and
     * only its first object is used. Returns null when that text is exactly [] and otherwise
     * returns the one-slot array. That slot is null if a failure comes before the entity is
     * created, or holds a partly filled entity if the failure comes after.
     */
    public benApproval[] getApproval(int approvalID) {
        String xml = null;
        benApproval[] approv=new benApproval[1];
        String NAMESPACE = "http://tempuri.org/";
        xmlParser parser = new xmlParser();
        webServiceManagement wsManager=new webServiceManagement();
        String SERVER = context.getResources().getString(R.string.server_name);
        String SERVICE = "/approval/approval.asmx";
        String METHOD_NAME = "getApprovalData";
        String SOAP_ACTION = NAMESPACE+"getApprovalData";
        param[] params = new param[1];
        params[0]=new param("approvalID", Integer.toString(approvalID));
        try {
            xml = wsManager.getXmlResponse(NAMESPACE, METHOD_NAME, SOAP_ACTION, SERVER + SERVICE, params);
            Document doc = parser.getDomElement(xml); // getting DOM element
            // Only an exact [] is treated as no data. Something like [ ] parses to an empty
            // JSONArray, getJSONObject(0) then throws, and the array comes back with its slot
            // still null.
            String jObjString = doc.getElementsByTagName("getApprovalDataResult").item(0).getTextContent();
            if(jObjString.equals("[]")){
                return null;
            }
            JSONArray jsonarray = new JSONArray(jObjString);
            JSONObject jsonobject = jsonarray.getJSONObject(0);
            approv[0]= new benApproval();
            // The JSON keys differ from the XML list's tags: name feeds supplier, appStatusAr
            // feeds status and benefitName feeds benefit. id is read as a string and then parsed
            // to an int.
            approv[0].setId(Integer.parseInt(jsonobject.getString("id")));
            approv[0].setSupplier(jsonobject.getString("name"));
            approv[0].setItemNameArabic(jsonobject.getString("itemNameArabic"));
            approv[0].setStatus(jsonobject.getString("appStatusAr"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Date date = null;
            try {
                date = dateFormat.parse(jsonobject.getString("approvalDate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            approv[0].setApprovalDate(date);
            // A non-numeric approvedCostCeiling throws to the outer catch, so the fields set after
            // it stay unset on the entity.
            approv[0].setApprovedCostCeiling(Double.parseDouble(jsonobject.getString("approvedCostCeiling")));
            try{
                approv[0].setClaimFormID(Integer.parseInt(jsonobject.getString("claimFormID")));
            }catch (Exception ex){
            }
            approv[0].setBenefit(jsonobject.getString("benefitName"));
            // getString throws when the key is missing, so a reply without canBePrintedByClient
            // goes to the outer catch rather than to the false branch below.
            String canBePrinted = jsonobject.getString("canBePrintedByClient");
            if(canBePrinted!=null&& !canBePrinted.isEmpty()) {
                approv[0].setCanBePrintedByClient(Boolean.parseBoolean(canBePrinted));
            }else{
                approv[0].setCanBePrintedByClient(false);
            }
        } catch (Exception e) {
        }
        // This is also reached after any failure, because the outer catch is empty.
        return approv;
    }
}
