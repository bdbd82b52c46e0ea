package com.inmobi.commons.http;

import java.nio.charset.Charset;

/**
 * The bytes of a response, read as UTF-8 text by toString.
 */
public final class ResponseBody {
	private final byte[] bytes;

	public ResponseBody(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public final String toString() {
		return new String(this.bytes, Charset.forName("UTF-8"));
	}
}
