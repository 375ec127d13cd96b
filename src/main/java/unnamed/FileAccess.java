package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

import calrarel.CalraRel;

public abstract class FileAccess {

    static {
        CalraRel.classLoaded("af");
    }

    public abstract boolean exists();

    public abstract String[] list();

    public abstract boolean isDirectory();

    public abstract long fileSize();

    public abstract InputStream openInputStream();

    public abstract OutputStream openOutputStream();

    public abstract OutputStream openOutputStream(long nOffset);

    public abstract void delete();

    public abstract void create();

    public abstract void close();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean isHidden();

    public abstract boolean isOpen();

    public abstract long lastModified();

    public abstract void rename(String newBaseName);

    public abstract String[] listRoots();

    public abstract long availableSize();

    public abstract long directorySize();

    public boolean isClosed() {
        return !isOpen();
    }

    /**
     * Probes directoryPath + proposedName and returns the name to use, throwing an Exception
     * "exist" when the path is a directory and overwrite is false. The loop ends when a probe
     * finishes without an exception, or after the fourth exception. Each earlier exception
     * replaces the name and probes again. An owner that is an AccountInfo receives a still-missing
     * file as its session; every other opened handle is closed before the next pass.
     */
    public static String resolveUniqueName(String directoryPath, String proposedName, boolean stillExists,
            boolean overwrite, Object owner) {
        try {
            boolean exist = false;
            String defaultName = proposedName;
            int nExceptions = 0;
            boolean bTryAgain = false;
            FileAccess file = null;
            do {
                try {
                    // A null result from open, which happens for an unlisted fileSystemType, skips
                    // all directory handling, and the loop then ends.
                    file = open(directoryPath + proposedName, Connector.READ_WRITE);
                    if (file != null && file.isDirectory()) {
                        // With overwrite, the directory found is deleted and numbered names are
                        // tried in turn. Each candidate that is also a directory is deleted, and
                        // the search stops at the first candidate that is not a directory.
                        if (overwrite) {
                            file.delete();
                            file.close();
                            file = null;
                            int count = 1;
                            while (true) {
                                // For "a.txt" the candidates are "a[1].txt", "a[2].txt" and so on;
                                // the returned name is the one where the search stopped.
                                defaultName = insertBeforeExtension(proposedName, "[" + count++ + "]");
                                file = open(directoryPath + defaultName, Connector.READ_WRITE);
                                if (file.isDirectory()) {
                                    file.delete();
                                    file.close();
                                } else {
                                    break;
                                }
                            }
                            // When stillExists is set, the kept candidate's handle is closed here,
                            // before the common close below.
                            if (stillExists) {
                                file.close();
                            }
                        } else {
                            // Without overwrite, an existing directory ends the loop and the
                            // method throws instead of returning a name.
                            exist = true;
                        }
                    }
                    // Setting bTryAgain ends the loop, because the loop repeats only while it and
                    // exist are both false.
                    bTryAgain = true;
                } catch (Exception e) {
                    // The first and second exceptions swap in a fallbackName and retry. The third
                    // swaps in an unknownFileName and retries. The fourth sets bTryAgain and ends
                    // the loop with the name from the third.
                    ++nExceptions;
                    bTryAgain = false;
                    if (nExceptions > 3) {
                        bTryAgain = true;
                    }
                    if (nExceptions < 3) {
                        defaultName = proposedName = fallbackName(proposedName);
                    } else {
                        String sLocalName = proposedName;
                        // A name ending in ".jad" or ".jar" is kept but has its dot turned into an
                        // underscore, so "app.jar" becomes "app_jar"; the generated unknown name
                        // is then discarded.
                        defaultName = proposedName = unknownFileName();
                        String sThisExt;
                        if ((sThisExt = extensionOf(sLocalName)) != null && sThisExt.length() > 0) {
                            if (sThisExt.toLowerCase().equals(".jad") || sThisExt.toLowerCase().equals(".jar")) {
                                defaultName = proposedName = sLocalName.substring(0, sLocalName.indexOf(sThisExt))
                                        + "_" + sThisExt.substring(1, sThisExt.length());
                            }
                        }
                    }
                }
                // The handle is kept under a second name so it can still be closed after file is
                // set to null.
                FileAccess opened = file;
                try {
                    if (file != null && !file.exists()) {
                        // A not-yet-existing file is kept open only when owner is an AccountInfo,
                        // which then owns it as its session.
                        if (owner == null || !(owner instanceof AccountInfo)) {
                            file.delete();
                            file = null;
                        } else {
                            ((AccountInfo) owner).session = file;
                        }
                    }
                } catch (Exception e) {
                    file = null;
                }
                // Only a file handed to an AccountInfo as its session stays open.
                if (opened != null && !(owner instanceof AccountInfo && ((AccountInfo) owner).session == opened)) {
                    opened.close();
                    file = null;
                }
            } while (!exist && !bTryAgain);
            // The name is never returned for an existing directory that overwrite did not remove.
            if (exist) {
                throw new Exception("exist");
            }
            return defaultName;
        } catch (Throwable thrown) {
            // Any Throwable, including the "exist" exception, leaves the method unchecked, so
            // callers do not have to declare it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The low byte of the current time, read as a signed value from -128 to 127, plus 255 and
     * taken modulo 255, gives a seed from 0 to 254. A low byte of 5 gives 5, and 0xFF (-1) gives
     * 254.
     */
    public static final String unknownFileName() {
        String s = "unknow_file_";
        int nSeed = ((byte) System.currentTimeMillis() + 255) % 255;
        s = s + "[" + nSeed + ']';
        return s;
    }

    /**
     * Keeps the result of extensionOf for the old name, so "a.txt" becomes "name_" + an
     * unknownFileName + ".txt".
     */
    public static final String fallbackName(String oldName) {
        String s = "name_";
        s = s + unknownFileName() + extensionOf(oldName);
        return s;
    }

    /**
     * Inserts the text before the last '.', so "a.b.txt" with "[1]" gives "a.b[1].txt". A name
     * without a dot gets the text appended.
     */
    private static final String insertBeforeExtension(String oldName, String strToInsert) {
        String newName = "";
        if (oldName.indexOf('.') == -1) {
            return oldName + strToInsert;
        }
        for (int i = oldName.length() - 1; i >= 0; --i) {
            if (oldName.charAt(i) != '.')
                continue;
            newName = oldName.substring(0, i) + strToInsert + oldName.substring(i, oldName.length());
            break;
        }
        if (newName.length() == 0) {
            newName = oldName + strToInsert;
        }
        return newName;
    }

    public FileAccess() {
    }

    /**
     * Opens in read-write mode, the same mode resolveUniqueName uses.
     */
    public static FileAccess open(String sName) {
        return open(sName, Connector.READ_WRITE);
    }

    public static FileAccess open(String sName, int nMode) {
        FileAccess fileAccess = null;
        StringBuffer buffer = new StringBuffer();
        String sBaseURL_File = "file://";
        String sProfileName = sName;
        String sURL = sName;
        if (sProfileName != null) {
            buffer.append(sBaseURL_File);
            if (!sURL.startsWith("/")) {
                buffer.append('/');
            }
            buffer.append(sProfileName);
            sURL = buffer.toString();
        }
        // An AppState.fileSystemType other than 0, 1 or 2 falls to the default branch, and open
        // then returns null.
        switch (AppState.fileSystemType) {
            default: {
                break;
            }
            case 0: {
                if (sURL != null) {
                    fileAccess = new LocalFileAccess(sURL, nMode);
                    break;
                }
                fileAccess = new LocalFileAccess();
                break;
            }
            case 1: {
                if (sURL != null) {
                    fileAccess = new RemoteFileAccess(sURL, nMode);
                    break;
                }
                fileAccess = new RemoteFileAccess();
                break;
            }
            case 2: {
                if (sURL != null) {
                    fileAccess = new RmsFileAccess(sURL, nMode);
                    break;
                }
                fileAccess = new RmsFileAccess();
                break;
            }
        }
        return fileAccess;
    }

    /**
     * Drains the enumeration into a String array in enumeration order. Vector.copyInto throws
     * ArrayStoreException if an element is not a String.
     */
    public static String[] toArray(Enumeration e) {
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        String[] items = new String[v.size()];
        v.copyInto(items);
        return items;
    }

    /**
     * Returns the text from the last '.' onward, cut before the last character in it that is not
     * an ASCII letter or digit when that character is past the first. "photo.jpg?x" gives ".jpg".
     * A null name gives "unknow". A name with no dot, or with a dot only at position 0, is
     * returned whole.
     */
    public static String extensionOf(String sName) {
        String sExt = sName;
        int nIndex = 0;
        if (sName == null) {
            return "unknow";
        }
        if ((nIndex = sName.lastIndexOf('.')) > 0) {
            if (nIndex < sName.length()) {
                try {
                    sExt = sName.substring(nIndex, sName.length());
                } catch (Exception e) {
                }
            }
        }
        nIndex = 0;
        // nIndex ends at the position of the last non-alphanumeric character; the leading dot
        // alone leaves it at 0, so nothing is cut.
        for (int i = 0; i < sExt.length(); ++i) {
            if ((sExt.charAt(i) >= '0' && sExt.charAt(i) <= '9') || (sExt.charAt(i) >= 'A' && sExt.charAt(i) <= 'Z')
                    || (sExt.charAt(i) >= 'a' && sExt.charAt(i) <= 'z'))
                continue;
            nIndex = i;
        }
        if (nIndex > 0) {
            sExt = sExt.substring(0, nIndex);
        }
        return sExt;
    }

    // <clinit> and variant target clones (static):

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("af");
    }

    public static void staticSuperCleaningRoutine() {
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
