package engineering.provider.aeropost;

import java.rmi.Remote;

public interface AeroPostRemoteInterface extends AeroPostInterface, Remote {
}
