/*
 * Checks SIACrypt and SIACryptEntrust against the JDK Cipher class. Each encrypts bytes to Base64
 * text and decrypts them back, and each test rebuilds the expected ciphertext on its own from the
 * same key.
 */
package es.cylenia.crypt;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SIACryptTest {

    /**
     * The key is 32 bytes long, but the triple DES check uses only its first 24 bytes and the DES
     * check only its first 8.
     */
    private static final byte[] CLAVE = "0123456789abcdefghijklmnopqrstuv".getBytes();

    @Test
    public void tripleDesEcbEnBase64() throws Exception {
        byte[] claro = "texto en claro".getBytes();
        SIACrypt cif = new SIACrypt(CLAVE);

        byte[] cifrado = cif.cifradoDatos(claro);

        // ECB with PKCS5 padding takes no IV, so the output is deterministic and the Base64 text
        // can be compared as a string.
        Cipher esperado = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        esperado.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(CLAVE, 24), "DESede"));
        assertEquals(Base64.getEncoder().encodeToString(esperado.doFinal(claro)), new String(cifrado));
        assertArrayEquals(claro, cif.descifradoDatos(cifrado));
    }

    /**
     * A 23-byte key is one byte short of the 24 that triple DES takes, so construction must throw.
     */
    @Test(expected = Exception.class)
    public void claveCortaFalla() throws Exception {
        new SIACrypt(new byte[23]);
    }

    @Test
    public void entrustDesCbcConSuRelleno() throws Exception {
        SIACryptEntrust cif = new SIACryptEntrust(CLAVE);
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The JDK decryption removes only the standard PKCS5 block, so what is left still carries
        // the padding that SIACryptEntrust adds itself before encrypting.
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(CLAVE, 8), "DES"), new IvParameterSpec(new byte[8]));

        // 16 is a whole number of 8-byte blocks and 11 is not, so both padding cases are covered.
        for (int largo : new int[] { 16, 11 }) {
            byte[] claro = Arrays.copyOf("abcdefghijklmnop".getBytes(), largo);
            byte[] cifrado = cif.cifradoDatos(claro);

            byte[] conRelleno = des.doFinal(Base64.getDecoder().decode(cifrado));
            // For 16 this gives 8, a full extra block. For 11 it gives 5, so 11 + 5 = 16 bytes.
            int relleno = 8 - largo % 8;
            assertEquals(largo + relleno, conRelleno.length);
            // The last byte holds the pad length, for example 5 for an 11-byte input.
            assertEquals(relleno, conRelleno[conRelleno.length - 1]);
            assertArrayEquals(claro, Arrays.copyOf(conRelleno, largo));
            assertArrayEquals(claro, cif.descifradoDatos(cifrado));
        }
    }
}
