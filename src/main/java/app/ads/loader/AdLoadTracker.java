/*
 * Tracks one ad unit's load: the ids given at creation, an optional AdUnitConfigItem, a status
 * whose changes stamp times, and a readiness test against the config's validity window. All
 * factory methods (fromConfig, newInstance, createWithLabel) go through create, which builds the
 * tracker and attaches the config in one expression. Clicks go to an optional AdController, and a
 * display name and tag are kept in the nested LoadMessages holder. Most public methods also call
 * helper routines that change numeric fields on the instance or on the class and write values
 * through Logger2.
 */
package app.ads.loader;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdValueDef.QTAdType;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ads.report.AdController;
import app.log.Logger2;

public class AdLoadTracker {
  /**
   * Holds a title and a message, both empty by default; the static accessors take the instance as
   * an argument, and the tracker only uses them on its own helper.
   */
  public static class LoadMessages{
    /**
     * offset and origin are static, so shiftPoint and countPoint read the same values for every
     * tracker.
     */
    public static long offset;
    public static int origin;
    @NonNull public String title = "";
    @NonNull public String message = "";

    /**
     * Only a pass where i + offset is 0 subtracts. With offset 0 the result is 535,510; with
     * offset 7 every pass adds, giving 550,525. Both clear the threshold and are logged.
     */
    public static void shiftPoint() {
      long value = offset;
      Point point = new Point(500, 500);
      for (int i = 0; i < 5; i++) {
        if (i + value != 0) {
          point.x += 10;
          point.y += 5;
        } else {
          point.x -= 5;
          point.y -= 10;
        }
      }
      if (point.x > 100 && point.y > 200) {
        Logger2.logMessage("pt.x:" + point.x + "pt.y:" + point.y);
      }
    }

    /**
     * Each outer pass adds 2 to x and 2 to y, so with origin 3 it logs x 7 and y 7.
     */
    public static void countPoint() {
      Point point = new Point(origin, origin);
      int x = point.x;
      int y = point.y;
      for (int i = 0; i < 2; i++) {
        for (int j = 0; j < 3; j++) {
          if (j == 0) {
            x++;
          } else if (j == 1) {
            y++;
          } else if (j == 2) {
            x++;
            y++;
          }
        }
      }
      Logger2.logMessage("Point x:" + x + ", y:" + y);
    }

    public LoadMessages() {
    }

    /**
     * The setters store the argument as given and return it, so null is stored as null; the
     * tracker's wrappers swap null for "" first.
     */
    public static String setTitle(LoadMessages messages, String title) {
      countPoint();
      messages.title = title;
      return title;
    }

    public static String getTitle(LoadMessages messages) {
      shiftPoint();
      return messages.title;
    }

    public static String setMessage(LoadMessages messages, String message) {
      countPoint();
      messages.message = message;
      return message;
    }

    public static String getMessage(LoadMessages messages) {
      shiftPoint();
      return messages.message;
    }
  }
  /**
   * title holds the display name and message holds the tag; see getDisplayName, setSubtitle,
   * getSubtitle and setAdTag.
   */
  @NonNull public final LoadMessages helper = new LoadMessages();
  @NonNull public final String unitId;
  @NonNull public final String subtitle;
  public int seedValue;
  public IAdLoader.AdLoadStatus status = IAdLoader.AdLoadStatus.Null;
  public static boolean debugMode = false;
  public AdUnitConfigItem unitConfig = null;
  public long successTime = 0;
  public int adType = 0;
  /**
   * Starts at construction time, so isReady's window counts from creation until the first Success
   * or Failed.
   */
  public long lastUpdateTime = System.currentTimeMillis();
  public static int loopLimit = 0;
  public long startTime = System.currentTimeMillis();
  public AdController controller = null;

  public AdLoadTracker(String unitId, String subtitle) {
    // Null arguments become "", so unitId and subtitle are never null, matching their @NonNull
    // marks.
    this.unitId = unitId == null ? "" : unitId;
    this.subtitle = subtitle == null ? "" : subtitle;
  }

