/*
 * Encrypts the saved password with an AES-GCM key that chave creates once in the Android Keystore
 * under a fixed alias and then reuses. cifrar stores the result as "IV:ciphertext", two Base64
 * parts, and decifrar splits and reverses it. Both methods return an empty string on any failure,
 * so a caller can't tell a blank password from a missing or unreadable one.
 */
package me.obberel.obberelAPP;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

//Guarda a senha salva cifrada com uma chave AES do Android Keystore
public final class SenhaSegura {

    private static final String CHAVE = "senhaUsuario";

    private static SecretKey chave() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(CHAVE))
            return (SecretKey) keyStore.getKey(CHAVE, null);

        KeyGenerator gerador = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        gerador.init(new KeyGenParameterSpec.Builder(CHAVE, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return gerador.generateKey();
    }

    //Sem Keystore para AES (antes do Android 6) a senha não é salva
    public static String cifrar(String senha) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return "";
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, chave());
            byte[] dados = cipher.doFinal(senha.getBytes("UTF-8"));
            // NO_WRAP keeps newlines out, and the Base64 alphabet has no colon, so the single ':'
            // separates the two parts unambiguously.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(dados, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decifrar(String salva) {
        try {
            // Null input, an empty string (which has no second part) or a value encrypted with
            // another key throws here or below, and each ends as "".
            String[] partes = salva.split(":");
            byte[] iv = Base64.decode(partes[0], Base64.NO_WRAP);
            byte[] dados = Base64.decode(partes[1], Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits. The IV must be the one cifrar stored, or doFinal
            // fails the tag check.
            cipher.init(Cipher.DECRYPT_MODE, chave(), new GCMParameterSpec(128, iv));
            return new String(cipher.doFinal(dados), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
