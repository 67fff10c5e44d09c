package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base class: the framework Activity does all that
 * EGActivity asks of it.
 */
public class u extends Activity {
}
