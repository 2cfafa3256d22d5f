/*
 * Holds three int id constants whose values all share the high half 0x7F0B.
 */
package app.ids;

public final class ResourceIdsSetA {
   public static final int entry01 = 0x7F0B001D;
   public static final int entry02 = 0x7F0B0004;
   public static final int entry03 = 0x7F0B0029;
}
