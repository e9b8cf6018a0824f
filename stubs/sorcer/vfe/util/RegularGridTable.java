// Stand-in for the sorcer service framework: a table whose first two columns are independent
// variables on a regular grid and whose other columns depend on them.
package sorcer.vfe.util;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class RegularGridTable extends Table {

    public RegularGridTable(String file, String delimiter) {
        super(file, delimiter);
    }

    public String getIcolName() {
        return columnNames.get(0);
    }

    /** A one-row table of the dependent columns, each interpolated bilinearly at (a, b) within the grid. */
    public Table getValueFor(double a, double b) {
        List<Double> as = gridOf(0), bs = gridOf(1);
        int i = lowerIndex(as, a), j = lowerIndex(bs, b);
        double s = fraction(as, i, a), t = fraction(bs, j, b);
        int r00 = rowAt(as.get(i), bs.get(j)), r01 = rowAt(as.get(i), bs.get(j + 1));
        int r10 = rowAt(as.get(i + 1), bs.get(j)), r11 = rowAt(as.get(i + 1), bs.get(j + 1));
        Table result = new Table(null, null);
        List<Object> row = new ArrayList<>();
        for (int c = 2; c < columnNames.size(); c++) {
            result.columnNames.add(columnNames.get(c));
            row.add((1 - s) * ((1 - t) * getValueAtAsDouble(r00, c) + t * getValueAtAsDouble(r01, c))
                    + s * ((1 - t) * getValueAtAsDouble(r10, c) + t * getValueAtAsDouble(r11, c)));
        }
        result.rows.add(row);
        return result;
    }

    private List<Double> gridOf(int column) {
        TreeSet<Double> values = new TreeSet<>();
        for (int r = 0; r < getRowCount(); r++)
            values.add(getValueAtAsDouble(r, column));
        List<Double> grid = new ArrayList<>(values);
        if (grid.size() == 1)
            grid.add(grid.get(0));
        return grid;
    }

    /** The index of the grid interval that holds x, the first or last one when x lies outside. */
    private static int lowerIndex(List<Double> grid, double x) {
        int i = 0;
        while (i < grid.size() - 2 && x >= grid.get(i + 1))
            i++;
        return i;
    }

    /** Where x lies in the interval from grid[i] to grid[i + 1], held within it. */
    private static double fraction(List<Double> grid, int i, double x) {
        double width = grid.get(i + 1) - grid.get(i);
        return width == 0 ? 0 : Math.max(0, Math.min(1, (x - grid.get(i)) / width));
    }

    private int rowAt(double a, double b) {
        for (int r = 0; r < getRowCount(); r++)
            if (getValueAtAsDouble(r, 0) == a && getValueAtAsDouble(r, 1) == b)
                return r;
        throw new IllegalArgumentException("no grid point at " + a + ", " + b);
    }
}
