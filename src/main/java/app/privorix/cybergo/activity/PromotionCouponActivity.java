package app.privorix.cybergo.activity;

/**
 * Shows a discount by its id extra; everything comes from PromotionCardActivity.
 */
public class PromotionCouponActivity extends PromotionCardActivity {
}
