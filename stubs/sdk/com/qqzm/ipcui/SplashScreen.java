// Stand-in for the qqzm IP-camera SDK's SplashScreen activity (the camera view, started with the extra "ID" = the
// device's coding). There is no camera here: the screen opens and shows nothing. Needs a manifest entry.
package com.qqzm.ipcui;

import android.app.Activity;

public class SplashScreen extends Activity {
}
