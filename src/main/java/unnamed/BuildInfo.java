/*
 * Compile-time constants for this build: application id, release build type, empty flavor, version
 * name and code, and debugging off.
 */
package unnamed;

public final class BuildInfo {
  public static final String applicationId = "com.example.popular_collection_of_nurseryrhymes";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final String versionName = "1.0.0.26";
public static final int versionCode= 24;
  public static final boolean debug = false;
}
