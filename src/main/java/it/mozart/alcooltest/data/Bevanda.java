/*
 * Plain holder for one drink. The id is fixed at construction, the other values are filled by
 * setters, and the degree is formatted for display on request.
 */
package it.mozart.alcooltest.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A drink of the database: its category, name, alcohol degree (% vol) and serving (cc).
 */
public class Bevanda
{
	/**
	 * The id is what AlcoolCalculator passes to the repository to look up the blood-alcohol values
	 * of this drink.
	 */
	private int mId;
	private String mCategoria;
	private String mNome;
	private float mGradazione;
	/**
	 * The serving is kept as text, in the form it is shown.
	 */
	private String mCc;
	private String mNomeCompleto;
	
	
	public Bevanda(int id)
	{
		mId = id;
	}
	
	
	public int getId()
	{
		return mId;
	}
	
	public String getCategoria()
	{
		return mCategoria;
	}
	
	public void setCategoria(String categoria)
	{
		mCategoria = categoria;
	}
	
	public String getNome()
	{
		return mNome;
	}
	
	public void setNome(String nome)
	{
		mNome = nome;
	}
	
	public void setGradazione(float gradazione)
	{
		mGradazione = gradazione;
	}
	
	/**
	 * The degree as the views print it, with a decimal comma and no trailing zero: 12 gives "12",
	 * 4.5 gives "4,5".
	 */
	public String getGradazioneText()
	{
		// At most two decimals are kept, so 4.567 prints as "4,57". A new formatter is built on
		// each call.
		return new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.ITALIAN)).format(mGradazione);
	}
	
	public String getCc()
	{
		return mCc;
	}
	
	public void setCc(String cc)
	{
		mCc = cc;
	}
	
	public void setNomeCompleto(String nomeCompleto)
	{
		mNomeCompleto = nomeCompleto;
	}
}
