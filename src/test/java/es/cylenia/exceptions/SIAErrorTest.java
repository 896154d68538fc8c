/*
 * Checks that SIAException takes its description by error code from the
 * errorDescription.properties resource, falls back to fixed text for an unknown code and appends
 * the message of its cause.
 */
package es.cylenia.exceptions;

import static org.junit.Assert.*;

import es.cylenia.utils.SIAUtils;

import java.util.Properties;

import org.junit.Test;

public class SIAErrorTest {

    @Test
    public void descripcionesDelFicheroDeErrores() throws Exception {
        Properties fichero = new Properties();
        fichero.load(getClass().getResourceAsStream("/sia/exceptions/errorDescription.properties"));

        // Reading a missing file raises code 110, with the description the resource lists for 110.
        SIAException falta = assertThrows(SIAException.class, () -> SIAUtils.readFromFile("no-existe.txt", "UTF-8", false));
        assertEquals("110", falta.getErrorCode());
        assertEquals(fichero.getProperty("110"), falta.getDescription());

        assertEquals("Error al recoger la descripci\u00f3n", SIAError.getDescription("999"));

        // The cause's message is joined to the looked-up text with ". ".
        SIAException e = new SIAException(new Exception("detalle"), "113", "Clase", "metodo");
        assertEquals(fichero.getProperty("113") + ". detalle", e.getDescription());
        assertEquals("113", e.getErrorCode());
    }
}
