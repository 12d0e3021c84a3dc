/*
 * Creates real APDU channels from decoded parts lists, or mock channels that need no card.
 */
package unnamed;

import java.util.List;

public abstract class CardChannelFactory {

    /**
     * This value is always true and is passed to each MockSigningChannel.
     */
    private static boolean mockMode = true;

    public static CardChannel createCardChannel(List<byte[]> parts){
        // ApduCardReader reads element 2 of the list, so fewer than three parts return null
        // instead of a channel.
        if (parts.size() < 3)
            return null;
        return new ApduCardChannel(parts);
    }

    public static SigningChannel createSignChannel(List<byte[]> parts){
        return new ApduSigningChannel(parts);
    }

    public static CardChannel createMockCardChannel(){
        return new MockCardChannel();
    }

    public static SigningChannel createMockSignChannel(){
        return new MockSigningChannel(mockMode);
    }
}
