/*
 * Drives YourSign against Card and Server in each mode. activated performs the getPk-then-setAc
 * handshake. The helpers wrap each callback-style call in a Received and wait on it. The
 * default-mode test follows one signing round to the end: Server opens the seal, the signature is
 * checked against the card's certificate, and the personal fields are read back. The other tests
 * cover wrong PINs, a tag without ISO-DEP, test and debug modes, a refused mode, and an activation
 * code for a superseded key request.
 */
package com.bridefen.yoursign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Card;
import standin.Server;
import unnamed.CryptoUtils;

@RunWith(RobolectricTestRunner.class)
public class YourSignTest {
    private static final String NUMBER = "234567890123";
    private static final String MOCK_NUMBER = "123456789012";

    private final Server server = new Server();

    /**
     * Server encrypts the code's key material to the public key of this exact request, so getPk
     * and setAc must come in this order with no other getPk between them.
     */
    private YourSign activated(YourSign yourSign) throws Exception {
        yourSign.setAc(server.activationCode(yourSign.getPk()));
        return yourSign;
    }

    private static Card card() throws Exception {
        return new Card(NUMBER, "1234", "ABC123", "Sample Name", "SAMPLE NAME", "M", "1990-04-01",
                "4-5-6 Sample Avenue", "4-5-6 SAMPLE AVENUE");
    }

    /**
     * A match returns 1 and a miss returns the negated number of tries left; a null result would
     * throw when unboxed to int.
     */
    private static int personalPin(YourSign yourSign, Tag tag, String pin) throws Exception {
        Received<Integer> received = new Received<>();
        yourSign.validatePasswordOfPersonalNo(tag, pin, received);
        return received.await().result;
    }

    private static int signaturePin(YourSign yourSign, Tag tag, String password) throws Exception {
        Received<Integer> received = new Received<>();
        yourSign.validatePasswordOfSignature(tag, password, received);
        return received.await().result;
    }

    private static String personalNo(YourSign yourSign) throws Exception {
        Received<String> received = new Received<>();
        yourSign.fetchPersonalNo(received);
        assertEquals(received.await().result, yourSign.getPersonalNo());
        return received.result;
    }

