package com.elsadex.libs.spa;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values that the shop saves on the device, with an AES key made once and kept in the
 * app's private preferences, so that saved values read back across launches.
 */
public class Security {
    private static final String PREFERENCES = "com.elsadex.libs.spa.security";
    private static final String KEY = "key";
    private static final int IV_LENGTH = 12;

    private final SecretKeySpec key;

    public Security(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY, null);
        byte[] bytes;
        if (stored == null) {
            bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            preferences.edit().putString(KEY, Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
        } else {
            bytes = Base64.decode(stored, Base64.NO_WRAP);
        }
        key = new SecretKeySpec(bytes, "AES");
    }

    /** Base64 of a fresh IV and the AES-GCM ciphertext; null when encryption fails. */
    public String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** The value that encrypt sealed; null for anything it did not seal with this key. */
    public String decrypt(String encrypted) {
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
