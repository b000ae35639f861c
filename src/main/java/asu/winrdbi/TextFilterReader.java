package asu.winrdbi;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads a query file with its carriage returns left out, so a file with CR LF line ends shows
 * no stray characters in the editor.
 */
public class TextFilterReader extends FilterReader {
	public TextFilterReader( Reader in ) {
		super( in );
	}

	public int read() throws IOException {
		int c;
		while ( ( c = super.read() ) == '\r' );
		return c;
	}

	public int read( char[] buf, int off, int len ) throws IOException {
		int n;
		do {
			n = super.read( buf, off, len );
			int k = off;
			for ( int i = off; i < off + n; i++ ) {
				if ( buf[i] != '\r' )
					buf[k++] = buf[i];
			}
			if ( n > 0 )
				n = k - off;
		} while ( n == 0 );
		return n;
	}
}
