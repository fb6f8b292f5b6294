// Stand-in of the form platform (kd.bos), not the platform: runs SQL in an H2 database that mirrors the entity store.
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DB {
    private static final AtomicInteger DATABASES = new AtomicInteger();

    /** The tables of the module's schema.sql, then t_entity, column f + field, and f + field + id for a reference, as the store holds them now. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        // The route argument is ignored in this stub, and each call builds a new in-memory H2
        // database from schema.sql and copies the whole entity store into it, so anything the SQL
        // writes is gone once the call returns.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:kd" + DATABASES.incrementAndGet()
                + ";INIT=RUNSCRIPT FROM 'classpath:schema.sql'")) {
            for (Map.Entry<String, Map<Long, DynamicObject>> entity : BusinessDataServiceHelper.STORE.entrySet()) {
                mirror(connection, entity.getKey(), entity.getValue().values());
            }
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                try (ResultSet rs = statement.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void mirror(Connection connection, String entity, Collection<DynamicObject> rows) throws Exception {
        Map<String, String> columns = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            row.getValues().forEach((field, value) -> {
                if (value != null && !(value instanceof DynamicObjectCollection)) {
                    // A column's type comes from the first non-null value seen for that field, and
                    // a reference field gets the suffix id with its plain value stored.
                    columns.putIfAbsent(column(field, value), value instanceof DynamicObject || value instanceof Long
                            || value instanceof Integer ? "BIGINT" : value instanceof BigDecimal ? "DECIMAL(38,10)"
                            : value instanceof Date ? "TIMESTAMP" : "VARCHAR");
                }
            });
        }
        if (columns.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>(columns.keySet());
        connection.createStatement().execute("create table if not exists t_" + entity + " ()");
        for (String name : names) {
            connection.createStatement().execute("alter table t_" + entity + " add column if not exists " + name + " " + columns.get(name));
        }
        String insert = "insert into t_" + entity + " (" + String.join(",", names) + ") values ("
                + String.join(",", java.util.Collections.nCopies(names.size(), "?")) + ")";
        try (PreparedStatement statement = connection.prepareStatement(insert)) {
            for (DynamicObject row : rows) {
                for (int i = 0; i < names.size(); i++) {
                    statement.setObject(i + 1, null);
                }
                for (Map.Entry<String, Object> value : row.getValues().entrySet()) {
                    Object plain = DynamicObject.plain(value.getValue());
                    int index = names.indexOf(column(value.getKey(), value.getValue()));
                    if (index >= 0) {
                        statement.setObject(index + 1, plain instanceof Date ? new Timestamp(((Date) plain).getTime()) : plain);
                    }
                }
                statement.executeUpdate();
            }
        }
    }

    private static String column(String field, Object value) {
        return "f" + field + (value instanceof DynamicObject ? "id" : "");
    }
}
