/*
 * Receiver of text edits: clear, replace, append a character, move the caret, set a flag.
 */
package unnamed;

public interface TextSink {

    void clear();

    void setText(String text);

    void appendChar(char c);

    void setCaret(int caret);

    void setEnabledFlag(boolean flag);
}
