/*
 * Declares one public static final int constant; Java inlines it at compile time, so callers must
 * recompile if it changes.
 */
package coil.base;

public final class R$id {

  public static final int coil_request_manager = 2131362006;
}
