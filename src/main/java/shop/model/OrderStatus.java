/*
 * Pairs each order status with the backend's integer code, and turns a code back into its constant
 * by a linear scan over values().
 */
package shop.model;

/**
 * An order's status as the shop backend sends it (1 unpaid ... 6 refund).
 */
public enum OrderStatus {
    UNPAID(1), SHIP(2), RECEIPT(3), FINISH(4), CHANNEL(5), REFUND(6);

    private final int value;

    OrderStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The status with this value, or null for an unknown value.
     */
    public static OrderStatus fromValue(int value) {
        // A code outside 1 to 6, such as 0 or 7, makes fromValue return null rather than throw, so
        // callers must handle null.
        for (OrderStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
