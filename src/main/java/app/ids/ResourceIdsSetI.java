/*
 * Holds six int ids sharing the high half 0x7F06, ranging from 0x7F06007D in entry02 to 0x7F06026B
 * in entry04.
 */
package app.ids;

public final class ResourceIdsSetI {
   public static final int entry01 = 0x7F060237;
   public static final int entry02 = 0x7F06007D;
   public static final int entry03 = 0x7F060267;
   public static final int entry04 = 0x7F06026B;
   public static final int entry05 = 0x7F060250;
   public static final int entry06 = 0x7F060268;
}
