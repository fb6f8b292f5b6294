// Stand-in of the form platform (kd.bos), not the platform: reads a query's result.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws Exception;
}
