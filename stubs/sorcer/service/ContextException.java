// Stand-in for the sorcer service framework.
package sorcer.service;

public class ContextException extends Exception {
}
