/*
 * Turns drag coefficient tables carried in a service Context into drag polar PNG charts and writes
 * their URLs back into the same Context. executeDragPolarPlot uses makeInputLocal and download to
 * copy a comma-separated flight-condition table into the scratch directory. For each row it reads
 * Mach, altitude and an optional Nz, then calls a plotDragPolarToFile overload once for each
 * pairing of a CD0 table with a CDI table that is present. Each plot looks up a single CD0 value
 * for that condition, adds it to every matching CDI entry, and draws CD against CL. The Context is
 * changed in place and returned, and failures inside the plotting pass surface as a
 * RemoteException.
 */
package engineering.provider.aeropost;

import com.sun.jini.start.LifeCycle;

import engineering.core.EngineeringDataFormats;
import engineering.provider.tornado.TornadoInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Logger;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import sorcer.core.SorcerConstants;
import sorcer.core.context.Contexts;
import sorcer.core.context.node.ContextNode;
import sorcer.core.context.node.ContextNodeException;
import sorcer.core.provider.ProviderDelegate;
import sorcer.core.provider.ServiceProvider;
import sorcer.service.ContextException;
import sorcer.service.ExertionException;
import sorcer.util.Sorcer;
import sorcer.util.SorcerUtil;
import sorcer.vfe.util.RegularGridTable;
import sorcer.vfe.util.Table;

public class AeroPostProviderImpl extends ServiceProvider implements AeroPostRemoteInterface, SorcerConstants, EngineeringDataFormats {

    private static Logger logger = Logger.getLogger(AeroPostProviderImpl.class.getName());
    /**
     * Set by init; this class stores it but never reads it.
     */
    ProviderDelegate delegate;

    /**
     * Passes the launch arguments and life cycle straight to ServiceProvider, which performs the
     * provider startup.
     */
    public AeroPostProviderImpl(String[] args, LifeCycle lifeCycle) throws Exception {
        super(args, lifeCycle);
    }


    @Override
    public void init(ProviderDelegate delegate) {
        this.delegate = delegate;
    }

    public AeroPostProviderImpl() throws Exception {
    }

