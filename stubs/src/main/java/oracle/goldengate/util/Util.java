/* Host API stand-in (see README): creates configured classes by name. */
package oracle.goldengate.util;

public class Util {
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new ConfigException("Unable to create an instance of " + className + ": " + e);
        }
    }
}
