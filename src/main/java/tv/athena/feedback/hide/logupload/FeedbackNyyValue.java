/*
 * Packages a feedback submission as three strings: an appId, a sign that starts empty, and data,
 * which holds JSON text. Factory.fromFeedbackData copies the caller's fields from FeedbackData
 * into a Data object, passes it to JsonParser.toJson, and stores the result as data. The Data
 * constructor also reads the app version, device model, OS release, network state and service
 * provider from the running app. toString wraps the three strings into one JSON-style object and
 * logs it. Building any Data needs RuntimeInfo to already hold an app context.
 */
package tv.athena.feedback.hide.logupload;

import android.content.Context;
import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import logging.Logger;
import tv.athena.util.JsonParser;
import tv.athena.util.VersionUtil;

import tv.athena.annotation.ProguardKeepClass;
import tv.athena.feedback.api.FeedbackData;
import tv.athena.util.NetworkUtils;
import tv.athena.util.RuntimeInfo;

/**
 * NyyValue,代表意见反馈的各种数据
 */
@ProguardKeepClass
public final class FeedbackNyyValue {
    /**
     * This is set only through the constructor or setAppId. Both check for null with the Kotlin
     * intrinsic, so appId, sign and data are never null.
     */
    @NotNull
    private String appId = "";
    @NotNull
    private String sign = "";
    /**
     * When Factory builds the object, this holds the serialized Data. toString inserts it without
     * quotes, so it must itself be JSON text for the output to parse as JSON.
     */
    @NotNull
    private String data = "";

    @NotNull
    public final String getAppId() {
        return appId;
    }

    @NotNull
    public final String getData() {
        return data;
    }

    @NotNull
    public final String getSign() {
        return sign;
    }

