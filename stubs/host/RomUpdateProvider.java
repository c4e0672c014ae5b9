/*
 * Stand-in for the ROM update service's provider
 * (content://com.nearme.romupdate.provider.db/update_list): one row per config list, with its
 * filtername, version and xml.
 */
package host;

public class RomUpdateProvider extends TableProvider {
    public static final String AUTHORITY = "com.nearme.romupdate.provider.db";

    public RomUpdateProvider() {
        super("CREATE TABLE update_list (filtername TEXT, version INTEGER, xml TEXT)");
    }
}
