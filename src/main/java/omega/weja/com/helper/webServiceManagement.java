package omega.weja.com.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the insurer's SOAP 1.1 web services over HTTP POST.
 */
public class webServiceManagement {

    /**
     * Posts methodName with params (null sends none) to url and returns the whole response text,
     * or "" when the call fails in any way, including a non-2xx status such as a SOAP fault.
     */
    public String getXmlResponse(String namespace, String methodName, String soapAction, String url, param[] params) {
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
                .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ")
                .append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(methodName).append(" xmlns=\"").append(namespace).append("\">");
        if (params != null) {
            for (param p : params) {
                body.append('<').append(p.name).append('>')
                        .append(escape(p.value))
                        .append("</").append(p.name).append('>');
            }
        }
        body.append("</").append(methodName).append("></soap:Body></soap:Envelope>");

        try {
            byte[] request = body.toString().getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            CommonMethods.copy(in, response);
            in.close();
            connection.disconnect();
            return response.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * XML-escapes a parameter value; null is sent as an empty element.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
