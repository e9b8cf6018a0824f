// Stand-in for the sorcer service framework: values at paths, a path marked with a data type.
package sorcer.service;

import java.io.Serializable;

public interface Context extends Serializable {
    Object getValue(String path);

    Object putValue(String path, Object value);

    void mark(String path, String dataType);

    /** The paths marked with the data type, in the order their values were put. */
    String[] getMarkedPaths(String dataType);
}
