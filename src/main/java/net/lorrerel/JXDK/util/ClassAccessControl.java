package net.lorrerel.JXDK.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.lorrerel.common.ToStringHelper;

/**
 * This class implements manual access control between two classes.
 * Typical usage scenario is a resource implementation (class A) being able to
 * call a resource deletion method in the resource, but normally the resource manager really should
 * be the one calling the deletion method. Thus preventing locks in the resource or trying to call
 * a deleted resource.
 */
public class ClassAccessControl {

    /**
     * A regular expression matched against the full class name of the first caller outside
     * checkedClass.
     */
    private String allowedCallers;
    private String checkedClass;

    /**
     * Package-private so that instances come only from the factory methods, which build the
     * pattern with Pattern.quote so that dots in names match literally.
     */
    ClassAccessControl(String checkedClass, String allowedCallers) {
        if(checkedClass == null) throw new NullPointerException("checkedClass");
        if(allowedCallers == null) throw new NullPointerException("allowedCallers");
        this.allowedCallers = allowedCallers;
        this.checkedClass = checkedClass;
    }

    /**
     * Create an access control. The caller is required to be in privilegedPackage or one of its subpackages.
     * @param checkedClass the class to require access control for
     * @param privilegedPackage a class is allowed access if it is in this package. This
     * argument supports subpackage style: getPackageAccessControl(Foo.class, "org.tu.thing") will allow all classes
     * in org.tu.thing.stuff, but not org.tu.thing2
     * @return an ClassAccessControl that only supports checkAccess from an object in the privilegedPackage
     */
    public static ClassAccessControl getPackageAccessControl(Class<?> checkedClass, String privilegedPackage) {
        // The trailing dot is what keeps "org.tu.thing" from also matching "org.tu.thing2".
        if(! privilegedPackage.endsWith(".")) privilegedPackage += ".";
        String regExp = "^" + Pattern.quote(privilegedPackage) + ".*";
        return new ClassAccessControl(checkedClass.getName(), regExp);
    }

    /**
     * Create a class-specific access control object. The checked class only allows access from allowedCaller
     * @param checkedClass the class to require access control for
     * @param allowedCaller the only class allowed to access the checked class
     * @return an access control object that only supports checkAccess from allowedCaller
     */
    public static ClassAccessControl getClassAccessControl(Class<?> checkedClass, Class<?> allowedCaller) {
        // Anchored at both ends, so only the exact class name matches, and nested classes of
        // allowedCaller are refused.
        String regExp = "^" + Pattern.quote(allowedCaller.getName()) + "$";
        return new ClassAccessControl(checkedClass.getName(), regExp);
    }

    /**
     * Check access. Throws a SecurityException if the first caller outside the checked class is not allowed.
     */
    public void checkAccess() {
        String caller = getCaller();
        if(caller != null) {
            // String.matches must match the whole name, which is why the package pattern ends in
            // ".*".
            if(caller.matches(allowedCallers)) return;
            else throw new SecurityException("Method " + caller + " is not privileged to call " + checkedClass);
        }
        // Reached only when every stack frame, after this class's own frames are dropped, belongs
        // to checkedClass.
        throw new AssertionError("Can't determine caller");
    }

    /**
     * Returns the class of the first frame, innermost first, that is not checkedClass, so calls
     * made inside the checked class itself are skipped.
     */
    private String getCaller() {
        List<StackTraceElement> stackTrace = getStackTrace();

        for(StackTraceElement stackElement : stackTrace) {
            if(! stackElement.getClassName().equals(checkedClass)) {
                return stackElement.getClassName();
            }
        }

        return null;
    }

    private List<StackTraceElement> getStackTrace() {
        try {
            // Throwing and catching an exception is a way to capture the current call stack.
            throw new Exception("Get stack");
        } catch(Throwable ex) {
            StackTraceElement[] stackElements = ex.getStackTrace();
            List<StackTraceElement> stack = new ArrayList<StackTraceElement>(stackElements.length);
            for(StackTraceElement elem : stackElements) {
                // Drops this class's own frames (checkAccess, getCaller, getStackTrace) so that
                // they are never taken as the caller.
                if(! elem.getClassName().equals(getClass().getName())) stack.add(elem);
            }
            return stack;
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).
                append("checkedClass", checkedClass).
                append("allowedCallers", allowedCallers).toString();
    }
}
