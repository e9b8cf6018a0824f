// Stand-in for the sorcer service framework.
package sorcer.core.context.node;

public class ContextNodeException extends Exception {
}
