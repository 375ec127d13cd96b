package unnamed;

/**
 * Receives the frames a transport reads and the loss of its link.
 */
public interface MessageListener {

    /**
     * data[0] is the opcode and data[1] the account; length leaves out any padding.
     */
    void onMessage(byte[] data, int length);

    /**
     * Called when the transport's link is lost.
     */
    void onConnectionLost();
}
