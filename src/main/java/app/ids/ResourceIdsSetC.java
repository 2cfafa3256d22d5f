/*
 * Holds seventeen int id constants sharing the high half 0x7F0D. Field order follows the entryNN
 * names, not the values: the low halves run from 0x003E in entry10 to 0x0085 in entry01, scattered
 * across the list, so nothing may assume declaration order matches numeric order.
 */
package app.ids;

public final class ResourceIdsSetC {
   public static final int entry01 = 0x7F0D0085;
   public static final int entry02 = 0x7F0D0058;
   public static final int entry03 = 0x7F0D005A;
   public static final int entry04 = 0x7F0D0059;
   public static final int entry05 = 0x7F0D0079;
   public static final int entry06 = 0x7F0D003F;
   public static final int entry07 = 0x7F0D007B;
   public static final int entry08 = 0x7F0D0076;
   public static final int entry09 = 0x7F0D0077;
   public static final int entry10 = 0x7F0D003E;
   public static final int entry11 = 0x7F0D007E;
   public static final int entry12 = 0x7F0D0054;
   public static final int entry13 = 0x7F0D0084;
   public static final int entry14 = 0x7F0D0056;
   public static final int entry15 = 0x7F0D0040;
   public static final int entry16 = 0x7F0D0055;
   public static final int entry17 = 0x7F0D007F;
}
