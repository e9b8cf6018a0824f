// Stand-in for the sorcer service framework: a context value holding data, such as a URL.
package sorcer.core.context.node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ContextNode implements Serializable {
    private final Object data;

    public ContextNode(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /** Copies the data at the node's URL into the file. */
    public void download(File file) throws IOException {
        try (InputStream in = ((URL) data).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
