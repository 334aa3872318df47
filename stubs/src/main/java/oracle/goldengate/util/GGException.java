/* Host API stand-in (see README): an error that makes the host abend. */
package oracle.goldengate.util;

public class GGException extends RuntimeException {
    public GGException(String message) {
        super(message);
    }
}
