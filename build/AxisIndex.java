import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Lists the classes annotated with @ServiceRegister in the selected sources, one name a line,
 * for tv.athena.core.axis.Axis (the annotation processor's job in the original build).
 * args: sourceDir outputFile
 */
public class AxisIndex {
    public static void main(String[] args) throws IOException {
        Pattern pkg = Pattern.compile("^package\\s+([\\w.]+)", Pattern.MULTILINE);
        Pattern reg = Pattern.compile("@ServiceRegister\\s*\\([^)]*\\)[^{;]*?\\b(?:class|object)\\s+(\\w+)", Pattern.DOTALL);
        SortedSet<String> names = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".kt") || p.toString().endsWith(".java")).collect(Collectors.toList())) {
                String text = new String(Files.readAllBytes(f), "UTF-8");
                Matcher p = pkg.matcher(text);
                String prefix = p.find() ? p.group(1) + "." : "";
                Matcher m = reg.matcher(text);
                while (m.find()) names.add(prefix + m.group(1));
            }
        }
        Path out = Paths.get(args[1]);
        Files.createDirectories(out.getParent());
        Files.write(out, names);
        System.out.println("AxisIndex: " + names.size() + " services");
    }
}