    public final void setAppId(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "<set-?>");
        this.appId = appId;
    }

    public final void setData(@NotNull String data) {
        Intrinsics.checkParameterIsNotNull(data, "<set-?>");
        this.data = data;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkParameterIsNotNull(sign, "<set-?>");
        this.sign = sign;
    }

    /**
     * sign is not a constructor argument, so it stays "" until setSign is called.
     */
    public FeedbackNyyValue(@NotNull String appId, @NotNull String data) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.appId = appId;
        this.data = data;
    }
    /**
     * This is reached through the static Companion instance. It holds no state, so that one shared
     * instance serves every call.
     */
    public static final class Factory {

        /**
         * 从api传入的意见反馈数据构造一个NyyValue结构
         */
        @NotNull
        public final FeedbackNyyValue fromFeedbackData(@NotNull FeedbackData feedbackData) {
            Intrinsics.checkParameterIsNotNull(feedbackData, "feedbackData");
            // The six-argument Data constructor is used, so any null FeedbackData field falls back
            // to its default ("" or "0") instead of being stored as null.
            FeedbackNyyValue.Data data = new FeedbackNyyValue.Data(
                    feedbackData.getFeedback(),
                    feedbackData.getContactInfo(),
                    feedbackData.getYyId(),
                    feedbackData.getUid(),
                    feedbackData.getGuid(),
                    feedbackData.getMarketChannel());
            // appId is kept in the outer object as given and is not part of the serialized data.
            String appId = feedbackData.getAppId();
            String json = JsonParser.toJson(data);
            // If JsonParser.toJson returns null, the call ends with a NullPointerException rather
            // than producing an object whose data is null.
            if (json == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            return new FeedbackNyyValue(appId, json);
        }

        public Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    @NotNull
    public String toString() {
        // For example, appId "a", sign "" and data {"x":1} give
        // {"appId":"a","sign":"","data":{"x":1}}.
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"appId\":\"");
        sb.append(appId);
        sb.append("\",\"sign\":\"");
        sb.append(sign);
        sb.append("\",\"data\":");
        sb.append(data);
        sb.append("}");

        // Each toString call writes the whole string, sign included, to the info log, so every
        // call to toString adds another log entry.
        Logger.info(TAG, "FeedbackNyyValue:" + sb.toString());

        String result = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull(result, "sb.toString()");
        return result;
    }

    private static final String TAG = "feedback_FeedbackNyyValue";

    /**
     * The synthetic DefaultConstructorMarker constructor is called with null, which only delegates
     * to the no-argument constructor.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * An instance of this class is what Factory passes to JsonParser.toJson to produce
     * FeedbackNyyValue.data.
     */
    @ProguardKeepClass
    public static final class Data {

        /**
         * In this two-argument form, uid and yyId are always "0", and guid and marketChannel are
         * always "". Only feedback and contactInfo come from the caller.
         */
        public Data(@Nullable String feedback, @Nullable String contactInfo) {

            // RuntimeInfo.getAppContext is read four times, once per lookup. A null at any of
            // those reads throws NullPointerException, so the app context must be set before any
            // Data is built.
            Context context = RuntimeInfo.getAppContext();
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            VersionUtil.Version version = VersionUtil.getLocalVersion(context);
            Context versionContext = RuntimeInfo.getAppContext();
            if (versionContext == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            productVer = version.getVersionName(versionContext);

            // Defaults are assigned before the null checks below, so every NotNull field holds a
            // value even when an argument is null.
            uid = "0";

            phoneType = Build.MODEL;

            osVer = Build.VERSION.RELEASE;

            guid = "";

            Context networkContext = RuntimeInfo.getAppContext();
            if (networkContext == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            networkState = NetworkUtils.getNetworkState(networkContext);

            marketChannel = "";

            Context providerContext = RuntimeInfo.getAppContext();
            if (providerContext == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            serviceProvider = NetworkUtils.getServiceProvider(providerContext);

            yyId = "0";

            this.feedback = "";

            this.contactInfo = "";

            // A null feedback or contactInfo leaves the "" default in place. An empty string
            // passed in is stored as it is.
            if (feedback != null) {
                this.feedback = feedback;
            }
            if (contactInfo != null) {
                this.contactInfo = contactInfo;
            }
        }

        /**
         * This does the same device and app lookups as the two-argument form, but any of the six
         * caller fields can replace its default.
         */
        public Data(@Nullable String feedback, @Nullable String contactInfo, @Nullable String yyId, @Nullable String uid, @Nullable String guid, @Nullable String marketChannel) {

            Context context = RuntimeInfo.getAppContext();
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            VersionUtil.Version version = VersionUtil.getLocalVersion(context);
            Context versionContext = RuntimeInfo.getAppContext();
            if (versionContext == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            productVer = version.getVersionName(versionContext);

            this.uid = "0";

            phoneType = Build.MODEL;

            osVer = Build.VERSION.RELEASE;

            this.guid = "";

            Context networkContext = RuntimeInfo.getAppContext();
            if (networkContext == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            networkState = NetworkUtils.getNetworkState(networkContext);

            this.marketChannel = "";

            Context providerContext = RuntimeInfo.getAppContext();
            if (providerContext == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            serviceProvider = NetworkUtils.getServiceProvider(providerContext);

            this.yyId = "0";

            this.feedback = "";

            this.contactInfo = "";

            // Each non-null argument replaces its default. For example, yyId null and uid "123"
            // yield yyId "0" and uid "123".
            if (feedback != null) {
                this.feedback = feedback;
            }
            if (contactInfo != null) {
                this.contactInfo = contactInfo;
            }
            if (yyId != null) {
                this.yyId = yyId;
            }
            if (uid != null) {
                this.uid = uid;
            }
            if (guid != null) {
                this.guid = guid;
            }
            if (marketChannel != null) {
                this.marketChannel = marketChannel;
            }
        }

        /**
         * Neither constructor assigns this, so it stays "UFB" unless setReportType is called.
         */
        @NotNull
        private String reportType = "UFB";

        @NotNull
        private String productVer;

        @NotNull
        private String uid;

        /**
         * phoneType and osVer are the only fields without NotNull. Their setters skip the null check
         * call that every other setter makes.
         */
        private String phoneType;

        private String osVer;

        @NotNull
        private String guid;

        @NotNull
        private String networkState;

        @NotNull
        private String marketChannel;

        @NotNull
        private String serviceProvider;

        @NotNull
        private String yyId;

        @NotNull
        private String feedback;

        @NotNull
        private String contactInfo;

        @NotNull
        public final String getContactInfo() {
            return contactInfo;
        }

        @NotNull
        public final String getFeedback() {
            return feedback;
        }

        @NotNull
        public final String getGuid() {
            return guid;
        }

        @NotNull
        public final String getMarketChannel() {
            return marketChannel;
        }

        @NotNull
        public final String getNetworkState() {
            return networkState;
        }

        /**
         * Returns Build.VERSION.RELEASE as read at construction, or whatever setOsVer last stored.
         * That can be null, since that setter skips the null check.
         */
        public final String getOsVer() {
            return osVer;
        }

        public final String getPhoneType() {
            return phoneType;
        }

        @NotNull
        public final String getProductVer() {
            return productVer;
        }

        @NotNull
        public final String getReportType() {
            return reportType;
        }

        @NotNull
        public final String getServiceProvider() {
            return serviceProvider;
        }

        @NotNull
        public final String getUid() {
            return uid;
        }

        @NotNull
        public final String getYyId() {
            return yyId;
        }

        /**
         * Changing a field here after Factory has serialized this object does not alter the data
         * string already stored in the FeedbackNyyValue. That string was fixed when toJson ran.
         */
        public final void setContactInfo(@NotNull String contactInfo) {
            Intrinsics.checkParameterIsNotNull(contactInfo, "<set-?>");
            this.contactInfo = contactInfo;
        }

        public final void setFeedback(@NotNull String feedback) {
            Intrinsics.checkParameterIsNotNull(feedback, "<set-?>");
            this.feedback = feedback;
        }

        public final void setGuid(@NotNull String guid) {
            Intrinsics.checkParameterIsNotNull(guid, "<set-?>");
            this.guid = guid;
        }

        public final void setMarketChannel(@NotNull String marketChannel) {
            Intrinsics.checkParameterIsNotNull(marketChannel, "<set-?>");
            this.marketChannel = marketChannel;
        }

        public final void setNetworkState(@NotNull String networkState) {
            Intrinsics.checkParameterIsNotNull(networkState, "<set-?>");
            this.networkState = networkState;
        }

        public final void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        public final void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public final void setProductVer(@NotNull String productVer) {
            Intrinsics.checkParameterIsNotNull(productVer, "<set-?>");
            this.productVer = productVer;
        }

        public final void setReportType(@NotNull String reportType) {
            Intrinsics.checkParameterIsNotNull(reportType, "<set-?>");
            this.reportType = reportType;
        }

        public final void setServiceProvider(@NotNull String serviceProvider) {
            Intrinsics.checkParameterIsNotNull(serviceProvider, "<set-?>");
            this.serviceProvider = serviceProvider;
        }

        public final void setUid(@NotNull String uid) {
            Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
            this.uid = uid;
        }

        public final void setYyId(@NotNull String yyId) {
            Intrinsics.checkParameterIsNotNull(yyId, "<set-?>");
            this.yyId = yyId;
        }
    }
}
