package unnamed;

/**
 * Uses both mock channels, so no card is needed; the activation code still gives the agreement.
 */
public class ServiceApplication extends CardSigningSession {
    public ServiceApplication(){
        super(CardChannelFactory.createMockCardChannel(),CardChannelFactory.createMockSignChannel());
    }
}
