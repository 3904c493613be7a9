/*
 * Turns failed Retrofit calls into results for the user. parseResponseError reads a non-success
 * body into a StandardResponse using the shared ApiClient converter, and parseRetrofitFailure maps
 * a thrown failure to a message string.
 */
package id.co.ixrolia.android.util;

import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.model.request.StandardResponse;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static StandardResponse parseResponseError(Response<?> response) {
        Converter<ResponseBody, StandardResponse> converter =
                ApiClient.retrofit
                        .responseBodyConverter(StandardResponse.class, new Annotation[0]);

        StandardResponse error;

        // Any conversion failure, including an unreadable or malformed error body, falls back to a
        // StandardResponse that holds only a retry message.
        try {
            error = converter.convert(response.errorBody());
        } catch (Exception e) {
            error = new StandardResponse();
            error.setMessage("No response from server, please try again.");
        }

        LogUtil.d("ErrorUtil.parseResponseError", "Responce code : " + response.code());
        LogUtil.d("ErrorUtil.parseResponseError", "Responce message : " + response.message());

        return error;
    }

    public static String parseRetrofitFailure(Throwable t) {

        LogUtil.d("ErrorUtil.parseRetrofitFailure", t.getMessage());
        LogUtil.d("ErrorUtil.parseRetrofitFailure", t.getLocalizedMessage());

        String message = "Failed to connect, please check your connection";

        // A null localized message keeps the connection message. Only text equal to "empty
        // string", in any letter case, selects the server-response message.
        if (t.getLocalizedMessage() != null) {
            if (t.getLocalizedMessage().toLowerCase().equals("empty string")) {
                message = "Something wrong with server response.";
            }
        }

        return message;
    }
}
