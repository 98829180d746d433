/*
 * Builds error responses for network failures. Each factory fills a new ApiResponse with the id
 * and name of one ErrorEnum constant as its code and message: connection, connection timeout, JSON
 * syntax, other network, or socket timeout.
 */
package app.ad.config;

import com.weltalin.ad.sdk.enums.ErrorEnum;
import com.weltalin.ad.sdk.net.ApiResponse;

public class ErrorResults {
    /**
     * A new object is built on each call, so a caller can change the returned response without
     * affecting responses handed to other callers.
     */
    public static ApiResponse createConnError() {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setCode(ErrorEnum.ERR_CONN.getId());
        apiResponse.setMessage(ErrorEnum.ERR_CONN.getName());
        return apiResponse;
    }

    public static ApiResponse createConnTimeOutError() {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setCode(ErrorEnum.ERR_CONN_TIME_OUT.getId());
        apiResponse.setMessage(ErrorEnum.ERR_CONN_TIME_OUT.getName());
        return apiResponse;
    }

    public static ApiResponse createJsonSyntaxError() {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setCode(ErrorEnum.ERR_JSON_SYNTAX.getId());
        apiResponse.setMessage(ErrorEnum.ERR_JSON_SYNTAX.getName());
        return apiResponse;
    }

    public static ApiResponse createNetOtherError() {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setCode(ErrorEnum.ERR_NET_OTHER.getId());
        apiResponse.setMessage(ErrorEnum.ERR_NET_OTHER.getName());
        return apiResponse;
    }

    public static ApiResponse createSocketTimeOutError() {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setCode(ErrorEnum.ERR_SOCKET_TIME_OUT.getId());
        apiResponse.setMessage(ErrorEnum.ERR_SOCKET_TIME_OUT.getName());
        return apiResponse;
    }
}
