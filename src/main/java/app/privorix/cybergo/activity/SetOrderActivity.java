/*
 * Declares an activity with no behaviour beyond what MyActivity provides.
 */
package app.privorix.cybergo.activity;

public class SetOrderActivity extends MyActivity {
}
