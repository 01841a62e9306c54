/*
 * Logs on to a broker, stores a local file as a new document of the given class with fields from
 * FIELD=value arguments, then reads the stored content, version metadata and document metadata
 * back and prints them. Once logon returns, logoff runs in the finally block whether or not the
 * later steps fail. The HDOC returned by createDocument drives the reads, and the SYSROWID found
 * in the version metadata drives readDocumentMetadata.
 */
package example;

import com.sydador.bean.ContentStream;
import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.intf.SaPropertyValue;
import com.sydador.structures.DocumentInfo;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Stores a file as a document of a class and reads it back, as a caller of the library does.
 * Usage: Example brokerhost[:port] user password class file [FIELD=value ...]
 */
public final class Example {

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("Usage: Example brokerhost[:port] user password class file [FIELD=value ...]");
			// Exit code 2 marks wrong usage, since the indexes 0 to 4 below need at least five
			// arguments.
			System.exit(2);
		}
		final Properties settings = new Properties();
		settings.setProperty("brokerhost", args[0]);
		final SaClassicConnector connector = new SaClassicConnectorImpl(settings);
		connector.logon(args[1], args[2], 1, null);
		try {
			final DocumentInfo document = new DocumentInfo(args[3]);
			for (int i = 5; i < args.length; i++) {
				// Limit 2 splits at the first '=' only, so "NOTE=a=b" sets NOTE to "a=b", and an
				// argument without '=' gets the empty value.
				final String[] field = args[i].split("=", 2);
				document.setMetadata(field[0], field.length > 1 ? field[1] : "");
			}
			final Path file = Path.of(args[4]);
			final String hdoc;
			// The file stream stays open until createDocument has returned and is closed even when
			// it fails.
			try (InputStream in = Files.newInputStream(file)) {
				document.setContent(new ContentStream(in, file.getFileName().toString()));
				hdoc = connector.createDocument(document).getHdoc();
			}
			final byte[] content;
			try (InputStream in = connector.readDocument(hdoc, true, 0)) {
				content = in.readAllBytes();
			}
			// Stays null when the version metadata has no SYSROWID, and the last match wins if
			// there are several.
			String sysRowId = null;
			for (SaPropertyValue value : connector.readVersionMetadata(hdoc).getValues()) {
				if ("SYSROWID".equals(value.getName())) {
					sysRowId = value.getStringValue();
				}
			}
			System.out.println("Document " + sysRowId + ", revision (HDOC) " + hdoc);
			System.out.println("File " + connector.readDocumentFilename(hdoc, true, 0) + ", " + content.length
					+ " bytes read back, " + (content.length == Files.size(file) ? "the same size as" : "NOT the size of")
					+ " " + file);
			for (SaPropertyValue value : connector.readDocumentMetadata(sysRowId, args[3], null)) {
				System.out.println("  " + value.getName() + " = " + value.getStringValue());
			}
		} finally {
			connector.logoff();
		}
	}
}
