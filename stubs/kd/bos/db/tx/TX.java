// Stand-in of the form platform (kd.bos), not the platform: transactions over the entity store.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
