/*
 * Loads a table of strings from a stream into shared static state and hands them out by index.
 * load reads a count, one flag byte, then the whole text either as a single UTF string or as a
 * counted run of chars, then one short length per string, which it sums into start offsets.
 * getString cuts each string out of that text on first request and caches it, so load must succeed
 * before any lookup; staticSuperCleaningRoutine drops all of it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import calrarel.CalraRel;

public class StringTable
{
    private static int[] offsets;
    private static String data;
    private static String[] cache;
    public static Class ownerClass;

    static
    {
        CalraRel.classLoaded("l");
    }

    public static boolean load(InputStream resource)
    {
        if (resource != null)
        {
            DataInputStream dis = new DataInputStream(resource);

            try
            {
                // A count of zero or less makes load return false and leaves any earlier table as
                // it was.
                int count = dis.readInt();

                if (count > 0)
                {
                    if (dis.readByte() == 0)
                    {
                        StringTable.data = dis.readUTF();
                    }
                    else
                    {
                        int charCount = dis.readInt();
                        char[] chunks = new char[charCount];
                        int c = 0;

                        while (c < charCount)
                        {
                            chunks[c] = dis.readChar();
                            c++;
                        }
                        StringTable.data = new String(chunks);
                    }
                    // offsets[0] stays 0 and each offsets[i+1] is the running sum, so lengths 3
                    // and 5 give {0, 3, 8} and string 1 is data.substring(3, 8).
                    StringTable.offsets = new int[count + 1];
                    int i = 0;
                    int pos = 0;

                    while (i < count)
                    {
                        pos += dis.readShort();
                        i++;
                        StringTable.offsets[i] = pos;
                    }
                    StringTable.cache = new String[count];
                    return true;
                }
                return false;
            }
            catch (IOException e)
            {
                return false;
            }
            finally
            {
                // Both streams are closed whatever the outcome, and a failed close is ignored.
                try
                {
                    dis.close();
                    resource.close();
                }
                catch (IOException e)
                {}
            }
        }
        return false;
    }

    public static String getString(int id)
    {
        if (StringTable.cache[id] == null)
            StringTable.cache[id] =
                StringTable.data.substring(StringTable.offsets[id],
                    StringTable.offsets[id + 1]);
        return StringTable.cache[id];
    }

    public static Class classFor(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("l");
    }

    public static void staticSuperCleaningRoutine()
    {
        StringTable.offsets = null;
        StringTable.data = null;
        StringTable.cache = null;
        StringTable.ownerClass = null;
    }
}
