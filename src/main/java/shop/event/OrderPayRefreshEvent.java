/*
 * Holds the id of the order whose payment finished; the id is fixed when the event is built and
 * can only be read back.
 */
package shop.event;

/**
 * Posted on EventBus when an order's payment has finished, so the order lists reload it.
 */
public class OrderPayRefreshEvent {

    private final long orderId;

    public OrderPayRefreshEvent(long orderId) {
        this.orderId = orderId;
    }

    public long getOrderId() {
        return orderId;
    }
}
