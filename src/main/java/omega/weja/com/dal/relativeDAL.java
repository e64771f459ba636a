/*
 * Loads a beneficiary's relatives from the approval service's getBenRelativesDT call, either as a
 * plain array or as a selection list headed by a prompt entry. Both methods read the server base
 * from the server_name resource via the stored Context and count BenRelatives elements in the
 * parsed reply. They then fill one relative per element from its id, benCode, benName and
 * relationTypeText children. The lang field set at construction only affects the prompt text.
 */
package omega.weja.com.dal;

import android.content.Context;

import omega.weja.com.R;
import omega.weja.com.entities.relative;
import omega.weja.com.helper.param;
import omega.weja.com.helper.webServiceManagement;
import omega.weja.com.helper.xmlParser;

import org.w3c.dom.Element;

public class relativeDAL {

    Context c;

    /**
     * A value of 1 selects the English prompt, and null also gives English. Any other value gives
     * the Arabic prompt.
     */
    Integer lang;

    public relativeDAL(Context c, Integer lang) {
        this.c = c;
        this.lang = lang;
    }

    /**
     * Returns one relative per BenRelatives element. A failure before the array is built
     * gives null. A failure partway through the loop leaves the later slots null.
     */
    public relative[] getBenRelatives(int beneficiaryID) {
        relative[] bs = null;
        try {
            xmlParser p = new xmlParser();
            webServiceManagement wsU = new webServiceManagement();
            String s = c.getResources().getString(R.string.server_name);
            param[] pa = new param[1];
            pa[0] = new param("beneficiaryID", beneficiaryID + "");
            String dataXml = wsU.getXmlResponse("http://tempuri.org/",
                    "getBenRelativesDT",
                    "http://tempuri.org/getBenRelativesDT", s
                            + "/approval/approval.asmx", pa);
            // A reply with no BenRelatives elements yields an empty array, not null.
            int cnt = p.getDomElement(dataXml).getElementsByTagName(
                    "BenRelatives").getLength();
            bs = new relative[cnt];
            // Array order follows the element order in the reply, and a non-numeric id stops the
            // loop at that slot.
            for (int i = 0; i < cnt; i++) {
                bs[i] = new relative();
                bs[i].setId(Integer.parseInt(p.getValue((Element) p
                        .getDomElement(dataXml)
                        .getElementsByTagName("BenRelatives").item(i),
                        "id")));
                bs[i].setBenCode(p.getValue((Element) p.getDomElement(dataXml)
                        .getElementsByTagName("BenRelatives").item(i),
                        "benCode"));
                bs[i].setBenName(p.getValue((Element) p.getDomElement(dataXml)
                        .getElementsByTagName("BenRelatives").item(i),
                        "benName"));
                bs[i].setRelationTypeText(p.getValue((Element) p
                        .getDomElement(dataXml)
                        .getElementsByTagName("BenRelatives").item(i),
                        "relationTypeText"));

            }
        } catch (Exception e) {

        }

        return bs;
    }

    /**
     * Returns the same data as getBenRelatives with an extra first entry, so two relatives give an
     * array of three. Any exception is swallowed. A failure before the array exists gives null,
     * and a failure in the loop leaves later slots null.
     */
    public relative[] getBenRelativesComboHeader(int beneID) {
        relative[] relatives = null;
        try {
            xmlParser p = new xmlParser();
            webServiceManagement wsp = new webServiceManagement();
            int i;
            String s = c.getResources().getString(R.string.server_name);
            param[] pa = new param[1];
            pa[0] = new param("beneficiaryID", beneID + "");
            String dataXml = wsp.getXmlResponse("http://tempuri.org/",
                    "getBenRelativesDT",
                    "http://tempuri.org/getBenRelativesDT", s
                            + "/approval/approval.asmx", pa);
            int cnt = p.getDomElement(dataXml).getElementsByTagName(
                    "BenRelatives").getLength();
            relatives = new relative[cnt + 1];
            relatives[0] = new relative();
            // ID -1 marks the prompt entry, which carries only a name and no code or relation
            // text.
            relatives[0].setId(-1);
            // lang is an Integer, so the null check must come first: comparing a null lang with 1
            // would unbox it and throw a NullPointerException, which the catch would turn into a
            // null result.
            if (lang == null) {
                relatives[0].setBenName("Select relative");
            } else {

                if (lang == 1) {
                    relatives[0].setBenName("Select relative");
                } else {
                    relatives[0].setBenName("إختر التابع");
                }

            }
            // Slot i takes element i - 1 because slot 0 holds the prompt, so the first
            // BenRelatives element lands in slot 1.
            for (i = 1; i <= cnt; i++) {
                relatives[i] = new relative();
                relatives[i].setId(Integer.parseInt(p.getValue((Element) p
                        .getDomElement(dataXml)
                        .getElementsByTagName("BenRelatives").item(i - 1), "id")));
                relatives[i].setBenCode(p.getValue((Element) p.getDomElement(dataXml)
                        .getElementsByTagName("BenRelatives").item(i - 1),
                        "benCode"));
                relatives[i].setBenName(p.getValue((Element) p.getDomElement(dataXml)
                        .getElementsByTagName("BenRelatives").item(i - 1),
                        "benName"));
                relatives[i].setRelationTypeText(p.getValue((Element) p
                        .getDomElement(dataXml)
                        .getElementsByTagName("BenRelatives").item(i - 1),
                        "relationTypeText"));

            }

        } catch (Exception e) {

        }
        return relatives;
    }

}
