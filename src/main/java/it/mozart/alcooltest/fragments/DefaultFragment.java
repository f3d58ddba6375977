/*
 * Fills its slot with an empty plain View made from the container's context, so it needs a
 * non-null container.
 */
package it.mozart.alcooltest.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DefaultFragment
extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState)
	{
		return new View(container.getContext());
	}
}
