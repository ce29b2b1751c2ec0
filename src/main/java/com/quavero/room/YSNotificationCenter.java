package com.quavero.room;

import com.talmeno.utils.NotificationCenter;

/**
 * The SDK's name for the room's notification hub: the SDK's posts to the whiteboard (ids in
 * YSNotificationName) go through the one com.talmeno.utils.NotificationCenter, whose instance,
 * observer interface and posts this class inherits.
 */
public class YSNotificationCenter extends NotificationCenter {
}
