/*
 * Looks up taxi phone numbers for the province around the device by calling a JSON API with the
 * last known coordinates. find reads the location on the caller's thread, then does the HTTP GET
 * and the parsing on a new thread. It delivers either the province and numbers or an error text
 * through the main-looper handler. The single instance owns one IgnitedHttp, built from the
 * application context and shared by every call.
 */
package it.mozart.alcooltest.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.github.ignition.support.http.IgnitedHttp;

import it.mozart.alcooltest.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the taxi numbers of the province around the device's last known position, asking the
 * app's API server. The callback always runs on the main thread.
 */
public class TaxiNumberFinder
{
	/**
	 * The API server; the system property alcooltest.api points it elsewhere (this machine, say).
	 */
	private static final String API_URL = "http://203.0.113.10/mobile/drinktest/api/";
	
	/**
	 * find ends in one of these, whether the location is missing, the request fails, the answer
	 * cannot be parsed or everything succeeds.
	 */
	public interface TaxiNumberFinderCallback
	{
		void onSuccess(String provincia, List<String> numeri);
		void onError(String detail);
	}
	
	private static TaxiNumberFinder instance;
	/**
	 * Created lazily under the class lock. The first call must come after App.onCreate, because
	 * the IgnitedHttp constructor registers a receiver on App.getContext.
	 */
	public static synchronized TaxiNumberFinder getInstance()
	{
		if(instance == null)
			instance = new TaxiNumberFinder();
		return instance;
	}
	
	private IgnitedHttp mHttp;
	private Handler mHandler;
	
	
	private TaxiNumberFinder()
	{
		mHttp = new IgnitedHttp(App.getContext());
		// Results are posted to the main looper, whatever thread called find.
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	
	public void find(final TaxiNumberFinderCallback callback)
	{
		final Location location = getLastLocation();
		if(location == null)
		{
			// Without a location no request is made, and this error is reported directly on the
			// calling thread.
			callback.onError("Posizione non disponibile: attiva la localizzazione e riprova.");
			return;
		}
		
		// With lat 45.07 and lon 7.68, for example, the URL ends in taxi?lat=45.07&lon=7.68. The
		// base, including an override, must end with a slash.
		final String url = System.getProperty("alcooltest.api", API_URL)
				+ "taxi?lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The answer must be an object with a string provincia and an array numeri; a
					// missing key throws JSONException.
					JSONObject json = new JSONObject(mHttp.get(url));
					final String provincia = json.getString("provincia");
					JSONArray array = json.getJSONArray("numeri");
					final List<String> numeri = new ArrayList<String>();
					// Each element of the array is read as a string, in order.
					for(int i = 0; i < array.length(); ++i)
						numeri.add(array.getString(i));
					
					// provincia and numeri are final so the main-thread runnable can use them.
					// This thread does not touch the list again.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onSuccess(provincia, numeri);
						}
					});
				}
				catch(IOException e)
				{
					// A non-2xx status ends up here, with the status and the body in the message.
					postError(callback, "Numeri non disponibili: " + e.getMessage());
				}
				catch(JSONException e)
				{
					postError(callback, "Risposta non valida: " + e.getMessage());
				}
			}
		}).start();
	}
	
	
	/**
	 * The network position, else the GPS one; null when neither is known.
	 */
	private Location getLastLocation()
	{
		LocationManager lm = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(location == null)
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location;
	}
	
	
	private void postError(final TaxiNumberFinderCallback callback, final String detail)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onError(detail);
			}
		});
	}
}
