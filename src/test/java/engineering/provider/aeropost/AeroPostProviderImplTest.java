/*
 * Tests the AeroPost provider's drag polar plotting by building contexts from the CSV files in
 * examples/data and calling executeDragPolarPlot, either directly or through the RMI registry.
 * Each case puts an input and a pair of tables into a fresh context, with each table keyed by file
 * name and marked with its data type. It then checks which of the three plot URL paths are set.
 * The pair sent decides the plot expected: Tornado cd0 with Tornado cdi, friction cd0 with Tornado
 * cdi, or friction cd0 with Astros cdi. A returned plot must be a URL with the expected file name
 * that ImageIO can read.
 */
package engineering.provider.aeropost;

import static engineering.provider.aeropost.AeroPostInterface.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import javax.imageio.ImageIO;

import org.junit.Test;

import engineering.provider.tornado.TornadoInterface;
import sorcer.core.context.Contexts;
import sorcer.core.context.ServiceContext;
import sorcer.core.context.node.ContextNode;
import sorcer.service.Context;
import sorcer.vfe.util.RegularGridTable;

public class AeroPostProviderImplTest {
    /**
     * The path is relative, so the tests must run from the directory that holds examples/data.
     */
    private static final File DATA = new File("examples/data");
    /**
     * Each pair is a file name under DATA and the data type its table is marked with; context()
     * reads element 0 and marks with element 1.
     */
    private static final String[] TORNADO_CD0 = {"tornado-cd0.csv", TornadoInterface.tornadoOutputCd0TableDataType};
    private static final String[] TORNADO_CDI = {"tornado-cdi.csv", TornadoInterface.tornadoOutputCdiTableDataType};
    private static final String[] FRICTION_CD0 = {"friction-cd0.csv", "dnt|friction|object|output.table"};
    private static final String[] ASTROS_CDI = {"astros-cdi.csv", "dnt|astros|object|AstrosIDragTable"};
    /**
     * These are all the plot paths checked; assertOnlyPlot requires every one but the expected
     * path to be null.
     */
    private static final String[] PLOT_PATHS = {aeroPostTornadoDragPolarPltUrlContextPath,
            aeroPostFricTornadoDragPolarPltUrlContextPath, aeroPostFricAstrosDragPolarPltUrlContextPath};

    private static URL inputUrl() throws Exception {
        return new File(DATA, "input.csv").toURI().toURL();
    }

    /**
     * A null input leaves the input path out rather than storing null. Each table is read as
     * strings from DATA before it is put.
     */
    private static Context context(Object input, String[]... tables) throws Exception {
        Context context = new ServiceContext();
        if (input != null)
            Contexts.putInValue(context, "in/value/input", input, "dnt|aeropost|text|input");
        for (String[] table : tables) {
            RegularGridTable grid = new RegularGridTable(new File(DATA, table[0]).getPath(), ",");
            grid.readStringTable();
            Contexts.putInValue(context, "in/value/" + table[0], grid, table[1]);
        }
        return context;
    }

    /**
     * Uses a new instance through the no-argument constructor, so no registry is involved.
     */
    private static Context run(Context context) throws Exception {
        return new AeroPostProviderImpl().executeDragPolarPlot(context);
    }

    /** Checks that the context holds no plot but the one at path (none when path is null), readable as an image. */
    private static void assertOnlyPlot(Context context, String path, String fileName) throws Exception {
        // When path is null, all three paths must be empty, so any plot fails the check.
        for (String plotPath : PLOT_PATHS)
            if (!plotPath.equals(path))
                assertNull(plotPath, context.getValue(plotPath));
        if (path == null)
            return;
        URL url = (URL) context.getValue(path);
        assertTrue(url.getPath().endsWith("/" + fileName));
        // ImageIO.read returns null when no installed reader recognizes the data, so this checks
        // that the file is an image and not just present.
        assertNotNull(ImageIO.read(url));
    }

