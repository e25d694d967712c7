/*
 * An empty Activity subclass that adds no behavior of its own.
 */
package com.dravorio.tsum.toy;

import android.app.Activity;

public class BaseActivity extends Activity {
}
