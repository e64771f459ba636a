package omega.weja.com.helper;

/**
 * One SOAP parameter: the child element name and its text. webServiceManagement writes each as
 * <name>value</name> inside the method element.
 */
public class param {

    String name;
    String value;

    public param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
