/*
 * Declares three boolean flags, each looked up by its string key and each with false as its
 * default.
 */
package unnamed;

public final class GadFlags {

	public static final FlagDefinition<Boolean> forceDynamiteLoading = FlagDefinition.define("gad:force_dynamite_loading_enabled", false);
	public static final FlagDefinition<Boolean> forceLocalLoading = FlagDefinition.define("gad:force_local_loading_enabled", false);
	public static final FlagDefinition<Boolean> sdkCsiWriteToFile = FlagDefinition.define("gads:sdk_csi_write_to_file", false);
}
