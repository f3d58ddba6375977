/*
 * Makes each NumeroView in the numbers container tappable and shows a text popup beside the tapped
 * number. Selecting a number shows a white layer, draws the number above it and fills one of two
 * popups with the number's text. The popup goes on the side of the number that faces the
 * container's centre. mSelectedNumero holds the one selected number. Tapping that number again,
 * the white layer or either popup calls deselectAll, which clears the selection and hides the
 * layer and both popups.
 */
package it.mozart.alcooltest.fragments;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.services.ShareService;
import it.mozart.alcooltest.utils.GfxHelper;
import it.mozart.alcooltest.views.NumeroView;

public class NumeriFragment extends Fragment
{
    private TextView mTitle;
    private ViewGroup mNumeriContainer;
    private View mWhiteLayer;
    private View mPopupTop;
    private View mPopupBottom;
    /**
     * The number currently raised above the white layer, or null when nothing is selected;
     * selectNumber and deselectAll keep it in step with each view's selected state.
     */
    private NumeroView mSelectedNumero;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.numeri, container, false);
        init(view);
        return view;
    }

    /**
     * Shared by every NumeroView found in setupNumeri; it relies on the cast, so it must only be
     * attached to NumeroView instances.
     */
    private View.OnClickListener mOnNumeroClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            NumeroView num = (NumeroView) v;
            if (num.isSelected()){
                deselectAll();
            }else{
                selectNumber(num);
            }
        }
    };

    private View.OnClickListener mOnPopupClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            deselectAll();
        }
    };

    /**
     * Any earlier selection is cleared first, so at most one number is selected even when the user
     * taps another number while a popup is open.
     */
    private void selectNumber(NumeroView num){
        if (mSelectedNumero != null){
            mSelectedNumero.setSelected(false);
        }

        // portiamo in primo piano il numero selezionato
        mWhiteLayer.setVisibility(View.VISIBLE);
        // The layer is raised first and the number after it, so the number ends up above the layer
        // in drawing order.
        mWhiteLayer.bringToFront();
        num.bringToFront();
        num.setSelected(true);

        mSelectedNumero = num;

        // Popup
        showPopupOf(num);
    }

    /**
     * Safe to call with nothing selected: the null check skips deselection, and the layer and
     * popups are still hidden.
     */
    private void deselectAll(){
        if (mSelectedNumero != null){
            mSelectedNumero.setSelected(false);
            mSelectedNumero = null;
        }

        // tolgo la whitelayer
        mWhiteLayer.setVisibility(View.INVISIBLE);

        hidePopup();
    }

    /**
     * Looks up the views, applies the title font and hides the overlay and both popups until a
     * number is tapped. It then wires the listeners and the social buttons on the inflated root.
     */
    private void init(View v)
    {
        // preleviamo tutti i riferimenti
        mTitle = (TextView) v.findViewById(R.id.title);
        mNumeriContainer = (ViewGroup) v.findViewById(R.id.numeriContainer);
        mWhiteLayer = v.findViewById(R.id.whiteLayer);
        mPopupTop = v.findViewById(R.id.popup_top);
        mPopupBottom = v.findViewById(R.id.popup_bottom);

        // The font is loaded from the activity's assets, so this needs the fragment to be attached
        // (getActivity() non-null), as it is during onCreateView.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/pointy.ttf");
        mTitle.setTypeface(font);

        mWhiteLayer.setVisibility(View.INVISIBLE);

        mWhiteLayer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deselectAll();
            }
        });

        setupNumeri();

        mPopupTop.setVisibility(View.INVISIBLE);
        mPopupBottom.setVisibility(View.INVISIBLE);
        mPopupTop.setOnClickListener(mOnPopupClick);
        mPopupBottom.setOnClickListener(mOnPopupClick);

        // setup social buttons
        ShareService.getInstance().setupSocialButtons(v);
    }

    /**
     * Only direct children of the container are scanned; NumeroViews nested deeper get no click
     * listener.
     */
    private void setupNumeri()
    {
        int count = mNumeriContainer.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = mNumeriContainer.getChildAt(i);
            if (child instanceof NumeroView)
            {
                NumeroView num = (NumeroView) child;
                num.setOnClickListener(mOnNumeroClick);
            }
        }
    }

    private void showPopupOf(NumeroView num)
    {
        Rect numPos = GfxHelper.getRelativePosition(num, mNumeriContainer);
        // Screen y grows downward, so isTop is true when the number's centre is in the lower half.
        // In that case the popup must open above it. isLeft is true for the right half, so the
        // popup opens to its left.
        boolean isTop = numPos.centerY() > mNumeriContainer.getHeight() / 2;
        boolean isLeft = numPos.centerX() > mNumeriContainer.getWidth() / 2;

        // Scegliamo il popup
        View popup = isTop ? mPopupBottom : mPopupTop;

        // Otteniamo riferimenti
        ImageView bg = (ImageView) popup.findViewById(R.id.popup_bg);
        TextView text = (TextView) popup.findViewById(R.id.popup_text);
        ScrollView scroll = (ScrollView) popup.findViewById(R.id.popup_scroll);

        bg.setImageResource(getPopupBackground(isTop, isLeft));
        text.setText(num.getPopupText());
        // Reset so a reused popup does not open scrolled to where the previous number's text was
        // left.
        scroll.scrollTo(0, 0);

        // calcoliamo la posizione
        Rect localPos = GfxHelper.getRelativePosition(num, (ViewGroup) popup.getParent());

        int localPosX = localPos.centerX();
        // The anchor is the number's top edge when the popup goes above it, and its bottom edge
        // when the popup goes below.
        int localPosY = isTop ? localPos.top : localPos.bottom;

        moveViewAt(popup, localPosX, localPosY, isTop, isLeft);

        // Mostriamo
        popup.setVisibility(View.VISIBLE);
    }

    /**
     * Positions the popup by setting its RelativeLayout margins, so the popup's parent must be a
     * RelativeLayout. It also uses popup.getWidth() and getHeight(), which are the size from the
     * last layout pass.
     */
    private void moveViewAt(View popup, int posX, int posY, boolean isTop, boolean isLeft)
    {
        final int marginTop = GfxHelper.dpToPixel(-10);
        final int marginLeft = GfxHelper.dpToPixel(-30);

        // The margins are negative, so subtracting them pulls the popup back over the number. For
        // example, if dpToPixel(-10) gives -20 with posY=500 and height=200, an above-popup gets
        // top = 500-200+20 = 320.
        int top = isTop ? posY - popup.getHeight() - marginTop : posY + marginTop;
        int left = isLeft ? posX - popup.getWidth() - marginLeft : posX + marginLeft;

        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) popup.getLayoutParams();
        layout.topMargin = top;
        layout.leftMargin = left;
        popup.setLayoutParams(layout);
    }

    private void hidePopup()
    {
        mPopupTop.setVisibility(View.INVISIBLE);
        mPopupBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * A popup placed above the number (isTop) gets a "bottom" drawable, matching mPopupBottom; the
     * dx/sx variant follows isLeft.
     */
    private int getPopupBackground(boolean isTop, boolean isLeft)
    {
        int res;
        if (isTop)
        {
            if (isLeft)
                res = R.drawable.numeri_pop_bottom_dx;
            else
                res = R.drawable.numeri_pop_bottom_sx;
        }
        else
        {
            if (isLeft)
                res = R.drawable.numeri_pop_top_dx;
            else
                res = R.drawable.numeri_pop_top_sx;
        }

        return res;
    }
}
