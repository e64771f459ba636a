/*
 * Fetches specialities from the supplier SOAP service and turns each matching XML element into a
 * speciality object. The constructor stores a context, optional govID and areaID filters and a
 * language code. Both methods build the same request from these. They differ in which tag they
 * count and in whether a placeholder entry leads the array. Each method wraps its whole body in
 * one try, so callers get null or a partly filled array rather than an exception.
 */
package omega.weja.com.dal;

import android.content.Context;

import omega.weja.com.R;
import omega.weja.com.entities.speciality;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Element;

public class specialityDAL {
	 /**
	  * Read only to get the server_name string resource, which prefixes the service path.
	  */
	 Context context ;
	 Integer govID  ;
	 Integer areaID ;
	 /**
	  * Only getAllSpecialitiesComboHeader reads this: 1 picks the English placeholder label, and
	  * any other value picks the Arabic one.
	  */
	 Integer lang   ;
	 public specialityDAL(Context cntxt , Integer govID ,Integer areaID,Integer lang)
	 {
		 this.context = cntxt ;
		 this.govID   = govID ;
		 this.areaID  = areaID ;
		 this.lang = lang;
	 }
	 /**
	  * Counts the speciality elements in the reply and allocates one slot per element, so an empty
	  * reply gives a zero-length array, not null.
	  */
	 public speciality[] getAllSpecialities()
		{
		 speciality[] specialitys_arr =null;
			try
			{
				xmlParser xmlparser = new xmlParser();
				webServiceManagement ws = new webServiceManagement();
				
				String MethodName = "getAllSpecialities";
				String SOAP_ACTION = "http://tempuri.org/" + MethodName;
				String url ="/supplier/supplierWS.asmx";
				
				String server_name =context.getResources().getString(R.string.server_name);
				
				param [] params =null;
				
				 // The three conditions exclude each other, so at most one array is built. With
				 // both ids null, params stays null and the call goes out with no parameters.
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
				// A failure here jumps to the catch before the array exists, so the method returns
				// null.
				String response = ws.getXmlResponse("http://tempuri.org/" ,MethodName, SOAP_ACTION  ,server_name + url, params) ; 
				
			
				int nodeLength = xmlparser.getDomElement(response).getElementsByTagName("speciality").getLength() ;
				specialitys_arr = new speciality[nodeLength];
				 for (int i = 0; i < specialitys_arr.length; i++) {
					specialitys_arr[i] =new speciality();
				 	
				 	// Each field re-parses the whole response through getDomElement and looks up
				 	// element i again. If parseInt fails on the id, slot i keeps an empty
				 	// speciality and all later slots stay null.
				 	specialitys_arr[i].setId(Integer.parseInt(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("speciality").item(i), "id")));
				 	specialitys_arr[i].setSpeciality(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("speciality").item(i), "speciality"));
				 	
				 }
				 return specialitys_arr;
				 
		        
			}
			catch(Exception ex)
			{
				// a failure part-way returns the partly filled array
				return specialitys_arr ;
			}
			
		}
	 /**
	  * Sends the same request as getAllSpecialities, but puts a placeholder entry for a selection
	  * list before the service's entries.
	  */
	 public speciality[] getAllSpecialitiesComboHeader()
		{
		 speciality[] specialitys_arr =null;
			try
			{
				xmlParser xmlparser = new xmlParser();
				webServiceManagement ws = new webServiceManagement();
				
				String MethodName = "getAllSpecialities";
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
				
				
			
				// Counts Specialities elements, not the speciality tag the other method counts;
				// with 3 such elements the array gets 4 slots.
				int nodeLength = xmlparser.getDomElement(response).getElementsByTagName("Specialities").getLength() ;
				specialitys_arr = new speciality[nodeLength+1];
				
				
				specialitys_arr[0] =new speciality();
				specialitys_arr[0].setId(-1);
				
				// The placeholder always gets id -1; only its label depends on lang.
				if(lang==1)
				{
				specialitys_arr[0].setSpeciality("Select speciality");
				
				}
				else
				{
					
				specialitys_arr[0].setSpeciality("إختر التخصص");
					
				
				}
 
				 // Starts at 1 because slot 0 holds the placeholder, so element i - 1 fills slot
				 // i: for 3 elements, slots 1, 2 and 3 take elements 0, 1 and 2.
				 for (int i = 1; i < specialitys_arr.length; i++) {
					 
				specialitys_arr[i] =new speciality();
				 
				 	specialitys_arr[i].setId(Integer.parseInt(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("Specialities").item(i - 1), "id")));
				 	specialitys_arr[i].setSpeciality(xmlparser.getValue((Element) xmlparser.getDomElement(response).getElementsByTagName("Specialities").item(i - 1), "speciality"));
				 }
				 return specialitys_arr;
				 
		        
			}
			catch(Exception ex)
			{
				// a failure part-way returns the partly filled array
				return specialitys_arr ;
			}
			
		}
}
