// Stand-in for the Flutter host app's Activity that the url launcher starts intents from.
package ui;

import android.app.Activity;

public class HostActivity extends Activity {
}
