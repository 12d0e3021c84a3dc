/*
 * A signing session that starts with the mock card channel and no signing channel, so
 * parseActivationCode creates only the signing channel.
 */
package unnamed;

public class DefaultCardSigningSession extends CardSigningSession {
    public DefaultCardSigningSession(){
        super(CardChannelFactory.createMockCardChannel(),null);
    }
}
