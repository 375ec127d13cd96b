/*
 * Holds a text, an index that starts at -1 and a count that starts at 0; loading the class calls
 * CalraRel.classLoaded.
 */
package unnamed;

import calrarel.CalraRel;

public final class Candidate {
    public String text;
    
    public int index = -1;
    
    public int count = 0;
    
    static {
        CalraRel.classLoaded("ag");
    }
    
    public Candidate(String text) {
        this.text = text;
    }
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ag");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}
