/*
 * Holds nineteen int id constants sharing the high half 0x7F13. Their low halves span 0x01BA in
 * entry10 to 0x043F in entry16, and every one except entry10 lies between 0x02F4 and 0x043F. As
 * constant variables their values are inlined into reading classes at compile time.
 */
package app.ids;

public final class ResourceIdsSetE {
   public static final int entry01 = 0x7F1303FD;
   public static final int entry02 = 0x7F13033F;
   public static final int entry03 = 0x7F1303DC;
   public static final int entry04 = 0x7F1303D4;
   public static final int entry05 = 0x7F1303EA;
   public static final int entry06 = 0x7F1302F4;
   public static final int entry07 = 0x7F1303F4;
   public static final int entry08 = 0x7F1303E8;
   public static final int entry09 = 0x7F1303EE;
   public static final int entry10 = 0x7F1301BA;
   public static final int entry11 = 0x7F1303F5;
   public static final int entry12 = 0x7F130337;
   public static final int entry13 = 0x7F1303FC;
   public static final int entry14 = 0x7F130437;
   public static final int entry15 = 0x7F13033E;
   public static final int entry16 = 0x7F13043F;
   public static final int entry17 = 0x7F130335;
   public static final int entry18 = 0x7F130339;
   public static final int entry19 = 0x7F1303F8;
}
