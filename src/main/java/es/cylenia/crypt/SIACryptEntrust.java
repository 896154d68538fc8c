/*
 * Encrypts and decrypts byte arrays with single DES in CBC mode and exchanges Base64 text through
 * SIAUtils. Each call builds a new cipher from the stored key bytes and the shared IV, so an
 * instance keeps no cipher state between calls. Before encryption the data gets its own padding,
 * whose last byte holds the pad length, on top of the cipher's PKCS5 padding. Decryption strips
 * both layers, so it only reads back text made by cifradoDatos with the same key.
 */
package es.cylenia.crypt;

import es.cylenia.utils.SIAUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


public class SIACryptEntrust {

    protected final String ALGORITHM = "DES/CBC/PKCS5Padding";
    protected final String CIPHER_ALG = "DES";
    protected final int lenBloq = 8;
    private byte[] bKey = ("0").getBytes();
    private IvParameterSpec oIv = null;

    /**
     * The pass phrase is kept as given and turned into a key on each call; DESKeySpec later takes
     * its first 8 bytes and fails if there are fewer. Both directions use the same 8-byte IV.
     */
    public SIACryptEntrust(byte[] passPhrase) throws Exception {
        try {
            bKey = passPhrase;

            byte[] bIv = new byte[lenBloq];
            for (int i = 0; i < lenBloq; i++) {
                bIv[i] = 0;
            }
            oIv = new IvParameterSpec(bIv);
        } catch (Exception e) {
            throw e;
        }
    }

    public byte[] cifradoDatos(byte[] clearTex) throws Exception {
        Cipher desCipher = null;
        DESKeySpec desKey = null;
        SecretKeySpec skey = null;
        byte[] codecText = null;
        byte[] textCiphered = null;
        try {
            desCipher = Cipher.getInstance(ALGORITHM);

            desKey = new DESKeySpec(bKey);
            skey = new SecretKeySpec(desKey.getKey(), CIPHER_ALG);

            // Always adds 1 to 8 bytes: a 5-byte input gets deMas 3, and an 8-byte input gets a
            // whole extra block with deMas 8. The added bytes stay zero except the last, which
            // stores deMas.
            int deMas = clearTex.length % lenBloq;
            deMas = lenBloq - deMas;
            byte[] clearText = new byte[clearTex.length + deMas];
            clearText[clearTex.length + deMas - 1] = (byte) deMas;
            for (int i = 0; i < clearTex.length; i++) {
                clearText[i] = clearTex[i];
            }


            desCipher.init(Cipher.ENCRYPT_MODE, skey, oIv);

            textCiphered = desCipher.doFinal(clearText);

            codecText = SIAUtils.codificarBase64(textCiphered);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            desCipher = null;
            desKey = null;
            skey = null;
            textCiphered = null;
        }
        return codecText;
    }

    public byte[] descifradoDatos(byte[] codecText) throws Exception {
        Cipher desCipher = null;
        DESKeySpec desKey = null;
        SecretKeySpec skey = null;
        byte[] cleartext = null;
        byte[] uncodecText = null;
        byte[] clearTex = null;
        try {
            desCipher = Cipher.getInstance(ALGORITHM);

            desKey = new DESKeySpec(bKey);
            skey = new SecretKeySpec(desKey.getKey(), CIPHER_ALG);

            uncodecText = SIAUtils.decodificarBase64(codecText);

            desCipher.init(Cipher.DECRYPT_MODE, skey, oIv);

            cleartext = desCipher.doFinal(uncodecText);
            // Once PKCS5 padding is removed, the last byte is the pad count written by
            // cifradoDatos; for example, 8 bytes ending in 3 leave 5 bytes of data.
            int aCopiar = cleartext.length - cleartext[cleartext.length - 1];

            clearTex = new byte[aCopiar];
            for (int i = 0; i < aCopiar; i++) {
                clearTex[i] = cleartext[i];
            }

        } catch (Exception e) {
            throw e;
        } finally {
            desCipher = null;
            desKey = null;
            skey = null;
            cleartext = null;
            uncodecText = null;
        }
        return clearTex;
    }
}
