// Stand-in for the sorcer service framework: a table read from a delimited text file whose first
// line names the columns.
package sorcer.vfe.util;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Table implements Serializable {
    private final String file;
    private final String delimiter;
    protected final List<String> columnNames = new ArrayList<>();
    protected final List<List<Object>> rows = new ArrayList<>();

    public Table(String file, String delimiter) {
        this.file = file;
        this.delimiter = delimiter;
    }

    /** Reads the file: the first line names the columns, each further line is a row of strings. */
    public void readStringTable() throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.isBlank())
                continue;
            List<Object> cells = Arrays.stream(line.split(Pattern.quote(delimiter), -1))
                    .map(String::trim).collect(Collectors.toList());
            if (columnNames.isEmpty())
                cells.forEach(name -> columnNames.add((String) name));
            else
                rows.add(cells);
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public int columnIndexOf(String name) {
        return columnNames.indexOf(name);
    }

    /** The column's cells: strings in a table that was read, doubles in a computed one. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getColumn(String name) {
        int column = columnIndexOf(name);
        return rows.stream().map(row -> (T) row.get(column)).collect(Collectors.toList());
    }

    public Double getValueAtAsDouble(int row, int column) {
        return Double.valueOf(rows.get(row).get(column).toString());
    }

    public String describe() {
        return "Table " + file + ": " + columnNames + ", " + rows.size() + " rows";
    }

    @Override
    public String toString() {
        return columnNames + " " + rows;
    }
}
