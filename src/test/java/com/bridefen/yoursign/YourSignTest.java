package com.bridefen.yoursign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CryptoUtils;

@RunWith(RobolectricTestRunner.class)
public class YourSignTest {

    @Test
    public void keyRequestHoldsVersionAndAFreshRsaKey() throws Exception {
        YourSign sign = new YourSign();
        String first = sign.getPk();
        List<byte[]> parts = CryptoUtils.splitTlvs(Base64.getDecoder().decode(first));
        assertEquals(2, parts.size());
        assertArrayEquals(new byte[]{0x02}, parts.get(0));
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(parts.get(1)));
        assertEquals(2048, key.getModulus().bitLength());
        assertNotEquals(first, sign.getPk());
    }
}
