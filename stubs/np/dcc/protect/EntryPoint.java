// Stand-in for the dcc native protector's entry point. The protected methods of the class are
// written in Kotlin in this build, so there is nothing to bind.
package np.dcc.protect;

public final class EntryPoint {
    private EntryPoint() {
    }

    public static void stub(int classIndex) {
    }
}
