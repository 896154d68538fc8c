/*
 * Static helpers for Base64 conversion, reading whole files into bytes or text, writing text or
 * bytes to files, and taking the text between two markers. File reads go through readInputStream.
 * Failures are turned into an SIAException whose code selects its description from SIAError: 110
 * and 111 for reading, 112 for an unknown encoding, 113 for writing, and 200 and 201 for Base64.
 */
package es.cylenia.utils;

import es.cylenia.exceptions.SIAError;
import es.cylenia.exceptions.SIAException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;


public class SIAUtils {

    protected static String siaClass = "SIAUtils";

    /**
     * A null result from the codec is reported as code 200, so callers get an SIAException rather
     * than null.
     */
    static public byte[] decodificarBase64(byte[] cad) throws SIAException {

        byte[] ret = null;

        ret = Base64.decodeBase64(cad);

        if (ret == null) {
            SIAException eSIA = new SIAException();
            eSIA.setErrorCode("200");
            eSIA.setErrorClass(SIAUtils.siaClass);
            eSIA.setMethod("decodificarBase64");
            eSIA.setDescription("Error al decodificar la cadena de base64");
            throw eSIA;
        }
        return ret;
    }

    /**
     * Same check as decoding, reported as code 201.
     */
    static public byte[] codificarBase64(byte[] cad) throws SIAException {
        byte[] ret = null;

        ret = Base64.encodeBase64(cad);

        if (ret == null) {
            SIAException eSIA = new SIAException();
            eSIA.setErrorCode("201");
            eSIA.setErrorClass(SIAUtils.siaClass);
            eSIA.setMethod("codificarBase64");
            eSIA.setDescription("Error al codificar la cadena en base64");
            throw eSIA;
        }
        return ret;
    }

    /**
     * Reads until end of stream in chunks of up to size bytes, growing the result by copying old
     * and new bytes into a fresh array on each pass. Returns null when size is 0 or a read throws,
     * and an empty array when the stream is already at its end; a read that returns 0 bytes also
     * ends the loop. The stream is locked while reading, so two callers sharing it do not split
     * its bytes.
     */
    static public byte[] readInputStream(InputStream is, int size) {
        int intbyte = 0;
        byte[] out = null;
        byte[] baux = null;

        if (size == 0) {
            return null;
        }

        out = new byte[0];

        byte[] readed = new byte[size];

        synchronized (is) {
            try {
                while ((intbyte = is.read(readed)) != -1) {
                    if (intbyte == 0) {
                        break;
                    }

                    baux = new byte[out.length + intbyte];
                    for (int i = 0; i < out.length; i++) {
                        baux[i] = out[i];
                    }
                    for (int i = 0; i < intbyte; i++) {
                        baux[out.length + i] = readed[i];
                    }
                    out = new byte[baux.length];
                    for (int i = 0; i < baux.length; i++) {
                        out[i] = baux[i];
                    }
                }
            } catch (Exception e) {
                return null;
            } finally {
                baux = null;
                readed = null;
                System.gc();
            }
            return out;
        }
    }

    static public String readFromFile(String sFile, String encoding, boolean base64) throws SIAException {
        final String metodo = "String readFromFile(String , String , boolean )";

        byte[] out = null;
        String to_out = "";
        String text = null;

        FileInputStream fich = null;
        try {
            fich = new FileInputStream(sFile);
            // available() sizes the read chunks; an empty file gives 0, so readInputStream returns
            // null and the call fails with code 111.
            out = readInputStream(fich, fich.available());

            if (out == null) {
                SIAException eSIA = new SIAException();
                eSIA.setErrorCode("111");
                eSIA.setErrorClass(siaClass);
                eSIA.setMethod(metodo);
                eSIA.setDescription(SIAError.getDescription("111"));
                throw eSIA;
            }

            // Without an encoding, the platform default charset is used.
            if (encoding != null) {
                text = new String(out, encoding);
            } else {
                text = new String(out);
            }

            if (base64) {
                // Base64 is taken from the text re-encoded in the default charset, not from the
                // raw file bytes, so with another encoding the output can differ from the file.
                to_out = new String(Base64.encodeBase64(text.getBytes()));
            } else {
                to_out = text;
            }

        } catch (UnsupportedEncodingException e) {
            SIAException eSIA = new SIAException(e);
            eSIA.setErrorCode("112");
            eSIA.setErrorClass(siaClass);
            eSIA.setMethod(metodo);
            eSIA.setDescription(SIAError.getDescription("112"));
            throw eSIA;
        } catch (SIAException e) {
            throw e;
        } catch (Exception e) {
            SIAException eSIA = new SIAException(e);
            eSIA.setErrorCode("110");
            eSIA.setErrorClass(siaClass);
            eSIA.setMethod(metodo);
            eSIA.setDescription(SIAError.getDescription("110"));
            throw eSIA;
        } finally {
            try {
                fich.close();
            } catch (Exception e) {
            }
        }
        return to_out;
    }

