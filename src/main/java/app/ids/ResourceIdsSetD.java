/*
 * Holds thirty-four literal int ids sharing the high half 0x7F04, then four attribute ids taken
 * from the Material library. Most fields are named entryNN by position, and a few positions carry
 * other names, such as binding in slot ten between entry09 and entry11. Those names recur in
 * ResourceIdsSetG and ResourceIdsSetH with other values.
 */
package app.ids;

public final class ResourceIdsSetD {
   public static final int entry01 = 0x7F0402DA;
   public static final int entry02 = 0x7F040111;
   public static final int entry03 = 0x7F040124;
   public static final int entry04 = 0x7F04011E;
   public static final int entry05 = 0x7F04019B;
   public static final int entry06 = 0x7F04009A;
   public static final int entry07 = 0x7F04019D;
   public static final int entry08 = 0x7F040129;
   public static final int entry09 = 0x7F04012E;
   /**
    * binding is 0x7F040446 here, but 0x7F0701E4 in ResourceIdsSetG and 0x7F0A0340 in
    * ResourceIdsSetH, so the class qualifier decides the id; statically importing two of these
    * classes makes the bare name ambiguous.
    */
   public static final int binding = 0x7F040446;
   public static final int entry11 = 0x7F0403D1;
   public static final int entry12 = 0x7F040067;
   public static final int entry13 = 0x7F04031B;
   public static final int entry14 = 0x7F04019E;
   public static final int entry15 = 0x7F0400D9;
   public static final int entry16 = 0x7F040237;
   public static final int entry17 = 0x7F0403D3;
   public static final int entry18 = 0x7F0402DB;
   public static final int entry19 = 0x7F040336;
   public static final int entry20 = 0x7F040311;
   public static final int countdownCallback = 0x7F040476;
   public static final int cacheSize = 0x7F0403D5;
   public static final int entry23 = 0x7F040373;
   public static final int entry24 = 0x7F0402F4;
   public static final int countdownTimer = 0x7F040451;
   public static final int entry26 = 0x7F0402F0;
   public static final int entry27 = 0x7F0403D4;
   public static final int entry28 = 0x7F040110;
   public static final int entry29 = 0x7F0403D2;
   public static final int entry30 = 0x7F0402E8;
   public static final int entry31 = 0x7F0400CC;
   public static final int entry32 = 0x7F0400E8;
   public static final int pendingUpdate = 0x7F040428;
   public static final int entry34 = 0x7F04019F;
   /** Theme attributes that ColorAdjuster reads: Material's elevation-overlay attributes. */
   public static final int enabledAttr = com.google.android.material.R.attr.elevationOverlayEnabled;
   /**
    * These attribute fields copy their values from Material's R.attr class instead of holding
    * literals, so they carry whatever ids that class defines.
    */
   public static final int primaryColorAttr = com.google.android.material.R.attr.elevationOverlayColor;
   public static final int secondaryColorAttr = com.google.android.material.R.attr.colorSecondary;
   public static final int targetColorAttr = com.google.android.material.R.attr.colorSurface;
}
