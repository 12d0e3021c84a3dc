/*
 * A checked exception for card failures, carrying either a cause or a message such as a hex
 * response dump.
 */
package unnamed;

public class CardException extends Exception {
    public CardException(Throwable e){
        super(e);
    }

    public CardException(String message){
        super(message);
    }
}
