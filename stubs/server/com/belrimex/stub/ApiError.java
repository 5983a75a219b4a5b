// Stand-in for the app's API server: a refusal, answered as {"status":status,"msg":msg,"data":null}.
package com.belrimex.stub;

public class ApiError extends Exception {
    public final int status;

    public ApiError(int status, String msg) {
        super(msg);
        this.status = status;
    }
}
