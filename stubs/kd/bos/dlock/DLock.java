// Stand-in of the form platform (kd.bos), not the platform: a named lock that one holder has at a time.
package kd.bos.dlock;

import java.util.HashSet;
import java.util.Set;

public class DLock implements AutoCloseable {
    private static final Set<String> HELD = new HashSet<>();
    private final String key;
    private boolean held;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public DLock fastMode() {
        return this;
    }

    public boolean tryLock() {
        synchronized (HELD) {
            held = held || HELD.add(key);
            return held;
        }
    }

    public void unlock() {
        synchronized (HELD) {
            if (held) {
                HELD.remove(key);
            }
            held = false;
        }
    }

    @Override
    public void close() {
        unlock();
    }
}
