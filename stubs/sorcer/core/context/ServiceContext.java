// Stand-in for the sorcer service framework: the context a client creates.
package sorcer.core.context;

import java.util.LinkedHashMap;
import java.util.Map;

import sorcer.service.Context;

public class ServiceContext implements Context {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> marks = new LinkedHashMap<>();

    public Object getValue(String path) {
        return values.get(path);
    }

    public Object putValue(String path, Object value) {
        return values.put(path, value);
    }

    public void mark(String path, String dataType) {
        marks.put(path, dataType);
    }

    public String[] getMarkedPaths(String dataType) {
        return values.keySet().stream().filter(path -> dataType.equals(marks.get(path))).toArray(String[]::new);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        values.forEach((path, value) -> text.append(path).append(" = ").append(value)
                .append(marks.containsKey(path) ? " [" + marks.get(path) + "]" : "").append('\n'));
        return text.toString();
    }
}