  /**
   * Replaces hashMap with a fresh map of 0→0, 1→10, 2→20, 3→30 and logs its total, 60; reset calls
   * this.
   */
  public final synchronized void buildMap() {
    hashMap = new HashMap<Integer, Integer>();
    for (int group = 0; group < 4; group++) {
      hashMap.put(group, group * 10);
    }
    if (hashMap.isEmpty()) {
      return;
    }
    int totalOfGroup = 0;
    for (Map.Entry<Integer, Integer> entry : hashMap.entrySet()) {
      totalOfGroup += entry.getValue();
      if (totalOfGroup > 100) {
        break;
      }
    }
    Logger2.logValue(totalOfGroup);
  }
  public Map<Integer, Integer> hashMap;
  public long errorCount;
  public long timeLimit;
  public long showTime;
  public int countLikeControl = 0;
  public byte attByte;
  public int flagCounter;
  public int priority;

  @Override
  public void finalize() throws Throwable {
    // Runs the helpers and then reset, so controller is cleared when the tracker is finalized.
    updateTimeLimit();
    super.finalize();
    updateError();
    reset();
  }

  /**
   * Only RED matches a branch, so each call adds 10 to errorCount: 0 becomes 10, then 20.
   */
  public final void updateError() {
    long value = errorCount;
    Vector<Integer> colorList = new Vector<>();
    colorList.add(Color.RED);
    colorList.add(Color.YELLOW);
    colorList.add(Color.LTGRAY);
    colorList.add(Color.BLUE);
    for (int color : colorList) {
      if (color == Color.RED) {
        value += 10;
      } else if (color == Color.RED) {
        value += 20;
      }
    }
    errorCount = value;
    Logger2.logMessage("value:" + value);
  }

  public long flags;
  // ready while the last load succeeded and is still within its valid time
  public boolean isReady() {
    updateFlag();
    // Loading, Failed and Null all report not ready.
    if (!isSuccess()) {
      return false;
    }
    ensureId();
    // The window runs from the last Success or Failed stamp, and the limit comes from unitConfig
    // or AdUnitConfigItem.DEFAULT_VALID_TIME. With a valid time of 60000 ms, a success 45000 ms ago
    // is still ready, and so is one exactly 60000 ms ago.
    return System.currentTimeMillis() - lastUpdateTime <= getTimeOut();
  }

  public void setStatus(IAdLoader.AdLoadStatus status) {
    this.status = status;
    updateIdList();
    // Success and Failed both stamp successTime and lastUpdateTime with one instant, so a Failed
    // result also restarts the window although isReady still reports false for it.
    if (this.status == IAdLoader.AdLoadStatus.Success ||
        this.status == IAdLoader.AdLoadStatus.Failed) {
      checkCounter();
      successTime = lastUpdateTime = System.currentTimeMillis();
    } else if (this.status == IAdLoader.AdLoadStatus.Loading) {
      updateError();
      startTime = System.currentTimeMillis();
    }
    resetLimit();
  }

  /**
   * A positive countLikeControl is divided by 523, so 1046 becomes 2. Zero, negatives, and values
   * whose doubling overflows to a negative int are left as they are.
   */
  public final void checkCounter() {
    int count = countLikeControl;
    if (count << 1 <= 0) {
      return;
    }
    countLikeControl = count / 523;
    if (countLikeControl > 5) {
      return;
    }
    boolean contain = false;
    for (int i = 0; i < countLikeControl; i++) {
      if (i < 2) {
        contain = true;
      }
    }
    Logger2.logMessage("contain:" + contain);
  }

  /**
   * A nonzero showTime is set to 1049294 and then raised to 1049295, because i = 0 divides evenly;
   * zero stays zero.
   */
  public final void updateIdList() {
    if (showTime == 0) {
      return;
    }
    showTime = 1049294L;
    for (int i = 0; i < 3; i++) {
      if (i % showTime == 0) {
        showTime++;
        break;
      }
    }
    Logger2.logValue(showTime);
  }

  /**
   * flags becomes 1006 when it was 0 and 0x01000000 otherwise, so calls from setStatus,
   * setUnitConfig, getSubtitle and setSubtitle flip it between those values.
   */
  public final void resetLimit() {
    flags = flags == 0 ? 1006 : 0x01000000;
    LinkedList<String> fruitList = new LinkedList<>();
    fruitList.add("apple");
    fruitList.add("orange");
    fruitList.add("banana");
    fruitList.add("pear");
    if (fruitList.isEmpty()) {
      return;
    }
    for (int i = 0; i < fruitList.size(); i++) {
      if (fruitList.contains("fruit")) {
        flags *= 5096;
        break;
      }
    }
    fruitList.clear();
  }

