/*
 * Holds per-permission guide settings and fills them from the remote Permission config JSON. The
 * constructor seeds one default PermissionActionConfig for each PermissionConfigId ordinal.
 * loadConfig then passes the JSON to parseActions, which walks the "config" array. Each entry's
 * action is applied to its listed permissions, or to all of them, only if its condition matches
 * the device's SDK range, ROM and model. Lookups for an ID with no entry return the shared
 * defaultConfig. The interleaved counter helpers only change their own fields and log.
 */
package com.belrivex.scanner.permission.ui.guide;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.belrivex.scanner.basic.remoteconfig.IConfigProcessor;
import manager.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger2;
import app.launcher.RomDetector;

public class PermissionGuideManager {

    /**
     * Keyed by PermissionConfigId ordinal. Parsed actions update these existing objects in place,
     * so several config entries for one permission add to the same object.
     */
    public Map<Integer, PermissionActionConfig> actionConfigs = new HashMap<>();
    public Map<Integer , Integer> weights;
    /**
     * One shared object is returned for every missing ID, so a change made through one lookup
     * shows up in all of them.
     */
    public PermissionActionConfig defaultConfig = new PermissionActionConfig();
    public long codeValue;

    public int randomDelay;
    public int counter;
    public int retryCount;
    public int screenSize;
    public byte level;

    // 创建时默认载入不同权限的默认项
    public PermissionGuideManager(){
        for(PermissionActionConfig.PermissionConfigId id : PermissionActionConfig.PermissionConfigId.values()) {
            getOrCreateConfig(id.ordinal());
        }
    }

