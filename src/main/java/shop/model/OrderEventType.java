/*
 * Plain constants that carry no data; the constant itself is the whole message.
 */
package shop.model;

/**
 * Posted on EventBus by the order lists: refresh every tab, or show every tab's empty view.
 */
public enum OrderEventType {
    LIST_UPDATE_EMPTY_ALL, LIST_REFRESH_ALL
}
