/*
 * Keeps one process-wide list of Feed objects in display order, shared by the list screen, its
 * adapter and the push service. getInstance creates it lazily, binding it to the application
 * context rather than to an activity.
 */
package ts.sipl.robbooker;

import android.content.Context;

import java.util.ArrayList;

public class Feeds {

	private Context mAppContext;
	
	private static Feeds sFeeds;
	
	private ArrayList<Feed> mFeeds;

	
	private Feeds(Context appContext) {
		mAppContext = appContext;
		mFeeds = new ArrayList<Feed>();
	}
	
	/**
	 * The first caller creates the instance; the method is not synchronized.
	 */
	public static Feeds getInstance(Context context) {
		if (sFeeds == null) {
			sFeeds = new Feeds(context.getApplicationContext());
		}
		return sFeeds;
	}
	
	public void addFeeds(ArrayList<Feed> feeds) {
		mFeeds.addAll(feeds);
	}
	
	public void addFeed(Feed f) {
		mFeeds.add(f);
	}
	
	public void addFeedToStart(Feed f) {
		mFeeds.add(0, f);
	}
	
	public Feed getFeed(int position) {
		return mFeeds.get(position);
	}
	
	public int getFeedSize() {
		return mFeeds.size();
	}
	
	public void removeAll() {
		mFeeds.clear();
	}
	
	public int getCount() {
		return mFeeds.size();
	}
	
	public ArrayList<Feed> getFeeds() {
		return mFeeds;
	}
	
}
