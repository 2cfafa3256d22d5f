/*
 * Holds four int ids, 0x7F02001E through 0x7F020021, declared in pair-swapped order.
 */
package app.ids;

public final class ResourceIdsSetF {
   public static final int entry01 = 0x7F02001F;
   public static final int entry02 = 0x7F02001E;
   public static final int entry03 = 0x7F020021;
   public static final int entry04 = 0x7F020020;
}
