/*
 * Keeps one record per push channel type: the third-party token, when it was set, and whether it
 * has been uploaded. The records live in a concurrent map mirrored as a JSON array in the
 * "third_token" SharedPreferences. init must run once a context exists: it opens the preferences,
 * clears them if the test-mode flag changed, and loads saved tokens. addToken, checkTokenExpired,
 * setTokenState and updateAllTokenState change entries in memory and then rewrite the whole map
 * with save. Before init, sharedPreferences is null, so read returns an empty map and save does
 * nothing.
 */
package com.yy.pushsvc.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.services.report.token.TokenInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTokenRequestManager {

    private static final String TAG = "ReportTokenRequestManager";

    /**
     * Created lazily on the first getInstance call.
     */
    private static ReportTokenRequestManager INSTANCE;


    public static ReportTokenRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReportTokenRequestManager();
        }
        return INSTANCE;
    }

    private SharedPreferences sharedPreferences;

    /**
     * Keyed by channel type string. The methods below change TokenInfo objects in place, and
     * getTokens returns this same map.
     */
    private Map<String, TokenInfo> tokens = new ConcurrentHashMap<String, TokenInfo>();

    /**
     * Set only after init has loaded the stored tokens, so later init calls skip reloading. A
     * throw before that point leaves it false, so init can try again.
     */
    public AtomicBoolean hasInitTokens = new AtomicBoolean(false);

    /**
     * True as soon as any token's timestamp plus the configured interval is in the past. For
     * example, with an interval of 86400000 ms and a token stamped at T, it is expired from
     * T+86400001. An empty map is never expired.
     */
    private boolean hasTokenExpired() {
        long interval = AppInfo.instance().getOptConfig().reportThirdTokenOption.getReportInterval();
        for (Map.Entry<String, TokenInfo> e : tokens.entrySet()) {
            if (System.currentTimeMillis() > e.getValue().getTimeMills() + interval) {
                return true;
            }
        }
        return false;
    }


    public void init() {
        try {
            // Without a context there is no preferences file, so init returns with hasInitTokens
            // still false for a later call.
            if (YYPushManager.getInstance().getContext() == null) {
                return;
            }
            if (!hasInitTokens.get()) {
                //create sharedPreferences
                sharedPreferences = YYPushManager.getInstance().getContext().getSharedPreferences("third_token", Context.MODE_PRIVATE);
                //debug环境变更 ,清空token
                checkEnv();
                // Runs after checkEnv, so tokens saved under the other test-mode setting have
                // already been wiped and are not loaded.
                tokens.putAll(read());
                PushLog.inst().log(TAG, "read tokens:" + tokens.size());
                hasInitTokens.set(true);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public boolean isEnableOptimize() {
        boolean enable = false;
        try {
            enable = AppInfo.instance().getOptConfig().reportThirdTokenOption.isEnableOptimize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return enable;
    }

    private Map<String, TokenInfo> read() {
        Map<String, TokenInfo> tokens = new HashMap<>();
        try {
            if (sharedPreferences == null) {
                return tokens;
            }
            // A missing key gives "", which fromJson cannot parse as an array, so the result is an
            // empty map.
            String tokenInfoStrings = sharedPreferences.getString("token", "");
            tokens.putAll(fromJson(tokenInfoStrings));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tokens;
    }


    private void save(Map<String, TokenInfo> tokens) {
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", toJson(tokens));
        // commit writes synchronously and reports success, but the result is only logged.
        boolean hasWrote = editor.commit();
        PushLog.inst().log(TAG, "[save] hasWrote:" + hasWrote);
    }

    //check pushsvc type: debug or release
    private void checkEnv() {
        if (sharedPreferences == null) {
            return;
        }
        boolean before = sharedPreferences.getBoolean("testenv", false);
        boolean current = AppInfo.instance().getOptConfig().optTestModle;
        // When the stored test-mode flag differs from the current config, all saved tokens are
        // erased and the new flag is written, so tokens from the other setting are dropped. On a
        // first run with test mode on, the default false differs and the clear runs on an empty
        // file.
        if (current != before) {
            sharedPreferences.edit().clear().commit();
            sharedPreferences.edit().putBoolean("testenv", AppInfo.instance().getOptConfig().optTestModle).commit();
        }
    }

    private String toJson(Map<String, TokenInfo> tokens) {
        try {
            JSONArray tokenInfoArray = new JSONArray();
            Collection<TokenInfo> values = tokens.values();
            for (TokenInfo tokenInfo : values) {
                JSONObject tokenInfoObject = new JSONObject();
                // Type and token are concatenated into strings, so a null token is stored as the
                // text "null".
                tokenInfoObject.putOpt("type", "" + tokenInfo.getType());
                tokenInfoObject.put("token", "" + tokenInfo.getToken());
                tokenInfoObject.put("hasUploaded", tokenInfo.isHasUploaded());
                tokenInfoObject.put("timeMills", tokenInfo.getTimeMills());
                tokenInfoArray.put(tokenInfoObject);
            }
            return tokenInfoArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws, and save then stores "".
        return "";
    }

    private static Map<String, TokenInfo> fromJson(String tokenInfoString) {
        Map<String, TokenInfo> tokens = new ConcurrentHashMap<>();
        try {
            // Parse errors, including an empty string or a non-object element, are swallowed. The
            // map then keeps whatever entries were read before the failure.
            JSONArray tokenInfoArray = new JSONArray(tokenInfoString);
            int size = tokenInfoArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject tokenInfoObject = (JSONObject) tokenInfoArray.get(i);
                TokenInfo tokenInfo = new TokenInfo();
                tokenInfo.setType(tokenInfoObject.optString("type", ""));
                tokenInfo.setToken(tokenInfoObject.optString("token", ""));
                tokenInfo.setHasUploaded(tokenInfoObject.optBoolean("hasUploaded", false));
                tokenInfo.setTimeMills(tokenInfoObject.optLong("timeMills", 0));
                // Entries are keyed by type, so a later element with the same type replaces an
                // earlier one.
                tokens.put(tokenInfoObject.optString("type", ""), tokenInfo);
            }
        } catch (Exception e) {
        }
        return tokens;
    }

    /**
     * 有更新token则直接存入并设置上传状态
     */
    public void addToken(@NonNull String type, @NonNull String token) {
        try {
            boolean isChange = false;
            // An existing type with an unchanged token is left alone and nothing is saved. A new
            // or changed token gets the current time and not-uploaded state, and then the whole
            // map is persisted.
            if (this.tokens.containsKey(type)) {
                TokenInfo t = this.tokens.get(type);
                String oldToken = t.getToken();
                if (!token.equals(oldToken)) {
                    //token变更
                    t.setToken(token);
                    t.setTimeMills(System.currentTimeMillis());
                    t.setHasUploaded(false);
                    this.tokens.put(type, t);
                    isChange = true;
                    PushLog.inst().log(TAG, "change token:" + type + "," + token + "," + oldToken);
                }
            } else {
                TokenInfo tokenInfo = new TokenInfo();
                tokenInfo.setToken(token);
                tokenInfo.setType(type);
                tokenInfo.setTimeMills(System.currentTimeMillis());
                tokenInfo.setHasUploaded(false);
                this.tokens.put(type, tokenInfo);
                isChange = true;
                PushLog.inst().log(TAG, "new token:" + type + "," + token);
            }

            if (isChange) {
                PushLog.inst().log(TAG, "save tokens:" + this.tokens.size());
                save(this.tokens);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    //检查token是否过期 如果过期 将token集合所有的令牌重置为未上传状态
    public void checkTokenExpired() {
        try {
            // If any token is expired, every token, not just the expired ones, is marked not
            // uploaded and restamped with now. The next expiry check therefore counts from this
            // moment.
            if (hasTokenExpired()) {
                PushLog.inst().log(TAG, "checkTokenExpired,true");
                //更新所有token上传状态
                for (Map.Entry<String, TokenInfo> e : tokens.entrySet()) {
                    e.getValue().setHasUploaded(false);
                    e.getValue().setTimeMills(System.currentTimeMillis());
                }
                save(tokens);
            } else {
                PushLog.inst().log(TAG, "checkTokenExpired,false");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public Map<String, TokenInfo> getTokens() {
        return tokens;
    }

    //更新对应类型的token上报状态
    public void setTokenState(String type, Boolean uploaded) {
        try {
            // Unknown types are ignored and nothing is saved.
            TokenInfo t = tokens.get(type);
            if (t != null) {
                t.setHasUploaded(uploaded);
                save(tokens);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Marks every entry and saves, even when the map is empty.
     */
    public void updateAllTokenState(Boolean uploaded) {
        try {
            for (Map.Entry<String, TokenInfo> e : tokens.entrySet()) {
                e.getValue().setHasUploaded(uploaded);
            }
            save(tokens);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
