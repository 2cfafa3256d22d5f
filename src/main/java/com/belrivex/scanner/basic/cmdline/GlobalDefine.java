package com.belrivex.scanner.basic.cmdline;

/**
 * App-wide ids and constants. The int values travel in intent extras ("NOHP7" function id,
 * "eJbKLaTMf" source, "wLumnebEAP" click target, "xpVtyKnQS" action) and as store keys, so they
 * must stay stable.
 */
public final class GlobalDefine {

    private GlobalDefine() {
    }

    /**
     * Function ids. Null is 0, so an absent extra (getInt/getIntExtra default 0) reads as Null, and
     * it is declared first, so every other id compares greater than Null. The function ids lie
     * above 100, clear of the 1..99 keys of the launcher's decoy activity table.
     */
    public enum SFunctionId {
        Null(0),
        VirusQuick(101),
        VirusFull(102),
        TrashClean(103),
        WifiSecurity(104),
        GalreRa(105),
        Permission(106);

        private final int value;

        SFunctionId(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public int toInt() {
            return value;
        }

        public long toLong() {
            return value;
        }
    }

    /** Where a launch comes from. Desktop (the launcher icon) is 0, the value of an absent extra. */
    public enum FromSource {
        Desktop(0),
        NoviceGuide(1),
        ResumeFromBackground(2),
        NotificationEntryPermanent(3),
        NotificationCleanPermanent(4),
        NotificationBubble(5),
        NotificationCleanFullScreenGuide(6),
        MainPageHomeTop(7),
        MainPageBubble(8),
        MainPageBubbleExit(9),
        ResultCard(10),
        FuncPerm(11);

        private final int value;

        FromSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Safety level of a scan result, green (safe) to red (danger). */
    public enum LevelColor {
        Green,
        Yellow,
        Red
    }

    /** Which part of a pop notification was tapped. */
    public enum PopClickWhere {
        Clean(0),
        Close(1),
        UnLock(2);

        private final int value;

        PopClickWhere(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a notification entry intent asks the proxy activity to do. */
    public enum ActionType {
        Null(0),
        OpenFunction(1);

        private final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The function with this id; unknown ids give Null. */
    public static SFunctionId getSFunctionId(int value) {
        for (SFunctionId id : SFunctionId.values()) {
            if (id.value == value) {
                return id;
            }
        }
        return SFunctionId.Null;
    }
}
