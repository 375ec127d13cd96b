package unnamed;

/**
 * Receives captured data.
 */
public interface DataListener {
    /**
     * Receives the whole captured buffer; there is no offset or length.
     */
    void onData(byte[] data);
}
