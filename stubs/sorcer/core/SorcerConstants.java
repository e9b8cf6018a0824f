// Stand-in for the sorcer service framework: constants shared by its providers (none is used here).
package sorcer.core;

public interface SorcerConstants {
}
