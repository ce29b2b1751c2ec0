/*
 * Maps each coupon status to the integer code the backend uses, read through getValue.
 */
package shop.model;

/**
 * A user coupon's status as the shop backend sends it: usable, used or no longer valid.
 */
public enum CouponStatus {
    NORMAL(1), USED(2), INVALID(3);

    private final int value;

    CouponStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