    @Test
    public void keyRequestHoldsVersionAndAFreshRsaKey() throws Exception {
        YourSign sign = new YourSign();
        String first = sign.getPk();
        // The request decodes to two TLV values: a one-byte version 0x02 and an X.509-encoded RSA
        // public key.
        List<byte[]> parts = CryptoUtils.splitTlvs(Base64.getDecoder().decode(first));
        assertEquals(2, parts.size());
        assertArrayEquals(new byte[]{0x02}, parts.get(0));
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(parts.get(1)));
        assertEquals(2048, key.getModulus().bitLength());
        assertNotEquals(first, sign.getPk());
    }

    @Test
    public void defaultModeSignsTheAgreementOnTheCard() throws Exception {
        Card card = card();
        Tag tag = card.tap();
        YourSign yourSign = activated(new YourSign());
        assertEquals(1, personalPin(yourSign, tag, "1234"));
        assertEquals(NUMBER, personalNo(yourSign));
        String agreement = yourSign.getAgreement();
        // The agreement is Server.AGREEMENT with the card's number filled in; the format arrives
        // in the activation code.
        assertEquals(String.format(Server.AGREEMENT, NUMBER), agreement);
        assertEquals(1, signaturePin(yourSign, tag, "ABC123"));

        Received<Void> signed = new Received<>();
        yourSign.sign(signed);
        assertNull(signed.await().error);
        Server.Opened opened = server.open(yourSign.getSignature());
        assertEquals(agreement, opened.text);
        assertEquals(card.signerCertificate, opened.signerCertificate);
        assertEquals(card.caCertificate, opened.caCertificate);
        // Card signs by RSA-encrypting the DigestInfo it receives, so SHA256withRSA verification
        // passes only if the library sent the SHA-256 DigestInfo of the agreement bytes.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(card.signerCertificate);
        verifier.update(agreement.getBytes());
        assertTrue(verifier.verify(opened.signature));
        Personal personal = yourSign.getPersonalInfo();
        // The card's fields are name, alternative name, gender, date of birth, address and
        // alternative address; getPersonalInfo reports the first, fifth, fourth and third of them.
        assertEquals("Sample Name", personal.getName());
        assertEquals("4-5-6 Sample Avenue", personal.getAddress());
        assertEquals("1990-04-01", personal.getDayOfBirth());
        assertEquals("M", personal.getGender());

        // Sealing the same text again shares no key and IV with the first seal.
        String first = yourSign.getSignature();
        assertEquals(1, signaturePin(yourSign, tag, "ABC123"));
        yourSign.sign(signed = new Received<>());
        assertNull(signed.await().error);
        // Index 6 of the sealed TLVs is the agreement text encrypted under that seal's AES key and
        // IV, so the same text giving different bytes shows that fresh key material was used.
        assertFalse(Arrays.equals((byte[]) CryptoUtils.splitTlvs(Base64.getDecoder().decode(first)).get(6),
                (byte[]) CryptoUtils.splitTlvs(Base64.getDecoder().decode(yourSign.getSignature())).get(6)));
    }

    @Test
    public void wrongPinsGiveTriesLeftAndATagWithoutIsoDepCannotBeRead() throws Exception {
        Tag tag = card().tap();
        YourSign yourSign = activated(new YourSign());
        // The personal PIN allows 3 tries and the signature password allows 5, so one miss each
        // leaves 2 and 4 tries, reported as -2 and -4.
        assertEquals(-2, personalPin(yourSign, tag, "0000"));
        assertEquals(-4, signaturePin(yourSign, tag, "WRONG"));

        // This tag offers only NFC-A, and the failure arrives as the callback's error rather than
        // as a thrown exception.
        Tag other = Tag.createMockTag(new byte[]{1}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 2);
        Received<Integer> received = new Received<>();
        yourSign.validatePasswordOfPersonalNo(other, "1234", received);
        assertEquals(LogicalException.Reason.CannotReadNFC, ((LogicalException) received.error).reason());
    }

    @Test
    public void testModeTakesTheMockPersonalNumberAndAuthSignsOnTheCard() throws Exception {
        Tag tag = card().tap();
        YourSign yourSign = activated(new YourSign("test"));
        assertEquals(1, personalPin(yourSign, tag, "1234"));
        assertEquals(MOCK_NUMBER, personalNo(yourSign));
        assertEquals(1, signaturePin(yourSign, tag, "ABC123"));

        Received<Void> signed = new Received<>();
        yourSign.auth(signed);
        assertNull(signed.await().error);
        // auth seals the agreement for the mock number even though the card holds NUMBER, and test
        // mode gives no personal info.
        assertEquals(String.format(Server.AGREEMENT, MOCK_NUMBER), server.open(yourSign.getSignature()).text);
        assertNull(yourSign.getPersonalInfo());
    }

    @Test
    public void debugModeSignsWithTheStoresCertificate() throws Exception {
        YourSign yourSign = activated(new YourSign("debug"));
        // No card is tapped and the tag is null, yet the password check succeeds; the personal
        // number and fields come from fixed mock values.
        assertEquals(1, signaturePin(yourSign, null, "ABC123"));
        assertEquals(MOCK_NUMBER, personalNo(yourSign));
        yourSign.getAgreement();

        Received<Void> signed = new Received<>();
        yourSign.sign(signed);
        assertNull(signed.await().error);
        Personal personal = yourSign.getPersonalInfo();
        assertEquals("Mock Name", personal.getName());
        assertEquals("1-2-3 Mock Street, Mock City", personal.getAddress());
        assertEquals("2000-01-01", personal.getDayOfBirth());
        assertEquals("F", personal.getGender());
    }

    @Test
    public void anyOtherModeIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new YourSign("release"));
    }

    @Test
    public void activationCodeMustBeForTheLastKeyRequest() throws Exception {
        YourSign yourSign = new YourSign();
        // This code is issued for the first request, and the next getPk supersedes it; an empty
        // code and this stale one both fail with CannotParseAc.
        String earlier = server.activationCode(yourSign.getPk());
        yourSign.getPk();
        LogicalException empty = assertThrows(LogicalException.class, () -> yourSign.setAc(""));
        assertEquals(LogicalException.Reason.CannotParseAc, empty.reason());
        LogicalException stale = assertThrows(LogicalException.class, () -> yourSign.setAc(earlier));
        assertEquals(LogicalException.Reason.CannotParseAc, stale.reason());
    }
}
