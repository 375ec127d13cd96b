/*
 * Plain mutable pair of ints with public fields; the no-argument constructor leaves both at zero,
 * the other sets them as given.
 */
package unnamed;

import calrarel.CalraRel;

public final class IntPair {
    public int first = 0;
    public int second = 0;

    static {
        CalraRel.classLoaded("eq");
    }

    public IntPair() {
        this(0, 0);
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("eq");
    }

    public static void staticSuperCleaningRoutine() {}
}
