/*
 * Builds the law tab's view from its layout, gives the title a custom font from the assets and
 * hooks the page's share buttons to ShareService.
 */
package it.mozart.alcooltest.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.services.ShareService;

/**
 * The law page: a title and the law text in a scroll view.
 */
public class LeggeFragment
extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState)
	{
		View view = inflater.inflate(R.layout.legge, container, false);
		
		TextView title = (TextView) view.findViewById(R.id.title);
		// The font is loaded from the assets each time the view is created.
		title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/pointy.ttf"));
		
		// The layout must contain the facebook and twitter buttons, because setupSocialButtons
		// looks them up by id.
		ShareService.getInstance().setupSocialButtons(view);
		return view;
	}
}
