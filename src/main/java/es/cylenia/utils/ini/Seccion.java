package es.cylenia.utils.ini;

import java.util.Hashtable;
import java.util.Vector;

public final class Seccion
{
	private final transient String nombreSeccion;
	
	private final transient Vector listaSecciones;
	
	private final transient Hashtable listaParametros;
	
	public Seccion(SIAIni ini, String lnombreSeccion)
	{
		nombreSeccion = lnombreSeccion;
		listaParametros = new Hashtable();
		listaSecciones = new Vector();
	}

	public String devolverValorParametro(String parametro)
	{
		EntradaEnIni unaEntrada = (EntradaEnIni) listaParametros.get(parametro);
		if (unaEntrada == null)
			return null;
		return unaEntrada.devolverValorParametro();
	}
	public void eliminar(String seccion)
	{
		final Object entrada = listaParametros.remove(seccion);
		if (entrada != null)
			listaSecciones.remove(entrada);
	}
	
	public void ponerNombreValor(String nombreParametro, String valorParametro)
	{
		final EntradaEnIni entrada = new EntradaEnIni(nombreParametro, valorParametro);
		adjuntarEntrada(entrada);
	}

	public void adjuntarEntrada(EntradaEnIni nuevaEntrada)
	{
		if (nuevaEntrada.esComentario())
		{
			listaSecciones.add(nuevaEntrada);
		} else
		{
			EntradaEnIni entTemp = (EntradaEnIni) listaParametros.get(nuevaEntrada.devolverNombreParametro());
			if (entTemp == null)
			{
				listaSecciones.add(nuevaEntrada);
				listaParametros.put(nuevaEntrada.devolverNombreParametro(), nuevaEntrada);
			} else
			{
				entTemp.ponerValorParametro(nuevaEntrada.devolverValorParametro());
			}
		}
	}
	
	public Vector devolverListaSecciones()
	{
		return listaSecciones;
	}

	public String devolverNombre()
	{
		return nombreSeccion;
	}
}
