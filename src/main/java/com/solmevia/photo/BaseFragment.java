/*
 * Base class for fragments; it keeps the inflated root view for subclasses to work in.
 */
package com.solmevia.photo;

import android.app.Fragment;
import android.view.View;

/** The base of the app's fragments: the inflated view they work in. */
public class BaseFragment extends Fragment {
    protected View rootView;
}
