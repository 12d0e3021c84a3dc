/*
 * Runs the whole flow as a demonstration and prints each step instead of asserting. run gets a key
 * request from YourSign and activates it with Server's code. It then taps a Card, checks the
 * personal PIN, and reads the personal number and the agreement. Next it checks the signature
 * password, signs or authenticates, and has Server open the sealed result. mode, pin, password and
 * auth come from system properties. mauiPeers builds each renderer and the page task with logging
 * echoed to standard output.
 */
package com.bridefen.yoursign;

import android.content.Context;
import android.nfc.Tag;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import bravovia.BorderEntryRenderer;
import bravovia.HighlightButtonRenderer;
import standin.Card;
import standin.Server;
import unnamed.CryptoUtils;
import valmetia.GetPageAsyncTask;

/**
 * The README's example. run() does the app's part with the card and server stand-ins, and prints
 * each result; mauiPeers() does the MAUI runtime's part, creating its Java peers, and prints the
 * runtime stand-in's log. Run with mvn -B -ntp -q test -Dtest=Example [-Dmode=test|debug]
 * [-Dpin=..] [-Dpassword=..] [-Dauth], or -Dtest=Example#mauiPeers for the peers alone.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // An absent or empty mode picks the no-argument constructor; any other value is passed on,
        // and YourSignTest shows that modes other than test and debug are refused.
        String mode = System.getProperty("mode", "");
        YourSign yourSign = mode.isEmpty() ? new YourSign() : new YourSign(mode);
        System.out.println("mode: " + (mode.isEmpty() ? "default" : mode) + ", version " + yourSign.getVersion());

        Server server = new Server();
        String keyRequest = yourSign.getPk();
        // Only the first 40 characters are shown; the Base64 of a 2048-bit public key is much
        // longer, so substring cannot run out of characters.
        System.out.println("getPk: " + keyRequest.substring(0, 40) + "...");
        // setAc must follow this getPk, because Server encrypts the code's AES key and IV to the
        // key in this request.
        yourSign.setAc(server.activationCode(keyRequest));
        System.out.println("setAc: the server's activation code is set");

        Card card = new Card("234567890123", "1234", "ABC123", "Sample Name", "SAMPLE NAME", "M", "1990-04-01",
                "4-5-6 Sample Avenue, Sample Town", "4-5-6 SAMPLE AVENUE, SAMPLE TOWN");
        Tag tag = card.tap();

        Received<Integer> personalPin = new Received<>();
        yourSign.validatePasswordOfPersonalNo(tag, System.getProperty("pin", "1234"), personalPin);
        System.out.println("validatePasswordOfPersonalNo: " + personalPin.await());
        Received<String> personalNo = new Received<>();
        yourSign.fetchPersonalNo(personalNo);
        System.out.println("fetchPersonalNo: " + personalNo.await() + ", getPersonalNo: " + yourSign.getPersonalNo());
        System.out.println("getAgreement: " + yourSign.getAgreement());

        Received<Integer> signaturePin = new Received<>();
        yourSign.validatePasswordOfSignature(tag, System.getProperty("password", "ABC123"), signaturePin);
        System.out.println("validatePasswordOfSignature: " + signaturePin.await());
        Received<Void> signed = new Received<>();
        // Only the presence of -Dauth matters; its value is ignored.
        boolean auth = System.getProperty("auth") != null;
        if (auth)
            yourSign.auth(signed);
        else
            yourSign.sign(signed);
        // await returns the Received itself; when there is an error, it prints as the exception
        // plus its cause.
        System.out.println((auth ? "auth: " : "sign: ") + (signed.await().error == null ? "done" : signed));

        // Server opens the seal only after a successful sign outside debug mode; in debug mode the
        // note below is printed instead.
        if (signed.error == null && !mode.equals("debug")) {
            Server.Opened opened = server.open(yourSign.getSignature());
            System.out.println("getSignature, opened by the server:");
            System.out.println("  signed text: " + opened.text);
            System.out.println("  signer: " + opened.signerCertificate.getSubjectX500Principal() + ", CA: " + opened.caCertificate.getSubjectX500Principal());
            System.out.println("  signature verifies with the signer certificate: "
                    + CryptoUtils.verifySignatureWithCert(opened.signature, opened.text.getBytes(), opened.signerCertificate));
        } else if (signed.error == null) {
            System.out.println("getSignature: nothing is sealed, as debug mode's signing channel only simulates");
        }
        System.out.println("getPersonalInfo: " + yourSign.getPersonalInfo());
    }

    @Test
    public void mauiPeers() {
        // Echoes Robolectric's log to standard output while the peers are built, and is reset to
        // null afterwards so that later tests print nothing.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attributes = Robolectric.buildAttributeSet().build();
        new BorderEntryRenderer(context);
        new BorderEntryRenderer(context, attributes);
        new HighlightButtonRenderer(context);
        new HighlightButtonRenderer(context, attributes);
        new GetPageAsyncTask();
        ShadowLog.stream = null;
    }
}