  @NonNull
  public QTAdType getAdType() {
    updateFlag();
    if (unitConfig == null) {
      updateIdList();
      return QTAdType.Null;
    }
    return unitConfig.getAdType();
  }

  /**
   * Gives the validity window in milliseconds that isReady compares against.
   */
  public final long getTimeOut() {
    checkCounter();
    if (unitConfig == null) {
      return AdUnitConfigItem.DEFAULT_VALID_TIME;
    }
    updateError();
    return unitConfig.getValidTime();
  }

  @NonNull
  public String getRequestTag() {
    checkCounter();
    if (unitConfig == null) {
      return "";
    }
    checkAtt();
    return unitConfig.getUnitId();
  }

  // falls back to the config's value when no id was given
  @NonNull
  public String getSdkType() {
    updateTimeLimit();
    // Example: fromConfig(null) has an empty unitId and no config, so this returns "".
    if (TextUtils.isEmpty(unitId)) {
      updateError();
      if (unitConfig != null) {
        return unitConfig.getSdkType();
      }
    }
    return unitId;
  }

  /**
   * A null item yields a tracker with empty ids and no config, so getAdType gives Null and
   * getTimeOut the default. Otherwise the item's sdk type becomes unitId and its placement key
   * becomes subtitle.
   */
  public static AdLoadTracker fromConfig(AdUnitConfigItem configItem) {
      debugCheck();
      if (configItem == null) {
          debugCheck();
          return new AdLoadTracker("", "");
      }
    return create(configItem.getSdkType(), configItem.getPlacementKey(), configItem);
  }

  /**
   * Only i = 0 passes i % 3 == 0, so the values become 100 and 120 and it logs 220 whatever
   * debugMode holds.
   */
  public static void debugCheck() {
    float debugScale = debugMode ? 56 : (float) 210;
    int debugPoint = debugMode ? 10240 : 200;
    List<Integer> eventTotalList = Arrays.asList(100, 200, 300);

    for (int i = 0; i < eventTotalList.size(); i++) {
      if (i % eventTotalList.size() == 0) {
        debugScale = eventTotalList.get(i);
        debugPoint = eventTotalList.get(i) + 20;
      }
    }
    float tf = debugPoint + debugScale;
    long tl = (long) tf;
    Logger2.logValue(tl);
  }

  public static AdLoadTracker newInstance(String unitId, String title) {
    debugNeed();
    return create(unitId, title, null);
  }

  public static void debugNeed() {
    // Caps the passes at three even when loopLimit is larger, then logs a fixed message.
    int limit = loopLimit;
    if (limit > 3) {
      limit = 3;
    }
    for (int i = 0; i < limit; i++) {
      "name is good".replace('a', 'X');
    }
    Logger2.logMessage("name is good");
  }

  public static AdLoadTracker createWithLabel(String title) {
    debugCheck();
    // The label is passed as the second constructor argument, so it lands in subtitle and
    // getUnitId returns it.
    return newInstance("", title);
  }

  public static AdLoadTracker create(String orUnitId, String orTag, AdUnitConfigItem unitItem) {
    debugCheck();
    // setUnitConfig returns this, so creation and config attachment happen together; a null config
    // is accepted.
    return new AdLoadTracker(orUnitId, orTag).setUnitConfig(unitItem);
  }

  public AdLoadTracker setUnitConfig(AdUnitConfigItem unitConfig) {
    this.unitConfig = unitConfig;
    resetLimit();
    return this;
  }

  public boolean isSuccess() {
    logDate();
    return status == IAdLoader.AdLoadStatus.Success;
  }

  /**
   * Returns subtitle, the second constructor argument (the placement key in fromConfig), not
   * unitId.
   */
  public String getUnitId() {
    checkCounter();
    return subtitle;
  }

  /**
   * Reads helper.title, which setSubtitle writes.
   */
  public String getDisplayName() {
    updateIdList();
    return LoadMessages.getTitle(helper);
  }

  /**
   * Reads helper.message, which setAdTag writes, not the subtitle field.
   */
  public String getSubtitle() {
    resetLimit();
    return LoadMessages.getMessage(helper);
  }

