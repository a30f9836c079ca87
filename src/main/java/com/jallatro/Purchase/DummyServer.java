package com.jallatro.Purchase;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Logs a single BillingSupported message fifteen seconds after onInAppBillingSupported is called,
 * then cancels its Timer so the timer thread ends.
 */
public class DummyServer {
	Timer timer;
    
	public void onInAppBillingSupported()
	{
		timer = new Timer();
   	 	timer.schedule(new BillingSupported(), 15000);
	}
	
	class BillingSupported extends TimerTask
	{
		@Override
		public void run()
		{
			Log.e("DummyServer","BillingSupported");
			timer.cancel();
		}
	}
	
}
