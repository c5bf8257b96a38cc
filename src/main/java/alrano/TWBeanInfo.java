/*
 * Turns a fixed array of MethodInfo entries, given by the subclass constructor, into bean
 * descriptors on demand. Subclasses name the bean class and decide what happens to lookup
 * failures. Every call to getMethodDescriptors rebuilds the descriptors, finding each method by
 * reflection from its entry's own class, name and argument classes. Each argument's label becomes
 * both the name and the display name of its parameter descriptor, and the entry's signature
 * becomes the method's display name.
 */
package alrano;

import java.beans.BeanDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the connectors' bean infos: turns their MethodInfo entries into the method descriptors
 * through which the host finds a connector's methods and the labels of their arguments.
 */
public abstract class TWBeanInfo extends SimpleBeanInfo
{
    /**
     * The array is kept as given, and its order is the order of the returned descriptors, less any
     * entries that fail.
     */
    private final MethodInfo[] methods;

    public TWBeanInfo(MethodInfo[] methods)
    {
        this.methods = methods;
    }

    /**
     * This is the class named in the bean descriptor; each entry still looks its method up in its
     * own beanClass.
     */
    protected abstract Class getBeanClass();

    protected abstract void handleException(Throwable exception);

    public BeanDescriptor getBeanDescriptor()
    {
        return new BeanDescriptor(getBeanClass());
    }

    /**
     * An entry whose method the bean class lacks goes to handleException and is left out.
     */
    public MethodDescriptor[] getMethodDescriptors()
    {
        List<MethodDescriptor> descriptors = new ArrayList<MethodDescriptor>();
        for (MethodInfo info : methods)
        {
            try
            {
                // One parameter descriptor is made per label; since addArgument adds one class and
                // one label together, the two lists have the same length.
                ParameterDescriptor[] parameters = new ParameterDescriptor[info.labels.size()];
                for (int i = 0; i < parameters.length; i++)
                {
                    parameters[i] = new ParameterDescriptor();
                    parameters[i].setName(info.labels.get(i));
                    parameters[i].setDisplayName(info.labels.get(i));
                }
                MethodDescriptor descriptor = new MethodDescriptor(
                    info.beanClass.getMethod(info.name, info.argumentClasses.toArray(new Class[0])), parameters);
                descriptor.setDisplayName(info.signature);
                descriptors.add(descriptor);
            }
            catch (Exception e)
            {
                handleException(e);
            }
        }
        return descriptors.toArray(new MethodDescriptor[descriptors.size()]);
    }

    public static class MethodInfo
    {
        private final Class beanClass;
        private final String name;
        private final String signature;
        /**
         * Parallel lists: index i holds the class and label of argument i, so arguments must be
         * added in the method's parameter order.
         */
        private final List<Class> argumentClasses = new ArrayList<Class>();
        private final List<String> labels = new ArrayList<String>();

        public MethodInfo(Class beanClass, String name, String signature)
        {
            this.beanClass = beanClass;
            this.name = name;
            this.signature = signature;
        }

        public void addArgument(Class argumentClass, String label)
        {
            argumentClasses.add(argumentClass);
            labels.add(label);
        }
    }
}
