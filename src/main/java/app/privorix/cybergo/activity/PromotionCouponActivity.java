package app.privorix.cybergo.activity;

/**
 * Declares no members; everything comes from MyActivity.
 */
public class PromotionCouponActivity extends MyActivity {
}
