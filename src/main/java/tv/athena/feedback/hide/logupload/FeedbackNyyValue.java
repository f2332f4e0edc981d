package tv.athena.feedback.hide.logupload;

import android.content.Context;
import android.os.Build;

import j.f0;
import j.p2.w.u;

import q.e.a.c_2;
import q.e.a.d_2;

import sdk.base.log.api.Logger;
import sdk.base.util.JsonParser;
import sdk.base.util.VersionUtil;

import tv.athena.annotation.ProguardKeepClass;
import tv.athena.feedback.api.FeedbackData;
import tv.athena.util.NetworkUtils;
import tv.athena.util.RuntimeInfo;

/**
 * NyyValue,代表意见反馈的各种数据
 */
@f0
@ProguardKeepClass
public final class FeedbackNyyValue {
    @c_2
    private String appId = "";
    @c_2
    private String sign = "";
    @c_2
    private String data = "";

    @c_2
    public final String getAppId$feedback_release() {
        return appId;
    }

    @c_2
    public final String getData$feedback_release() {
        return data;
    }

    @c_2
    public final String getSign$feedback_release() {
        return sign;
    }

    public final void setAppId$feedback_release(@c_2 String appId) {
        j.p2.w.f0.f(appId, "<set-?>");
        this.appId = appId;
    }

    public final void setData$feedback_release(@c_2 String data) {
        j.p2.w.f0.f(data, "<set-?>");
        this.data = data;
    }

    public final void setSign$feedback_release(@c_2 String sign) {
        j.p2.w.f0.f(sign, "<set-?>");
        this.sign = sign;
    }

    /**
     * sign is not a constructor argument, so it stays "" until setSign$feedback_release is called.
     */
    public FeedbackNyyValue(@c_2 String appId, @c_2 String data) {
        j.p2.w.f0.f(appId, "appId");
        j.p2.w.f0.f(data, "data");
        this.appId = appId;
        this.data = data;
    }

    @f0
    public static final class Factory {

        /**
         * 从api传入的意见反馈数据构造一个NyyValue结构
         */
        @c_2
        public final FeedbackNyyValue fromFeedbackData(@c_2 FeedbackData feedbackData) {
            j.p2.w.f0.f(feedbackData, "feedbackData");
            // The six-argument Data constructor is used, so a null value from feedbackData falls
            // back to that field's default rather than being kept as null.
            FeedbackNyyValue.Data data = new FeedbackNyyValue.Data(
                    feedbackData.getFeedback(),
                    feedbackData.getContactInfo(),
                    feedbackData.getYyId(),
                    feedbackData.getUid(),
                    feedbackData.getGuid(),
                    feedbackData.getMarketChannel());
            String appId = feedbackData.getAppId();
            String json = JsonParser.toJson(data);
            // A null JSON result reaches throw null, which raises NullPointerException, so this
            // method never returns a value with null data.
            if (json == null) {
                j.p2.w.f0.p();
                throw null;
            }
            return new FeedbackNyyValue(appId, json);
        }

        public Factory() {
        }

        public /* synthetic */ Factory(u marker) {
            this();
        }
    }

    @Override
    @c_2
    public String toString() {
        // Builds {"appId":"…","sign":"…","data":…}. For example, appId "7", sign "" and data
        // {"a":1} give {"appId":"7","sign":"","data":{"a":1}}.
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"appId\":\"");
        sb.append(appId);
        sb.append("\",\"sign\":\"");
        sb.append(sign);
        // data is appended without quotes because, when built by Factory, it already holds JSON
        // text from JsonParser.toJson. appId and sign go between quotes exactly as stored.
        sb.append("\",\"data\":");
        sb.append(data);
        sb.append("}");

        // Every call writes the whole payload to the log, including the feedback text and contact
        // info, so toString has a logging side effect.
        Logger.info(TAG, "FeedbackNyyValue:" + sb.toString());

