/*
 * Drives SIALogger through file output, covering level filtering, the optional timestamp and the
 * file name that day, month, year or no rotation chooses. Its settings are static and shared by
 * every caller. Each change made between println calls takes effect on the next line written.
 */
package es.cylenia.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SIALoggerTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private List<String> lineas(String nombre) throws Exception {
        return Files.readAllLines(new File(carpeta.getRoot(), nombre).toPath());
    }

    @Test
    public void escribeEnFicheroSegunNivelYRotacion() throws Exception {
        SIALogger.setProperty(SIALogger.P_LOG_FILE, new File(carpeta.getRoot(), "app.log").getPath());
        SIALogger.setProperty(SIALogger.P_LOGS_TO_FILE, "1");
        SIALogger.setProperty(SIALogger.P_LOGS_TO_CONSOLE, "0");
        // At level 2 the INF line is written and the DEB line is dropped, which is why the daily
        // file ends up with two lines.
        SIALogger.setProperty(SIALogger.P_LOG_LEVEL, "2");
        // With dates off, a line is just the bracketed source, the bracketed level and the
        // message. The source is the class name when an object is passed.
        SIALogger.setProperty(SIALogger.P_PRINT_DATE, "0");
        SIALogger.setProperty(SIALogger.P_EACH_DAY_ROTATES, "1");
        // The date is taken once so that the expected file names use the same day as the writes.
        Date hoy = new Date();

        SIALogger.println(this, SIALogger.LEV_INF, "informacion");
        SIALogger.println("Clase", SIALogger.LEV_DEB, "depuracion");
        SIALogger.setProperty(SIALogger.P_PRINT_DATE, "1");
        SIALogger.println("Clase", SIALogger.LEV_ERR, "error");

        // Day rotation puts the yyyyMMdd day between the base name and .log.
        List<String> dia = lineas("app." + new SimpleDateFormat("yyyyMMdd").format(hoy) + ".log");
        assertEquals(2, dia.size());
        assertEquals("[" + getClass().getName() + "] [INF] informacion", dia.get(0));
        // With dates on, the line starts with a bracketed day/month/year time stamp.
        assertTrue(dia.get(1).matches("\\[\\d{2}/.+/\\d{4} \\d{1,2}:\\d{2}:\\d{2}\\] \\[Clase\\] \\[ERR\\] error"));

        SIALogger.setProperty(SIALogger.P_PRINT_DATE, "0");
        // Each later rotation flag overrides the earlier one for the next write: month gives
        // app.yyyyMM.log, year gives app.yyyy.log and never gives the bare app.log.
        SIALogger.setProperty(SIALogger.P_EACH_MONTH_ROTATES, "1");
        SIALogger.println("Clase", SIALogger.LEV_ERR, "mes");
        SIALogger.setProperty(SIALogger.P_EACH_YEAR_ROTATES, "1");
        SIALogger.println("Clase", SIALogger.LEV_ERR, "anyo");
        SIALogger.setProperty(SIALogger.P_NEVER_ROTATES, "1");
        SIALogger.println("Clase", SIALogger.LEV_ERR, "siempre");
        // File output is switched off again because the static settings outlive this test.
        SIALogger.setProperty(SIALogger.P_LOGS_TO_FILE, "0");

        assertEquals("[Clase] [ERR] mes", lineas("app." + new SimpleDateFormat("yyyyMM").format(hoy) + ".log").get(0));
        assertEquals("[Clase] [ERR] anyo", lineas("app." + new SimpleDateFormat("yyyy").format(hoy) + ".log").get(0));
        assertEquals("[Clase] [ERR] siempre", lineas("app.log").get(0));
    }
}
