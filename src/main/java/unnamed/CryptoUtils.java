package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;

public abstract class CryptoUtils {
    static {
        try {
            digester = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static final ASN1ObjectIdentifier signedDataOid =
            new ASN1ObjectIdentifier("1.2.840.113549.1.7.2");

    public interface Oids {
        ASN1ObjectIdentifier nameOid = new ASN1ObjectIdentifier("1.2.392.200149.8.5.5.1");

        ASN1ObjectIdentifier dayOfBirthOid = new ASN1ObjectIdentifier("1.2.392.200149.8.5.5.4");
        ASN1ObjectIdentifier genderOid = new ASN1ObjectIdentifier("1.2.392.200149.8.5.5.3");
        ASN1ObjectIdentifier addressOid = new ASN1ObjectIdentifier("1.2.392.200149.8.5.5.5");

        ASN1ObjectIdentifier nonceOid = new ASN1ObjectIdentifier("1.2.392.200149.8.5.5.2");

        ASN1ObjectIdentifier extensionOid = new ASN1ObjectIdentifier("1.2.392.200149.8.5.5.6");

        /**
         * findOid tries these in this order and returns the first hit. Reordering changes the
         * result if one field's bytes contain another OID's encoding.
         */
        ASN1ObjectIdentifier[] allOids = new ASN1ObjectIdentifier[] {
                nameOid,
                dayOfBirthOid,
                genderOid,
                addressOid,
                nonceOid,
                extensionOid,
        };
    }

    // Reads six consecutive TLV fields from the certificate extension, each mapped by its OID
    public static Map parseSignedFields(X509Certificate signerCert) throws IOException, CertificateEncodingException {
        Map fields = new HashMap();
        // Two extractContent calls strip two nested TLV headers. What remains is the field TLVs
        // laid end to end.
        byte[] signedCmsBlock = BerTlvParser.extractContent(BerTlvParser.extractContent(new X509CertificateHolder(signerCert.getEncoded()).getExtension(Extension.subjectAlternativeName).getExtnValue().getEncoded()));

        // Each block skips the previous value and then the next header. Exactly six fields are
        // read: fewer makes an index exception, and extra ones are ignored.
        int start = 0;
        int hdr = BerTlvParser.lengthFieldSize(signedCmsBlock, start);
        int len = BerTlvParser.decodeLength(signedCmsBlock, start);
        start += hdr;
        // Example: a field starting 30 0A at start 0 gives hdr 2 and len 10. The field bytes are
        // 2..11, and the next field begins at 12.
        addField(BerTlvParser.copyRange(signedCmsBlock, start, len), fields);

        start += len;
        hdr = BerTlvParser.lengthFieldSize(signedCmsBlock, start);
        len = BerTlvParser.decodeLength(signedCmsBlock, start);
        start += hdr;
        addField(BerTlvParser.copyRange(signedCmsBlock, start, len), fields);

        start += len;
        hdr = BerTlvParser.lengthFieldSize(signedCmsBlock, start);
        len = BerTlvParser.decodeLength(signedCmsBlock, start);
        start += hdr;
        addField(BerTlvParser.copyRange(signedCmsBlock, start, len), fields);

        start += len;
        hdr = BerTlvParser.lengthFieldSize(signedCmsBlock, start);
        len = BerTlvParser.decodeLength(signedCmsBlock, start);
        start += hdr;
        addField(BerTlvParser.copyRange(signedCmsBlock, start, len), fields);

        start += len;
        hdr = BerTlvParser.lengthFieldSize(signedCmsBlock, start);
        len = BerTlvParser.decodeLength(signedCmsBlock, start);
        start += hdr;
        addField(BerTlvParser.copyRange(signedCmsBlock, start, len), fields);

        start += len;
        hdr = BerTlvParser.lengthFieldSize(signedCmsBlock, start);
        len = BerTlvParser.decodeLength(signedCmsBlock, start);
        start += hdr;
        addField(BerTlvParser.copyRange(signedCmsBlock, start, len), fields);

        return fields;
    }

    /**
     * rawField holds an OID TLV followed by a TLV whose value wraps the UTF-8 text. The key is
     * null when no OID matches, and a repeated OID overwrites the earlier value.
     */
    private static void addField(byte[] rawField, Map fields) {
        ASN1ObjectIdentifier oid = findOid(rawField);

        // Skips the whole first TLV, header plus value.
        int start = BerTlvParser.lengthFieldSize(rawField, 0) + BerTlvParser.decodeLength(rawField, 0);

        // Takes the second TLV's value, then strips one more header to reach the string bytes.
        byte[] raw = BerTlvParser.extractContent(BerTlvParser.copyRange(rawField, start + BerTlvParser.lengthFieldSize(rawField, start), BerTlvParser.decodeLength(rawField, start)));
        fields.put(oid, ByteUtils.decodeUtf8(raw));
    }

    /**
     * Searches for each known OID's encoding anywhere in source, not only at the start. The first
     * OID in allOids order that is found wins.
     */
    private static ASN1ObjectIdentifier findOid(byte[] source) {
        try {
            for(ASN1ObjectIdentifier oid : Oids.allOids) {
                byte[] needle = oid.getEncoded();
                int stop = source.length - needle.length;
                int found = -1;
                for(int pos = 0; pos < stop; pos++) {
                    int matched = 0;
                    for(; matched < needle.length; matched++) {
                        if(source[pos + matched] != needle[matched]) break;
                    }
                    if(matched == needle.length) {
                        found = pos;
                        break;
                    }
                }
                if(found >= 0) return oid;
            }
            return null;
        } catch(IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Certificate parseCertificate(byte[] encoded) throws Exception {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(encoded);
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return factory.generateCertificate(byteInput);
        } catch (CertificateException e) {
            // Only this message survives. The original CertificateException is not attached as the
            // cause.
            throw new Exception("ErrorCode.CANNOT_PARSE_CERTIFICATE");
        }
    }

    public static Certificate parseCertificatePem(String pem) throws CertificateException {
        // PEM text is ASCII, so the default charset of getBytes does not change its bytes.
        ByteArrayInputStream byteInput = new ByteArrayInputStream(pem.getBytes());

        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return factory.generateCertificate(byteInput);
    }

    public static boolean verifySignatureWithCert(byte[] signature, byte[] signedData, Certificate issuerCert) {
            return verifySignature(signature, signedData, issuerCert.getPublicKey());
    }

    /**
     * Returns false instead of throwing for a bad key, a malformed signature or a mismatch.
     * Callers cannot tell these apart.
     */
    public static boolean verifySignature(byte[] signature, byte[] signedData, PublicKey issuerKey) {
        try {
            Signature sha256withRSA = Signature.getInstance("SHA256withRSA");  // initializes a Signature-object
            sha256withRSA.initVerify(issuerKey);  // inits a signature-verify-object
            sha256withRSA.update(signedData);  // data to be validated
            if(sha256withRSA.verify(signature)) {
                return true;
            }
        } catch (Exception e) {
            // Any failure counts as not verified
        }
        return false;
    }

    /**
     * Shared by all threads. MessageDigest is not thread-safe, so every use must hold its lock.
     */
    static MessageDigest digester;

    public static byte[] sha256(byte[] data) {
        synchronized(digester) {
            digester.update(data, 0, data.length);
            // digest() resets the digester, so each call hashes only its own data.
            return digester.digest();
        }
    }

    /**
     * Reverses concatTlvs by reading length prefixes only, with no tags. Example: 03 41 42 43 82
     * 01 00 followed by 256 bytes yields a 3-byte array and a 256-byte array. A truncated tail
     * makes arraycopy throw.
     */
    public static List splitTlvs(byte[] combined) {
        List packets = new ArrayList();

        int o = 0;
        while(o < combined.length) {
            int headerLength = 1;

            byte lengthByte = combined[o];
            // Only 0x82 announces two length bytes. Any other first byte is the length itself,
            // including 0x80, 0x81 and 0x83 to 0xFF.
            if(lengthByte == (byte) 0x82) {
                headerLength = 3;
            }

            // the two extra length bytes exist only in the 0x82 form
            int len = headerLength == 1 ? lengthByte & 0x000000FF : ((combined[o + 1] & 0x000000FF) << 8) | (combined[o + 2] & 0x000000FF);

            if(len < 0) throw new IllegalArgumentException("byte :" + o + ", l:" + len);

            byte[] splitTlv = new byte[len];
            o += headerLength;
            System.arraycopy(combined, o, splitTlv, 0, len);
            o += len;

            packets.add(splitTlv);
        }

        return packets;
    }

    /**
     * Each element gets a length prefix but no tag. Example: 300 bytes get the prefix 82 01 2C.
     */
    public static byte[] concatTlvs(byte[]... tlvs) {
        List headers = new ArrayList();
        int totalLen = 0;
        for(byte[] tlv : tlvs) {
            byte[] hdr;
            // The limit is 0x82, not 0x80, because splitTlvs treats only 0x82 as a marker. That
            // lets one-byte lengths 0x80 and 0x81 stay unambiguous.
            if (tlv.length < 0x82) {
                hdr = new byte[]{(byte) tlv.length};
            } else {
                hdr = new byte[]{
                        (byte) 0x82,
                        (byte) ((tlv.length & 0x0000FF00) >> 8),
                        (byte) (tlv.length & 0x000000FF),
                };
            }
            headers.add(hdr);
            totalLen += hdr.length + tlv.length;
        }

        byte[] combined = new byte[totalLen];
        int o = 0;
        for(int idx = 0; idx < headers.size(); idx++) {
            byte[] hdr = (byte[]) headers.get(idx);
            System.arraycopy(hdr, 0, combined, o, hdr.length);
            o += hdr.length;
            System.arraycopy(tlvs[idx], 0, combined, o, tlvs[idx].length);
            o += tlvs[idx].length;
        }

        return combined;
    }

    public static PublicKey parsePublicKey(byte[] encoded) {
        try {
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encoded);
            return KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * PKCS#1 v1.5 takes one block, so data must be at most the key size minus 11 bytes: 245 bytes
     * for a 2048-bit key. Longer data makes doFinal throw.
     */
    public static byte[] encryptRsa(PublicKey publicKey, byte[] data) {
        try {
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
            rsa.update(data);  // only one update for the data
            return rsa.doFinal();
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] decryptRsa(PrivateKey privateKey, byte[] data) {
        try {
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(javax.crypto.Cipher.DECRYPT_MODE, privateKey);
            rsa.update(data);  // only one update for the data
            return rsa.doFinal();
        } catch (IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The caller supplies the IV. Padding rounds the output up to the next multiple of 16 bytes,
     * so 20 bytes become 32 and 16 bytes become 32.
     */
    public static byte[] encryptAes(SecretKeySpec key, IvParameterSpec iv, byte[] data) {
        try {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, key, iv);
            return aes.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A wrong key or IV usually shows up as BadPaddingException, rethrown unchecked.
     */
    public static byte[] decryptAes(SecretKeySpec key, IvParameterSpec iv, byte[] data) {
        try {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(javax.crypto.Cipher.DECRYPT_MODE, key, iv);
            return aes.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Generates a 2048-bit modulus with a fresh SecureRandom on each call.
     */
    public static KeyPair generateRsaKeyPair() {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048, new SecureRandom());
            return keyGen.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
