// Stand-in for the sorcer service framework: where this machine serves scratch files from.
package sorcer.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class Sorcer {
    /** A URL from which the file can be read on this machine. */
    public static URL getScratchURL(File file) throws MalformedURLException {
        return file.toURI().toURL();
    }
}
