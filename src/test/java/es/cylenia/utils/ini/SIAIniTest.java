/*
 * Tests SIAIni, which loads INI text from a path or a stream into named sections, answers lookups
 * with defaults, edits and saves entries, and encrypts values on the first encrypted read. Both
 * save and getStringCipher rewrite a loaded file, so each test builds its own file in a temporary
 * folder. Reloading then shows what survives the round trip.
 */
package es.cylenia.utils.ini;

import static org.junit.Assert.*;

import es.cylenia.exceptions.SIAException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SIAIniTest
{
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private File escribir(String texto) throws Exception
	{
		// newFile fails if the name already exists, so each test can call this only once.
		File f = carpeta.newFile("prueba.ini");
		Files.write(f.toPath(), texto.getBytes());
		return f;
	}

	@Test
	public void leeUnFicheroIni() throws Exception
	{
		// Covers ';' comments, a key and value padded with spaces, a blank line and a _continue_
		// line that extends the previous value.
		File f = escribir("; cabecera\n[General]\nnombre = valor \n; nota\nnumero=42\ntexto=abc\n\n[Otra]\nlargo=primera\n_continue_=segunda\n");
		SIAIni ini = new SIAIni(f.getPath());

		// Section names match regardless of case, and the value loses its surrounding spaces.
		assertEquals("valor", ini.getString("GENERAL", "nombre", "x"));
		assertEquals("x", ini.getString("General", "falta", "x"));
		// Without a default, a missing section yields an empty string.
		assertEquals("", ini.getString("Falta", "nombre"));
		assertEquals(42, ini.getInt("general", "numero", 7));
		// A value that is not a number falls back to the default, as a missing key does.
		assertEquals(7, ini.getInt("General", "texto", 7));
		assertEquals(7, ini.getInt("General", "falta", 7));
		// The _continue_ line's value is appended straight onto the previous key's value, with
		// nothing in between.
		assertEquals("primerasegunda", ini.getString("Otra", "largo"));

		Vector seccion = ini.getSection("General");
		// Entries come back as key=value strings in file order, with comment lines left out.
		assertEquals("[nombre=valor, numero=42, texto=abc]", seccion.toString());
		assertEquals("42", ini.getPropertiesSection("General").getProperty("numero"));
		assertTrue(ini.getSection("Falta").isEmpty());

		List nombres = new ArrayList();
		for (Enumeration e = ini.getSectionNames(); e.hasMoreElements();)
			nombres.add(((Seccion) e.nextElement()).devolverNombre());
		// Lines before the first header go into a section whose name is null, and that section is
		// listed first.
		assertEquals("[null, General, Otra]", nombres.toString());

		SIAIni desdeFlujo = new SIAIni(new ByteArrayInputStream("[A]\nb=c\n".getBytes()));
		assertEquals("c", desdeFlujo.getString("a", "b"));
	}

	@Test
	public void erroresAlAbrir()
	{
		// A missing file, a null path and a null stream all raise code 110.
		assertEquals("110", assertThrows(SIAException.class, () -> new SIAIni(new File(carpeta.getRoot(), "no.ini").getPath())).getErrorCode());
		assertEquals("110", assertThrows(SIAException.class, () -> new SIAIni((String) null)).getErrorCode());
		assertEquals("110", assertThrows(SIAException.class, () -> new SIAIni((InputStream) null)).getErrorCode());
	}

	@Test
	public void modificaYGuarda() throws Exception
	{
		File f = escribir("[General]\n;nota\nuno=1\ndos=2\n[Borrar]\nx=y\n");
		SIAIni ini = new SIAIni(f.getPath());
		StringBuilder largo = new StringBuilder();
		// The 200 characters are long enough that save splits the value over _continue_ lines.
		for (int i = 0; i < 200; i++)
			largo.append((char) ('a' + i % 26));

		ini.putString("General", "uno", "uno");
		ini.putInt("Nueva", "numero", 5);
		ini.putString("Nueva", "largo", largo.toString());
		Vector lista = new Vector();
		lista.add("a=1");
		// An item without '=' is not read back as an entry, so the reloaded section holds only
		// a=1.
		lista.add("sinIgual");
		ini.putSection("Lista", lista);
		ini.removeEntry("General", "dos");
		ini.removeSection("Borrar");
		ini.save();

		String texto = new String(Files.readAllBytes(f.toPath()));
		// Comments survive the rewrite, the long value is split, and the removed section is gone.
		assertTrue(texto.contains(";nota"));
		assertTrue(texto.contains("_continue_="));
		assertFalse(texto.contains("[Borrar]"));

		SIAIni leido = new SIAIni(f.getPath());
		assertEquals("uno", leido.getString("General", "uno"));
		assertNull(leido.getString("General", "dos", null));
		assertEquals(5, leido.getInt("Nueva", "numero"));
		// Reloading joins the split lines back into the original 200 characters.
		assertEquals(largo.toString(), leido.getString("Nueva", "largo"));
		assertEquals("[a=1]", leido.getSection("Lista").toString());

		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		leido.writeStream(salida);
		// writeStream produces exactly the text that save wrote to the file.
		assertEquals(texto, salida.toString());
	}

	@Test
	public void valoresCifrados() throws Exception
	{
		File f = escribir("[S]\ntriple=claro3\ndes=claro1\n");
		SIAIni ini = new SIAIni(f.getPath());

		// The first encrypted read of a plain value returns it and rewrites the file with that
		// value encrypted, as Base64 inside braces.
		assertEquals("claro3", ini.getStringCipher("S", "triple", "def"));
		// The extra argument 1 selects another variant, and its result is also stored as Base64
		// inside braces.
		assertEquals("claro1", ini.getStringCipher("S", "des", "def", 1));
		String guardado = new String(Files.readAllBytes(f.toPath()));
		assertFalse(guardado.contains("claro"));
		assertTrue(guardado.matches("(?s).*triple=\\{[A-Za-z0-9+/=]+\\}.*des=\\{[A-Za-z0-9+/=]+\\}.*"));

		SIAIni otra = new SIAIni(f.getPath());
		// Values in braces are decrypted on read, and the unchanged file checked below shows they
		// are not written again.
		assertEquals("claro3", otra.getStringCipher("S", "triple", "def"));
		assertEquals("claro1", otra.getStringCipher("S", "des", "def", 1));
		// A missing key returns the default, with or without the variant argument.
		assertEquals("def", otra.getStringCipher("S", "falta", "def"));
		assertEquals("def", otra.getStringCipher("S", "falta", "def", 1));
		assertEquals(guardado, new String(Files.readAllBytes(f.toPath())));

		// Loaded from a stream there is no file to rewrite, yet plain values are still returned.
		SIAIni desdeFlujo = new SIAIni(new ByteArrayInputStream("[S]\ntriple=claro3\ndes=claro1\n".getBytes()));
		assertEquals("claro3", desdeFlujo.getStringCipher("S", "triple", "def"));
		assertEquals("claro1", desdeFlujo.getStringCipher("S", "des", "def", 1));
	}

	@Test
	public void mainCifraYMuestraElValor() throws Exception
	{
		// main works on this fixed path, so the test creates the file and deletes it in the
		// finally block.
		File f = new File("d:\\SIA.ini");
		Files.write(f.toPath(), "[Ldap Options]\nLdapSearchBase=dc=cylenia\nLdapPort=389\nLdapPassword=secreto\n\n[SQLServer8 Options]\nDBSentencePath=/opt/sia/sentencias\n".getBytes());
		PrintStream original = System.out;
		try
		{
			// The second pass finds the values already in braces, decrypts them and prints the
			// same line.
			for (int vez = 0; vez < 2; vez++)
			{
				ByteArrayOutputStream salida = new ByteArrayOutputStream();
				// Standard output is captured to check what main prints, then restored right
				// after.
				System.setOut(new PrintStream(salida, true));
				SIAIni.main(new String[0]);
				System.setOut(original);
				assertEquals("DBSentencePath: /opt/sia/sentencias", salida.toString().trim());
				String texto = new String(Files.readAllBytes(f.toPath()));
				// LdapSearchBase stays plain, while the other three values are encrypted.
				assertTrue(texto.contains("LdapSearchBase=dc=cylenia"));
				assertTrue(texto.matches("(?s).*LdapPort=\\{.+\\}.*LdapPassword=\\{.+\\}.*DBSentencePath=\\{.+\\}.*"));
			}
		}
		finally
		{
			System.setOut(original);
			f.delete();
		}
	}
}
