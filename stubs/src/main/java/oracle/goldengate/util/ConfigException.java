/* Host API stand-in (see README): a configuration error. */
package oracle.goldengate.util;

public class ConfigException extends GGException {
    public ConfigException(String message) {
        super(message);
    }
}
