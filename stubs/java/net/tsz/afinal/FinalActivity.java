/*
 * Stand-in for afinal's net.tsz.afinal.FinalActivity -- not the library.
 * The app only uses it as an android.app.Activity (no @ViewInject anywhere), so it is nothing more.
 */
package net.tsz.afinal;

import android.app.Activity;

public class FinalActivity extends Activity {
}
