// Stand-in for the host process server's XML builder factory; the host itself is not rebuilt.
package com.lombardisoftware.utility;

import org.jdom.input.SAXBuilder;

public class XMLBuilderFactory
{
    /**
     * Once validation is turned on, the builder validates only a document that names its own DTD
     * or schema.
     */
    public static SAXBuilder getSAXBuilder()
    {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/validation/dynamic", true);
        builder.setFeature("http://apache.org/xml/features/validation/schema", true);
        return builder;
    }
}
