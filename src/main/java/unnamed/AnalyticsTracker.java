/*
 * Sends screen start and stop events to Google Analytics through one shared object. getInstance
 * creates it on first use and on later calls points it at the newest activity, so every call uses
 * the activity last passed in. startTracking opens the EasyTracker session and sends a start
 * event; stopTracking sends a stop event and then closes the session, so calls come in
 * start-then-stop pairs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

public class AnalyticsTracker {
	/**
	 * The single shared object; the methods read context and activity from it rather than from
	 * this.
	 */
	static AnalyticsTracker instance;

	Context context;
	Activity activity;
	String trackingId;
	
	public static AnalyticsTracker getInstance(Activity activity) {
		if(null == instance) {
			instance = new AnalyticsTracker(activity);
		}
		else {
			instance.activity = activity;
			instance.context = activity;
		}
		
		return instance;
	}
	
	private AnalyticsTracker(Activity activity) {
		context = activity;
		this.activity = activity;
	}
	
	public void sendEvent(String category, String action, String label, Long value) {
		if(null != instance) {
			EasyTracker easyTracker = EasyTracker.getInstance(instance.context);

			  // MapBuilder.createEvent() builds an event.
			  easyTracker.send(MapBuilder
			      .createEvent(category,     // Event category(required).
			                   action,    // Event action (required).
			                   label,  // Event label.
			                   value)            // Event value.
			      .build()
			  );			
		}
	}
	
	public void startTracking(String id, String screenName) {
		instance.trackingId = id;
	    // Start the analytics session.
	    EasyTracker.getInstance(instance.context).activityStart(instance.activity);

		  // Get tracker.
		GoogleAnalytics googleAnalyticsInstance = GoogleAnalytics.getInstance(instance.context);
	    googleAnalyticsInstance.getTracker(id);
	    
	    // For screenName "Home" the action is "Home Screen Started" and the label "Home Screen
	    // Viewed"; a null value sends the event without one.
	    sendEvent(screenName, screenName + " Screen Started", screenName + " Screen Viewed", null);
	}
	public void stopTracking(String screenName) {
		sendEvent(screenName, screenName + " Screen Stopped", screenName + " Screen Closed", null);
	    // Stop the analytics session.
	    EasyTracker.getInstance(instance.context).activityStop(instance.activity);
	}	
}
