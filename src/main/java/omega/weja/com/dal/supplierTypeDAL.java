/*
 * Fetches supplier types, each with an id and Arabic and English names, from the supplier SOAP
 * service. The constructor stores a context and optional govID and areaID filters, and both
 * methods turn these into the same request parameters. They differ in the tag they count and in
 * whether a placeholder entry comes first. Each method wraps its whole body in one try, so callers
 * get null or a partly filled array rather than an exception.
 */
package omega.weja.com.dal;

import android.content.Context;

import omega.weja.com.R;
import omega.weja.com.entities.supplierType;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Element;

public class supplierTypeDAL {
	 Context context ;
	 /**
	  * Nullable; together with areaID it decides whether two, one or no parameters are sent.
	  */
	 Integer govID  ;
	 Integer areaID ;
	 public supplierTypeDAL(Context cntxt , Integer govID ,Integer areaID)
	 {
		 this.context = cntxt ;
		 this.govID   = govID ;
		 this.areaID  = areaID ;
	 }
	 /**
	  * Allocates one slot per supplierType element in the reply, so an empty reply yields a
	  * zero-length array, while a failure before that point returns null.
	  */
	 public supplierType[] getSupplierType()
		{
		 supplierType[] supplierType_arr =null;
			try
			{
				xmlParser xmlparser = new xmlParser();
				webServiceManagement ws = new webServiceManagement();
				
				String MethodName = "getSupplierType";
				String SOAP_ACTION = "http://tempuri.org/" + MethodName;
				String url ="/supplier/supplierWS.asmx";
				
				String server_name =context.getResources().getString(R.string.server_name);
				
				param [] params =null;
				
				 // At most one of these branches runs. With both ids null, params stays null and
				 // no parameters are sent.
				 if(govID!=null && areaID!=null)
				 {
					 params= new param[2];
				 	params[0] = new param("govID",Integer.toString(govID));
					params[1] = new param("areaID",Integer.toString(areaID));
					
				 }
				if(govID!=null && areaID==null)
				 {
					 params= new param[1];
					 params[0] = new param("govID",Integer.toString(govID));
				 }
				if(govID==null && areaID!=null)
				 {
					 params= new param[1];
					 params[0] = new param("areaID",Integer.toString(areaID));
				 }
				// The endpoint is the server_name resource with the fixed service path appended.
				String response = ws.getXmlResponse("http://tempuri.org/" ,MethodName, SOAP_ACTION  ,server_name + url, params) ; 
				
			
				int nodeLength = xmlparser.getDomElement(response).getElementsByTagName("supplierType").getLength() ;
				supplierType_arr = new supplierType[nodeLength];
				 for (int i = 0; i < supplierType_arr.length; i++) {
					 supplierType_arr[i] =new supplierType();
				 	
				 	// Each of the three fields re-parses the response and looks element i up
				 	// again. If parseInt fails on the id, slot i keeps an empty supplierType and
				 	// later slots stay null.
				 	supplierType_arr[i].setId(Integer.parseInt(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("supplierType").item(i), "id")));
				 	supplierType_arr[i].setTypeAr(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("supplierType").item(i), "typeAr"));
				 	supplierType_arr[i].setTypeEn(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("supplierType").item(i), "typeEn"));
				 }
				 return supplierType_arr;
        
			}
			catch(Exception ex)
			{
				// a failure part-way returns the partly filled array
				return supplierType_arr ;
			}
			
		}
	 /**
	  * Returns a selection-list array: a placeholder at slot 0, then the service's entries shifted
	  * up by one.
	  */
	 public supplierType[] getSupplierTypeComboHeader()
		{
		 supplierType[] supplierType_arr =null;
			try
			{
				xmlParser xmlparser = new xmlParser();
				webServiceManagement ws = new webServiceManagement();
				
				String MethodName = "getSupplierType";
				String SOAP_ACTION = "http://tempuri.org/" + MethodName;
				String url ="/supplier/supplierWS.asmx";
				
				String server_name =context.getResources().getString(R.string.server_name);
				
				param [] params =null;
				
				 if(govID!=null && areaID!=null)
				 {
					 params= new param[2];
				 	params[0] = new param("govID",Integer.toString(govID));
					params[1] = new param("areaID",Integer.toString(areaID));
					
				 }
				if(govID!=null && areaID==null)
				 {
					 params= new param[1];
					 params[0] = new param("govID",Integer.toString(govID));
				 }
				if(govID==null && areaID!=null)
				 {
					 params= new param[1];
					 params[0] = new param("areaID",Integer.toString(areaID));
				 }
				String response = ws.getXmlResponse("http://tempuri.org/" ,MethodName, SOAP_ACTION  ,server_name + url, params) ;  
				
			
				// Counts SupplierType elements with a capital S, unlike the lowercase tag
				// getSupplierType counts; 2 such elements give an array of 3.
				int nodeLength = xmlparser.getDomElement(response).getElementsByTagName("SupplierType").getLength() ;
				supplierType_arr = new supplierType[nodeLength+1];
				
				supplierType_arr[0] =new supplierType();
			 	// The placeholder gets id -1 and labels in both languages, so this method needs no
			 	// language setting.
			 	supplierType_arr[0].setId(-1);
			 	supplierType_arr[0].setTypeAr("إختر النوع");
			 	supplierType_arr[0].setTypeEn("Select Type");
			 	
				 // Slot i is filled from element i - 1, so slots 1 and 2 take elements 0 and 1.
				 for (int i = 1; i < supplierType_arr.length; i++) {
					 supplierType_arr[i] =new supplierType();
				 	
				 	supplierType_arr[i].setId(Integer.parseInt(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("SupplierType").item(i - 1), "id")));
				 	supplierType_arr[i].setTypeAr(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("SupplierType").item(i - 1), "typeAr"));
				 	supplierType_arr[i].setTypeEn(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("SupplierType").item(i - 1), "typeEn"));
				 }
				 return supplierType_arr;
        
			}
			catch(Exception ex)
			{
				// a failure part-way returns the partly filled array
				return supplierType_arr ;
			}
			
		}
}
