// Stand-in for the app's API server: an answer with its own status and message.
package com.belrimex.stub;

public class Reply {
    public final int status;
    public final String msg;
    public final Object data;

    public Reply(int status, String msg, Object data) {
        this.status = status;
        this.msg = msg;
        this.data = data;
    }
}