    @Override
    public sorcer.service.Context executeDragPolarPlot(sorcer.service.Context context) throws RemoteException {

        File mainInput=null, engineCycleInput=null, engineComponentMapInput=null;
        RegularGridTable cdIAstros=null;
        Table mainITable=null;
        RegularGridTable cd0TableFriction=null, cdITableTornado=null, cd0TableTornado=null;
        Double machi=null, alti=null, nzi=null;

        logger.info(">>>>>>>>>>>>> In Execute DragPolarPlot <<<<<<<<<<<<<<<<<<<<");
        logger.info(stdOutSep() + "\nInput Context:\n" + context + "\n" + stdOutSep());

        logger.info("Obtaining scratch directory ... ");

        try {
            File scratchDir = getScratchDir();
            logger.info(String.format("Scratch directory = [%s]\n", scratchDir.getAbsolutePath()));

            logger.info("Retrieving input from Context makeing local copies of it ...");

            // Only the first value marked as the main input is localized; if makeInputLocal
            // skipped it because its name is "null", mainInput stays null.
            if( Contexts.hasMarkedValue(context, "dnt|aeropost|text|input"))
                mainInput = makeInputLocal(Contexts.getMarkedValues(context,
                                "dnt|aeropost|text|input"), scratchDir)[0];

            // The cast assumes the marked object is a RegularGridTable; any other type throws
            // ClassCastException, which the catch below turns into a RemoteException.
            if( Contexts.hasMarkedValue(context, "dnt|astros|object|AstrosIDragTable"))
                cdIAstros = (RegularGridTable)
                        Contexts.getMarkedValues(context,
                                "dnt|astros|object|AstrosIDragTable")[0];

            if( Contexts.hasMarkedValue(context, "dnt|friction|object|output.table"))
                cd0TableFriction = (RegularGridTable)
                        Contexts.getMarkedValues(context,
                                "dnt|friction|object|output.table")[0];

            if( Contexts.hasMarkedValue(context, TornadoInterface.tornadoOutputCd0TableDataType))
                cd0TableTornado = (RegularGridTable)
                        Contexts.getMarkedValues(context,
                                TornadoInterface.tornadoOutputCd0TableDataType)[0];

            if( Contexts.hasMarkedValue(context, TornadoInterface.tornadoOutputCdiTableDataType))
                cdITableTornado = (RegularGridTable)
                        Contexts.getMarkedValues(context,
                                TornadoInterface.tornadoOutputCdiTableDataType)[0];

            // Without the main input there are no flight conditions to plot, so the Context is
            // returned unchanged, with no plot paths added.
            if (mainInput != null) {
                // Parses the downloaded file as a comma-separated table; column 0 is read as Mach
                // and column 1 as altitude.
                mainITable = new Table(mainInput.toString() , ",");
                mainITable.readStringTable();
            }
            else
                return context;

            logger.info("maininput table" + mainITable.describe());

            for (int i=0 ; i< mainITable.getRowCount() ; i++) {
                machi = mainITable.getValueAtAsDouble(i, 0);
                alti = mainITable.getValueAtAsDouble(i, 1);

                // A fresh collection per row, into which every plotDragPolarToFile call for that
                // row also adds its series.
                XYSeriesCollection allData = new XYSeriesCollection();

                // Column 2 is read as Nz only when the table has a column named "Nz"; otherwise
                // nzi stays null and the Astros plot does no Nz filtering.
                if (mainITable.columnIndexOf("Nz") >= 0)
                    nzi =  mainITable.getValueAtAsDouble(i, 2);

                // For example, row 2 gives the suffix "-2", so the PNG is
                // tornadoCD0tornadoCDIDP-2.png and the Context path ends in DRAGPOLARPLOT-2; the
                // suffix keeps rows from overwriting each other's files and paths.
                String row = i == 0 ? "" : "-" + i;   // the first row keeps the plain names
                File tornadoDPpng;
                // Needs both Tornado tables; the Mach column is named "Mach" in both the CD0 and
                // the CDI table.
                if (cd0TableTornado != null && cdITableTornado != null) {
                        logger.info("Cd0 via Tornado, CdI via Tornado");
                        tornadoDPpng = new File(scratchDir, "tornadoCD0tornadoCDIDP" + row + ".png");
                        plotDragPolarToFile(cd0TableTornado, cdITableTornado, tornadoDPpng,  "Tornado", "Mach", "Mach", "CD0", "CL", "CDI",
                                machi, alti, allData);
                        // Stores the PNG's scratch URL rather than the image, tagged with an
                        // association so consumers can find it by marker as well as by path.
                        Contexts.putInValue(context, aeroPostTornadoDragPolarPltUrlContextPath + row,
                                Sorcer.getScratchURL(tornadoDPpng),
                                "dnt|aeropost|plotpng|tornadodragpolar");
                    }

                // Friction CD0 calls its Mach column "XME", while the Tornado CDI table uses
                // "Mach".
                if (cd0TableFriction != null && cdITableTornado != null) {
                    logger.info("Cd0 via Friction, CdI via Tornado");
                     File frictiontornadoDPpng = new File(scratchDir, "frictionCD0tornadoCDIDP" + row + ".png");
                     plotDragPolarToFile(cd0TableFriction, cdITableTornado, frictiontornadoDPpng,  "CD0 Friction CDI Tornado", "XME", "Mach", "CDF+CDFORM", "CL", "CDI",
                            machi, alti, allData);
                    Contexts.putInValue(context, aeroPostFricTornadoDragPolarPltUrlContextPath + row,
                            Sorcer.getScratchURL(frictiontornadoDPpng),
                            "dnt|aeropost|plotpng|frictornadodragpolar");
                    }

                    if (cd0TableFriction != null && cdIAstros != null) {
                        logger.info("Cd0 via Friction, CdI via Astros");
                        File frictionastrosDPpng = new File(scratchDir, "frictionCD0astrosCDIDP" + row + ".png");
                        // The Astros CDI table gives three CDI variants, each drawn as its own
                        // series on one chart against the "CLT" lift column.
                        String[] cdiSeries =  {"CDI", "CDI_EMPERICAL", "CDI_RIGID"};
                        plotDragPolarToFile(cd0TableFriction, cdIAstros, frictionastrosDPpng,  "CD0 Friction CDI Astros", "XME", "mach", "CDF+CDFORM", cdiSeries,  "CLT","nz",
                                machi, alti, nzi, allData);
                        Contexts.putInValue(context, aeroPostFricAstrosDragPolarPltUrlContextPath + row,
                                Sorcer.getScratchURL(frictionastrosDPpng),
                                "dnt|aeropost|plotpng|fricastrosdragpolar");
                    }
            }

        } catch (Exception e) {
            // Any failure in localizing, parsing, casting or plotting ends the whole call; plots
            // already written for earlier rows stay in the Context object but it is not returned.
            e.printStackTrace();
            throw new RemoteException("Drag polar plot failed", e);
        }

        logger.info("Returning Context " + context);
        return context;
    }




