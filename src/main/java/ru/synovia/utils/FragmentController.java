/*
 * Static helper that swaps fragments in the activity's container view and keeps the action bar's
 * up arrow in step with the back stack. setVars must be called first. Most methods then check both
 * saved references and throw NullPointerException if either is null. Fragment changes and back
 * pops are sent through a Handler, so the transaction runs on a later pass of the message loop
 * rather than inside the caller.
 */
package ru.synovia.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.torrovia.russiatv1.R;

import ru.synovia.fragments.BaseFragment;

import trikita.log.Log;

public class FragmentController {
	private static final String TAG = "FragmentController";
	public static FragmentManager mFragmentManager;
	public static AppCompatActivity mActivity;

	private static void checkVars() {
		if (mFragmentManager == null || mActivity == null)
			throw new NullPointerException(TAG + " have vars equals NULL");
	}

	public static void setVars(FragmentManager fragmentManager, AppCompatActivity activity) {
		mFragmentManager = fragmentManager;
		mActivity = activity;
		// Registers the shared listener, so that setNavIcon runs after each back-stack change.
		mFragmentManager.addOnBackStackChangedListener(backStackListener);
	}

	private static FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

		@Override
		public void onBackStackChanged() {
			setNavIcon();
		}
	};

	protected static void setNavIcon() {
		int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
		// The up arrow shows whenever any entry exists: a count of 0 hides it, and a count of 2
		// shows it.
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(backStackEntryCount != 0);

	}

	public static void newFragment(final Fragment fragment, final int id, final boolean back) {
		newFragment(fragment, String.valueOf(id), back);
	}

	// back = true -> the transaction is added to the back stack
	@SuppressLint("HandlerLeak")
	public static void newFragment(final Fragment fragment, final String tag, final boolean back) {
		checkVars();

		// Sending a message defers the change until the current message finishes. The Handler uses
		// the calling thread's looper.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					changeFragment(fragment, tag, back);
			};
		}.sendEmptyMessage(1);
	}

	private static void changeFragment(Fragment fragment, String tag, boolean back) {
		checkVars();
		Utils.hideKeyboard(mActivity);
		try {
			// With back true, the replaced fragment returns on a back press. With false, the stack
			// is cleared first and the new fragment becomes the root.
			if (back)
				mFragmentManager.beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
			else {
				// popBackStack only queues a pop, so the count stays fixed during the loop and one
				// pop is queued per entry.
				for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++)
					mFragmentManager.popBackStack();
				mFragmentManager.beginTransaction().replace(R.id.container, fragment, tag).commitAllowingStateLoss();
			}
			mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(back);
		} catch (IllegalStateException ex) {
			Log.d(ex);
		}
	}

	public static void clearBackStack() {
		try {
			checkVars();
			// A null name with the inclusive flag pops every entry in one call.
			// IllegalStateException is swallowed, but the keyboard is still hidden.
			mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (IllegalStateException ex) {
		}
		Utils.hideKeyboard(mActivity);
	}

	@SuppressLint("HandlerLeak")
	public static boolean backFragmet() {
		checkVars();
		Utils.hideKeyboard(mActivity);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1)
						mFragmentManager.popBackStack();
				} catch (IllegalStateException ex) {
				}
			}
		};
		// When the last entry is about to be popped, the arrow is hidden now rather than after the
		// deferred pop.
		if (mFragmentManager.getBackStackEntryCount() == 1)
			mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		handler.sendEmptyMessage(1);
		// The pop is still pending here, so this count is from before popping. The result is true
		// only if the stack was already empty; for example, one entry gives false.
		return mFragmentManager.getBackStackEntryCount() <= 0;
	}

	public static void refreshMenu() {
		checkVars();
		mActivity.invalidateOptionsMenu();
	}

	public static BaseFragment getFragment(int id) {
		// The cast is unchecked, and a fragment of another type in that view throws
		// ClassCastException.
		return (BaseFragment) mFragmentManager.findFragmentById(id);
	}
}
