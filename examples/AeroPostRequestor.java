// Calls a running AeroPost provider with the tables in a folder of CSV files and prints the returned
// context, which holds the URLs of the drag polar plots.
//   java -cp target/classes examples/AeroPostRequestor.java examples/data

import java.io.File;
import java.rmi.registry.LocateRegistry;

import engineering.provider.aeropost.AeroPostRemoteInterface;
import engineering.provider.tornado.TornadoInterface;
import sorcer.core.context.Contexts;
import sorcer.core.context.ServiceContext;
import sorcer.service.Context;
import sorcer.vfe.util.RegularGridTable;

/**
 * Builds a context from the input CSV URL and whichever drag tables exist in the folder, then
 * calls the provider bound in the localhost RMI registry under the remote interface's class name.
 */
public class AeroPostRequestor {
    public static void main(String[] args) throws Exception {
        // With no argument the folder is examples/data, relative to the working directory.
        File folder = new File(args.length > 0 ? args[0] : "examples/data");
        Context context = new ServiceContext();
        // The input goes in as a URL rather than a parsed table, marked with the aeropost input
        // data type.
        Contexts.putInValue(context, "in/value/input", new File(folder, "input.csv").toURI().toURL(),
                "dnt|aeropost|text|input");
        putTable(context, folder, "tornado-cd0.csv", TornadoInterface.tornadoOutputCd0TableDataType);
        putTable(context, folder, "tornado-cdi.csv", TornadoInterface.tornadoOutputCdiTableDataType);
        putTable(context, folder, "friction-cd0.csv", "dnt|friction|object|output.table");
        putTable(context, folder, "astros-cdi.csv", "dnt|astros|object|AstrosIDragTable");

        // Lookup fails with a RemoteException when no registry listens on the default port, and
        // with NotBoundException when nothing is bound under that name.
        AeroPostRemoteInterface provider = (AeroPostRemoteInterface) LocateRegistry.getRegistry("localhost")
                .lookup(AeroPostRemoteInterface.class.getName());
        System.out.println(provider.executeDragPolarPlot(context));
    }

    private static void putTable(Context context, File folder, String name, String dataType) throws Exception {
        File file = new File(folder, name);
        // A missing file is skipped without error, so the context carries only the tables the
        // folder holds.
        if (!file.exists())
            return;
        RegularGridTable table = new RegularGridTable(file.getPath(), ",");
        table.readStringTable();
        // Each table is keyed by its file name, e.g. in/value/tornado-cd0.csv, and marked with the
        // given data type.
        Contexts.putInValue(context, "in/value/" + name, table, dataType);
    }
}
