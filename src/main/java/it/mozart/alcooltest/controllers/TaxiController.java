/*
 * Drives a taxi-number panel. The constructor puts the views into a loading state and wires the
 * arrows and the call button. requestTaxiNumbers asks the TaxiNumberFinder singleton for numbers
 * unless an earlier lookup has already succeeded. On success, the numbers are shown one per page
 * in a ViewPager, and the page listener keeps the counter and arrows in step. On error, the
 * loading text is replaced by the error detail, and a later request tries again. Tapping a number
 * or the call button dials that number.
 */
package it.mozart.alcooltest.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.R;

import it.mozart.alcooltest.services.TaxiNumberFinder;

import java.util.List;

public class TaxiController extends BaseTestController {
    
    /**
     * Receives back clicks; with no listener set, onIndietroClicked does nothing.
     */
    public static interface IListener {
        public void onIndietro();
    }
    
    /**
     * Filled in by the caller before construction; init touches each field, and onError casts
     * loading to TextView.
     */
    public static class TaxiViews {
        public TextView title;
        public View frecciaSx;
        public View frecciaDx;
        public TextView count;
        public TextView provincia;
        public View loading;
        public View numeri;
        public ViewPager pager;
        public View chiama;
    }
    
    private TaxiViews mViews;
    private Context mContext;
    private IListener mListener;
    /**
     * Set true only by onSuccess; it stops requestTaxiNumbers from fetching again.
     */
    private boolean mFoundSucceded;
    
    public TaxiController(Context context, TaxiViews views) {
        mContext = context;
        mViews = views;
        init();
    }
    
    @Override
    public void onIndietroClicked() {
        if (mListener != null) {
            mListener.onIndietro();
        }
    }
    
    public void setListener(IListener listener) {
        mListener = listener;
    }
    
    public void requestTaxiNumbers() {
        if (!mFoundSucceded) {
            TaxiNumberFinder.getInstance().find(mOnTaxiFoundCallback);
        }
    }
    
    private void init() {
        Typeface pointyFont = Typeface
                .createFromAsset(mContext.getAssets(), "fonts/pointy.ttf");
        
        mViews.title.setTypeface(pointyFont);
        mViews.loading.setVisibility(View.VISIBLE);
        mViews.numeri.setVisibility(View.INVISIBLE);
        mViews.chiama.setVisibility(View.INVISIBLE);
        mViews.provincia.setText("");
        mViews.count.setText("");
        mViews.pager.setOnPageChangeListener(mOnPagerChange);
        mViews.frecciaSx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page with smooth scrolling; the page listener hides each arrow at its
                // end of the list.
                mViews.pager.setCurrentItem(mViews.pager.getCurrentItem() - 1, true);
            }
        });
        mViews.frecciaDx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViews.pager.setCurrentItem(mViews.pager.getCurrentItem() + 1, true);
            }
        });
        
        mViews.chiama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call button becomes visible only in onSuccess, which also sets this adapter,
                // so the current page's number can be read here.
                NumeriPagerAdapter adapter = (NumeriPagerAdapter) mViews.pager.getAdapter();
                String tel = adapter.getItems().get(mViews.pager.getCurrentItem());
                callNumber(tel);
            }
        });
        
        mFoundSucceded = false;
    }

    private void callNumber(String tel) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL places the call directly rather than opening the dialer.
        callIntent.setData(Uri.parse("tel:" + tel));
        mContext.startActivity(callIntent);
    }
    
    private TaxiNumberFinder.TaxiNumberFinderCallback mOnTaxiFoundCallback =
            new TaxiNumberFinder.TaxiNumberFinderCallback() {

        @Override
        public void onSuccess(String provincia, List<String> numeri) {
            mViews.loading.setVisibility(View.INVISIBLE);
            mViews.numeri.setVisibility(View.VISIBLE);
            mViews.chiama.setVisibility(View.VISIBLE);
            
            mViews.provincia.setText("Provincia di " + provincia);
            mViews.pager.setAdapter(new NumeriPagerAdapter(numeri));
            // Setting an adapter does not report a page selection, so this call fills in the
            // counter and arrows for page 0.
            mOnPagerChange.onPageSelected(0);
            
            mFoundSucceded = true;
        }
        
        @Override
        public void onError(String detail) {
            // Leaving the flag false means the next requestTaxiNumbers call retries.
            mFoundSucceded = false;
            ((TextView) mViews.loading).setText(detail);
        }
    };
    
    private ViewPager.OnPageChangeListener mOnPagerChange = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            NumeriPagerAdapter adapter =
                    (NumeriPagerAdapter) mViews.pager.getAdapter();
            
            // For 3 numbers at position 0 this shows "1 di 3", hides the left arrow and shows the
            // right one; at position 2 it shows "3 di 3" and hides the right arrow.
            int count = adapter.getItems().size();
            int nextPos = position + 1;
            
            mViews.count.setText(nextPos + " di " + count);
            
            mViews.frecciaSx.setVisibility(
                    position <= 0 ? View.INVISIBLE : View.VISIBLE);
            mViews.frecciaDx.setVisibility(
                    position < count - 1 ? View.VISIBLE : View.INVISIBLE);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Shows one centred TextView per number, using each view itself as its page key.
     */
    private class NumeriPagerAdapter extends PagerAdapter {
        
        private List<String> mItems;
        
        public NumeriPagerAdapter(List<String> numeri) {
            mItems = numeri;
        }

        public List<String> getItems() {
            return mItems;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // The page count follows the size of the list passed to the constructor.
            return mItems.size();
        }

        /**
         * The view itself is returned as the key, which isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View view = createView(mItems.get(position));
            
            ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layout);
            
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No page state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
        
        private View createView(String num) {
            TextView v = new TextView(mContext);
            v.setGravity(Gravity.CENTER);
            v.setTextAppearance(mContext, R.style.Taxi_Numero);
            v.setText(num);
            // The tag holds the number so that mOnNumberClick can dial it.
            v.setTag(num);
            v.setOnClickListener(mOnNumberClick);
            return v;
        }
    }
    
    private View.OnClickListener mOnNumberClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            callNumber(v.getTag().toString());
        }
    };
}
