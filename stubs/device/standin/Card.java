package standin;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import unnamed.CryptoUtils;

/**
 * Stand-in for the NFC card (a device): answers ISO 7816-4 command APDUs by their INS byte. It
 * holds a personal-number application (PIN file, personal-number file) and a signing application
 * (PIN file, signing key, signer and CA certificates). The key and certificates are made when the
 * card is, the PINs, personal number and personal fields come from the caller. Once an application
 * is selected, its files are read or used only after its PIN is verified. A card is held to the
 * reader by tap(), and ShadowCardIsoDep hands it each command.
 */
public class Card {
    public static final byte[] PERSONAL_AID = {(byte) 0xF0, 0x59, 0x53, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
    public static final byte[] PERSONAL_PIN_FILE = {0x00, 0x11};
    public static final byte[] PERSONAL_NO_FILE = {0x00, 0x12};
    public static final byte[] SIGN_AID = {(byte) 0xF0, 0x59, 0x53, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02};
    public static final byte[] SIGN_PIN_FILE = {0x00, 0x21};
    public static final byte[] SIGN_KEY_FILE = {0x00, 0x22};
    public static final byte[] SIGNER_CERT_FILE = {0x00, 0x23};
    public static final byte[] CA_CERT_FILE = {0x00, 0x24};

    static Card held;

    private static final byte[] OK = {(byte) 0x90, 0x00};

    /** A PIN file: the PIN and the tries left before it locks. */
    private static class Pin {
        final byte[] pin;
        final int maxTries;
        int tries;

        Pin(String pin, int maxTries) {
            this.pin = pin.getBytes(StandardCharsets.UTF_8);
            this.maxTries = this.tries = maxTries;
        }
    }

    public final X509Certificate caCertificate;
    public final X509Certificate signerCertificate;
    private final Map<String, Map<String, Object>> applications = new HashMap<>();
    private Map<String, Object> application;
    private Object file;
    private boolean verified;

    /**
     * fields: name, alternative name, gender, date of birth, address, alternative address, as the
     * signer certificate's subjectAltName holds them.
     */
    public Card(String personalNo, String pin, String password, String... fields) throws Exception {
        KeyPair caKeys = CryptoUtils.generateRsaKeyPair();
        KeyPair signerKeys = CryptoUtils.generateRsaKeyPair();
        caCertificate = certificate("CN=Stand-in CA", caKeys, "CN=Stand-in CA", caKeys.getPrivate());
        signerCertificate = certificate("CN=Stand-in signer", signerKeys, "CN=Stand-in CA", caKeys.getPrivate(), fields);

        byte[] digits = personalNo.getBytes(StandardCharsets.US_ASCII);
        byte[] number = new byte[3 + digits.length];
        number[0] = (byte) 0xDF;
        number[1] = 0x01;
        number[2] = (byte) digits.length;
        System.arraycopy(digits, 0, number, 3, digits.length);

        Map<String, Object> personal = new HashMap<>();
        personal.put(Arrays.toString(PERSONAL_PIN_FILE), new Pin(pin, 3));
        personal.put(Arrays.toString(PERSONAL_NO_FILE), number);
        applications.put(Arrays.toString(PERSONAL_AID), personal);

        Map<String, Object> signing = new HashMap<>();
        signing.put(Arrays.toString(SIGN_PIN_FILE), new Pin(password, 5));
        signing.put(Arrays.toString(SIGN_KEY_FILE), signerKeys.getPrivate());
        signing.put(Arrays.toString(SIGNER_CERT_FILE), signerCertificate.getEncoded());
        signing.put(Arrays.toString(CA_CERT_FILE), caCertificate.getEncoded());
        applications.put(Arrays.toString(SIGN_AID), signing);
    }

    /**
     * Makes a certificate for the subject's key, signed by the issuer's key; with fields, its
     * subjectAltName holds them as otherName entries, OIDs 1.2.392.200149.8.5.5.1 to .6, each an
     * explicit [0] UTF8String.
     */
    public static X509Certificate certificate(String subject, KeyPair subjectKeys, String issuer, PrivateKey issuerKey, String... fields) throws Exception {
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 86400000L),
                new Date(now.getTime() + 20 * 365 * 86400000L), new X500Name(subject), subjectKeys.getPublic());
        if (fields.length > 0) {
            GeneralName[] names = new GeneralName[fields.length];
            for (int i = 0; i < fields.length; i++) {
                ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.2.392.200149.8.5.5." + (i + 1));
                names[i] = new GeneralName(GeneralName.otherName,
                        new DERSequence(new ASN1Encodable[]{oid, new DERTaggedObject(true, 0, new DERUTF8String(fields[i]))}));
            }
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    /** Holds this card to the reader and returns its tag. */
    public Tag tap() {
        held = this;
        application = null;
        file = null;
        verified = false;
        return Tag.createMockTag(new byte[]{0x04, 0x59, 0x53}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 1);
    }

    /** Answers one command APDU with its response data and status word. */
    public byte[] answer(byte[] apdu) {
        int p1p2 = (apdu[2] & 0xff) << 8 | apdu[3] & 0xff;
        switch (apdu[1]) {
            case (byte) 0xA4:
                return select(apdu[2] == 0x04, data(apdu));
            case 0x20:
                return verify(data(apdu));
            case (byte) 0xB0:
                return readBinary(p1p2, expected(apdu));
            case 0x2A:
                return sign(data(apdu));
            default:
                return new byte[]{0x6D, 0x00};
        }
    }

    private byte[] select(boolean byName, byte[] id) {
        String key = Arrays.toString(id);
        if (byName && applications.containsKey(key)) {
            application = applications.get(key);
            file = null;
            verified = false;
        } else if (!byName && application != null && application.containsKey(key)) {
            file = application.get(key);
        } else {
            return new byte[]{0x6A, (byte) 0x82};
        }
        return OK;
    }

    private byte[] verify(byte[] pin) {
        if (!(file instanceof Pin))
            return new byte[]{0x69, (byte) 0x81};
        Pin current = (Pin) file;
        if (current.tries == 0)
            return new byte[]{0x69, (byte) 0x84};
        verified = Arrays.equals(current.pin, pin);
        if (verified) {
            current.tries = current.maxTries;
            return OK;
        }
        current.tries--;
        return new byte[]{0x63, (byte) (0xC0 | current.tries)};
    }

    private byte[] readBinary(int offset, int length) {
        if (!(file instanceof byte[]))
            return new byte[]{0x69, (byte) 0x81};
        if (!verified)
            return new byte[]{0x69, (byte) 0x82};
        byte[] content = (byte[]) file;
        if (offset > content.length)
            return new byte[]{0x6B, 0x00};
        int count = Math.min(length, content.length - offset);
        return respond(Arrays.copyOfRange(content, offset, offset + count));
    }

    private byte[] sign(byte[] digestInfo) {
        if (!(file instanceof PrivateKey))
            return new byte[]{0x69, (byte) 0x81};
        if (!verified)
            return new byte[]{0x69, (byte) 0x82};
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, (PrivateKey) file);
            return respond(rsa.doFinal(digestInfo));
        } catch (GeneralSecurityException e) {
            return new byte[]{0x6F, 0x00};
        }
    }

    private static byte[] respond(byte[] data) {
        byte[] response = Arrays.copyOf(data, data.length + 2);
        response[data.length] = (byte) 0x90;
        return response;
    }

    /** The command data, after the one-byte Lc at index 4. */
    private static byte[] data(byte[] apdu) {
        return Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xff));
    }

    /** Le: one byte, or 00 HH LL when extended; zero asks for the most. */
    private static int expected(byte[] apdu) {
        int le = apdu.length == 5 ? apdu[4] & 0xff : (apdu[5] & 0xff) << 8 | apdu[6] & 0xff;
        return le != 0 ? le : apdu.length == 5 ? 256 : 65536;
    }
}
