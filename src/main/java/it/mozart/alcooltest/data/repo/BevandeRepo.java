/*
 * Process-wide access to the drink database "alcol", opened once by the single instance built at
 * class load. The first getAll reads the whole "bevande" table ordered by id into a cache that is
 * never refreshed; getById and getByCategoria then search a copy of that cache. getAlcolemia
 * instead queries the "alcolemia" table on every call and turns the stored pipe-separated text
 * into floats. Every public query method synchronizes on the instance, so the lazy cache fill
 * happens only once.
 */
package it.mozart.alcooltest.data.repo;

import android.database.Cursor;
import android.text.TextUtils;

import it.mozart.alcooltest.App;
import it.mozart.alcooltest.data.Bevanda;
import it.mozart.alcooltest.data.db.CursorHelper;
import it.mozart.alcooltest.data.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class BevandeRepo
{
	private static BevandeRepo repoInstance;
	public static BevandeRepo getInstance()
	{
		return repoInstance;
	}
	
    static
    {
    	// Built eagerly, so App.getContext() must already be usable the first time this class is
    	// touched.
    	repoInstance = new BevandeRepo();
    }
    

	
    private DatabaseHelper mDbHelper;
    /**
     * Null until the first getAll call, then filled once and kept for the life of the process.
     */
    private ArrayList<Bevanda> mCachedAll;
	
	
	
 // Nested types
	
	
	public enum Sesso
	{
		UOMO, DONNA
	}
	
	public enum Stomaco
	{
		PIENO, VUOTO
	}
	
	
	

 // Init
	
	
	private BevandeRepo()
	{
		mDbHelper = new DatabaseHelper(App.getContext(), "alcol");
		mDbHelper.openDataBase();
	}
	
	
	
 // Interface
	
	
	public synchronized List<Bevanda> getAll()
	{
		if(mCachedAll == null)
		{
			mCachedAll = new ArrayList<Bevanda>();
			Cursor cur = mDbHelper.query("bevande", null, null, null, null, null, "id");
			for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext())
			{
				mCachedAll.add(createBevanda(cur));
			}
			cur.close();
		}

		// A shallow copy: callers may add to or remove from the returned list without touching the
		// cache, but the Bevanda objects themselves are shared.
		return (List<Bevanda>) mCachedAll.clone();
	}
	
	
	public synchronized Bevanda getById(int id)
	{
		Bevanda ric = null;
		// Linear scan over the cached drinks; returns null when no drink has that id.
		for(Bevanda itr : getAll())
		{
			if(itr.getId() == id)
			{
				ric = itr;
				break;
			}
		}
		return ric;
	}
	
	
	public synchronized List<Bevanda> getByCategoria(String categoria)
	{
		List<Bevanda> list = new ArrayList<Bevanda>();
		for(Bevanda itr : getAll())
		{
			// Exact, case-sensitive match, meant for the codes in BevandeCategorie.
			if(itr.getCategoria().equals(categoria))
				list.add(itr);
		}
		return list;
	}

	
	public synchronized List<Float> getAlcolemia(int idBevanda, Sesso sesso, Stomaco stomaco)
	{
		// The enums are stored as single letters: UOMO as "u", DONNA as "d", PIENO as "p", VUOTO
		// as "v". Only the first matching row is read.
		Cursor cur = mDbHelper.rawQuery("SELECT * FROM alcolemia " +
				"WHERE id_bevanda = ? AND sesso = ? AND stomaco = ?",
				new String[] {
					String.valueOf(idBevanda),
					sesso == Sesso.UOMO ? "u" : "d",
					stomaco == Stomaco.PIENO ? "p" : "v"
				});
		cur.moveToFirst();
		ArrayList<Float> values = new ArrayList<Float>();
		if(cur.isAfterLast())
		{
			// With no matching row the caller still gets six values, all zero.
			for(int i = 0; i < 6; ++i)
				values.add(0f);
		}
		else
		{
			// Stored as '|'-separated values
			String dbvalue = CursorHelper.getString(cur, "alcolemia");
			// The number of values follows the stored text: "0.1|0.3|0.2" yields [0.1, 0.3, 0.2].
			// Any part that is not a number makes Float.parseFloat throw.
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
			splitter.setString(dbvalue);
			for(String el : splitter)
				values.add(Float.parseFloat(el));
		}
		cur.close();
		return values;
	}
	
	
	
 // Helper
	
	
	private Bevanda createBevanda(Cursor cur)
	{
		// Maps one row of "bevande" onto a Bevanda; the cursor must already be on a valid row.
		int id = CursorHelper.getInt(cur, "id");
		Bevanda obj = new Bevanda(id);
		obj.setCategoria(CursorHelper.getString(cur, "categoria"));
		obj.setNome(CursorHelper.getString(cur, "nome"));
		obj.setGradazione(CursorHelper.getFloat(cur, "gradazione"));
		obj.setCc(CursorHelper.getString(cur, "cc"));
		obj.setNomeCompleto(CursorHelper.getString(cur, "nome_completo"));
		return obj;
	}
}
