/* Host API stand-in (see README): handed to the handler; nothing is called on it. */
package oracle.goldengate.datasource;

public class DsTransaction {
}