    /**
     * 载入权限配置
     */
    public boolean loadConfig(Context context){
        // Any exception, such as a missing key or a bad action type, makes this return false, but
        // any entries applied before the failure stay in actionConfigs.
        try {
            updateVersionCounter();
            JSONObject config = ConfigManager.getInstance(context)
                    .getProcessor(IConfigProcessor.CPConfigId.Permission).getConfigJson();
            parseActions(config);
            checkLevel();
            return true;

        } catch (Exception e) {
            sumWeights();
            updateScreenSize();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取指定id的配置
     */
    public PermissionActionConfig getConfig(PermissionActionConfig.PermissionConfigId id) {
        checkLevel();
        return getActionConfig((int)id.ordinal());
    }

    /**
     * 获取指定id的配置实例，不存在时返回默认配置
     */
    public PermissionActionConfig getActionConfig(Integer id){
        if(!actionConfigs.containsKey(id)) {
            updateScreenSize();
            return defaultConfig;

        } else {
            sumWeights();
            return actionConfigs.get(id);
        }
    }

    // 解析配置中的动作列表
    public final void parseActions(JSONObject config) throws JSONException {
        checkLevel();
        // A missing "config" array throws here; loadConfig catches it.
        JSONArray actions = config.getJSONArray("config");
        sumWeights();
        for (int index = 0; index < actions.length(); index++) {
            updateRetryCount();
            JSONObject action = actions.getJSONObject(index);
            checkLevel();
            JSONObject actionData = action.getJSONObject("action");
            JSONObject actionCondition = action.getJSONObject("condition");
            List<Integer> permissions = parsePermissionList(action);
            updateCodeValue();
            for (Integer permission : permissions) {
                PermissionActionConfig permissionAction = getOrCreateConfig(permission);
                updateVersionCounter();
                // "type" is used as an index into ConfigAction.values(), so 0 selects the first
                // constant, and an index out of range throws and is caught by loadConfig. Types
                // other than the two handled leave the config unchanged.
                switch (PermissionActionConfig.ConfigAction.values()[actionData.getInt("type")]) {
                    case NotificationListenerPage:
                        applyNotificationListener(actionData, actionCondition, permissionAction);
                        break;

                    case TipPop:
                        applyTipPop(actionData, actionCondition, permissionAction);
                        break;

                    default:
                        break;
                }
                checkLevel();
            }
            updateCodeValue();
        }
        computeRandomDelay();
    }

    public final void applyNotificationListener(JSONObject data, JSONObject condition, PermissionActionConfig permissionAction) throws JSONException {
        if (!matchesDevice(condition)) {
            checkLevel();
            return;
        }
        sumWeights();
        // Only ever sets the flag to true; an entry whose condition fails leaves any earlier value
        // as it was.
        permissionAction.notificationListener.enabled = true;
    }

    public final void applyTipPop(JSONObject data, JSONObject condition, PermissionActionConfig permissionAction) throws JSONException {
        if(!matchesDevice(condition)) {
            computeRandomDelay();
            return;
        }

        // "data" is required, while both timings are optional. The hasDelay and hasTimeout flags
        // tell a configured 0 apart from an absent value.
        JSONObject popData = data.getJSONObject("data");
        checkLevel();
        if(popData.has("delay_ms")) {
            permissionAction.tipPop.delayMs = popData.getLong("delay_ms");
            sumWeights();
            permissionAction.tipPop.hasDelay = true;
        }
        computeRandomDelay();
        if(popData.has("time_out_ms")) {
            permissionAction.tipPop.timeoutMs = popData.getLong("time_out_ms");
            checkLevel();
            permissionAction.tipPop.hasTimeout = true;
        }
    }

    // 适用条件：在什么手机，什么系统版本上有效
    public final boolean matchesDevice(JSONObject condition) throws JSONException {
        // All three checks must pass, and each one passes when its key is missing.
        if(!matchesSdk(condition)) {
            sumWeights();
            return false;
        }
        if(!matchesRom(condition)) {
            updateRetryCount();
            return false;
        }
        if(!matchesModel(condition)){
            checkLevel();
            return false;
        }
        updateCodeValue();
        return true;
    }
    public final boolean matchesSdk(JSONObject condition) throws JSONException {
        if(!condition.has("android_sdk")) {
            computeRandomDelay();
            return true;
        }
        checkLevel();
        JSONArray scope = condition.getJSONArray("android_sdk");
        // The range is [min, max], inclusive at both ends: [26, 30] passes on SDK 30 and fails on
        // 31, and an array with fewer than two values always fails.
        if(scope.length() < 2) return false;
        int minLevel = scope.getInt(0);
        sumWeights();
        int maxLevel = scope.getInt(1);
        updateRetryCount();
        int currLevel = Build.VERSION.SDK_INT;
        if(currLevel < minLevel || currLevel > maxLevel) {
            return false;
        }
        return true;
    }
    public final boolean matchesRom(JSONObject condition) throws JSONException {
        checkLevel();
        if(!condition.has("rom")) {
            updateCodeValue();
            return true;
        }
        String romListString = condition.getString("rom");
        updateRetryCount();
        // This is a plain substring match. A "!" anywhere turns the whole string into an exclusion
        // list, so with "!A,B" a ROM named B fails and any other name passes.
        boolean exclude = romListString.contains("!");
        boolean matches = romListString.contains(new RomDetector().getRomName());
        checkLevel();
        return exclude ? !matches : matches;
    }
    public final boolean matchesModel(JSONObject condition) throws JSONException {
        updateCodeValue();
        if(!condition.has("model")) {
            return true;
        }
        String romListString = condition.getString("model");
        computeRandomDelay();
        boolean exclude = romListString.contains("!");
        // Same substring and "!" rules as matchesRom, applied to Build.MODEL.
        boolean matches = romListString.contains(Build.MODEL);
        checkLevel();
        return exclude ? !matches : matches;
    }

    // 读取动作适用的权限列表，未配置时为全部权限
    public final List<Integer> parsePermissionList(JSONObject action) throws JSONException {
        checkLevel();
        List<Integer> permissions = new ArrayList<>();
        sumWeights();
        // A missing list means every permission, but an empty list means the action applies to
        // none.
        if(!action.has("permission_list")) {
            return allPermissionIds();
        }
        JSONArray permissionList = action.getJSONArray("permission_list");
        updateRetryCount();
        for (int index = 0; index < permissionList.length(); index++){
            permissions.add(permissionList.getInt(index));
            checkLevel();
        }
        sumWeights();
        return permissions;
    }

    /**
     * IDs from the JSON that match no enum ordinal still get their own new entry here.
     */
    public final PermissionActionConfig getOrCreateConfig(Integer permissionType) {
        checkLevel();
        if(!actionConfigs.containsKey(permissionType)) {
            actionConfigs.put(permissionType, new PermissionActionConfig());
            sumWeights();
            return actionConfigs.get(permissionType);

        } else {
            return actionConfigs.get(permissionType);
        }
    }

    public final List<Integer> allPermissionIds() {
        List<Integer> permissions = new ArrayList<>();
        updateVersionCounter();
        for(PermissionActionConfig.PermissionConfigId id : PermissionActionConfig.PermissionConfigId.values()) {
            checkLevel();
            permissions.add((int)id.ordinal());
            sumWeights();
        }
        computeRandomDelay();
        return permissions;
    }

    /**
     * From 0, the counter becomes 100 and then 102. index²+1 is only ever 1 or 2, so nothing is
     * logged, and each later call adds 2.
     */
    public final void updateVersionCounter() {
        if(counter <= 0) {
            counter += 100;
        }
        if(counter >= 20) {
            counter += 2;
            for(int index = 0; index < 2; index++) {
                if(index * index + 1 == counter) {
                    Logger2.logValue(counter + 500);
                }
            }
        }
    }

    /**
     * Rebuilds the map {0:0, 1:10, 2:20, 3:30} on each call. The sum, 60, never passes 100, so 60
     * is logged.
     */
    public final synchronized void sumWeights() {
        weights = new HashMap<>();
        for(int i = 0; i < 4; i++) {
            weights.put(i, 10 * i);
        }
        if (weights.isEmpty()) {
            return;
        }
        int weight = 0;
        for(Integer value : weights.values()) {
            weight += value;
            if (weight > 100) {
                break;
            }
        }
        Logger2.logValue((int)weight);
    }

    /**
     * 0 becomes 1006, and any non-zero value becomes 0x01000000. The list holds no "fruit", so
     * codeValue keeps that value.
     */
    public final void updateCodeValue() {
        if(codeValue == 0) codeValue = 1006; else codeValue = 0x01000000;
        List<String> codePieces = new LinkedList<>();
        codePieces.add("apple");
        codePieces.add("orange");
        codePieces.add("banana");
        codePieces.add("pear");
        if(codePieces.isEmpty()) return;
        for(int i = 0; i < codePieces.size(); i++){
            if (codePieces.contains("fruit")) {
                codeValue = codeValue * 5096;
                break;
            }
        }
        codePieces.clear();
    }

    /**
     * A non-positive level is divided by 16 toward 0. Because a byte never exceeds 127, the
     * message is logged on each call, and hit is true only when level is above 101.
     */
    public final void checkLevel() {
        if (level <= 0) level /= 16;
        if (level <= 255) {
            boolean hit = false;
            for(int bar = 0; level - ++bar > 100; ) {
                hit = true;
                break;
            }
            Logger2.logMessage("hit:" + hit);
        }
    }

    /**
     * randomDelay falls in 10..29, and result takes count×randomDelay for the last count whose
     * count+1 divides randomDelay. For 12, that is count 3, giving 36. For 11, only count 0
     * divides, giving 0, which is replaced by 100.
     */
    public final void computeRandomDelay() {
        randomDelay = new Random().nextInt(20) + 10;
        int result = 0;
        int count = 0;
        for(; count < 5; count++) {
            if(0 == randomDelay % (count + 1)) {
                result = count * randomDelay;
            }
        }
        if(result <= 0) {
            result = 100;
        }
        Logger2.logValue(result);
    }

    /**
     * From 0, the else branch sets 50 and counts down past 45, logging 5 and leaving retryCount at
     * 44. The next call bumps it to 45 and again logs 5.
     */
    public final void updateRetryCount() {
        if(retryCount != 0) retryCount++;
        int count = 0;
        if(retryCount >= 100){
            retryCount = 10;
            count = 0;
            while(retryCount-- > 5) {
                count++;
            }
        } else {
            retryCount = 50;
            count = 0;
            while(retryCount-- > 45) {
                count++;
            }
        }
        Logger2.logValue(count);
    }

    /**
     * The first call sets 200 and later calls set 100. Neither exceeds 1200, so the loop leaves
     * 12, which becomes 10000 and is logged.
     */
    public final void updateScreenSize() {
        Point size = new Point(200, 100);
        if(screenSize == 0) {
            screenSize = size.x;
        } else {
            screenSize = size.y;
        }

        int maxSize = 1200;
        if(screenSize > maxSize) {
            return;
        }
        for(int index = 0; index < 3; index++) {
            screenSize = 10 + index;
        }
        if(screenSize < 2000) {
            screenSize = 10000;
        }

        Logger2.logValue(screenSize);
    }
}
