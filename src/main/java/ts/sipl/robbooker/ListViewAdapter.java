/*
 * Adapter that reads rows straight from the Feeds singleton on every call, so calling
 * notifyDataSetChanged after the list changes is all a refresh needs. Each row shows the message,
 * URL and creation time in Lora fonts. The first row's title is black and the rest are grey.
 */
package ts.sipl.robbooker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ListViewAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by every adapter instance and overwritten by each constructor.
	 */
	private static LayoutInflater mInflater = null;
	
	private Activity mActivity;
	
	public ListViewAdapter(Activity activity) {
		mActivity = activity;
		
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return Feeds.getInstance(mActivity.getApplicationContext()).getFeedSize();
	}

	@Override
	public Object getItem(int position) {
		return Feeds.getInstance(mActivity.getApplicationContext()).getFeed(position);
	}

	@Override
	public long getItemId(int position) {
		// Throws NumberFormatException when the feed id is null or not numeric; pushed feeds
		// always carry "1".
		return Long.parseLong(Feeds.getInstance(mActivity.getApplicationContext()).getFeed(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Inflates only when the list offers no recycled row; otherwise the recycled views are
		// refilled below.
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.list_item, null);
		}
		
		Feed f = (Feed) getItem(position);
		
		// Both fonts are loaded from assets on every getView call, once per displayed row.
		Typeface tf_regular = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Lora-Regular.ttf"); // Font file under assets folder
		Typeface tf_bold = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Lora-Bold.ttf"); // Font file under assets folder
		
		TextView titleTextView = (TextView) vi.findViewById(R.id.feedTitle);
		titleTextView.setText(f.getMessage());
		
		// Row 0 is the head of the list, where pushed alerts are inserted; its title is black, and
		// every other row uses opaque grey 0xFF7F7F7F.
		if (position == 0) {
			titleTextView.setTextColor(Color.BLACK);
		} else {
			titleTextView.setTextColor(0xFF7F7F7F);
		}
		
		titleTextView.setTypeface(tf_bold);
		
		TextView linkTextView = (TextView) vi.findViewById(R.id.feedLink);
		linkTextView.setText(f.getUrl());
		linkTextView.setTypeface(tf_regular);
		
		TextView createdAtTextView = (TextView) vi.findViewById(R.id.tv_created_at);
		createdAtTextView.setText(f.getCreatedAt());
		createdAtTextView.setTypeface(tf_regular);
		
		return vi;
	}

}
