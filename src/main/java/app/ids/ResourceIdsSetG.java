/*
 * Holds fifty-two int id constants sharing the high half 0x7F07. Most are named entryNN by
 * position; eleven positions carry other names, and all eleven also appear in ResourceIdsSetH,
 * five of them in ResourceIdsSetD as well, each time with a different value. The literals are
 * constant variables, so javac inlines them into every reading class.
 */
package app.ids;

public final class ResourceIdsSetG {
   public static final int entry01 = 0x7F070263;
   public static final int entry02 = 0x7F070196;
   public static final int entry03 = 0x7F070214;
   public static final int entry04 = 0x7F07026E;
   public static final int entry05 = 0x7F0700BA;
   public static final int entry06 = 0x7F0701FC;
   public static final int entry07 = 0x7F070164;
   /**
    * score, randomCount and delayCount hold the adjacent values 0x7F0701EB, 0x7F0701EC and
    * 0x7F0701ED, though they are declared far apart.
    */
   public static final int score = 0x7F0701EB;
   public static final int entry09 = 0x7F070213;
   public static final int entry10 = 0x7F0700C0;
   public static final int entry11 = 0x7F070167;
   public static final int entry12 = 0x7F0700A0;
   public static final int entry13 = 0x7F070168;
   public static final int entry14 = 0x7F070165;
   public static final int entry15 = 0x7F070166;
   public static final int binding = 0x7F0701E4;
   public static final int entry17 = 0x7F0701AB;
   /**
    * entry18, at low half 0x0091, is the smallest value here; entry04, at 0x026E, is the largest.
    */
   public static final int entry18 = 0x7F070091;
   public static final int entry19 = 0x7F0701FD;
   public static final int delayCount = 0x7F0701ED;
   /**
    * entry21 is one of ten scattered fields between entry17 and entry46 whose values fill
    * 0x7F0701A4 to 0x7F0701AD with no gap.
    */
   public static final int entry21 = 0x7F0701A8;
   public static final int entry22 = 0x7F070169;
   public static final int entry23 = 0x7F0700A5;
   public static final int entry24 = 0x7F070195;
   public static final int entry25 = 0x7F0701AD;
   public static final int entry26 = 0x7F07019B;
   public static final int entry27 = 0x7F07026C;
   public static final int entry28 = 0x7F0701A9;
   public static final int entry29 = 0x7F070216;
   public static final int entry30 = 0x7F070257;
   /**
    * refreshCount, trashSize and limit are likewise adjacent at 0x7F0701F9, 0x7F0701FA and
    * 0x7F0701FB.
    */
   public static final int refreshCount = 0x7F0701F9;
   public static final int entry32 = 0x7F0701A7;
   public static final int countdownCallback = 0x7F0701E7;
   public static final int entry34 = 0x7F070235;
   public static final int cacheSize = 0x7F0701B4;
   public static final int randomCount = 0x7F0701EC;
   public static final int limit = 0x7F0701FB;
   public static final int entry38 = 0x7F0701AA;
   public static final int entry39 = 0x7F0701A6;
   public static final int countdownTimer = 0x7F0701E5;
   public static final int entry41 = 0x7F0701A5;
   public static final int entry42 = 0x7F0701B3;
   public static final int entry43 = 0x7F0700B9;
   public static final int entry44 = 0x7F07026D;
   public static final int entry45 = 0x7F0701AC;
   public static final int entry46 = 0x7F0701A4;
   public static final int entry47 = 0x7F0700A4;
   public static final int entry48 = 0x7F0700AA;
   public static final int pendingUpdate = 0x7F0701C4;
   public static final int trashSize = 0x7F0701FA;
   public static final int entry51 = 0x7F07026B;
   public static final int entry52 = 0x7F070194;
}
