/*
 * Two room kinds: one-to-one and one-to-many.
 */
package com.quavero.room.entity;

public enum YS_ROOM_TYPE {
    YS_ROOM_ONE_TO_ONE,
    YS_ROOM_ONE_TO_MANY,
}
