package com.belrivex.scanner.egnlib.viruskill;

import androidx.activity.ComponentActivity;

import com.belrivex.scanner.basic.cmdline.GlobalDefine;
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem;

import java.util.List;

/**
 * The virus engine as the scan screens see it: start and cancel a scan, per-type counts, removal
 * of a found item, and one listener shape for every event.
 */
public interface IVirusEngine {

    /** The value is the function id of the screen that runs this scan type. */
    enum ScanType {
        FastScan(GlobalDefine.SFunctionId.VirusQuick.getValue()),
        FullSCan(GlobalDefine.SFunctionId.VirusFull.getValue());

        private final int value;

        ScanType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public long toLong() {
            return value;
        }
    }

    enum Status {
        Null,
        Scanning,
        ScanFinish
    }

    enum FinishType {
        Normal,
        Error,
        Cancelled,
        Interrupted
    }

    /** Every call comes on the main thread. */
    interface Listener {
        /** A scanned app's package name or a scanned file's path. */
        void onItemFound(String name);

        /** A scanned item (found threats and safe items alike). */
        void onItemDispatched(VirusItem item);

        /** The result of requestDelete or ignoreItem for the item. */
        void onItemRemoved(VirusItem item, boolean removed);

        /** The threats found by the scan. */
        void onFinished(List<VirusItem> items, FinishType finishType, int errorCode);
    }

    int getTotalCount();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getCount(VirusItem.ItemType type);

    void start();

    void cancelScan();

    /** Uninstalls the app or deletes the file of the item. */
    void requestDelete(ComponentActivity activity, VirusItem item);

    /** Keeps the item off later scans' lists. */
    void ignoreItem(VirusItem item);

    /** Number of threats of the current or last scan. */
    int getThreatLevel();
}
