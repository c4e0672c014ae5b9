/*
 * Stand-in for the device's privacy settings provider (content://com.color.provider.SafeProvider):
 * pp_privacy_protect lists the encrypted apps (pkg_name), settings holds key and value
 * (pp_privacy_protect "1" is on).
 */
package host;

public class SafeProvider extends TableProvider {
    public static final String AUTHORITY = "com.color.provider.SafeProvider";

    public SafeProvider() {
        super("CREATE TABLE pp_privacy_protect (pkg_name TEXT)",
                "CREATE TABLE settings (key TEXT, value TEXT)");
    }
}
