package alrano;

import java.util.LinkedHashMap;

/**
 * A business object: its type name and its named properties, in the order they were put.
 */
public class TWObject extends LinkedHashMap<String, Object>
{
    private final String typeName;

    public TWObject(String typeName)
    {
        this.typeName = typeName;
    }

    public String getTypeName()
    {
        return typeName;
    }
}
