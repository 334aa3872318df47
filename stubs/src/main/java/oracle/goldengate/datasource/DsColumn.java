/* Host API stand-in (see README): one column value of one image; a null text is a null value. */
package oracle.goldengate.datasource;

public class DsColumn {
    public static final DsColumn ABSENT = new DsColumn(null, null);

    private final String value;
    private final byte[] binary;

    public DsColumn(String value, byte[] binary) {
        this.value = value;
        this.binary = binary;
    }

    public boolean isValueNull() {
        return value == null;
    }

    public boolean hasBinaryValue() {
        return binary != null;
    }

    public byte[] getBinary() {
        return binary;
    }

    public String getValue() {
        return value;
    }
}
