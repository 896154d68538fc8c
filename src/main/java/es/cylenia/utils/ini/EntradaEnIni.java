/*
 * Holds one line of an INI section: a name/value pair, a comment-only line, or a pair with a
 * trailing comment. Section code and the writer tell these apart by which fields are null.
 */
package es.cylenia.utils.ini;

final class EntradaEnIni
{
	private transient String nombreParametro;
	
	private transient String valorParametro;
	
	private transient String comentario;
	
	EntradaEnIni (String valorC)
	{
		comentario = valorC;
	}
	
	EntradaEnIni (String _nombreParametro, String _valorParametro, String valorC)
	{
		nombreParametro = _nombreParametro;
		valorParametro = _valorParametro;
		comentario = valorC;
	}
	
	EntradaEnIni (String _nombreParametro, String _valorParametro)
	{
		nombreParametro = _nombreParametro;
		valorParametro = _valorParametro;
	}
	
	boolean existeComentario()
	{
		if (comentario == null)
			return false;
		return true;
	}
	
	/**
	 * True only for a comment-only line, where both name and value are null and a comment is
	 * present; a pair that also carries a comment returns false.
	 */
	boolean esComentario()
	{
		if ((nombreParametro == null) && (valorParametro == null) && (comentario != null))
			return true;
		return false;
	}
	
	void ponerValorParametro(String _valorParametro)
	{
		valorParametro = _valorParametro;
	}
	
	String devolverComentario()
	{
		return comentario;
	}
	
	String devolverValorParametro()
	{
		return valorParametro;
	}
	
	String devolverNombreParametro()
	{
		return nombreParametro;
	}
}