    /**
     * Multi-series variant: draws one curve per name in cdiSeries and, when nzi is non-null, keeps
     * only CDI rows whose Nz also matches; seriesName is not used here.
     */
    private void plotDragPolarToFile(RegularGridTable cd0Table, RegularGridTable cdITable,
                                     File applicationDPpng,
			 String seriesName,
                        String colNameMachforCD0Table, String colNameMachforCDITable,
                        String colNameCD0, String [] cdiSeries, String colNameCL, String colNameNz,
                        Double machi, Double alti, Double nzi, XYSeriesCollection allData) throws IOException {

        XYSeriesCollection collection = new XYSeriesCollection();
        List<String> nzt = null;

        Table resTab;

        // Picks the argument order for getValueFor from the table's first independent column: if
        // its name ends with the Mach column name, the lookup is (Mach, altitude), otherwise
        // (altitude, Mach).
        if (cd0Table.getIcolName().endsWith(colNameMachforCD0Table))
            resTab =  cd0Table.getValueFor(machi, alti);
        else
            resTab =  cd0Table.getValueFor(alti, machi);

        logger.info("resTable = " + resTab);

        // CD0 is taken from the first row of the lookup result, so an empty result column throws
        // IndexOutOfBoundsException.
        List<Double> cd0v = resTab.getColumn(colNameCD0);	         // only one value is used
        Double cd0 = cd0v.get(0);

        logger.info(" machi = " + machi + " alti = " +alti +" nzi = " + nzi + " CD0 = " + cd0);

        List<String> cl = cdITable.getColumn(colNameCL);
        List<String> macht = cdITable.getColumn(colNameMachforCDITable);

        // The Nz column is fetched only when filtering by Nz, so nzt is non-null whenever the Nz
        // test below reads it.
        if(nzi != null)
            nzt = cdITable.getColumn(colNameNz);

        for (int i=0;i<cdiSeries.length;i++) {
              // In XYSeries(name, false, true), false turns off sorting so points keep table
              // order, and true allows repeated CD values.
              XYSeries series1 = new XYSeries(cdiSeries[i], false, true);  // one series per CDI column

              List<String> cdi = cdITable.getColumn(cdiSeries[i]);

            logger.info(" colNameMach >" + colNameMachforCDITable + "< " +
                    "colNameCD0 >" + colNameCD0 + "< colNameCDI >" +
                    cdiSeries[i]+ "< colNameCL >" + colNameCL + " colNameNz>" + colNameNz + "<");

        // A row matches only when its parsed Mach string equals machi exactly as a Double, e.g.
        // "0.8" matches 0.8 but "0.80" written as 0.8000001 does not; with nzi set, the Nz value
        // must match the same way.
        for (int j=0; j < macht.size() ; j++) {
                Double mt = cdITable.getValueAtAsDouble(j, 1); // mach

                // only rows matching machi and, when given, nzi
                if ((new Double(macht.get(j)).equals(machi)) && (nzi == null || new Double(nzt.get(j)).equals(nzi))) {

                    // Total drag is CD0 plus the row's CDI, e.g. CD0 0.02 and CDI "0.015" at CL
                    // "0.5" give the point (0.035, 0.5).
                    Double cdT = cd0 + new Double(cdi.get(j));
                    Double clj = new Double(cl.get(j));
                    series1.add(cdT, clj);
                }
            }

            // A series with no matching rows is still added, so it appears in the legend with no
            // points.
            collection.addSeries(series1);
            allData.addSeries(series1);
        }

        JFreeChart chart = ChartFactory.createXYLineChart(
            "Drag Polar",      // chart title
            "CD",                      // x axis label
            "CL",                      // y axis label
                collection,                  // data
            PlotOrientation.VERTICAL,
            true,                     // include legend
            false,                     // tooltips
            false                     // urls
        );

        XYPlot plot = chart.getXYPlot();
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer ();

        // Series indexes follow the order of cdiSeries, so each curve gets point markers as well
        // as lines.
        for (int i=0;i<cdiSeries.length;i++)
            renderer.setSeriesShapesVisible(i, true);

        plot.setRenderer(renderer);

        try {
            // Writes a 1000 by 540 pixel PNG, replacing any file of that name; the error is
            // printed and then passed on to the caller.
            ChartUtilities.saveChartAsPNG(applicationDPpng, chart, 1000, 540);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }


    /**
     * Single-series variant: one curve named seriesName, filtered by Mach only.
     */
    private void plotDragPolarToFile(RegularGridTable cd0Table, RegularGridTable cdITable,
                                     File applicationDPpng,
                                     String seriesName,
                                     String colNameMachforCD0Table, String colNameMachforCDITable,
                                     String colNameCD0, String colNameCL, String colNameCDI,
                                     Double machi, Double alti, XYSeriesCollection allData) throws IOException {


        // Catching Throwable and rethrowing it compiles because the try body throws only
        // IOException and unchecked exceptions, so the rethrow still fits the throws clause.
        try {
            XYSeries series1 = new XYSeries(seriesName, false, true);
            logger.info("plotdragPolar cd0Table = " + cd0Table);

            logger.info("cd0Table IcolName = >" + cd0Table.getIcolName() + "< colNameMach = >" + colNameMachforCD0Table + "<");

            Table resTab;

            if (cd0Table.getIcolName().endsWith(colNameMachforCD0Table)) {
                logger.info("resTab machi,alti");
                resTab = cd0Table.getValueFor(machi, alti);
            }
            else {
                logger.info("resTab alti, machi");
                resTab = cd0Table.getValueFor(alti, machi);
            }

            logger.info("resTable = " + resTab);

            // As in the other overload, only the first CD0 value of the lookup result is used.
            List<Double> cd0v = resTab.getColumn(colNameCD0);	         // only one value is used
            Double cd0 = cd0v.get(0);

            logger.info(" machi = " + machi + " alti = " +alti+ " CD0 = " + cd0);

            logger.info(" colNameMach >" + colNameMachforCDITable + "< " +
			                "colNameCD0 >" + colNameCD0 + "< colNameCDI >" +
                    colNameCDI + "< colNameCL >" + colNameCL + "<");
            logger.info("cdITable " + cdITable.describe());
            List<String> cl = cdITable.getColumn(colNameCL);
            List<String> cdi = cdITable.getColumn(colNameCDI);
            List<String> macht = cdITable.getColumn(colNameMachforCDITable);

            for (int j=0; j < macht.size() ; j++) {
                Double mt = cdITable.getValueAtAsDouble(j, 1); // mach
                // Rows are chosen by exact Double equality of the parsed Mach string with machi,
                // so a condition with no exact match produces an empty chart.
                if (new Double(macht.get(j)).equals(machi)) {
                    Double cdT = cd0 + new Double(cdi.get(j));
                    Double clj = new Double(cl.get(j));
                    series1.add(cdT, clj);
                    System.out.println("cdi, cl, mach " + cdi.get(j) + " , " + cl.get(j));
                }
            }

            // The same series object goes into this chart's collection and into the caller's
            // per-row allData.
            XYSeriesCollection collection = new XYSeriesCollection();
            collection.addSeries(series1);
            allData.addSeries(series1);
            JFreeChart chart = ChartFactory.createXYLineChart(
                    "Drag Polar",      // chart title
                    "CD",                      // x axis label
                    "CL",                      // y axis label
                    collection,                  // data
                    PlotOrientation.VERTICAL,
                    true,                     // include legend
                    false,                     // tooltips
                    false                     // urls
            );

            XYPlot plot = chart.getXYPlot();
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
            renderer.setSeriesShapesVisible(0, true);
            plot.setRenderer(renderer);


            ChartUtilities.saveChartAsPNG(applicationDPpng, chart, 1000, 540);
        } catch (Throwable e) {
            logger.info(SorcerUtil.stackTraceToString(e));
            e.printStackTrace();
            throw e;
        }
    }



    /**
     * Puts outObject at outPath unless the Context already has a value marked with outDataType, in
     * which case the first such marked path is reused. A null outObject leaves the Context
     * unchanged, and a ContextException is printed and swallowed, so the Context is returned in
     * either case.
     */
    private sorcer.service.Context updateContext(sorcer.service.Context context, String outPath, String outDataType,
                                  Object outObject) {

        logger.info("Adding Data Type to Context " +outDataType);
        if( outObject != null) {
            logger.info("Adding Data Type to Context " +outDataType);
            try {
                if(Contexts.hasMarkedValue(context, outDataType))
                    outPath = Contexts.getMarkedPaths(context, outDataType)[0];
                Contexts.putInValue(context, outPath, outObject);
            } catch (ContextException e) {
                e.printStackTrace();
            }
        }
        return context;
    }

    /**
     * Copies each input into localDir under the last segment of its URL path, e.g. a URL whose
     * file part is "/data/main.csv" becomes localDir/main.csv. Three kinds of input are accepted:
     * a ContextNode holding a URL, a URL, or a String parsed as a URL. Any other entry, or a name
     * equal to "null" in any case, leaves a null slot in the result at the same index, and two
     * inputs with the same last segment map to the same local file.
     */
    private File[] makeInputLocal(Object[] inputArray, File localDir) throws IOException, ContextNodeException {

        File[] files = new File [inputArray.length];
        URL furl;
        String[] fn;
        File localFile;
        String baseName = null;


        for (int i = 0; i < inputArray.length; i++) {
           if( inputArray[i] instanceof ContextNode )   {
               // ContextNodes from user defined contexts

                Object cnData = ((ContextNode)inputArray[i]).getData();
                // A ContextNode whose data is not a URL is neither downloaded nor recorded.
                if(cnData instanceof URL) {   // ContextNode from user defined context
                    logger.info("cnData instanceof URL = " + cnData);
                baseName = ((URL) cnData).getFile();
                    // split drops trailing empty strings, so a path ending in "/" takes its name
                    // from the segment before the slash.
                    fn = baseName.split("/");
                localFile = new File(localDir + File.separator + fn[fn.length - 1]);
                logger.info("localFile baseName =  " + fn[fn.length - 1]);
                    if( fn[fn.length-1].equalsIgnoreCase("null")) {  // do not download if equals to  "null"
                        continue;
                    }
                    else {
                        ((ContextNode) inputArray[i]).download(localFile);
                        files[i] = localFile;
                    }
                }

            }

            if( inputArray[i] instanceof URL ) {
                baseName = ((URL)inputArray[i]).getFile();
                fn = baseName.split("/");
                localFile = new File(localDir + File.separator + fn[fn.length - 1]);
                logger.info("localFile baseName =  " + fn[fn.length - 1]);
                if( fn[fn.length-1].equalsIgnoreCase("null")) {  // do not download if equals to  "null"
                    continue;
                }
                else {
                    download(localFile,  ((URL) inputArray[i]));
                    files[i] = localFile;
                }
            }

            if( inputArray[i] instanceof String ) {
               // A string that is not a valid URL throws MalformedURLException, which ends the
               // whole localization.
               furl = new URL((String)inputArray[i]);
               baseName = furl.getFile();
               fn = baseName.split("/");
               localFile = new File(localDir + File.separator + fn[fn.length - 1]);
                logger.info("localFile baseName =  " + fn[fn.length - 1]);
                if( fn[fn.length-1].equalsIgnoreCase("null")) {  // do not download if equals to  "null"
                    continue;
                }
                else {
                    download(localFile, furl);
                    files[i] = localFile;
                }
            }
        }

        return files;
    }


    public InputStream openStream(URL myURL) throws IOException,
            MalformedURLException, ContextNodeException {

        URLConnection myConnect;

        // Caching is turned off so each call fetches the resource again; the caller owns the
        // returned stream and must close it.
        myConnect = myURL.openConnection();

            myConnect.setDoInput(true);
            myConnect.setDoOutput(true);
            myConnect.setUseCaches(false);

        return myConnect.getInputStream();
    }

    public void download(File outFile, URL myURL) throws IOException, ContextNodeException {
        // Try-with-resources closes both streams even when a read or write fails; FileOutputStream
        // truncates any existing file first.
        try (InputStream inStream = openStream(myURL);
             FileOutputStream outStream = new FileOutputStream(outFile)) {

            byte[] buffer = new byte[4096];
            int bytesRead;

            // Copies in 4096-byte chunks until read returns -1 at end of stream, writing only the
            // bytes actually read in each pass.
            while ((bytesRead = inStream.read(buffer)) != -1)
                outStream.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Accepts every task unconditionally.
     */
    public boolean isValidTask() throws RemoteException, ExertionException {
        return true;
    }

    private String stdOutSep() {
        return "========================================================================";
    }


    public static void main(String[] args) throws Exception {
        // Starts the provider from the command line with no life cycle object, handing the
        // arguments to ServiceProvider.
        new AeroPostProviderImpl(args, null);
       }


}
