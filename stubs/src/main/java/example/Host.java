// Stand-in for the host process server's part: the host itself is not rebuilt. Given a connector
// class, a method name and string arguments, it finds the method among the class's bean info by
// name and number of arguments, turns each argument into its parameter's type, calls the method
// on a new instance and prints the result.
package example;

import alrano.TWList;

import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Host
{
    public static void main(String[] args) throws Exception
    {
        Class<?> connector = Class.forName(args[0]);
        String[] values = Arrays.copyOfRange(args, 2, args.length);
        for (MethodDescriptor descriptor : Introspector.getBeanInfo(connector).getMethodDescriptors())
        {
            Method method = descriptor.getMethod();
            if (method.getName().equals(args[1]) && method.getParameterCount() == values.length)
            {
                Object[] arguments = new Object[values.length];
                for (int i = 0; i < values.length; i++)
                    arguments[i] = convert(method.getParameterTypes()[i], values[i]);
                Object result = method.invoke(connector.getDeclaredConstructor().newInstance(), arguments);
                if (result instanceof Document)
                    result = new XMLOutputter().outputString((Document) result);
                else if (result instanceof Element)
                    result = new XMLOutputter().outputString((Element) result);
                System.out.println(result);
                return;
            }
        }
        throw new NoSuchMethodException(args[1] + " with " + values.length + " arguments");
    }

    private static Object convert(Class<?> type, String value) throws Exception
    {
        if (type == int.class)
            return Integer.valueOf(value);
        if (type == Integer.class)
            return value.isBlank() ? null : Integer.valueOf(value);
        if (type == boolean.class)
            return Boolean.valueOf(value);
        if (type == TWList.class)
        {
            TWList list = new TWList();
            for (String item : value.split(","))
                if (!item.isBlank())
                    list.add(item);
            return list;
        }
        if (type == HashMap.class)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            for (String pair : value.split(","))
                if (pair.contains("="))
                    map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            return map;
        }
        if (type == Document.class)
            return new SAXBuilder().build(new File(value));
        return value;
    }
}
