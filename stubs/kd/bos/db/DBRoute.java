// Stand-in of the form platform (kd.bos), not the platform: the database a query goes to.
package kd.bos.db;

public class DBRoute {
    /** The stand-in has one database for every route. */
    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
