// Stand-in for the sorcer service framework.
package sorcer.service;

public class ExertionException extends Exception {
}
