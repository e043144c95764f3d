/*
 * Declares a single string-valued flag definition, created once when the class loads.
 */
package unnamed;

public final class PanExperimentFlags {

  public static final FlagDefinition<String> experimentIdFlag =
      FlagDefinition.define("gads:pan:experiment_id", "");
}
