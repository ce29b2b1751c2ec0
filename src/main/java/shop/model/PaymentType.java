/*
 * Two constants with no code of their own; only their names and ordinals tell them apart.
 */
package shop.model;

/**
 * The ways an order can be paid.
 */
public enum PaymentType {
    WeChat, Alipay
}
