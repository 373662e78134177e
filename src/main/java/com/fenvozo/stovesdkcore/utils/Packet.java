package com.fenvozo.stovesdkcore.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Request ids: unique for each call within the app run.
 */
public class Packet {

	private static final AtomicLong sequence = new AtomicLong(0);

	public static String nextID() {
		return String.valueOf(sequence.incrementAndGet());
	}
}
