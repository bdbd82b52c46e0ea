package com.zenlanor.clock;

/**
 * Sort orders for the media queries of the ringtone lists.
 */
public final class SortType {
	public static final int TITLE = 0;
	public static final int SIZE = 1;
	public static final int DATE = 2;
	public static final int MIME_TYPE = 3;
}
