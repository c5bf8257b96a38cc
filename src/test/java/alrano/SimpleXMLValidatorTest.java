/*
 * Checks the static validate overloads of SimpleXMLValidator for a string, a File and a URL. Each
 * returns a HashMap whose status entry must equal a Boolean and whose error message entry is
 * present only on failure. The shared assertValid helper states that rule once, so each case names
 * only its input and expected outcome.
 */
package alrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

public class SimpleXMLValidatorTest
{
    /**
     * The internal DTD declares a as EMPTY, so the child b breaks it even though the document is
     * well-formed; it fails only because the DTD is enforced.
     */
    private static final String INVALID = "<!DOCTYPE a [<!ELEMENT a EMPTY>]><a><b/></a>";

    @Test
    public void validatesAgainstTheDocumentsOwnDTDOnly()
    {
        // A document with no DOCTYPE is expected to pass, so nothing is checked beyond
        // well-formedness when no DTD is named.
        assertValid(SimpleXMLValidator.validate("<a/>"), true);
        assertValid(SimpleXMLValidator.validate("<!DOCTYPE a [<!ELEMENT a EMPTY>]><a/>"), true);
        assertValid(SimpleXMLValidator.validate(INVALID), false);
        // An unclosed root is a well-formedness error, and it must also come back in the map as
        // invalid rather than as a thrown exception.
        assertValid(SimpleXMLValidator.validate("<a>"), false);
    }

    @Test
    public void validatesFilesAndURLs() throws Exception
    {
        File file = File.createTempFile("invalid", ".xml");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), INVALID.getBytes(StandardCharsets.UTF_8));
        assertValid(SimpleXMLValidator.validate(file), false);
        assertValid(SimpleXMLValidator.validate(file.toURI().toURL()), false);
        assertValid(SimpleXMLValidator.validate(new File("src/test/resources/records.xml").toURI().toURL()), true);
        // A URL to a missing file is reported in the map, whereas the missing File in the next
        // test must throw IOException.
        assertValid(SimpleXMLValidator.validate(new File("missing.xml").toURI().toURL()), false);
    }

    @Test(expected = IOException.class)
    public void aMissingFileReachesTheCaller() throws Exception
    {
        SimpleXMLValidator.validate(new File("missing.xml"));
    }

    /**
     * Valid means status true and no message; invalid means status false and some message, whose
     * text is not checked.
     */
    private static void assertValid(HashMap result, boolean valid)
    {
        assertEquals(valid, result.get(SimpleXMLValidator.RETURN_KEY_VALIDATION_STATUS));
        if (valid)
            assertNull(result.get(SimpleXMLValidator.RETURN_KEY_ERROR_MESSAGE));
        else
            assertNotNull(result.get(SimpleXMLValidator.RETURN_KEY_ERROR_MESSAGE));
    }
}
