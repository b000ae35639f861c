package asu.winrdbi;

import java.io.FilterWriter;
import java.io.Writer;

/**
 * Writes a query file as the editor holds it, so it reads back unchanged through
 * TextFilterReader.
 */
public class TextFilterWriter extends FilterWriter {
	public TextFilterWriter( Writer out ) {
		super( out );
	}
}
