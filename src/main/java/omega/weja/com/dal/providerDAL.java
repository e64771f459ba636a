/*
 * Fetches one supplier by ID from supplier/supplierWS.asmx and maps the first Supplier element of
 * the reply into a provider. The server base is the server_name resource read through the stored
 * Context.
 */
package omega.weja.com.dal;

import android.content.Context;

import omega.weja.com.R;
import omega.weja.com.entities.provider;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class providerDAL {

    Context c;

    public providerDAL(Context c) {
        this.c = c;
    }

    /**
     * Returns null when the reply can't be parsed, the id text isn't a number, or any other
     * exception is thrown while reading fields.
     */
    public provider getSupplierByID(int id) {
        provider pr = new provider();
        xmlParser p = new xmlParser();
        webServiceManagement wsU = new webServiceManagement();
        String s = c.getResources().getString(R.string.server_name);
        param[] pa = new param[1];
        pa[0] = new param("supplierID", id + "");
        String dataXml = wsU.getXmlResponse("http://tempuri.org/",
                "getSupplierByID", "http://tempuri.org/getSupplierByID", s
                        + "/supplier/supplierWS.asmx", pa);
        try {

            Document doc = p.getDomElement(dataXml);
            pr.setProviderID(Integer.parseInt(p.getValue(
                    (Element) doc.getElementsByTagName("Supplier").item(0), "id")));
            pr.setMainProviderID(Integer.parseInt(p.getValue(
                    (Element) doc.getElementsByTagName("Supplier").item(0),
                    "id")));
            pr.setName(p.getValue((Element) doc.getElementsByTagName("Supplier")
                    .item(0), "name"));
            pr.setType(p.getValue((Element) doc.getElementsByTagName("Supplier")
                    .item(0), "typeName"));
            // The literal text null in govName is replaced by an empty string. The same check is
            // applied to areaName and speciality below, while address and tel are stored exactly
            // as returned.
            String g = p.getValue((Element) doc.getElementsByTagName("Supplier")
                    .item(0), "govName");
            if (g.equals("null")) {
                g = "";
            }
            pr.setGov(g);
            String a = p.getValue((Element) doc.getElementsByTagName("Supplier")
                    .item(0), "areaName");
            if (a.equals("null")) {
                a = "";
            }
            pr.setArea(a);
            pr.setAddress(p.getValue(
                    (Element) doc.getElementsByTagName("Supplier").item(0),
                    "address"));
            pr.setTel(p.getValue(
                    (Element) doc.getElementsByTagName("Supplier").item(0),
                    "tel"));
            String sp = p.getValue(
                    (Element) doc.getElementsByTagName("Supplier").item(0),
                    "speciality");
            if (sp.equals("null")) {
                sp = "";
            }
            pr.setSpeciality(sp);

        } catch (Exception e) {
            pr = null;
        }
        return pr;
    }
}