        String result = sb.toString();
        j.p2.w.f0.b(result, "sb.toString()");
        return result;
    }

    private static final String TAG = "feedback_FeedbackNyyValue";

    /**
     * The marker argument is ignored, and this is the single shared Factory.
     */
    public static final Factory Companion = new Factory(null);

    @f0
    @ProguardKeepClass
    public static final class Data {

        /**
         * Only feedback and contactInfo come from the caller here. uid and yyId are always "0",
         * and guid and marketChannel are always "". A null argument leaves its field as "".
         */
        public Data(@d_2 String feedback, @d_2 String contactInfo) {

            // The app context is read again before each use. If any read returns null, throw null
            // raises NullPointerException and no Data is built.
            Context context = RuntimeInfo.getAppContext();
            if (context == null) {
                j.p2.w.f0.p();
                throw null;
            }
            VersionUtil.Version version = VersionUtil.getLocalVersion(context);
            Context versionContext = RuntimeInfo.getAppContext();
            if (versionContext == null) {
                j.p2.w.f0.p();
                throw null;
            }
            productVer = version.getVersionName(versionContext);

            uid = "0";

            phoneType = Build.MODEL;

            osVer = Build.VERSION.RELEASE;

            guid = "";

            Context networkContext = RuntimeInfo.getAppContext();
            if (networkContext == null) {
                j.p2.w.f0.p();
                throw null;
            }
            networkState = NetworkUtils.getNetworkState(networkContext);

            marketChannel = "";

            Context providerContext = RuntimeInfo.getAppContext();
            if (providerContext == null) {
                j.p2.w.f0.p();
                throw null;
            }
            serviceProvider = NetworkUtils.getServiceProvider(providerContext);

            yyId = "0";

            this.feedback = "";

            this.contactInfo = "";

            if (feedback != null) {
                this.feedback = feedback;
            }
            if (contactInfo != null) {
                this.contactInfo = contactInfo;
            }
        }

        /**
         * Each non-null argument replaces the default set below, and a null one keeps it. Example:
         * (null, "x", null, "42", null, null) gives feedback "", contactInfo "x", yyId "0", uid
         * "42", guid "" and marketChannel "".
         */
        public Data(@d_2 String feedback, @d_2 String contactInfo, @d_2 String yyId, @d_2 String uid, @d_2 String guid, @d_2 String marketChannel) {

            Context context = RuntimeInfo.getAppContext();
            if (context == null) {
                j.p2.w.f0.p();
                throw null;
            }
            VersionUtil.Version version = VersionUtil.getLocalVersion(context);
            Context versionContext = RuntimeInfo.getAppContext();
            if (versionContext == null) {
                j.p2.w.f0.p();
                throw null;
            }
            productVer = version.getVersionName(versionContext);

            this.uid = "0";

            phoneType = Build.MODEL;

            osVer = Build.VERSION.RELEASE;

            this.guid = "";

            Context networkContext = RuntimeInfo.getAppContext();
            if (networkContext == null) {
                j.p2.w.f0.p();
                throw null;
            }
            networkState = NetworkUtils.getNetworkState(networkContext);

            this.marketChannel = "";

            Context providerContext = RuntimeInfo.getAppContext();
            if (providerContext == null) {
                j.p2.w.f0.p();
                throw null;
            }
            serviceProvider = NetworkUtils.getServiceProvider(providerContext);

            this.yyId = "0";

            this.feedback = "";

            this.contactInfo = "";

            // These overrides must run after the defaults above. If the defaults were moved below
            // them, the caller's values would be overwritten.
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
         * The field initializer runs before either constructor body, so every Data starts with
         * reportType "UFB" unless setReportType changes it.
         */
        @c_2
        private String reportType = "UFB";

        @c_2
        private String productVer;

        @c_2
        private String uid;

        /**
         * phoneType and osVer are the only fields without c_2. Their setters skip the j.p2.w.f0.f
         * call that every other setter makes.
         */
        private String phoneType;

        private String osVer;

        @c_2
        private String guid;

        @c_2
        private String networkState;

        @c_2
        private String marketChannel;

        @c_2
        private String serviceProvider;

        @c_2
        private String yyId;

        @c_2
        private String feedback;

        @c_2
        private String contactInfo;

        @c_2
        public final String getContactInfo() {
            return contactInfo;
        }

        @c_2
        public final String getFeedback() {
            return feedback;
        }

        @c_2
        public final String getGuid() {
            return guid;
        }

        @c_2
        public final String getMarketChannel() {
            return marketChannel;
        }

        @c_2
        public final String getNetworkState() {
            return networkState;
        }

        public final String getOsVer() {
            return osVer;
        }

        public final String getPhoneType() {
            return phoneType;
        }

        @c_2
        public final String getProductVer() {
            return productVer;
        }

        @c_2
        public final String getReportType() {
            return reportType;
        }

        @c_2
        public final String getServiceProvider() {
            return serviceProvider;
        }

        @c_2
        public final String getUid() {
            return uid;
        }

        @c_2
        public final String getYyId() {
            return yyId;
        }

        public final void setContactInfo(@c_2 String contactInfo) {
            j.p2.w.f0.f(contactInfo, "<set-?>");
            this.contactInfo = contactInfo;
        }

        public final void setFeedback(@c_2 String feedback) {
            j.p2.w.f0.f(feedback, "<set-?>");
            this.feedback = feedback;
        }

        public final void setGuid(@c_2 String guid) {
            j.p2.w.f0.f(guid, "<set-?>");
            this.guid = guid;
        }

        public final void setMarketChannel(@c_2 String marketChannel) {
            j.p2.w.f0.f(marketChannel, "<set-?>");
            this.marketChannel = marketChannel;
        }

        public final void setNetworkState(@c_2 String networkState) {
            j.p2.w.f0.f(networkState, "<set-?>");
            this.networkState = networkState;
        }

        public final void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        public final void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public final void setProductVer(@c_2 String productVer) {
            j.p2.w.f0.f(productVer, "<set-?>");
            this.productVer = productVer;
        }

        public final void setReportType(@c_2 String reportType) {
            j.p2.w.f0.f(reportType, "<set-?>");
            this.reportType = reportType;
        }

        public final void setServiceProvider(@c_2 String serviceProvider) {
            j.p2.w.f0.f(serviceProvider, "<set-?>");
            this.serviceProvider = serviceProvider;
        }

        public final void setUid(@c_2 String uid) {
            j.p2.w.f0.f(uid, "<set-?>");
            this.uid = uid;
        }

        public final void setYyId(@c_2 String yyId) {
            j.p2.w.f0.f(yyId, "<set-?>");
            this.yyId = yyId;
        }
    }
}
