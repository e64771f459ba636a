/*
 * Fetches the latest plan of one beneficiary from the approval service's getLatestPlan call and
 * maps its ID, start date and end date into a beneficiaryPlan. The server base comes from the
 * server_name resource via the stored Context, and all values are read from the first
 * beneficiaryPlan element of the parsed reply.
 */
package omega.weja.com.dal;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import omega.weja.com.R;
import omega.weja.com.entities.beneficiaryPlan;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class beneficiaryPlanDAL {

    Context c;

    public beneficiaryPlanDAL(Context c) {
        this.c = c;
    }

    /**
     * Returns null when the reply can't be parsed or the plan ID isn't a number. A start or end
     * date that fails to parse only leaves that date null and the plan is still returned.
     */
    public beneficiaryPlan getLatestPlan(int benid) {
        beneficiaryPlan bp = new beneficiaryPlan();
        xmlParser p = new xmlParser();
        webServiceManagement wsU = new webServiceManagement();
        String s = c.getResources().getString(R.string.server_name);
        param[] pa = new param[1];
        pa[0] = new param("benID", benid + "");
        String dataXml = wsU.getXmlResponse("http://tempuri.org/",
                "getLatestPlan", "http://tempuri.org/getLatestPlan", s
                        + "/approval/approval.asmx", pa);
        try {
            Document doc = p.getDomElement(dataXml);
            bp.setId(Integer.parseInt(p.getValue(
                    (Element) doc.getElementsByTagName("beneficiaryPlan").item(
                            0), "ID")));
            // One formatter serves both dates, reading them in the device's default zone. Any text
            // after the seconds is ignored by parse.
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Date startDate = null;

            try {
                startDate = format.parse(p.getValue((Element) doc
                        .getElementsByTagName("beneficiaryPlan").item(0),
                        "StartDate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            bp.setStartDate(startDate);
            Date endDate = null;
            try {
                endDate = format.parse(p.getValue((Element) doc
                        .getElementsByTagName("beneficiaryPlan").item(0),
                        "EndDate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            bp.setEndDate(endDate);
        } catch (Exception e) {
            bp = null;
        }
        return bp;
    }

}
