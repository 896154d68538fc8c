/*
 * Exercises the SIAUtils file helpers for text and bytes, with their append and Base64 options. It
 * also covers the getInterString substring search and the error codes raised for bad paths or
 * charsets.
 */
package es.cylenia.utils;

import static org.junit.Assert.*;

import es.cylenia.exceptions.SIAException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SIAUtilsTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void escribeYLeeFicheros() throws Exception {
        String texto = new File(carpeta.getRoot(), "texto.txt").getPath();
        // With the third argument false the text is stored as it is. The fourth argument true
        // appends, so the file holds "hola!".
        SIAUtils.writeToFile(texto, "hola", false);
        SIAUtils.writeToFile(texto, "!", false, true);
        assertEquals("hola!", SIAUtils.readFromFile(texto, "UTF-8", false));
        // Passing true returns the read contents encoded as Base64, so "hola!" becomes aG9sYSE=.
        assertEquals("aG9sYSE=", SIAUtils.readFromFile(texto, "UTF-8", true));

        // True here writes the Base64 of the text instead of the text and, with no append flag,
        // replaces the file. A null charset then reads back the stored Base64 as it is.
        SIAUtils.writeToFile(texto, "hola", true);
        assertEquals("aG9sYQ==", SIAUtils.readFromFile(texto, null, false));

        String bytes = new File(carpeta.getRoot(), "bytes.bin").getPath();
        SIAUtils.writeToFile(bytes, new byte[] { 1, 2 });
        // Appending 3 to {1, 2} gives {1, 2, 3}, whose Base64 is AQID.
        SIAUtils.writeToFile(bytes, new byte[] { 3 }, true);
        assertArrayEquals(new byte[] { 1, 2, 3 }, SIAUtils.readFromFile(bytes, false));
        assertEquals("AQID", new String(SIAUtils.readFromFile(bytes, true)));
        SIAUtils.writeToFile(bytes, new byte[] { 0, 'h', 0, 'i' });
        // The charset is applied when decoding, so two big-endian UTF-16 units give "hi".
        assertEquals("hi", SIAUtils.readFromFile(bytes, "UTF-16BE", false));

        assertEquals("aG9sYQ==", new String(SIAUtils.codificarBase64("hola".getBytes())));
        assertEquals("hola", new String(SIAUtils.decodificarBase64("aG9sYQ==".getBytes())));
    }

    @Test
    public void textoEntreMarcas() {
        assertEquals("valor", SIAUtils.getInterString("<a>valor</a>", "<a>", "</a>"));
        // A null start marker means from the start of the text, and an empty end marker means to
        // its end.
        assertEquals("<a>valor", SIAUtils.getInterString("<a>valor</a>", null, "</a>"));
        assertEquals("valor</a>", SIAUtils.getInterString("<a>valor</a>", "<a>", ""));
        // An absent marker or a null text yields null rather than an exception.
        assertNull(SIAUtils.getInterString("<a>valor</a>", "<b>", "</a>"));
        assertNull(SIAUtils.getInterString("<a>valor</a>", "<a>", "</b>"));
        assertNull(SIAUtils.getInterString(null, "<a>", "</a>"));
    }

    @Test(timeout = 60000)
    public void erroresDeFichero() throws Exception {
        String falta = new File(carpeta.getRoot(), "falta.txt").getPath();
        String sinCarpeta = new File(carpeta.getRoot(), "no/x.txt").getPath();
        String existe = carpeta.newFile("existe.txt").getPath();
        SIAUtils.writeToFile(existe, "hola", false);

        // A missing file gives 110, an unknown charset name gives 112, and a write into a folder
        // that does not exist gives 113 for both the byte and the text overloads.
        assertEquals("110", assertThrows(SIAException.class, () -> SIAUtils.readFromFile(falta, false)).getErrorCode());
        assertEquals("112", assertThrows(SIAException.class, () -> SIAUtils.readFromFile(existe, "NO-EXISTE", false)).getErrorCode());
        assertEquals("113", assertThrows(SIAException.class, () -> SIAUtils.writeToFile(sinCarpeta, new byte[] { 1 })).getErrorCode());
        assertEquals("113", assertThrows(SIAException.class, () -> SIAUtils.writeToFile(sinCarpeta, "hola", false)).getErrorCode());
    }
}
