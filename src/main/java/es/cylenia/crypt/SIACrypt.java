/*
 * Encrypts and decrypts byte arrays with Triple DES under one key built from the pass phrase,
 * producing and accepting Base64 text. The constructor prepares one encrypting cipher and one
 * decrypting cipher, and every later call on the instance reuses them, so calls on one instance
 * share cipher state.
 */
package es.cylenia.crypt;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;




public class SIACrypt {

    private Cipher ecipher;
    private Cipher dcipher;
    private javax.crypto.SecretKey desKey;

    /**
     * DESedeKeySpec needs at least 24 key bytes and rejects shorter input; any setup failure is
     * printed and then rethrown to the caller.
     */
    public SIACrypt(byte[] passPhrase) throws Exception {
        try {
            java.security.Security.addProvider(new com.sun.crypto.provider.SunJCE());

            KeySpec keySpec = new DESedeKeySpec(passPhrase);
            desKey = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
            ecipher = Cipher.getInstance(desKey.getAlgorithm());
            dcipher = Cipher.getInstance(desKey.getAlgorithm());

            ecipher.init(Cipher.ENCRYPT_MODE, desKey);
            dcipher.init(Cipher.DECRYPT_MODE, desKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * doFinal encrypts the whole input and resets the cipher, so the same instance is ready for
     * the next call.
     */
    public byte[] cifradoDatos(byte[] clearTex) throws Exception {
        try {
            byte[] enc = ecipher.doFinal(clearTex);

            return org.apache.commons.codec.binary.Base64.encodeBase64(enc);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public byte[] descifradoDatos(byte[] codecText) throws Exception {
        try {
            byte[] dec = org.apache.commons.codec.binary.Base64.decodeBase64(codecText);

            return dcipher.doFinal(dec);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
