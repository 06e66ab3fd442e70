/*
 * Creates objects and calls methods by reflection, making private members accessible first.
 * newInstance needs a no-argument constructor, and invokeMethod looks for a declared method with
 * the exact parameter types on the instance's class and then on its superclasses. Most failures
 * are printed and yield null.
 */
package games.h365.sdk.floatballwidget.serviceagency.utils;

import games.h365.sdk.floatballwidget.serviceagency.exception.AgencyException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil
{
    /**
     * 将一个类的构造函数 变成public
     * 1.通过Class类新建一个类的实例
     * 2.取出该类的无参数的构造函数
     * 3.将该构造函数的权限设定成public
     * 4.通过构造函数建立类的实例
     *
     * @param cls 需要新建的class
     * @return 新建的Class对象
     */
    public static <T> T newInstance(Class<T> cls)
    {
        try
        {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            // setAccessible is what allows a private constructor to be called from here.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (InstantiationException e)
        {
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            e.printStackTrace();
            // Only a constructor that threw is rethrown; a missing or inaccessible constructor
            // falls through to return null.
            throw new AgencyException("Do not do strange operation in the constructor.");
        }
        return null;
    }

    /**
     * 反射调用方法
     */
    public static Object invokeMethod(Object instance, String methodName, Object[] args, Class[] argTypes)
    {
        if (instance == null || methodName == null || methodName.isEmpty()){
            return null;
        }
        Class clazz = instance.getClass();
        Method method = null;
        // getDeclaredMethod sees only the current class, so the loop climbs superclasses to reach
        // inherited private methods, stopping before Object.
        while (clazz != Object.class){
            try {
                method = clazz.getDeclaredMethod(methodName, argTypes);
                break;
            } catch (Exception e){
                clazz = clazz.getSuperclass();
            }
        }
        Object result = null;
        if (method != null){
            method.setAccessible(true);
            try {
                // Null comes back for a missing method, a void method or a failed call alike.
                result = method.invoke(instance, args);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
