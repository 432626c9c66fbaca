// Stands in for the integration server host (not product code).
package com.webmethods.sc.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** File helpers of the server. */
public class FileUtil {

	public static void write(File file, byte[] bytes) throws IOException {
		Files.write(file.toPath(), bytes);
	}
}
