// Stand-in for the sorcer service framework: the container's handle that a provider gets in init.
package sorcer.core.provider;

public class ProviderDelegate {
}
