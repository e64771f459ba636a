package omega.weja.com;

import android.support.v4.content.FileProvider;

/**
 * Implementation of the fileProvider
 */
public class GenericFileProvider extends FileProvider {

}
