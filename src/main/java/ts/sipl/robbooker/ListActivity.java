package ts.sipl.robbooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Shows the feed list and loads it from FEEDS_URL in chunks of FEED_CHUNK whenever the user
 * scrolls to the end.
 */
public class ListActivity extends Activity {

	ListView mListView;
	ListViewAdapter mAdapter;
	
	ProgressBar mProgressBar;
	ImageView mPodcastImageView;
	ImageView mTFLImageView;
	ImageView mLogoutImageView;
	
	private final String PODCAST_URL = "http://podcast.example";
	private final String TFL_URL = "http://alerts.example";
	private final String NEXT_FEED = "nextFeed";
	
	/**
	 * Requests use 1-based inclusive ranges: start 1 asks for 1..10. After 10 items are loaded,
	 * the next start is 11, asking for 11..20.
	 */
	private final int FEED_CHUNK = 10;
	private int mNextFeedStart = 1;
	
	// our callback lock
	private volatile boolean mHasCallback;
	
	// broadcast receiver to updat the list view when a push notification comes
	protected final LocalBroadcastReceiver mLocalBroadcastReceiver = new LocalBroadcastReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_list);
		
		// check for notifications
		String msg = getIntent().getStringExtra("msg");
		// The notification's message arrives here, but it is only logged.
		if (msg != null) {
			Log.d("msg", msg);
		}
		
		mListView = (ListView) findViewById(R.id.list);
		
		// add the footer layout
		View footerView = getLayoutInflater().inflate(R.layout.progress_bar_footer, null);
		mProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		// Before Android 4.4, a footer must be added before setAdapter. The footer counts in
		// totalItemCount, so reaching it triggers the next load.
		mListView.addFooterView(footerView);
		
		// set the adapter
		mAdapter = new ListViewAdapter(this);
		mListView.setAdapter(mAdapter);
		
		// get the feeds the first time in a AsyncTask
		updateNextFeedStart();
		if (Feeds.getInstance(this).getFeedSize() == 0) {
			// Feeds outlives this activity, so a recreated activity shows the items already loaded
			// instead of fetching the first chunk again.
			new GetFeeds().execute(mNextFeedStart, mNextFeedStart+FEED_CHUNK - 1);
		}
		
		// LISTENERS
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d("INSCROLL", "GETTING FEEDS");
				// onScroll also fires on layout, not just on user scrolls. mHasCallback is set
				// when a request starts and cleared in onPostExecute after a non-empty response or,
				// one layout later, a failed one; it stops overlapping requests.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !mHasCallback) {
					// reached the end of the list, load the next chunk
					new GetFeeds().execute(mNextFeedStart, mNextFeedStart + FEED_CHUNK - 1);
				}
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				Feed f = (Feed) parent.getAdapter().getItem(position);
				// The footer row holds no Feed.
				String urlString = f == null ? null : f.getUrl();
				// Only web links are opened; other schemes, null and empty URLs are ignored.
				if (urlString != null && !urlString.equals("") &&
						(urlString.toLowerCase().startsWith("http://") || urlString.toLowerCase().startsWith("https://"))) {

					// get the url and redirect user
					Uri uri = Uri.parse(f.getUrl());
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}
			}
		});
		
		mPodcastImageView = (ImageView) findViewById(R.id.podcat_button);
		mPodcastImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(PODCAST_URL);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
		
		mTFLImageView = (ImageView) findViewById(R.id.tfl_button);
		mTFLImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTFLDialog(R.string.tfl_dialog_message);
			}
		});
		
		mLogoutImageView = (ImageView) findViewById(R.id.logout_button);
		mLogoutImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLogoutDialog(R.string.logout_dialog_message);
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		// Logout removes the stored registration id and user id. It also empties the shared feed
		// list, so the next session starts from an empty list.
		if (id == R.id.action_logout) {
			
			// remove all the static data
			SharedPreferences prefs = this.getSharedPreferences(
					ApplicationConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
			
			Editor prefsEditor = prefs.edit();
			prefsEditor.remove(ApplicationConstants.REGISTRATION_ID);
			prefsEditor.remove(ApplicationConstants.USER_ID);
			// commit writes synchronously, so the keys are gone before the activity finishes.
			prefsEditor.commit();
			
			// Remove all the feeds
			Feeds.getInstance(getApplicationContext()).removeAll();
			
			// finish this Activity
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 
	 * Since after a call to feeds point N no matter what all the points after it will already be set,
	 * this method is called after the feeds array has been updated in this object only, so we can determine
	 * the starting index based on new size of array
	 * 
	 */
	private void updateNextFeedStart() {
		// Example: with 23 feeds loaded, the next request starts at 24.
		mNextFeedStart = Feeds.getInstance(getApplicationContext()).getFeedSize() + 1;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Log.d("New intent", "New Intent");
				
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Stays true only between onResume and onPause, so pushes arriving while the list is
		// visible refresh it instead of notifying.
		ApplicationConstants.IS_LIST_ON_TOP = true;
		
		// lets refresh the adapter before we start
		mAdapter.notifyDataSetChanged();
		
		IntentFilter filter = new IntentFilter ();
		filter.addAction(ApplicationConstants.LOCAL_BROADCAST);
		// Registered here and unregistered in onPause. The two calls must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver (mLocalBroadcastReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		ApplicationConstants.IS_LIST_ON_TOP = false; 
		
		unregisterReceiver(mLocalBroadcastReceiver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

	}
	
	private void showLogoutDialog(int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// clear all the data
				SharedPreferences prefs = getSharedPreferences(
						ApplicationConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
				
				Editor prefsEditor = prefs.edit();
				prefsEditor.remove(ApplicationConstants.REGISTRATION_ID);
				prefsEditor.remove(ApplicationConstants.USER_ID);
				prefsEditor.commit();
				
				// Remove all the feeds
				Feeds.getInstance(getApplicationContext()).removeAll();
				
				// create a new Intent for sign in
				Intent i = new Intent(ListActivity.this, LoginActivity.class);
				startActivity(i);
				
				// finish this Activity
				finish();
			}
		});
		builder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Asks for confirmation before opening TFL_URL in a browser.
	 */
	private void showTFLDialog(int message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Uri uri = Uri.parse(TFL_URL);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
				
			}
		});
		builder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// nothing
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	/**
	 * Params are the inclusive start and end positions, posted as "start" and "end". The result is
	 * the raw response body, or null if the request failed.
	 */
	private class GetFeeds extends AsyncTask<Integer, Void, String> {
		
		
		
		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the request starts, so a layout pass that calls onScroll
			// meanwhile cannot start the same chunk again.
			mHasCallback = true;
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			
			int start = params[0];
			int end = params[1];
			
			String result = null;
			// Any failure leaves result null, which onPostExecute reports with a toast.
			try {
				List<NameValuePair> nameValuePair = new LinkedList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("start", ""+start));
				nameValuePair.add(new BasicNameValuePair("end", ""+end));
				
				CustomHttpConnection connection = new CustomHttpConnection (ApplicationConstants.FEEDS_URL, nameValuePair);
				result = connection.fireRequest();
			} catch (IOException ioException) {
			} catch (Throwable throwable) {
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String response) {
			
			if (response != null && !response.equals("")) {
				JSONSerializer jserializer = new JSONSerializer(ListActivity.this);
				ArrayList<Feed> feedsFromPHPBackend;
				try {
					feedsFromPHPBackend = jserializer.getFeedObjectFromJSONString(response);
				} catch (JSONException jsonException) {
					// An unparsable response counts as an empty chunk, so the list and the next
					// start stay unchanged.
					feedsFromPHPBackend = new ArrayList<Feed>();
				}
				// now add these to the data set
				Feeds.getInstance(getApplicationContext()).addFeeds(feedsFromPHPBackend);
				mAdapter.notifyDataSetChanged();
				
				// An empty chunk means the alerts have run out: the lock stays, so re-laying the list
				// does not ask for the same chunk again.
				if (!feedsFromPHPBackend.isEmpty()) {
					mHasCallback = false;
				}
				
				mProgressBar.setVisibility(View.GONE);
				
				// Must run after addFeeds, because the start is computed from the new size.
				updateNextFeedStart();
			} else {
				// show error
				Toast.makeText(ListActivity.this, "Could not fetch feeds.", Toast.LENGTH_LONG).show();
				mProgressBar.setVisibility(View.GONE);
				// The lock is released after the layout that hiding the footer brings, so that layout
				// does not ask again at once, but a later scroll to the end does.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mHasCallback = false;
					}
				});
			}
			
		}		
		
	}

	/**
	 * The pushed data is already in Feeds, so this only refreshes the view and recomputes the next
	 * start.
	 */
	protected class LocalBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive (Context context, Intent intent) {
			Log.d ("LocalBroadcastTest", "Test");
			// just notfiy the adapter
			mAdapter.notifyDataSetChanged();
			// update the feed start
			updateNextFeedStart ();
		}
	}
	
}
