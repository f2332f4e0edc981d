// Stand-in for the app's servers: one area of routes (listed one a line in META-INF/services/standin.Area).
package standin;

/** Registers the routes of one area of the app's servers; its data files sit beside the class. */
public interface Area {
    void register(StandInServer server);
}
