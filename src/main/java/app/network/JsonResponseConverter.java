/*
 * Converts a Retrofit response body into T by reading it once into a string. It first passes the
 * string, parsed as a JSONObject, to the callback. The Gson adapter then parses the same string
 * into the result.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonResponseConverter<T> implements Converter<ResponseBody, T> {
    public final TypeAdapter<T> adapter;
    public Http.JsonCallback<JSONObject> callback;

    public JsonResponseConverter(Gson gson, TypeAdapter<T> adapter, Http.JsonCallback<JSONObject> callback) {
        this.adapter = adapter;
        this.callback = callback;
    }


    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        // The body is read into a string once, so both the callback and the adapter get the same
        // text.
        String body = Http.instance.readResponseBody(responseBody);

        // The raw JSON goes to the callback before it is parsed into the target type
        try {
            // The callback runs only when the body parses as a JSON object. For any other body,
            // such as a JSON array, the exception is printed and conversion still goes on to the
            // adapter.
            callback.onResult(new JSONObject(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Errors from fromJson reach the caller, and the finally block still closes the
            // response body.
            return adapter.fromJson(body);
        } finally {
            responseBody.close();
        }
    }
}
