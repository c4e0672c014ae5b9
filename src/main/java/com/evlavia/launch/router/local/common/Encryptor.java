package com.evlavia.launch.router.local.common;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    /**
     * AES (ECB, PKCS5 padding) of the data under a 16-byte key; null when the cipher fails.
     */
    public byte[] encrypt(byte[] data, byte[] key) {
        try {
            // No IV is used, so the same data and key always give the same bytes.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Callers must handle null. A key of the wrong length also ends here.
            e.printStackTrace();
            return null;
        }
    }
}
