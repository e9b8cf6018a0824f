// Stand-in for the sorcer service framework: helpers over a context's marked values.
package sorcer.core.context;

import java.util.Arrays;

import sorcer.service.Context;
import sorcer.service.ContextException;

public class Contexts {
    public static boolean hasMarkedValue(Context context, String dataType) {
        return getMarkedPaths(context, dataType).length > 0;
    }

    public static String[] getMarkedPaths(Context context, String dataType) {
        return context.getMarkedPaths(dataType);
    }

    public static Object[] getMarkedValues(Context context, String dataType) {
        return Arrays.stream(getMarkedPaths(context, dataType)).map(context::getValue).toArray();
    }

    public static Object putInValue(Context context, String path, Object value) throws ContextException {
        return context.putValue(path, value);
    }

    public static Object putInValue(Context context, String path, Object value, String dataType) throws ContextException {
        Object previous = putInValue(context, path, value);
        context.mark(path, dataType);
        return previous;
    }
}
