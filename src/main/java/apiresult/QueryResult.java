package apiresult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a poll of a server AI job: valid with code 0; finished once its status is 1, with
 * one result per output (make code 0: made, content the text or file URL); else wait and ask again.
 */
public class QueryResult {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public int status;
        @SerializedName("wait_seconds")
        public int waitSeconds;
        public Output output;
    }

    public static class Output {
        public List<ResultParam> params = new ArrayList<>();
    }

    public static class ResultParam {
        public String name;
        @SerializedName("make_code")
        public int makeCode;
        public String content;

        public boolean isSuccess() {
            return makeCode == 0;
        }
    }

    public boolean isValid() {
        return code == 0 && data != null;
    }

    public boolean isFinished() {
        return data != null && data.status == 1 && data.output != null;
    }

    /** Seconds to wait before asking again (1 while the job runs without saying). */
    public int waitSeconds() {
        if (data == null || isFinished()) return 0;
        return Math.max(data.waitSeconds, 1);
    }

    public String getMessage() {
        return msg;
    }
}
