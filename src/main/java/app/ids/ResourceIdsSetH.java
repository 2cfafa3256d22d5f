/*
 * Holds forty-one int id constants sharing the high half 0x7F0A, with low halves from 0x00DA in
 * entry14 to 0x03BC in entry03. Eleven positions carry non-entryNN names, the same eleven as in
 * ResourceIdsSetG, but with this class's values, so switching the qualifier between the two
 * classes yields a different id under the same name.
 */
package app.ids;

public final class ResourceIdsSetH {
   public static final int entry01 = 0x7F0A025F;
   public static final int entry02 = 0x7F0A0241;
   public static final int entry03 = 0x7F0A03BC;
   public static final int entry04 = 0x7F0A0244;
   public static final int score = 0x7F0A039C;
   public static final int entry06 = 0x7F0A0242;
   public static final int entry07 = 0x7F0A0248;
   public static final int entry08 = 0x7F0A00EC;
   public static final int entry09 = 0x7F0A024A;
   public static final int entry10 = 0x7F0A0245;
   public static final int entry11 = 0x7F0A0247;
   public static final int binding = 0x7F0A0340;
   public static final int entry13 = 0x7F0A0270;
   public static final int entry14 = 0x7F0A00DA;
   public static final int delayCount = 0x7F0A03B8;
   public static final int entry16 = 0x7F0A026A;
   public static final int entry17 = 0x7F0A0252;
   public static final int entry18 = 0x7F0A0117;
   public static final int entry19 = 0x7F0A025E;
   public static final int entry20 = 0x7F0A0275;
   public static final int entry21 = 0x7F0A0260;
   public static final int entry22 = 0x7F0A026B;
   public static final int refreshCount = 0x7F0A03B9;
   public static final int entry24 = 0x7F0A0269;
   public static final int countdownCallback = 0x7F0A0351;
   public static final int cacheSize = 0x7F0A027B;
   /**
    * randomCount, delayCount, refreshCount, trashSize and limit fill 0x7F0A03B7 to 0x7F0A03BB in
    * that numeric order, and entry03 follows at 0x7F0A03BC; score sits apart at 0x7F0A039C.
    */
   public static final int randomCount = 0x7F0A03B7;
   public static final int limit = 0x7F0A03BB;
   public static final int entry29 = 0x7F0A026E;
   public static final int entry30 = 0x7F0A0268;
   /**
    * countdownTimer and countdownCallback are adjacent here, 0x7F0A0350 and 0x7F0A0351, unlike in
    * ResourceIdsSetG.
    */
   public static final int countdownTimer = 0x7F0A0350;
   public static final int entry32 = 0x7F0A0267;
   public static final int entry33 = 0x7F0A0277;
   public static final int entry34 = 0x7F0A0240;
   public static final int entry35 = 0x7F0A0271;
   public static final int entry36 = 0x7F0A0261;
   public static final int entry37 = 0x7F0A00F5;
   public static final int entry38 = 0x7F0A0118;
   public static final int pendingUpdate = 0x7F0A02E3;
   public static final int trashSize = 0x7F0A03BA;
   public static final int entry41 = 0x7F0A025C;
}
