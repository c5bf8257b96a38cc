/*
 * Checks through java.beans.Introspector that each connector's bean info names the right class,
 * lists the expected number of methods, and gives every parameter a name and every method a
 * display name starting with its method name.
 */
package alrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;

import org.junit.Test;

public class BeanInfoTest
{
    @Test
    public void eachBeanInfoDescribesEveryEntryWithItsLabels() throws Exception
    {
        // The counts equal the public methods each class declares: seventeen on SQLConnector, six
        // transform overloads, and three on Users.
        assertDescribed(SQLConnector.class, 17);
        assertDescribed(XSLConnector.class, 6);
        assertDescribed(Users.class, 3);
    }

    private static void assertDescribed(Class<?> connector, int entries) throws Exception
    {
        BeanInfo info = Introspector.getBeanInfo(connector, Object.class);
        assertEquals(connector, info.getBeanDescriptor().getBeanClass());
        assertEquals(entries, info.getMethodDescriptors().length);
        for (MethodDescriptor method : info.getMethodDescriptors())
        {
            assertEquals(method.getMethod().getParameterCount(), method.getParameterDescriptors().length);
            // The display name must contain "(" after the method name; without one, indexOf
            // returns -1 and substring throws instead of failing the assertion.
            assertEquals(method.getMethod().getName(), method.getDisplayName().substring(0, method.getDisplayName().indexOf('(')));
            for (ParameterDescriptor parameter : method.getParameterDescriptors())
                assertNotNull(parameter.getName());
        }
    }
}
