/*
 * A Retrofit converter factory that uses Gson type adapters in both directions. Requests are
 * serialized by RequestBodyConverter. Responses go through JsonResponseConverter, which also
 * passes each response's JSON to the callback this factory holds. create builds a factory from the
 * shared static Gson.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory  {

    /**
     * This Gson is shared by all factories made through create. If it has been set to null, create
     * throws a NullPointerException instead of building a factory.
     */
    public static Gson gson = new Gson();
    /**
     * The same callback is given to every response converter this factory creates.
     */
    public Http.JsonCallback<JSONObject> callback;
    private final Gson factoryGson;

    public static JsonConverterFactory create(Http.JsonCallback<JSONObject> callback) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new JsonConverterFactory(gson, callback);
    }

    public JsonConverterFactory(Gson gson, Http.JsonCallback<JSONObject> callback) {
        this.factoryGson = gson;
        this.callback = callback;
    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // An adapter is looked up per requested type and passed, together with the factory's Gson,
        // to the request converter.
        TypeAdapter<?> adapter = factoryGson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter(factoryGson, adapter);
    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = factoryGson.getAdapter(TypeToken.get(type));
        // The callback is passed by reference, so a later change to this field affects only
        // converters created after it.
        return new JsonResponseConverter(factoryGson, adapter, callback);
    }
}
