package com.fenvarix.charlespenzon.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new notification id on each call, so one notification never replaces another.
 */
public class NotificationID {

	private static final AtomicInteger c = new AtomicInteger(0);

	public static int getID() {
		return c.incrementAndGet();
	}
}
