// Stand-in for the host process server's XSL transformations; the host itself is not rebuilt.
package com.lombardisoftware.core;

import java.io.File;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

public class XSLTransformations
{
    /** Applies each template in turn, a template being the path of an XSL file; the last writes to result. */
    public static void transform(Source source, String[] templates, Result result) throws AlraNoException
    {
        try
        {
            TransformerFactory factory = TransformerFactory.newInstance();
            for (int i = 0; i < templates.length; i++)
            {
                Result step = i == templates.length - 1 ? result : new DOMResult();
                factory.newTransformer(new StreamSource(new File(templates[i]))).transform(source, step);
                if (step instanceof DOMResult)
                    source = new DOMSource(((DOMResult) step).getNode());
            }
        }
        catch (TransformerException e)
        {
            AlraNoException failure = new AlraNoException("exception.no.data", new Object[] { e.getMessageAndLocation() });
            failure.initCause(e);
            throw failure;
        }
    }
}
