/*
 * Stores and reads one beneficiary's rating of a supplier through two calls to the supplier SOAP
 * service. Each call builds its own request from the context's server_name resource and reads only
 * the first result element of the reply.
 */
package omega.weja.com.dal;

import android.content.Context;

import omega.weja.com.R;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

public class supplierRatingDAL {
	 Context context ;
	 
	 public supplierRatingDAL(Context cntxt)
	 {
		 this.context = cntxt ;
	 }
	 /**
	  * Returns true only when the first addSupplierBenRatingResult element's text is exactly
	  * succeeded; any other text, a missing element or a parse failure gives false.
	  */
	 public boolean addSupplierBenRating(int suppID , int benID , int rating)
	 {
		 
		 xmlParser xmlparser = new xmlParser();
         webServiceManagement ws = new  webServiceManagement();
         String MethodName = "addSupplierBenRating";
	       String SOAP_ACTION = "http://tempuri.org/" + MethodName;
	       String url ="/supplier/supplierWS.asmx";
         String server_name =context.getResources().getString(R.string.server_name);
         param [] params = new param[3];
         params[0] = new param("suppID",Integer.toString(suppID));
         params[1] = new param("benID",Integer.toString(benID));
         params[2] = new param("rating",Integer.toString(rating));
         
         // The request sits outside the try, so an unchecked exception from it reaches the caller
         // instead of turning into false.
         String response = ws.getXmlResponse("http://tempuri.org/" ,MethodName, SOAP_ACTION  ,server_name + url, params) ;  
        
         try
			{
					if(xmlparser.getDomElement(response).getElementsByTagName("addSupplierBenRatingResult").item(0).getTextContent().equals("succeeded"))
					{
						return true;
					}
					else 
					{
						return false;
					}
					
			 }
			 catch(Exception ex)
			 {
				 return false;
			 }
	 
	 }
	 
	 /**
	  * Returns the rating parsed from the first getSupplierBenRatingResult element, or -1 when
	  * that element is missing or its text is not an integer.
	  */
	 public int getSupplierBenRating(int suppID , int benID)
	 {
		 
		 xmlParser xmlparser = new xmlParser();
         webServiceManagement ws = new  webServiceManagement();
         String MethodName = "getSupplierBenRating";
	       String SOAP_ACTION = "http://tempuri.org/" + MethodName;
	       String url ="/supplier/supplierWS.asmx";
         String server_name =context.getResources().getString(R.string.server_name);
         param [] params = new param[2];
         params[0] = new param("suppID",Integer.toString(suppID));
         params[1] = new param("benID",Integer.toString(benID));
         
         // As in addSupplierBenRating, this request is outside the try.
         String response = ws.getXmlResponse("http://tempuri.org/" ,MethodName, SOAP_ACTION  ,server_name + url, params) ;  
         
         try
			{
					return Integer.parseInt(xmlparser.getDomElement(response).getElementsByTagName("getSupplierBenRatingResult").item(0).getTextContent());
					 
			 }
			 catch(Exception ex)
			 {
				 return -1;
			 }
	 
	 
	 }
	 
}
