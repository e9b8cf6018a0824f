/*
 * Declares the remote drag polar plotting operation, which takes and returns a service Context,
 * and the three Context paths where the friction/Astros, Tornado and friction/Tornado plot URLs
 * are stored.
 */
package engineering.provider.aeropost;

import java.rmi.RemoteException;

import sorcer.core.SorcerConstants;
import sorcer.service.Context;

public interface AeroPostInterface extends SorcerConstants {
    static final String aeroPostFricAstrosDragPolarPltUrlContextPath = "out/value/FRICTIONASTROS/OUTPUT/DRAGPOLARPLOT";
    static final String aeroPostTornadoDragPolarPltUrlContextPath = "out/value/TORNADO/OUTPUT/DRAGPOLARPLOT";
    static final String aeroPostFricTornadoDragPolarPltUrlContextPath =  "out/value/FRICTIONTORNADO/OUTPUT/DRAGPOLARPLOT";

    Context executeDragPolarPlot(Context context) throws RemoteException;
}