    @Test
    public void tornadoCd0WithTornadoCdi() throws Exception {
        assertOnlyPlot(run(context(inputUrl(), TORNADO_CD0, TORNADO_CDI)),
                aeroPostTornadoDragPolarPltUrlContextPath, "tornadoCD0tornadoCDIDP.png");
        // a second flight condition gets its own plot beside the first one's
        File twoRows = new File(Files.createTempDirectory("input").toFile(), "input.csv");
        // Two rows after the header, Mach 0.8 at 15000 and Mach 0.6 at 5000; the first keeps the
        // plain path and file name.
        Files.writeString(twoRows.toPath(), "Mach,Alt\n0.8,15000\n0.6,5000\n");
        Context context = run(context(twoRows.toURI().toURL(), TORNADO_CD0, TORNADO_CDI));
        assertOnlyPlot(context, aeroPostTornadoDragPolarPltUrlContextPath, "tornadoCD0tornadoCDIDP.png");
        // The second row's plot is at the plain path plus "-1". assertOnlyPlot never looks at
        // suffixed paths, so this one is checked here.
        URL second = (URL) context.getValue(aeroPostTornadoDragPolarPltUrlContextPath + "-1");
        assertTrue(second.getPath().endsWith("/tornadoCD0tornadoCDIDP-1.png"));
        assertNotNull(ImageIO.read(second));
    }

    @Test
    public void frictionCd0WithTornadoCdi() throws Exception {
        assertOnlyPlot(run(context(inputUrl(), FRICTION_CD0, TORNADO_CDI)),
                aeroPostFricTornadoDragPolarPltUrlContextPath, "frictionCD0tornadoCDIDP.png");
    }

    @Test
    public void frictionCd0WithAstrosCdi() throws Exception {
        assertOnlyPlot(run(context(inputUrl(), FRICTION_CD0, ASTROS_CDI)),
                aeroPostFricAstrosDragPolarPltUrlContextPath, "frictionCD0astrosCDIDP.png");
    }

    @Test
    public void inputArrivesAsUrlUrlStringOrContextNode() throws Exception {
        // The input as a URL, as the URL's string, or as a ContextNode wrapping the URL must all
        // give the same plot.
        for (Object input : new Object[] {inputUrl(), inputUrl().toString(), new ContextNode(inputUrl())})
            assertOnlyPlot(run(context(input, TORNADO_CD0, TORNADO_CDI)),
                    aeroPostTornadoDragPolarPltUrlContextPath, "tornadoCD0tornadoCDIDP.png");
    }

    @Test
    public void withoutInputOrWithANullFileNameNoPlotIsDrawnAndAMissingFileIsReported() throws Exception {
        // A copy of the input file named literally null, which must draw no plot, just as a
        // context with no input.
        File named = new File(Files.createTempDirectory("input").toFile(), "null");
        Files.copy(new File(DATA, "input.csv").toPath(), named.toPath());
        for (Object input : new Object[] {null, named.toURI().toURL()})
            assertOnlyPlot(run(context(input, TORNADO_CD0, TORNADO_CDI, FRICTION_CD0, ASTROS_CDI)), null, null);
        URL missing = new File(named.getParentFile(), "missing.csv").toURI().toURL();
        // A URL to a file that does not exist must make the call throw RemoteException rather than
        // return a context.
        assertThrows(RemoteException.class, () -> run(context(missing, TORNADO_CD0, TORNADO_CDI)));
    }

    @Test
    public void clientCallsTheStartedProviderThroughTheRegistry() throws Exception {
        // The instance is not kept; the test relies on this constructor alone to make the provider
        // reachable through the localhost registry under the remote interface's name.
        new AeroPostProviderImpl(new String[0], null);
        AeroPostRemoteInterface provider = (AeroPostRemoteInterface) LocateRegistry.getRegistry("localhost")
                .lookup(AeroPostRemoteInterface.class.getName());
        Context result = provider.executeDragPolarPlot(context(inputUrl(), TORNADO_CD0, TORNADO_CDI));
        // The plot URL is turned into a File, so it must be a file URL on this machine; any other
        // scheme makes the File constructor throw.
        assertTrue(new File(((URL) result.getValue(aeroPostTornadoDragPolarPltUrlContextPath)).toURI()).exists());
    }
}
