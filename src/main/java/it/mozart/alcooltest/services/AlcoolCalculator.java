/*
 * A single shared instance that adds up, drink by drink, a blood-alcohol figure read from
 * BevandeRepo for the given sex and stomach state.
 */
package it.mozart.alcooltest.services;

import it.mozart.alcooltest.data.Bevanda;
import it.mozart.alcooltest.data.repo.BevandeRepo;

import java.util.List;

/**
 * Estimates the blood alcohol (g/l) of a set of drinks from the values stored for each one.
 */
public class AlcoolCalculator
{
	private static AlcoolCalculator instance = new AlcoolCalculator();
	public static AlcoolCalculator getInstance()
	{
		return instance;
	}
	
	
	/**
	 * The sum, over the drinks, of the stored value for this sex, stomach and weight step.
	 */
	public float getAlcolemia(List<Bevanda> bevande, BevandeRepo.Sesso sesso, BevandeRepo.Stomaco stomaco, int pesoStep)
	{
		float alcolemia = 0f;
		for(Bevanda itr : bevande)
		{
			// The repository returns a list indexed by weight step, so pesoStep must be a valid
			// index for every drink. A drink listed twice counts twice, and an empty list gives 0.
			alcolemia += BevandeRepo.getInstance().getAlcolemia(itr.getId(), sesso, stomaco).get(pesoStep);
		}
		return alcolemia;
	}
}
