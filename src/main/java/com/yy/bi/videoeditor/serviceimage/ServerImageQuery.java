package com.yy.bi.videoeditor.serviceimage;

/** A poll of a server style transfer. */
public class ServerImageQuery {
    /** code 0: still making, 1: made (url: the image), other: failed. */
    public static class State {
        public int code;
        public String url;

        @Override
        public String toString() {
            return "State{code=" + code + ", url=" + url + "}";
        }
    }
}
