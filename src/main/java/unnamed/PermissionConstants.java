/*
 * Holds two permission name strings: an app-scoped C2D_MESSAGE permission and the platform
 * WAKE_LOCK permission.
 */
package unnamed;

public final class PermissionConstants {

	public static final class Permissions {

		public static final String C2D_MESSAGE = "com.example.popular_collection_of_nurseryrhymes.permission.C2D_MESSAGE";
		public static final String WAKE_LOCK = "android.permission.WAKE_LOCK";
	}
}