    static public byte[] readFromFile(String sFile, boolean base64) throws SIAException {
        final String metodo = "byte[] readFromFile(String, boolean)";

        byte[] out = null;

        FileInputStream fich = null;
        try {
            fich = new FileInputStream(sFile);
            out = readInputStream(fich, fich.available());

            if (out == null) {
                SIAException eSIA = new SIAException();
                eSIA.setErrorCode("111");
                eSIA.setErrorClass(siaClass);
                eSIA.setMethod(metodo);
                eSIA.setDescription(SIAError.getDescription("111"));
                throw eSIA;
            }

            if (base64) {
                out = Base64.encodeBase64(out);
            }
        } catch (Exception e) {
            SIAException eSIA = new SIAException(e);
            eSIA.setErrorCode("110");
            eSIA.setErrorClass(siaClass);
            eSIA.setMethod(metodo);
            eSIA.setDescription(SIAError.getDescription("110"));
            throw eSIA;
        } finally {
            try {
                fich.close();
            } catch (Exception e) {
            }
        }
        return out;
    }

    /**
     * Replaces the file's contents; the four-argument form appends when asked.
     */
    static public void writeToFile(String sFile, String text, boolean base64) throws SIAException {
        writeToFile(sFile, text, base64, false);
    }

    static public void writeToFile(String sFile, String text, boolean base64, boolean append) throws SIAException {
        final String metodo = "String writeToFile(String, String, boolean)";

        FileOutputStream fos = null;

        try {

            byte[] in = null;

            // Text becomes bytes in the platform default charset before any Base64 step.
            if (base64) {
                in = Base64.encodeBase64(text.getBytes());
            } else {
                in = text.getBytes();
            }

            boolean permiso = false;
            int i = 0;
            // Opening is retried up to 1000 times 10 ms apart; if all attempts fail, fos stays
            // null, the write throws, and the error is reported as code 113.
            while (!permiso && (i++ < (1 * 1000))) {
                try {
                    fos = new FileOutputStream(sFile, append);
                    permiso = true;
                } catch (Exception e) {
                    Thread.sleep(10);
                }
            }
            fos.write(in);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            SIAException eSIA = new SIAException(e);
            eSIA.setErrorCode("113");
            eSIA.setErrorClass(siaClass);
            eSIA.setMethod(metodo);
            eSIA.setDescription(SIAError.getDescription("113"));
            throw eSIA;
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    static public void writeToFile(String sFile, byte[] bToWrite) throws SIAException {
        writeToFile(sFile, bToWrite, false);
    }

    static public void writeToFile(String sFile, byte[] bToWrite, boolean append) throws SIAException {
        final String metodo = "String writeToFile(String, byte[], boolean)";

        FileOutputStream fos = null;

        try {

            // Locks on the given String object, which only serialises callers that pass that same
            // instance.
            synchronized (sFile) {
                fos = new FileOutputStream(sFile, append);
                fos.write(bToWrite);
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SIAException eSIA = new SIAException(e);
            eSIA.setErrorCode("113");
            eSIA.setErrorClass(siaClass);
            eSIA.setMethod(metodo);
            eSIA.setDescription(SIAError.getDescription("113"));
            throw eSIA;
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the text after the first iniChain and before the next endChain; for example, "a[b]c"
     * with "[" and "]" gives "b". A null or empty marker means the start or the end of chain, and
     * a marker that is not found, or a null chain, gives null.
     */
    public static String getInterString(String chain, String iniChain, String endChain) {

        int posIni = 0;
        int posFin = 0;

        if (chain == null) {
            return null;
        }

        if ((iniChain != null) && !"".equals(iniChain)) {
            posIni = chain.indexOf(iniChain);
            if (posIni == -1) {
                return null;
            }
            posIni += iniChain.length();
        } else {
            posIni = 0;
        }

        if ((endChain != null) && !"".equals(endChain)) {
            // Searching from posIni keeps the end marker after the start marker; for example,
            // "]x[y]" with "[" and "]" gives "y".
            posFin = chain.indexOf(endChain, posIni);
            if (posFin == -1) {
                return null;
            }
        } else {
            posFin = chain.length();
        }

        if (posIni <= posFin) {
            return chain.substring(posIni, posFin);
        } else {
            return "";
        }
    }

}
