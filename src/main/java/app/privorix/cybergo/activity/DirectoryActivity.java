package app.privorix.cybergo.activity;

/**
 * Base of the home tab (IndexActivity). Like the other tab roots it is a MyActivity, so it
 * listens for the Home key while in the foreground.
 */
public class DirectoryActivity extends MyActivity {
}
