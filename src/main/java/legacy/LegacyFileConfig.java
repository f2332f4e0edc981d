/*
 * Mutable holder for input and output files, a start and end time, and muted and looping flags.
 */
package legacy;

import java.io.File;

@Deprecated
public class LegacyFileConfig {
    public File inputFile;
    public File outputFile;

    public double startTime;
    public double endTime;

    public boolean muted;
    public boolean looping;
}
