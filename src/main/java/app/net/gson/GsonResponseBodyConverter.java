package app.net.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.Reader;
import java.util.Objects;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

  public final Gson gson;

  public final TypeAdapter<T> adapter;

  public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
   public T convert(ResponseBody value) throws IOException {
        Gson gson = this.gson;

        // charStream() creates the reader once per body and caches it, so a second read reuses it.
        // It reads in the body's charset, or UTF-8 when the body has no content type or names no
        // charset.
        Reader reader = value.charStream();

        Objects.requireNonNull(gson);
        JsonReader jsonReader = gson.newJsonReader(reader);

        try {
            T result = this.adapter.read(jsonReader);
            // Anything left after the first JSON value is rejected rather than silently ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // The body is closed whether parsing succeeds or throws.
            value.close();
        }
  }
}
