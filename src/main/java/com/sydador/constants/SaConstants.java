package com.sydador.constants;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Constants shared by the connector and the server.
 */
public final class SaConstants {

	/** Default size in bytes of the chunks that content is written in. */
	public static final int WRITE_BUFFER_SIZE = 64 * 1024;

	/** Charset of the XML the connector writes. */
	public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	/** Events a client logs for a document. */
	public enum ProtoEvents {
		VIEW,
		PRINT,
		EXPORT,
		SEND
	}

	private SaConstants() {
	}
}
