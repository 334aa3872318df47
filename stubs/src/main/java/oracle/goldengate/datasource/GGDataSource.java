/* Host API stand-in (see README): the statuses a handler answers with. */
package oracle.goldengate.datasource;

public interface GGDataSource {
    enum Status { OK, ABEND }
}
