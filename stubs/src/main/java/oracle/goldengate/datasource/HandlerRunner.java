/*
 * Host API stand-in (see README): stands in for the host process. It loads the handler named by
 * a properties file, applies its properties through the handler's setters, and replays a file of
 * operations into it. Run as: HandlerRunner <properties file> <operations file>
 */
package oracle.goldengate.datasource;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;
import oracle.goldengate.util.Util;

public class HandlerRunner {
    private final DataSourceListener handler;
    private final DsMetaData metaData = new DsMetaData();
    private final DsEvent event = new DsEvent();
    private final DsTransaction transaction = new DsTransaction();
    private boolean initialized;
    private String dbType;

    public static void main(String[] args) throws IOException {
        try (Reader properties = new FileReader(args[0])) {
            HandlerRunner runner = new HandlerRunner(properties);
            runner.replay(Files.readAllLines(Paths.get(args[1])));
            runner.destroy();
        } catch (RuntimeException e) {
            System.out.println("ABEND: " + e.getMessage());
            System.exit(1);
        }
    }

    /** Creates the handler of gg.handlerlist and applies its gg.handler.NAME.PROPERTY values. */
    public HandlerRunner(Reader reader) throws IOException {
        Properties properties = new Properties();
        properties.load(reader);
        // The whole gg.handlerlist value is used as one handler name here, unlike GoldenGate,
        // which accepts a comma-separated list of handlers.
        String prefix = "gg.handler." + properties.getProperty("gg.handlerlist").trim() + ".";
        // The type value must be the class name of a HandlerFactory, unlike GoldenGate, which also
        // accepts built-in handler names such as elasticsearch.
        handler = ((HandlerFactory) Util.newInstance(properties.getProperty(prefix + "type").trim())).instantiateHandler();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix) && !key.equals(prefix + "type")) {
                setProperty(key.substring(prefix.length()), properties.getProperty(key).trim());
            }
        }
    }

    private void setProperty(String property, String value) {
        for (Method setter : handler.getClass().getMethods()) {
            if (setter.getName().equalsIgnoreCase("set" + property) && setter.getParameterCount() == 1) {
                Class<?> type = setter.getParameterTypes()[0];
                try {
                    setter.invoke(handler, type == int.class ? Integer.valueOf(value)
                            : type == boolean.class ? Boolean.valueOf(value) : value);
                } catch (InvocationTargetException e) {
                    throw new ConfigException(e.getCause().getMessage());
                } catch (IllegalAccessException e) {
                    throw new ConfigException(e.toString());
                }
                return;
            }
        }
        throw new ConfigException("The handler has no property " + property);
    }

    /**
     * Reads the lines' table metadata, calls init on the first call, then hands each record to the
     * handler and prints the status of each operation and commit. An ABEND throws GGException.
     */
    public void replay(List<String> lines) {
        List<String[]> records = new ArrayList<>();
        for (String line : lines) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals("table")) {
                metaData.addTableMetaData(parseTable(fields));
            } else if (!fields[0].isEmpty() && !fields[0].startsWith("#")) {
                records.add(fields);
            }
        }
        // Table lines read in a later replay only join the DsMetaData the handler got at init, and
        // metaDataChanged is never called, unlike GoldenGate, which calls it when table metadata
        // changes.
        if (!initialized) {
            handler.init(new DsConfiguration(), metaData);
            initialized = true;
        }
        for (String[] fields : records) {
            GGDataSource.Status status;
            if (fields[0].equals("dbtype")) {
                dbType = fields[1];
                continue;
            } else if (fields[0].equals("begin")) {
                status = handler.transactionBegin(event, transaction);
            } else if (fields[0].equals("commit")) {
                status = handler.transactionCommit(event, transaction);
                System.out.println("commit " + status);
            } else {
                status = handler.operationAdded(event, transaction, parseOperation(fields));
                System.out.println(fields[0] + " " + fields[1] + " " + status);
            }
            if (status == GGDataSource.Status.ABEND) {
                throw new GGException(String.join(" ", fields) + " returned ABEND");
            }
        }
    }

    public void destroy() {
        handler.destroy();
    }

    /** table NAME COLUMN:GGTYPE[:GGSUBTYPE][:key] ... */
    private static TableMetaData parseTable(String[] fields) {
        List<ColumnMetaData> columns = new ArrayList<>();
        for (int i = 2; i < fields.length; i++) {
            List<String> parts = List.of(fields[i].split(":"));
            boolean key = parts.get(parts.size() - 1).equals("key");
            DsType.GGSubType subType = parts.size() > (key ? 3 : 2)
                    ? DsType.GGSubType.valueOf(parts.get(2)) : DsType.GGSubType.GG_SUBTYPE_DEFAULT;
            columns.add(new ColumnMetaData(parts.get(0), new DsType(DsType.GGType.valueOf(parts.get(1)), subType, 0), key));
        }
        return new TableMetaData(new TableName(fields[1]), columns);
    }

    /** insert|update|pkupdate|delete|truncate TABLE COLUMN=VALUE or COLUMN=BEFORE>AFTER ... */
    private DsOperation parseOperation(String[] fields) {
        DsOperation.OpType type = DsOperation.OpType.valueOf("DO_" + fields[0].toUpperCase());
        TableName tableName = new TableName(fields[1]);
        TableMetaData table = metaData.getTableMetaData(tableName);
        if (table == null) {
            throw new GGException("No table line declares " + fields[1]);
        }
        Map<String, DsColumn> before = new HashMap<>();
        Map<String, DsColumn> after = new HashMap<>();
        for (int i = 2; i < fields.length; i++) {
            String name = fields[i].substring(0, fields[i].indexOf('='));
            String value = fields[i].substring(name.length() + 1);
            ColumnMetaData column = table.getColumnMetaData().stream()
                    .filter(c -> c.getOriginalName().equals(name)).findFirst()
                    .orElseThrow(() -> new GGException(fields[1] + " has no column " + name));
            int arrow = value.indexOf('>');
            if (arrow >= 0) {
                putValue(before, column, value.substring(0, arrow));
                putValue(after, column, value.substring(arrow + 1));
            } else {
                putValue(type.isDelete() ? before : after, column, value);
                // A plain update leaves its key unchanged: the key stands in both images.
                if (type == DsOperation.OpType.DO_UPDATE && column.isKeyCol()) {
                    putValue(before, column, value);
                }
            }
        }
        return new DsOperation(tableName, type, before, after, Collections.singletonMap("GGFILEHEADER.DBTYPE", dbType));
    }

    private static void putValue(Map<String, DsColumn> image, ColumnMetaData column, String value) {
        if (value.equals("NULL")) {
            image.put(column.getOriginalName(), new DsColumn(null, null));
        } else if (!value.isEmpty()) {
            boolean binary = column.getDataType().getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_BINARY;
            image.put(column.getOriginalName(), new DsColumn(value, binary ? HexFormat.of().parseHex(value) : null));
        }
    }
}
