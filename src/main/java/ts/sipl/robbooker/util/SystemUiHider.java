/*
 * Turns the flags given at construction into system UI visibility bits and applies them to one
 * view, adding the window fullscreen flag when FLAG_FULLSCREEN is set. setup must run before hide:
 * until then mHideFlags is 0, and hide clears every visibility bit instead of hiding anything.
 */
package ts.sipl.robbooker.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides the system UI (status bar and, if asked, navigation bar) around an activity's content
 * view. The flags say what to hide.
 */
public class SystemUiHider {

	/** Hide the status bar too, not just dim the system bars. */
	public static final int FLAG_FULLSCREEN = 0x2;

	/** Hide the navigation bar too. */
	public static final int FLAG_HIDE_NAVIGATION = 0x4;

	private final Activity mActivity;
	private final View mAnchorView;
	private final int mFlags;
	private int mHideFlags;

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(activity, anchorView, flags);
	}

	private SystemUiHider(Activity activity, View anchorView, int flags) {
		mActivity = activity;
		mAnchorView = anchorView;
		mFlags = flags;
	}

	/** Works out the system UI visibility flags that hide() applies. */
	public void setup() {
		// Low profile is always set, so with flags 0 hide only dims the bars. With FLAG_FULLSCREEN
		// and FLAG_HIDE_NAVIGATION both given, all three bits are set.
		mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		if ((mFlags & FLAG_FULLSCREEN) != 0) {
			mHideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((mFlags & FLAG_HIDE_NAVIGATION) != 0) {
			mHideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	public void hide() {
		mAnchorView.setSystemUiVisibility(mHideFlags);
		if ((mFlags & FLAG_FULLSCREEN) != 0) {
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
