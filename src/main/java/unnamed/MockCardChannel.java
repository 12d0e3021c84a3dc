/*
 * A card channel that needs no tag. It accepts one fixed PIN, counts other attempts, and returns a
 * fixed text.
 */
package unnamed;

import android.nfc.Tag;

import com.bridefen.yoursign.YourSign.PasswordVerificationCode;

public class MockCardChannel implements CardChannel {
    int pinCounter = -3;

    @Override
    public void connect(Tag tag) {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public int verifyPin(String pin) {
        if (pin.equals("1234"))
            return PasswordVerificationCode.SUCCESS;
        // The counter starts at -3, so wrong PINs return -2, -1, 0 and then 0 from then on. A
        // correct PIN does not reset it.
        pinCounter++;
        pinCounter = pinCounter > 0 ? 0 : pinCounter;
        return pinCounter;
    }

    @Override
    public String readText() {
        return "123456789012";
    }
}
