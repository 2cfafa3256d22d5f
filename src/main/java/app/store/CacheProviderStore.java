/*
 * Stores typed values by passing each get and put to a CacheProviderHandler built from the given
 * Context. Reads return the handler's result, and every put returns true without checking what the
 * handler did. Each method also calls one helper that works only on this object's public fields
 * and DebugLog. putLong calls it after storing and the rest call it before. No helper alters the
 * key, the value or the result.
 */
package app.store;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrivex.scanner.basic.cache.provider.CacheProviderHandler;

import app.log.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Key-value storage backed by {@link CacheProviderHandler}.
 */
public class CacheProviderStore extends BaseStore {

    @NonNull
    public final CacheProviderHandler cacheHandler;

    public CacheProviderStore(@NonNull Context context) {
        cacheHandler = new CacheProviderHandler(context);
    }

    public long total;
    public Map<Integer, Integer> valueMap;
    public int loopCount;
    public int bits;

    /**
     * Returns unless bits shifted left once is positive, which excludes zero, negatives and values
     * from 2^30 up. It then divides the field by 523 in place, e.g. 1046 to 2. For a quotient up
     * to 5 it logs true if the quotient is at least 1, else false.
     */
    public final void checkBits(){
        if((bits << 1) <= 0){
            return;
        }else{
            bits/=523;
        }
        if(bits > 5){
            return;
        }
        boolean contain = false;
        for(int i = 0 ; i < bits ; i++){
            if(i < 2){
                contain =true;
            }
        }
        DebugLog.logMessage("contain:" + contain);
    }

    /**
     * Refills valueMap on each call with keys 0 to 3 mapped to 0, 10, 20 and 30. The map is
     * therefore never empty, and the logged sum is 60, under the 100 cutoff.
     */
    public final synchronized void computeMapSum(){
        valueMap = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            valueMap.put(i, i * 10);
        }
        if(valueMap.isEmpty()){
            return;
        }
        int total = 0;
        for (Map.Entry<Integer, Integer> entry : valueMap.entrySet()) {
            total += entry.getValue();
            if (total > 100) {
                break;
            }
        }
        DebugLog.logValue(total);
    }

    /**
     * Adds 10 to the total field per call, because RED is the only listed color that matches and
     * the first branch takes it; e.g. 0 becomes 10 and is logged.
     */
    public final void sumColors(){
        long total = this.total;
        Vector<Integer> list = new Vector<>();
        list.add(Color.RED);
        list.add(Color.YELLOW);
        list.add(Color.LTGRAY);
        list.add(Color.BLUE);
        for(Integer color : list){
            if(color == Color.RED){
                total += 10;
            }else if(color == Color.RED){
                total += 20;
            }
        }
        this.total = total;
        DebugLog.logMessage("value:" + total);
    }

    /**
     * Empty, so the calls from putBytes, getDouble and getInt change nothing.
     */
    public final void resetState(){
    }

    /**
     * Both branches count five decrements, so 5 is always logged. loopCount ends at 44, or at 4 if
     * the increment reached 100; e.g. 0 gives 44, and each later call goes from 44 to 45 and back
     * to 44.
     */
    public final void countDown() {
        int count = 0;
        if (loopCount == 0) {
            loopCount = 0;
        } else {
            loopCount++;
        }
        if (loopCount >= 100) {
            loopCount = 10;
            while (loopCount-- > 5) {
                count++;
            }
        } else {
            loopCount = 50;
            while (loopCount-- > 45) {
                count++;
            }
        }
        DebugLog.logValue(count);
    }

    @Override
    public String getString(String key, @Nullable String defValue) {
        checkBits();
        return cacheHandler.getString(key, defValue);
    }

    @Override
    public boolean putInt(String key, int value) {
        checkBits();
        cacheHandler.putInt(key, value);
        return true;
    }

    @Override
    public boolean putDouble(String key, double value) {
        computeMapSum();
        cacheHandler.putDouble(key, value);
        return true;
    }

    @Override
    public boolean writeFlag(String key, boolean value) {
        computeMapSum();
        cacheHandler.putBoolean(key, value);
        return true;
    }

    @Override
    public boolean putBytes(String key, @Nullable byte[] value) {
        resetState();
        cacheHandler.putBytes(key, value);
        return true;
    }

    @Override
    public boolean readFlag(String key, boolean defValue) {
        countDown();
        return cacheHandler.getBoolean(key, defValue);
    }

    @Override
    public boolean putLong(String key, long value) {
        cacheHandler.putLong(key, value);
        sumColors();
        return true;
    }

    @Override
    public boolean putString(String key, @Nullable String value) {
        sumColors();
        cacheHandler.putString(key, value);
        return true;
    }

    @Override
    public double getDouble(String key, double defValue) {
        resetState();
        return cacheHandler.getDouble(key, defValue);
    }

    @Override
    public byte[] getBytes(String key, @Nullable byte[] defValue) {
        computeMapSum();
        return cacheHandler.getBytes(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        countDown();
        return cacheHandler.getLong(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        resetState();
        return cacheHandler.getInt(key, defValue);
    }
}
