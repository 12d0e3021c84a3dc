/*
 * A card connection that can also read a text value from the card.
 */
package unnamed;

import java.io.IOException;

public interface CardChannel extends CardConnection {
    String readText() throws IOException, CardException;
}
