/*
 * Returns a list's size, with -1 marking a null list so it differs from an empty one (0).
 */
package com.samsung.android.sdk.friends.util;

import java.util.List;

public final class ListUtils {

	public static <T> int size(List<T> l) {
		return (l != null) ? l.size() : -1;
	}

}
