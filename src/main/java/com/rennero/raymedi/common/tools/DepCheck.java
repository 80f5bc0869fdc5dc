/*
 * Command-line report that reads a CSV of methods with usage counts and prints the rows that
 * survive a chain of checks against a jar's classes. A row is dropped as soon as one check
 * matches: excluded text, no parameter list, a usage count above zero, a Form or Bean class, a
 * class absent from the jar, or a constructor. It is also dropped for an annotation, enum or
 * interface type, a name found on the superclass or an interface, or a private-only or
 * PublicMethod-annotated declaration. main sets the two paths, then analyzeDependencies filters
 * the rows and prints what is left plus its count.
 */
package com.rennero.raymedi.common.tools;

import au.com.bytecode.opencsv.CSVReader;

import com.rennero.raymedi.common.annotation.PublicMethod;

import java.io.FileReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class DepCheck
{
    /**
     * Classes are loaded through this tool's own loader, so the jar being checked must also be on
     * the classpath, or Class.forName throws ClassNotFoundException out of main.
     */
    private ClassLoader classLoader = getClass().getClassLoader();
    /**
     * Default paths; main overwrites one or both from its arguments before analyzeDependencies
     * reads them.
     */
    private static String JAR_PATH = "/home/devuser/hq/RayMedi_HQ/ProductHQ/web/WEB-INF/lib/gft_fl_mast_lib.jar";
    private static String CSV_PATH = "/home/devuser/installed/DependencyFinder-1.2.1-beta4/z_methods.csv";
    /**
     * isExcluded matches these with contains, not startsWith, so a row whose text holds either
     * string anywhere is dropped.
     */
    private static final ArrayList<String> excludedPrefixes = new ArrayList<String>();
    static
    {
        excludedPrefixes.add("main(java.lang.String[])");
        excludedPrefixes.add(".access$");
    }

    public static void main(String[] args) throws Exception
    {
        int argsLength = args.length;

        // Exactly four arguments are needed: two flag/path pairs in either order, with the flags
        // compared case-insensitively. If both flags are the same, the later path wins and the
        // other default is kept.
        if (argsLength == 4)
        {
            if (args[0].equalsIgnoreCase("-CSV_FILE"))
            {
                CSV_PATH = args[1];
            }
            else if (args[0].equalsIgnoreCase("-JAR_FILE"))
            {
                JAR_PATH = args[1];
            }
            else
            {
                throw new Exception("Usage : DepCheck -CSV_FILE filepath1 -JAR_FILE filepath2");
            }

            if (args[2].equalsIgnoreCase("-CSV_FILE"))
            {
                CSV_PATH = args[3];
            }
            else if (args[2].equalsIgnoreCase("-JAR_FILE"))
            {
                JAR_PATH = args[3];
            }
            else
            {
                throw new Exception("Usage : DepCheck -CSV_FILE filepath1 -JAR_FILE filepath2");
            }
        }
        else
        {
            throw new Exception("Usage : DepCheck -CSV_FILE filepath1 -JAR_FILE filepath2");
        }

        DepCheck depCheck = new DepCheck();
        depCheck.analyzeDependencies();
    }

    private void analyzeDependencies() throws Exception
    {
        // The whole CSV is held in memory; column 0 holds the method signature and column 8 its
        // usage count, either possibly wrapped in quotes.
        CSVReader reader = new CSVReader(new FileReader(CSV_PATH));
        List<String[]> myEntries = reader.readAll();
        int size = myEntries.size();
        ArrayList<String> classesList = new ArrayList<String>(800);
        JarFile jarFile = new JarFile(JAR_PATH);
        Enumeration<JarEntry> enumEntries = jarFile.entries();

        // Entry names use slashes and keep the .class suffix, e.g. com/x/Foo.class, which is why
        // class names are converted to that form before the lookup below.
        while (enumEntries.hasMoreElements())
        {
            JarEntry file = enumEntries.nextElement();
            classesList.add(file.toString());
        }

        // looping inverse order
        for (int i = size - 1; i > 1; --i)
        {
            // Walking from the last row down means remove(i) shifts only rows already visited. The
            // loop stops above index 1, so rows 0 and 1 are never checked and always appear in the
            // output.
            String[] entry = myEntries.get(i);
            String usageNumber = entry[8];
            String method = entry[0];

            // The check runs on the raw, still-quoted text; excluded rows are removed by the else
            // at the end.
            if (!isExcluded(method))
            {
                usageNumber = usageNumber.replaceAll("\"", "").trim();
                method = method.replaceAll("\"", "").trim();
                int index = method.indexOf('(');

                // A row with no '(' after at least one character is dropped.
                if (index > 0)
                {
                    method = method.substring(0, index);
                }
                else
                {
                    myEntries.remove(i);

                    continue;
                }

                // A count that is not an integer after quote removal throws NumberFormatException
                // and ends the whole run.
                int _usageNumber = Integer.parseInt(usageNumber);

                if (_usageNumber > 0)
                {
                    myEntries.remove(i);

                    continue;
                }

                // E.g. com.x.Foo.bar( gives class com.x.Foo here and method bar below; a name with
                // no dot throws StringIndexOutOfBoundsException.
                String className = method.substring(0, method.lastIndexOf('.'));
                boolean classNameEndsWithForm = className.endsWith("Form");
                boolean classNameEndsWithBean = className.endsWith("Bean");

                if (classNameEndsWithForm || classNameEndsWithBean)
                {
                    myEntries.remove(i);

                    continue;
                }

                // indexOf scans every jar entry linearly for each row.
                int classNameIndex = classesList.indexOf(className.replaceAll("[.]", "/") + ".class");

                if (classNameIndex < 0)
                {
                    myEntries.remove(i);

                    continue;
                }

                String methodName = method.substring(className.length() + 1);
                boolean classNameEndsWithDotMethodName = className
                        .endsWith("." + methodName);

                // A method named after its own class, e.g. com.x.Foo.Foo, is a constructor row and
                // is dropped.
                if (classNameEndsWithDotMethodName)
                {
                    myEntries.remove(i);

                    continue;
                }
                else
                {
                    // Passing false skips static initialization, so loading a class runs none of
                    // its code.
                    Class<?> clazz = Class.forName(className, false, classLoader);
                    boolean isAnnotation = clazz.isAnnotation();

                    if (isAnnotation)
                    {
                        myEntries.remove(i);

                        continue;
                    }

                    boolean isEnum = clazz.isEnum();

                    if (isEnum)
                    {
                        myEntries.remove(i);

                        continue;
                    }

                    boolean isInterface = clazz.isInterface();

                    if (isInterface)
                    {
                        myEntries.remove(i);

                        continue;
                    }

                    Type t = clazz.getSuperclass();
                    // Class.toString() gives "class com.x.Base" or "interface com.x.I", so cutting
                    // at the first space and trimming leaves the name that Class.forName needs.
                    String classLongName = t.toString();
                    classLongName = classLongName.substring(classLongName
                            .indexOf(' '));
                    classLongName = classLongName.trim();

                    Class<?> superClass = Class.forName(classLongName, false, classLoader);
                    // getMethods returns only public methods, inherited ones included, and the
                    // match is by name alone, so any overload counts.
                    Method superMethods[] = superClass.getMethods();
                    boolean contain = false;

                    for (Method superMethod : superMethods)
                    {
                        String superName = superMethod.getName();

                        if (superName.equals(methodName))
                        {
                            contain = true;

                            break;
                        }
                    }

                    if (contain)
                    {
                        myEntries.remove(i);

                        continue;
                    }

                    Type[] t2 = clazz.getInterfaces();

                    for (Type tt : t2)
                    {
                        // Once a match is found, the remaining interfaces are skipped.
                        if (contain == false)
                        {
                            String classLongNameTemp = tt.toString();
                            classLongNameTemp = classLongNameTemp.substring(classLongNameTemp
                                    .indexOf(' '));
                            classLongNameTemp = classLongNameTemp.trim();

                            Class<?> superClassTemp = Class.forName(classLongNameTemp, false, classLoader);
                            Method[] superMethodsTemp = superClassTemp.getMethods();

                            for (Method superMethodTemp : superMethodsTemp)
                            {
                                String superNameTemp = superMethodTemp.getName();

                                if (superNameTemp.equals(methodName))
                                {
                                    contain = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (contain)
                    {
                        myEntries.remove(i);

                        continue;
                    }

                    Method classMethods[] = clazz.getDeclaredMethods();
                    contain = false;
                    outer : for (Method classMethod : classMethods)
                    {
                        String superName = classMethod.getName();

                        if (superName.equals(methodName))
                        {
                            int methodAccess = classMethod.getModifiers();

                            // The comparison is against the whole modifier set, so it holds only
                            // when private is the single modifier; a private static or private
                            // final method does not match.
                            if (methodAccess == Modifier.PRIVATE)
                            {
                                contain = true;

                                break outer;
                            }
                            else
                            {
                                // A declared method carrying PublicMethod also removes the row,
                                // whatever its access.
                                Annotation annotation = classMethod.getAnnotation(PublicMethod.class);

                                if (annotation != null)
                                {
                                    contain = true;

                                    break outer;
                                }
                            }
                        }
                    }

                    // Rows that pass every check stay in the list as unused candidates.
                    if (contain)
                    {
                        myEntries.remove(i);
                    }
                }
            }
            else
            {
                myEntries.remove(i);
            }
        }

        size = myEntries.size();

        for (String[] myEntry : myEntries)
        {
            // Prints column 0 as read, quotes included, since only a local copy was trimmed.
            System.out.println(myEntry[0]);
        }

        // The count includes the two leading rows the loop never examines.
        System.out.println("length = " + size);
    }

    private static boolean isExcluded(String method)
    {
        for (String excludedPrefix : excludedPrefixes)
        {
            if (method.contains(excludedPrefix))
            {
                return true;
            }
        }

        return false;
    }
}
