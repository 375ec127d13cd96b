/*
 * Shared tables of locale codes and messaging service names for classes that implement this
 * interface.
 */
package unnamed;

public interface ChatConstants {
    String[] localeCodes = { "ar-sy",
                             "ar-iq",
                             "fa",
                             "en",
                             "fr",
                             "id",
                             "ro",
                             "vi",
                             "zh-cn" };

    /**
     * Each name's index is its service number; AccountListScreen stores it in bits 4 and up of an
     * account id.
     */
    String[] serviceNames = { "Yahoo!\u200e",
                              "MSN",
                              "GTalk",
                              "AIM",
                              "ICQ",
                              "Facebook" };
}
