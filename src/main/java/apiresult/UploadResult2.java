package apiresult;

/** The answer to a file upload: code 0 with the file's URL. */
public class UploadResult2 {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String url;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return msg;
    }
}
