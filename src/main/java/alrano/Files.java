/*
 * Reads a whole file into memory and returns its bytes decoded as UTF-8 text.
 */
package alrano;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Files
{
    public static String getTextFromFile(File file) throws IOException
    {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
