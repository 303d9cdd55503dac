/*
 * Stand-in for the vendor JDK's com.ibm.crypto.fips.provider.SelfTest: runs known-answer tests
 * (SHA-256, AES, Triple DES, HMAC-SHA-256) and an RSA sign/verify test through the IBMJCEFIPS
 * stand-in, and reports what failed. Not the vendor's code.
 */
package com.ibm.crypto.fips.provider;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SelfTest
{
    private final Provider provider;

    private Throwable failure = null;

    SelfTest(Provider provider)
    {
        this.provider = provider;
    }

    /**
     * Runs the tests.
     * @return true if all passed; else getSelfTestFailure tells the first that failed
     */
    public synchronized boolean runSelfTest()
    {
        failure = null;
        try
        {
            // SHA-256 of "abc" (FIPS 180-2)
            check("SHA-256", MessageDigest.getInstance("SHA-256", provider)
                .digest("abc".getBytes(StandardCharsets.US_ASCII)),
                "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");

            // AES-128 (FIPS 197, appendix C.1)
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding", provider);
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex("000102030405060708090a0b0c0d0e0f"), "AES"));
            check("AES", aes.doFinal(hex("00112233445566778899aabbccddeeff")), "69c4e0d86a7b0430d8cdb78070b4c55a");

            // Triple DES (SP 800-67 example)
            Cipher desede = Cipher.getInstance("DESede/ECB/NoPadding", provider);
            desede.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(hex("0123456789abcdef23456789abcdef01456789abcdef0123"), "DESede"));
            check("DESede", desede.doFinal("The qufck brown fox jump".getBytes(StandardCharsets.US_ASCII)),
                "a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900");

            // HMAC-SHA-256 (RFC 4231, test case 2)
            Mac mac = Mac.getInstance("HmacSHA256", provider);
            mac.init(new SecretKeySpec("Jefe".getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            check("HmacSHA256", mac.doFinal("what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII)),
                "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843");

            // RSA: a signature verifies with the public key, and not over other data
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", provider);
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            byte[] data = "self test".getBytes(StandardCharsets.US_ASCII);
            Signature signer = Signature.getInstance("SHA256withRSA", provider);
            signer.initSign(pair.getPrivate());
            signer.update(data);
            byte[] signature = signer.sign();
            Signature verifier = Signature.getInstance("SHA256withRSA", provider);
            verifier.initVerify(pair.getPublic());
            verifier.update(data);
            boolean good = verifier.verify(signature);
            verifier.initVerify(pair.getPublic());
            verifier.update("other data".getBytes(StandardCharsets.US_ASCII));
            if (!good || verifier.verify(signature))
            {
                throw new FIPSRuntimeException("Self test failed: SHA256withRSA");
            }
        }
        catch (Throwable t)
        {
            failure = t;
        }
        return failure == null;
    }

    /**
     * @return what made the last runSelfTest fail, or null
     */
    public synchronized Throwable getSelfTestFailure()
    {
        return failure;
    }

    private static void check(String algorithm, byte[] result, String expected)
    {
        if (!Arrays.equals(result, hex(expected)))
        {
            throw new FIPSRuntimeException("Self test failed: " + algorithm);
        }
    }

    private static byte[] hex(String s)
    {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
        {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
