/*
 * Maps error codes to text that is read once, when the class loads, from a properties resource on
 * the classpath. If loading fails, the failure is logged and the table stays empty, so every
 * lookup returns the fixed fallback message.
 */
package es.cylenia.exceptions;

import es.cylenia.utils.SIALogger;

import java.io.InputStream;
import java.util.Properties;


public class SIAError {
    private static Properties oErrores = new Properties();

    public static String siaClass = "sia.exceptions.SIAError";

    static {
        try {
            InputStream is = SIAError.class.getResourceAsStream("/sia/exceptions/errorDescription.properties");
            oErrores.load(is);
            is.close();

        } catch (Exception e) {
            SIALogger.println(siaClass, SIALogger.LEV_ERR,
                    "Error al coger la descripci\u00f3n de los errores:" + " '" + e.getMessage() + "'");
        }
    }

    public static String getDescription(String sError) {
        String des = (String) oErrores.get(sError);
        if (des == null) {
            return "Error al recoger la descripci\u00f3n";
        }
        return des;
    }
}
