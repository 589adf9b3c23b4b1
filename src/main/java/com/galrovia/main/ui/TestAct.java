/*
 * An empty Activity that keeps every inherited lifecycle method unchanged.
 */
package com.galrovia.main.ui;

import android.app.Activity;

public class TestAct extends Activity {
}
