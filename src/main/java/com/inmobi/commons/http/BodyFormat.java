package com.inmobi.commons.http;

/**
 * How HttpRequest encodes its params: a form string or a JSON object.
 */
public final class BodyFormat {
	public static final int FORM = 1;
	public static final int JSON = 2;

	private BodyFormat() {
	}
}
