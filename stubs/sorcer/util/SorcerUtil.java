// Stand-in for the sorcer service framework.
package sorcer.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SorcerUtil {
    public static String stackTraceToString(Throwable throwable) {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
