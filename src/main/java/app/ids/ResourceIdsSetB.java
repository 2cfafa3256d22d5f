/*
 * Holds sixteen int id constants whose high 16 bits are all 0x7F12. Each is a constant variable,
 * so javac copies its value into every class that reads it, and a changed value reaches those
 * readers only once they are recompiled.
 */
package app.ids;

public final class ResourceIdsSetB {
   public static final int entry01 = 0x7F1200CF;
   public static final int entry02 = 0x7F120119;
   public static final int entry03 = 0x7F120114;
   public static final int entry04 = 0x7F120132;
   public static final int entry05 = 0x7F12007B;
   public static final int entry06 = 0x7F120133;
   public static final int entry07 = 0x7F12011F;
   public static final int entry08 = 0x7F120124;
   public static final int entry09 = 0x7F120079;
   public static final int entry10 = 0x7F120134;
   public static final int entry11 = 0x7F12007D;
   public static final int entry12 = 0x7F120148;
   public static final int entry13 = 0x7F120099;
   public static final int entry14 = 0x7F12007C;
   public static final int entry15 = 0x7F120080;
   public static final int entry16 = 0x7F120135;
}
