/*
 * Holds seven int ids sharing the high half 0x7F08, from 0x7F080105 in entry03 to 0x7F080181 in
 * entry01, declared out of numeric order.
 */
package app.ids;

public final class ResourceIdsSetJ {
   public static final int entry01 = 0x7F080181;
   public static final int entry02 = 0x7F08016E;
   public static final int entry03 = 0x7F080105;
   public static final int entry04 = 0x7F080178;
   public static final int entry05 = 0x7F08017B;
   public static final int entry06 = 0x7F080170;
   public static final int entry07 = 0x7F080179;
}
