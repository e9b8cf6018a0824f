// Stand-in for the sorcer service framework's provider container: it hands the provider a delegate
// and makes it reachable by clients on this machine through a Java RMI registry.
package sorcer.core.provider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import com.sun.jini.start.LifeCycle;

public class ServiceProvider {
    /** Keeps the exported providers from being collected while they serve. */
    private static final List<ServiceProvider> serving = new ArrayList<>();

    public ServiceProvider() {
    }

    /** Starts the provider as a service starter does; it serves until the process is stopped. */
    public ServiceProvider(String[] args, LifeCycle lifeCycle) throws Exception {
        init(new ProviderDelegate());
        if (System.getProperty("java.rmi.server.hostname") == null)
            System.setProperty("java.rmi.server.hostname", "localhost");
        Remote stub = UnicastRemoteObject.exportObject((Remote) this, 0);
        serving.add(this);
        Registry registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
        for (Class<?> type : getClass().getInterfaces())
            if (Remote.class.isAssignableFrom(type))
                registry.rebind(type.getName(), stub);
    }

    public void init(ProviderDelegate delegate) {
    }

    /** A new directory for each request. */
    public File getScratchDir() throws IOException {
        return Files.createTempDirectory("scratch").toFile();
    }
}
