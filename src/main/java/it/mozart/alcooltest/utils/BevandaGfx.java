/*
 * Maps a drink category key to its button drawable, its display title and its popup background.
 * Each lookup compares the key with fixed strings and throws IllegalArgumentException for any
 * other value. A null key fails on cat.equals with a NullPointerException.
 */
package it.mozart.alcooltest.utils;

import android.graphics.drawable.Drawable;

import com.facebook.android.R;

import it.mozart.alcooltest.App;

public class BevandaGfx {

	private BevandaGfx() {
		// Utility class - do not instantiate
	}

	public static Drawable getCategoriaDrawable(String cat) {
		int id;
		if (cat.equals("vino"))
			id = R.drawable.test_bevande_btn_vino;
		else if (cat.equals("spumante"))
			id = R.drawable.test_bevande_btn_spumante;
		else if (cat.equals("birra"))
			id = R.drawable.test_bevande_btn_birra;
		else if (cat.equals("digestivo"))
			id = R.drawable.test_bevande_btn_digestivo;
		else if (cat.equals("superalcolico"))
			id = R.drawable.test_bevande_btn_superalcolico;
		else if (cat.equals("liquoroso"))
			id = R.drawable.test_bevande_btn_vinoliquoroso;
		else if (cat.equals("ready"))
			id = R.drawable.test_bevande_btn_readytodrink;
		else
			throw new IllegalArgumentException("unknown category: " + cat);
		// Resources come from App.getContext(), so that context must be available before this
		// runs.
		return App.getContext().getResources().getDrawable(id);
	}

	public static String getCategoriaTitle(String cat) {
		String title;
		// Titles are fixed strings, not resources, so they do not change with the device locale.
		if (cat.equals("vino"))
			title = "Vino";
		else if (cat.equals("spumante"))
			title = "Spumante";
		else if (cat.equals("birra"))
			title = "Birra";
		else if (cat.equals("digestivo"))
			title = "Digestivo";
		else if (cat.equals("superalcolico"))
			title = "Super alcolico";
		else if (cat.equals("liquoroso"))
			title = "Vino liquoroso";
		else if (cat.equals("ready"))
			title = "Ready to drink";
		else
			throw new IllegalArgumentException("unknown category: " + cat);
		return title;
	}

	/**
	 * Only birra, digestivo, superalcolico and ready have a popup. Vino, spumante and liquoroso
	 * are valid for the other two lookups but throw here.
	 */
	public static Drawable getPopupBackground(String cat) {
		int id;
		if (cat.equals("birra"))
			id = R.drawable.test_bevande_popup_birra;
		else if (cat.equals("digestivo"))
			id = R.drawable.test_bevande_popup_digestivo;
		else if (cat.equals("superalcolico"))
			id = R.drawable.test_bevande_popup_superalcolico;
		else if (cat.equals("ready"))
			id = R.drawable.test_bevande_popup_readytodrink;
		else
			throw new IllegalArgumentException("unknown category or " +
					"category not supported: " + cat);
		return App.getContext().getResources().getDrawable(id);
	}
}
