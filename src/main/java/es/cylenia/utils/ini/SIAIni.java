/*
 * Loads INI-style text from a stream or file into an ordered list of Seccion objects, answers
 * typed lookups and edits against it, and writes it back in the same layout. Reading runs
 * readStream, then readIniFile, then analizarLinea, then Seccion.adjuntarEntrada; writing runs
 * save, then writeStream. Only instances built from a file path have a path that save can use.
 * Section names match ignoring case, while parameter names match exactly. The getStringCipher
 * methods unwrap braced values and rewrite plain ones in the file in braced form.
 */
package es.cylenia.utils.ini;

import es.cylenia.crypt.SIACrypt;
import es.cylenia.crypt.SIACryptEntrust;
import es.cylenia.exceptions.SIAException;
import es.cylenia.utils.SIALogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public final class SIAIni
{
	/**
	 * Sections in file order; a leading unnamed section holds lines that come before the first
	 * header and is written without a header.
	 */
	private Vector listaSecciones;
	
	private String pathIni = null;

	// Placeholder key
	private static final byte[] CLAVE_DES ={ 
		0,0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,0,0,0,0,
	    0,0,0 };
	

	/**
	 * No path is kept, so save does nothing for an instance built this way; readStream closes the
	 * reader and with it the given stream.
	 */
	public SIAIni(InputStream flujo) throws SIAException
	{
		if (null == flujo)
		{
			throw new SIAException("110", this.getClass().getName(), "FicheroIni", "El 'stream' proporcionado es null.");
		}
		listaSecciones = new Vector();
		readStream(flujo);
	}
	
	public SIAIni(String sfichIni) throws SIAException
	{
		if (null == sfichIni)
		{
			throw new SIAException("110", this.getClass().getName(), "SIAIni", "El nombre del fichero proporcionado es null.");
		}
		this.pathIni = sfichIni;
		listaSecciones = new Vector();
		FileInputStream fIni;	
		try
		{		
			fIni = new FileInputStream(sfichIni);
		}
		catch (java.io.FileNotFoundException e)
		{
			throw new SIAException("110", this.getClass().getName(), "SIAIni",
				"No se ha encontrado el fichero '" + sfichIni + "'");			
		}
		readStream(fIni);
		try
		{
			fIni.close();
		}
		catch (java.io.IOException e) {}
		fIni = null;
	}
	
	private SIAIni()
	{
		listaSecciones = new Vector();
	}
	
	/**
	 * Returns the first section whose name equals the argument ignoring case; the unnamed section
	 * never matches. With modificar true, a missing section is created and appended at the end, so
	 * callers passing true never get null.
	 */
	private Seccion obtenerSeccion(String seccion, boolean modificar)
	{
		final Iterator iterator = listaSecciones.iterator();
		Seccion seccionTmp = null;
		boolean existeSeccion = false;
		while (iterator.hasNext())
		{
			seccionTmp = (Seccion) iterator.next();
			if (null != seccionTmp.devolverNombre() && seccionTmp.devolverNombre().equalsIgnoreCase(seccion))
			{
				existeSeccion = true;
				break;
			}
		}
		if (!existeSeccion && modificar)
		{
			seccionTmp = new Seccion(this, seccion);
			listaSecciones.add(seccionTmp);
			return seccionTmp;
		} else if (existeSeccion)
			return seccionTmp;
		return null;
	}
	
	/**
	 * Does nothing without a path. A file that cannot be opened is logged and the call returns;
	 * otherwise the file is truncated and rewritten from memory.
	 */
	public synchronized void save()
	{
		if (pathIni == null)
			return;
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(pathIni);
		}
		catch (FileNotFoundException e)
		{
			SIALogger.println(this, SIALogger.LEV_ERR, "Error al guardar el fichero '"+pathIni+"'. Mensaje: "+e.getMessage());
	    	SIALogger.println(this, SIALogger.LEV_DEB, "Stack: "+SIAException.getStackTrace(e));
	    	return;
		}
		writeStream(fos);
		try
		{
			fos.close();
		}
		catch (IOException e) {}
	}
	
	public String getPath()
	{
		return pathIni;
	}
	
	/**
	 * The writer flushes on each println and is not closed, so the caller keeps ownership of the
	 * stream. Each section ends with an empty line.
	 */
	public synchronized void writeStream(OutputStream flujo)
	{
		final PrintWriter escritor = new PrintWriter(flujo, true);
		final Iterator iterator = listaSecciones.iterator();
	
		while (iterator.hasNext())
		{
			final Seccion sec = (Seccion) iterator.next();
			if (sec.devolverNombre()!= null) {
				escritor.println("[" + sec.devolverNombre() + "]");
			}
			final Iterator iteratorEntradas = sec.devolverListaSecciones().iterator();
			while (iteratorEntradas.hasNext())
			{
				final EntradaEnIni entrada = (EntradaEnIni) iteratorEntradas.next();
				final String nombreParam = entrada.devolverNombreParametro();
				final String valorParam = entrada.devolverValorParametro();
	
				// A comment-only entry gets its ';' back; a pair with a comment is written on one
				// line and is never wrapped.
				if (entrada.esComentario())
				{
					escritor.println(";" + entrada.devolverComentario());
				} else if (entrada.existeComentario())
					escritor.println(nombreParam + "=" + valorParam + " ;" + entrada.devolverComentario());
				else
				{
					// Long values are split over "_continue_=" lines
					if (valorParam.length() > 71 - nombreParam.length())
					{
						// The first line carries 71 minus the name length characters and each
						// continuation line at most 61. For example, name "k" with a 100-character
						// value gives a 70-character first line and one _continue_= line of 30.
						escritor.println(nombreParam + "=" + valorParam.substring(0, Math.max(0, 71 - nombreParam.length())));
						for (int i = Math.max(0, 71 - nombreParam.length()); i < valorParam.length();)
						{
							escritor.println("_continue_=" + valorParam.substring(i, i + Math.min(61, valorParam.length() - i)));
							i = i + Math.min(61, valorParam.length() - i);
						}
					} else
					{
						escritor.println(nombreParam + "=" + valorParam);
					}
				}
	
			}
			escritor.println("");
		}
	
	}
	
	/**
	 * Replaces, rather than merges, any sections already held, and reads with the platform default
	 * charset.
	 */
	public synchronized void readStream(InputStream flujo)
	{		
		listaSecciones = new Vector();
		BufferedReader lector =
			new BufferedReader(
				new InputStreamReader(flujo));
		readIniFile(lector);
		try
		{
			lector.close();
		}
		catch (java.io.IOException e) {}
		lector = null;
	}
	

	/**
	 * Expects a non-empty line. Splits at the first '=' and keeps any ';' after it as part of the
	 * value, so "a=1 ;x" gives value "1 ;x". A line with no '=' becomes a comment-only entry and
	 * is written back with a leading ';'. Passing eliminarBlancos false keeps the spaces of a
	 * value joined from continuation lines.
	 */
	private EntradaEnIni analizarLinea(String lineaRecibida, boolean eliminarBlancos)
	{
		EntradaEnIni entrada = null;
		if (lineaRecibida.charAt(0) == ';')
		{
			entrada = new EntradaEnIni(lineaRecibida.substring(1, lineaRecibida.length()));
		} else
		{
			String nombreParametro = null;
			String valorParametro = null;
			String comentario = null;
			final int posicionIgual = lineaRecibida.indexOf('=');
			if (posicionIgual == -1)
				comentario = lineaRecibida;
			else
			{
				nombreParametro = lineaRecibida.substring(0, posicionIgual).trim();
				if (eliminarBlancos)
				{
					valorParametro = lineaRecibida.substring(posicionIgual + 1).trim();
				} else
				{
					valorParametro = lineaRecibida.substring(posicionIgual + 1);
				}
			}
			entrada = new EntradaEnIni(nombreParametro, valorParametro, comentario);
		}
		return entrada;
	}
	/**
	 * Each non-empty line waits in lineaGuardada until the next meaningful line shows whether
	 * _continue_= lines follow. lineaConValor keeps the untrimmed text of the line read before, so
	 * a joined value starts from the raw line and keeps spaces at the split point. Lines before
	 * the first header go into an unnamed section, which is kept only if it gained entries.
	 */
	protected synchronized void readIniFile(BufferedReader lector)
	{
		String lineaActual = null;
		String copiaLineaActual = null;
		String lineaGuardada = null;
		String lineaConValor;
		boolean nueva = true;
		Seccion seccionTmp = new Seccion(this, null);
		while (true)
		{
			try
			{
				lineaConValor = copiaLineaActual;
				lineaActual = lector.readLine();
	
				if (lineaActual != null)
				{
					copiaLineaActual = lineaActual;
					lineaActual = lineaActual.trim();
				}
	
				// Skips blank lines, so lineaActual ends up either null at end of input or
				// non-empty, which the charAt(0) below needs.
				while ((lineaActual != null) && (lineaActual.length() < 1))
				{
					if (copiaLineaActual.length() > 0)
						lineaConValor = copiaLineaActual;
					lineaActual = lector.readLine();
					if (lineaActual != null)
					{
						copiaLineaActual = lineaActual;
						lineaActual = lineaActual.trim();
					}
				}
	
				if (lineaActual == null)
					break;
	
				// A '[' line with no later ']' is ignored. The name is the text between the first
				// character and the last ']'.
				if (lineaActual.charAt(0) == '[')
				{
					final int i = lineaActual.lastIndexOf(']');
					if (i > 0)
					{
	
						// The held line belongs to the section being closed, so it is flushed
						// before the new section starts.
						if (lineaGuardada != null)
						{
							seccionTmp.adjuntarEntrada(analizarLinea(lineaGuardada, nueva));
							nueva = true;
							lineaGuardada = null;
						}
	
						if ((seccionTmp.devolverNombre() != null) || ((seccionTmp.devolverNombre() == null) && (seccionTmp.devolverListaSecciones().size() > 0)))
						{
							listaSecciones.add(seccionTmp);
						}
	
						seccionTmp = new Seccion(this, lineaActual.substring(1, i));
					}
				} else if (lineaActual.startsWith("_continue_="))
				{
					// A continuation with no held line, such as one right after a header, is
					// dropped. On the first continuation the held trimmed line is replaced by its
					// raw form, then the text after "_continue_=" is appended.
					if (lineaGuardada != null)
					{
						if ((nueva) && (lineaConValor != null))
							lineaGuardada = lineaConValor;
						nueva = false;
						final int j = copiaLineaActual.indexOf("_continue_=");
						lineaGuardada = lineaGuardada.concat(copiaLineaActual.substring(j + "_continue_=".length()));
					}
				} else
				{
					if (lineaGuardada != null)
					{
						seccionTmp.adjuntarEntrada(analizarLinea(lineaGuardada, nueva));
						nueva = true;
						lineaGuardada = lineaActual;
					} else
					{
						lineaGuardada = lineaActual;
					}
				}
			}
			catch (java.io.IOException e)
			{
				// Reading stops at once, so the held line and the section being built are not
				// added.
				return;
			}
		}
		// At end of input, flushes the held line and keeps the last section under the same rule
		// used at a header.
		if (lineaGuardada != null)
			seccionTmp.adjuntarEntrada(analizarLinea(lineaGuardada, nueva));
		if ((seccionTmp.devolverNombre() != null) || ((seccionTmp.devolverNombre() == null) && (seccionTmp.devolverListaSecciones().size() > 0)))
		{
			listaSecciones.add(seccionTmp);
		}
	}
	
	public synchronized void removeSection(String seccion)
	{
		final Seccion secTmp = obtenerSeccion(seccion, false);
		if (secTmp != null)
			listaSecciones.remove(secTmp);
	}
	
	/**
	 * Looks the section up with creation enabled, so naming an unknown section appends an empty
	 * one.
	 */
	public synchronized void removeEntry(String seccion, String entrada)
	{
		final Seccion secTmp = obtenerSeccion(seccion, true);
		if (secTmp != null)
			secTmp.eliminar(entrada);
	}
	
	/**
	 * Splits each item at its first '=' without trimming and skips items with no '='. A name that
	 * already exists gets the new value in place. Returns true in every case.
	 */
	public synchronized boolean putSection(String seccion, Vector list)
	{
		final Seccion secTmp = obtenerSeccion(seccion, true);
		final Iterator iterator = list.iterator();
		while (iterator.hasNext())
		{
			final String nombreValor = (String)iterator.next();
			final int i = nombreValor.indexOf('=');
			if (i != -1)
			{
				final String nombre = nombreValor.substring(0, i);
				final String valor = nombreValor.substring(i + 1, nombreValor.length());
				secTmp.ponerNombreValor(nombre, valor);
			}
		}
		return true;
	}
	public synchronized boolean putInt(String seccion, String entrada, int valor)
	{
		return putString(seccion, entrada, Integer.toString(valor));
	}
	public synchronized boolean putString(String seccion, String entrada, String valor)
	{
		final Seccion secTmp = obtenerSeccion(seccion, true);
		secTmp.ponerNombreValor(entrada, valor);
		return true;
	}
	
	/**
	 * Builds a new vector of "name=value" strings in file order, leaving out comment-only lines;
	 * an unknown section gives an empty vector.
	 */
	public synchronized Vector getSection(String seccion)
	{
		final Seccion laSeccion = obtenerSeccion(seccion, false);
		if (laSeccion == null)
			return new Vector();
		final Vector vEntradas = laSeccion.devolverListaSecciones();
		final Vector vector = new Vector(vEntradas.size());
		final Iterator iterator = vEntradas.iterator();
		while (iterator.hasNext())
		{
			final EntradaEnIni entrada = (EntradaEnIni) iterator.next();
			if (!entrada.esComentario())
				vector.add(entrada.devolverNombreParametro() + "=" + entrada.devolverValorParametro());
		}
		return vector;
	}
	
	/**
	 * Holds the same entries as getSection, keyed by name in a new Properties, so file order is
	 * lost.
	 */
	public synchronized Properties getPropertiesSection(String seccion)
	{
		final Seccion laSeccion = obtenerSeccion(seccion, false);
		if (laSeccion == null)
			return new Properties();
		final Vector vEntradas = laSeccion.devolverListaSecciones();
		final Properties propiedades = new Properties();
		final Iterator iterator = vEntradas.iterator();
		while (iterator.hasNext())
		{
			final EntradaEnIni entrada = (EntradaEnIni) iterator.next();
			if (!entrada.esComentario())
				propiedades.put(entrada.devolverNombreParametro(), entrada.devolverValorParametro());
		}
		return propiedades;
	}
	
	/**
	 * Enumerates the live list of Seccion objects themselves, including any unnamed one.
	 */
	public synchronized Enumeration getSectionNames()
	{
		return listaSecciones.elements();
	}
	
	/**
	 * A missing value, or one that is not a number such as "12a", returns the default.
	 */
	public synchronized int getInt(String seccion, String parametro, int valorPorDefecto)
	{				
		String sAInt = getString(seccion, parametro, null);

		if (sAInt == null)
			return valorPorDefecto;

		try
		{
			return Integer.parseInt(sAInt);
		} catch (NumberFormatException ex)
		{
			return valorPorDefecto;
		}
	}
	public synchronized int getInt(String seccion, String parametro)
	{
		return getInt(seccion, parametro, 0);
	}
	/**
	 * A missing section or parameter returns the default; the parameter lookup is case-sensitive.
	 */
	public synchronized String getString(String seccion, String parametro, String valorPorDefecto)
	{
		String sRetorno = null;
		final Seccion sec = obtenerSeccion(seccion, false);
		if (sec != null)
			sRetorno = sec.devolverValorParametro(parametro);
		if (sRetorno == null)
			return valorPorDefecto;
		else
			return sRetorno;
	}
	public synchronized String getString(String seccion, String parametro)
	{		
		return getString(seccion, parametro, "");
	}
	/**
	 * For a value in braces, strips the braces, passes the inner bytes to descifradoDatos and
	 * returns the result. Any other stored value is returned as read, but is first run through
	 * cifradoDatos, stored in braces and saved, so the next read takes the braced branch. The !=
	 * test compares references and is false only when getString handed back the default object,
	 * meaning nothing was stored. Any exception is logged and the default is returned.
	 */
	public String getStringCipher(String pstrSection, String pstrProp, String defaultval)
	{
		String strRet = null;		
		strRet = getString(pstrSection, pstrProp, defaultval);
				
		try
		{
			SIACrypt cif = new SIACrypt(CLAVE_DES);
			
			if (strRet.startsWith("{") && strRet.endsWith("}"))
			{
				strRet = strRet.substring(1, strRet.length() - 1);
				strRet = new String (cif.descifradoDatos(strRet.getBytes()));
			}
			else if (strRet != defaultval)
			{
				String valorCifrado = "{" + new String(cif.cifradoDatos(strRet.getBytes())) + "}";
				putString(pstrSection, pstrProp, valorCifrado);
				save();
			}
			return strRet;
		}
		catch (Exception e)
		{
			SIALogger.println(this, SIALogger.LEV_ERR, "Error al descifrar el par\u00e1metro "+pstrProp+" de la seccion "+pstrSection+". Mensaje: "+e.getMessage());
	    	SIALogger.println(this, SIALogger.LEV_DEB, "Stack: "+SIAException.getStackTrace(e));
	    	return defaultval;
		}
	}
	
	/**
	 * When cipheredWithEntrust equals 1, SIACryptEntrust is used; any other value uses SIACrypt.
	 * The brace handling and the rewrite match the three-argument form.
	 */
	public String getStringCipher(String pstrSection, String pstrProp, String defaultval, int cipheredWithEntrust)
	{
		String strRet = null;		
		
		strRet = getString(pstrSection, pstrProp, defaultval);
		
		try
		{
			if (cipheredWithEntrust == 1)
			{
				SIACryptEntrust cif = new SIACryptEntrust(CLAVE_DES);
				
				if (strRet.startsWith("{") && strRet.endsWith("}"))
				{
					strRet = strRet.substring(1, strRet.length() - 1);
					strRet = new String (cif.descifradoDatos(strRet.getBytes()));
				}
				else if (strRet != defaultval)
				{
					String valorCifrado = "{" + new String(cif.cifradoDatos(strRet.getBytes())) + "}";
					putString(pstrSection, pstrProp, valorCifrado);
					save();
				}
			}
			else
			{
				SIACrypt cif = new SIACrypt(CLAVE_DES);
				
				if (strRet.startsWith("{") && strRet.endsWith("}"))
				{
					strRet = strRet.substring(1, strRet.length() - 1);
					strRet = new String (cif.descifradoDatos(strRet.getBytes()));
				}
				else if (strRet != defaultval)
				{
					String valorCifrado = "{" + new String(cif.cifradoDatos(strRet.getBytes())) + "}";
					putString(pstrSection, pstrProp, valorCifrado);
					save();
				}
			}
			return strRet;
		}
		catch (Exception e)
		{
			SIALogger.println(this, SIALogger.LEV_ERR, "Error al descifrar el par\u00e1metro "+pstrProp+" de la seccion "+pstrSection+". Mensaje: "+e.getMessage());
	    	SIALogger.println(this, SIALogger.LEV_DEB, "Stack: "+SIAException.getStackTrace(e));
	    	return defaultval;
		}
	}

	
	/**
	 * Opens a fixed file path, reads a few values through getString and getStringCipher, and
	 * prints one of them.
	 */
	public static void main(String[] args)
	{
		try
		{
			SIAIni ini = new SIAIni("d:\\SIA.ini");

			String LdapSearchBase = ini.getString("Ldap Options", "LdapSearchBase", "kk");
			String LdapPort = ini.getStringCipher("Ldap Options", "LdapPort", "kk");
			String LdapPassword = ini.getStringCipher("Ldap Options", "LdapPassword", "kk", 1);

			String DBSentencePath = ini.getStringCipher("SQLServer8 Options", "DBSentencePath", "kk");

			System.out.println("DBSentencePath: "+DBSentencePath);
		
			
		}
		catch (SIAException e)
		{
			e.printStackTrace();
		}		
		catch(Throwable th)
		{
			th.printStackTrace(System.err);
		}
	}
	
}