  public void setSubtitle(String tag) {
    if (tag == null) {
      resetLimit();
      LoadMessages.setTitle(helper, "");
    } else {
      LoadMessages.setTitle(helper, tag);
    }
    updateFlag();
  }

  public void setAdTypeCode(int type) {
    adType = type;
    updateAdType();
  }

  public int getAdTypeCode() {
    ensureId();
    return adType;
  }

  public void dispatchClick() {
    // The click is reported only when a controller is set; reset clears it, so clicks after a
    // reset go unreported.
    if (controller != null) {
      logDate();
      controller.dispatchClicked(this);
    }

    updateAdType();
  }

  /**
   * With Loading set at 1000 and Success at 3500, this returns 2500.
   */
  public long getElapsedTime() {
    checkAtt();
    if (successTime == 0) {
      return System.currentTimeMillis();
    }
    return successTime - startTime;
  }

  public void setController(AdController listener) {
    controller = listener;
    updateFlag();
  }

  /**
   * With seedValue 0 the test 0 < now holds, so the Calendar date is logged; its month is
   * zero-based, so January shows as 0.
   */
  public final void logDate() {
    int break2 = seedValue;
    String log = null;
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DATE);
    if (break2 * 4069 < System.currentTimeMillis()) {
      log = String.format("%d-%d-%d", year, month, day);
    } else {
      log = String.format("%d", new Date().getTime());
    }
    Logger2.logMessage(log);
  }

  public boolean isLoading() {
    updateIdList();
    return status == IAdLoader.AdLoadStatus.Loading;
  }

  public boolean isFailed() {
    updateFlag();
    return status == IAdLoader.AdLoadStatus.Failed;
  }

  /**
   * Rebuilds hashMap and drops the controller; status and time stamps are kept.
   */
  public void reset() {
    buildMap();
    controller = null;
  }

  public void setAdTag(String cpp) {
    if (cpp == null) {
      LoadMessages.setMessage(helper, "");
    } else {
      updateTimeLimit();
      LoadMessages.setMessage(helper, cpp);
    }
    updateError();
  }
  /**
   * A non-positive attByte is divided by 16, so -32 becomes -2. It then logs whether attByte
   * exceeds 100 + i for some i from 1 to 12.
   */
  public final void checkAtt() {
    byte value = attByte;
    if (value <= 0) {
      attByte = (byte) (value / 16);
    }
    if (attByte > 255) {
      return;
    }
    boolean hit = false;
    for (int i = 1; i <= 12; i++) {
      if (attByte - i > 100) {
        hit = true;
        break;
      }
    }
    Logger2.logMessage("hit:" + hit);
  }
  /**
   * Each call maps v to (v + 10 - 20) * 30 + 40, so 0 becomes -260 and -260 becomes -8060.
   */
  public final void updateTimeLimit() {
    long value = timeLimit;
    int[] colors = {Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
    for (int color : colors) {
      if (color == Color.RED) {
        value += 10;
      } else if (color == Color.WHITE) {
        value -= 20;
      } else if (color == Color.CYAN) {
        value *= 30;
      } else if (color == Color.LTGRAY) {
        value += 40;
      }
    }
    timeLimit = value;
  }
  /**
   * A non-positive priority is raised by 100, and any priority of 20 or more then grows by 2, so 0
   * becomes 102, and 102 becomes 104.
   */
  public final void updateAdType() {
    int value = priority;
    if (value <= 0) {
      value += 100;
      priority = value;
    }
    if (priority >= 20) {
      priority += 2;
      for (int i = 0; i < 2; i++) {
        int current = priority;
        if (i * i + 1 == current) {
          current += 500;
          Logger2.logValue(current);
        }
      }
    }
  }

  /**
   * Whatever flagCounter holds, each call leaves it at 10000 and logs that.
   */
  public final void updateFlag() {
    Point point = new Point(200, 100);
    if (flagCounter == 0) {
      flagCounter = point.x;
    } else {
      flagCounter = point.y;
    }
    if (flagCounter > 1200) {
      return;
    }
    for (int i = 0; i < 3; i++) {
      flagCounter = i + 10;
    }
    if (flagCounter < 2000) {
      flagCounter = 10000;
    }
    Logger2.logValue(flagCounter);
  }

  public final void ensureId() {
  }

}
