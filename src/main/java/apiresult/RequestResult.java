package apiresult;

/** The answer to a server AI request: code 0 with the token to poll. */
public class RequestResult {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String token;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return msg;
    }
}
