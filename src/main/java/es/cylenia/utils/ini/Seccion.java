/*
 * Keeps one section's entries in file order in a vector. It also indexes the non-comment entries
 * by exact name in a hashtable that holds the same objects, and updates and removals act on both.
 */
package es.cylenia.utils.ini;

import java.util.Hashtable;
import java.util.Vector;

public final class Seccion
{
	private final transient String nombreSeccion;
	
	private final transient Vector listaEntradas;
	
	private final transient Hashtable listaParametros;
	
	public Seccion(SIAIni ini, String lnombreSeccion)
	{
		nombreSeccion = lnombreSeccion;
		listaParametros = new Hashtable();
		listaEntradas = new Vector();
	}

	public String devolverValorParametro(String parametro)
	{
		EntradaEnIni unaEntrada = (EntradaEnIni) listaParametros.get(parametro);
		if (unaEntrada == null)
			return null;
		return unaEntrada.devolverValorParametro();
	}
	public void eliminar(String parametro)
	{
		final Object entrada = listaParametros.remove(parametro);
		if (entrada != null)
			listaEntradas.remove(entrada);
	}
	
	public void ponerNombreValor(String nombreParametro, String valorParametro)
	{
		final EntradaEnIni entrada = new EntradaEnIni(nombreParametro, valorParametro);
		adjuntarEntrada(entrada);
	}

	/**
	 * Comment entries go only into the ordered list. A name already present keeps its first
	 * position and just takes the new value, so "a=1" followed by "a=2" leaves one entry, a=2.
	 */
	public void adjuntarEntrada(EntradaEnIni nuevaEntrada)
	{
		if (nuevaEntrada.esComentario())
		{
			listaEntradas.add(nuevaEntrada);
		} else
		{
			EntradaEnIni entTemp = (EntradaEnIni) listaParametros.get(nuevaEntrada.devolverNombreParametro());
			if (entTemp == null)
			{
				listaEntradas.add(nuevaEntrada);
				listaParametros.put(nuevaEntrada.devolverNombreParametro(), nuevaEntrada);
			} else
			{
				entTemp.ponerValorParametro(nuevaEntrada.devolverValorParametro());
			}
		}
	}
	
	/**
	 * Returns the internal vector itself, so callers such as writeStream see every later change to
	 * the section.
	 */
	public Vector devolverListaSecciones()
	{
		return listaEntradas;
	}

	public String devolverNombre()
	{
		return nombreSeccion;
	}
}
