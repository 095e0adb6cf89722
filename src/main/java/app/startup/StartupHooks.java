/*
 * Offers a static initialization hook that performs no work when called.
 */
package app.startup;

public abstract class StartupHooks {

  /** Does nothing. */
  public static void init() {
  }
}
