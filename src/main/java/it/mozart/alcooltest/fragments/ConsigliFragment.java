/*
 * Builds a scrolling list of advice at view creation: ten rows, each with an icon, a title and a
 * description taken from resources, with a separator image between each pair. Tapping a row
 * toggles its description, and at most one description is open at a time; mCurrRow remembers which
 * row that is so the next tap elsewhere can close it.
 */
package it.mozart.alcooltest.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.services.ShareService;
import it.mozart.alcooltest.views.ConsigliRow;

public class ConsigliFragment
extends Fragment
{
	private TextView mTitle;
	private ScrollView mScroller;
	private ViewGroup mScrollContent;
	
	/**
	 * The row whose description is open, or null when all are closed.
	 */
	private ConsigliRow mCurrRow;
	
	
 // Fragment
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState)
	{
		View view = inflater.inflate(R.layout.consigli, container, false);
		init(view);
		return view;
	}
	
	
	
 // Helpers
	
	
	private void init(View v)
	{
		mTitle = (TextView) v.findViewById(R.id.title);
		mScroller = (ScrollView) v.findViewById(R.id.scroll);
		mScrollContent = (ViewGroup) v.findViewById(R.id.scrollContent);
		
		// Only the title gets the custom font; row text keeps its default.
		mTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/pointy.ttf"));
		
		setupContent();
		ShareService.getInstance().setupSocialButtons(v);
	}
	
	
	private void setupContent()
	{
		// The order of addView calls is the on-screen order; each row except the last is followed
		// by a separator, nine in all.
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_abuso,
			R.string.consiglio_abuso_title,
			R.string.consiglio_abuso_desc));
		mScrollContent.addView(createSeparator());
		
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_conoscilalcol,
			R.string.consiglio_conosci_title,
			R.string.consiglio_conosci_desc));
		mScrollContent.addView(createSeparator());
		
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_responsabile,
			R.string.consiglio_responsabile_title,
			R.string.consiglio_responsabile_desc));
		mScrollContent.addView(createSeparator());
		
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_tuttiuguali,
			R.string.consiglio_tuttiuguali_title,
			R.string.consiglio_tuttiuguali_desc));
				mScrollContent.addView(createSeparator());
		
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_digiuno,
			R.string.consiglio_digiuno_title,
			R.string.consiglio_digiuno_desc));
		mScrollContent.addView(createSeparator());
		
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_ospite,
			R.string.consiglio_ospite_title,
			R.string.consiglio_ospite_desc));
		mScrollContent.addView(createSeparator());
		
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_gravidanza,
			R.string.consiglio_gravidanza_title,
			R.string.consiglio_gravidanza_desc));
		mScrollContent.addView(createSeparator());
		
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_farmaci,
			R.string.consiglio_farmaci_title,
			R.string.consiglio_farmaci_desc));
		mScrollContent.addView(createSeparator());
		
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_guida,
			R.string.consiglio_guida_title,
			R.string.consiglio_guida_desc));
		mScrollContent.addView(createSeparator());
		
		// The last row has no separator after it.
		mScrollContent.addView(createRow(
			R.drawable.consigli_ico_acqua,
			R.string.consiglio_acqua_title,
			R.string.consiglio_acqua_desc));
	}
	
	
	private View createRow(int imgId, int titleId, int descId)
	{
		ConsigliRow item = new ConsigliRow(getActivity());
		
		// Resource id 0 means "not given": the icon is then left as it is, and the title and
		// description fall back to the placeholders "title" and "desc".
		if(imgId != 0)
			item.setIcon(imgId);
		
		if(titleId != 0)
			item.setTitle(getResources().getString(titleId));
		else
			item.setTitle("title");
		
		if(descId != 0)
			item.setDesc(getResources().getString(descId));
		else
			item.setDesc("desc");
		
		// One shared listener handles every row, relying on mCurrRow to coordinate them.
		item.setOnClickListener(mOnRowClick);
		
		return item;
	}
	
	
	private View createSeparator()
	{
		ImageView v = new ImageView(getActivity());
		v.setImageResource(R.drawable.consigli_separa);
		return v;
	}
	
	
	
 // Handlers

	
	// Expands the tapped row and collapses the previously expanded one
	private View.OnClickListener mOnRowClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The cast holds because createRow is the only place this listener is set, always on a
			// ConsigliRow.
			ConsigliRow row = (ConsigliRow) view;
			
			// Tapping the open row closes it and leaves nothing open.
			if(row.isDescShown())
			{
				row.hideDesc();
				mCurrRow = null;
			}
				else
			{
				// With row A open, tapping B hides A, shows B and records B as the open row.
				if(mCurrRow != null)
					mCurrRow.hideDesc();
				row.showDesc();
				mCurrRow = row;
			}
		}
	};
}
