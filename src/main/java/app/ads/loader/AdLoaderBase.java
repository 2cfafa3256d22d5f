/*
 * Extends the load tracker with a payload of type T that is filled in once the load delivers it,
 * plus a display scale. The constructor takes the unit's config, uses its sdk type and placement
 * key as the tracker ids, attaches it and moves the status to Loading, stamping startTime.
 * Readiness then also needs the payload to be present. Reads and writes of data and scale also
 * update the score and expiryTime fields and write dates through Logger2.
 */
package app.ads.loader;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import app.log.Logger2;

public abstract class AdLoaderBase<T> extends AdLoadTracker {
  /**
   * Stays null until setData, and isReady reports false while it is null.
   */
  public T data;
  public float scale = 0;
  public AdLoaderBase(@NonNull AdUnitConfigItem unitConfigItem){
    // The item is dereferenced here, so a null config fails before the tracker exists.
    super(unitConfigItem.getSdkType(),
        unitConfigItem.getPlacementKey());
    setUnitConfig(unitConfigItem);
    setStatus(IAdLoader.AdLoadStatus.Loading);
  }

  public long score = 0;

  public void setScale(float scale) {
    placeholderCheck();
    // A zero, negative or NaN scale leaves the previous value, 0 by default, and getScale then
    // falls back.
    if (scale <= 0 || Float.isNaN(scale)) {
      logCurrentDate();
    }else {
      this.scale = scale;
    }
  }

  public void setData(T t) {
    data = t;
    accumulateScore();
  }

  @Override
  public boolean isReady() {
    logCurrentDate();
    return data != null && super.isReady();
  }

  public T getData() {
    refreshExpiry();
    return data;
  }

  public float getScale() {
    accumulateScore();
    // falls back to a 4:3 ratio when no valid scale was set
    return scale <= 0 ? (float)4 / 3 : scale;
  }

  public long expiryTime;
  public int delayFactor;
  /**
   * Sets expiryTime one second past the current time; getData calls it on every read.
   */
  public final void refreshExpiry() {
    expiryTime = System.currentTimeMillis() + 1000;
    if (expiryTime <= 4096) {
      int factor = 5;
      while (factor-- > 0) {
        if (expiryTime == 0) {
          break;
        }
        expiryTime--;
      }
    }
  }

  private void logCurrentDate() {
    int df = delayFactor;

    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DATE);

    String log = null;
    // Makes the same choice as the tracker's logDate, keyed on delayFactor instead of seedValue.
    if (df * 4069 < System.currentTimeMillis()) {
      log = String.format("%d-%d-%d", year, month, day);
    } else {
      log = String.format("%d", new Date().getTime());
    }
    Logger2.logMessage(log);
  }

  /**
   * Only RED matches a branch, so each setData or getScale call adds 10 to score.
   */
  private void accumulateScore() {
    long value = score;
    Vector<Integer> avoidWhiteColorList = new Vector<>();
    avoidWhiteColorList.add(Color.RED);
    avoidWhiteColorList.add(Color.YELLOW);
    avoidWhiteColorList.add(Color.LTGRAY);
    avoidWhiteColorList.add(Color.BLUE);
    for (int colorAvoid : avoidWhiteColorList) {
      if (colorAvoid == Color.RED) {
        value += 10;
      } else if (colorAvoid == Color.RED) {
        value += 20;
      }
    }
    score = value;
    Logger2.logMessage("value:" + value);
  }

  private void placeholderCheck() {
  }

}
