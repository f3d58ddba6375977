/*
 * String codes for drink categories, matched exactly against a drink's categoria in
 * BevandeRepo.getByCategoria.
 */
package it.mozart.alcooltest.data.repo;

public class BevandeCategorie
{
	public static final String Birra = "birra";
	public static final String Vino = "vino";
	public static final String Spumante = "spumante";
	public static final String VinoLiquoroso = "liquoroso";
	public static final String Superalcolico = "superalcolico";
	public static final String Digestivo = "digestivo";
	public static final String ReadyToDrink = "ready";
}
