/*
 * Contract for binary XML chunks that read and write themselves through IntReader and IntWriter
 * and carry a type and size.
 */
package com.umeng.editor.decode;

import java.io.IOException;

public interface IAXMLSerialize {
	void read(IntReader r) throws IOException;

	void write(IntWriter w) throws IOException;
	
	int getType();
	void setType(int t);
	
	int getSize();
	void setSize(final int s);
}
