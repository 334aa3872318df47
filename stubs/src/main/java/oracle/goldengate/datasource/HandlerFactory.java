/* Host API stand-in (see README): the host creates each configured handler through its factory. */
package oracle.goldengate.datasource;

public abstract class HandlerFactory {
    public abstract DataSourceListener instantiateHandler();
}
