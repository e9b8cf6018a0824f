package engineering.provider.aeropost;

import java.rmi.Remote;
import java.rmi.RemoteException;

import sorcer.service.Context;

/**
 * Remote form of AeroPostInterface, so RMI stubs can export executeDragPolarPlot.
 */
public interface AeroPostRemoteInterface extends AeroPostInterface, Remote {
    // Java RMI calls only methods that a Remote interface declares
    Context executeDragPolarPlot(Context context) throws RemoteException;
}
