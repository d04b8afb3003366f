package k.g0.a;

import c.e.c.a0;
import c.e.c.k_2;
import c.e.c.q;

import h.b0;
import h.k0;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Objects;

import k.h_2;

public final class c_2<T> implements h_2<k0, T> {

  public final k_2 gson;

  public final a0<T> adapter;

  public c_2(k_2 gson, a0<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
   public T a(k0 value) throws IOException {
        k_2 gson = this.gson;

        // The reader is created once per body and cached in c_4, so a second read reuses it.
        Reader reader = value.c_4;
        if (reader == null) {
            i.h_2 source = value.f();
            b0 contentType = value.e();

            // This default is used when the body has no content type, or its content type names no
            // charset.
            Charset charset = f.q.a_2.a;
            if (contentType != null) {
                Charset contentCharset = contentType.a(f.q.a_2.a);
                if (contentCharset != null) {
                    charset = contentCharset;
                }
            }

            reader = new k0.a_2(source, charset);
            value.c_4 = reader;
        }

        Objects.requireNonNull(gson);
        c.e.c.f0.a_2 jsonReader = new c.e.c.f0.a_2(reader);
        jsonReader.d = gson.l;

        try {
            T result = this.adapter.a(jsonReader);
            // Anything left after the first JSON value is rejected rather than silently ignored.
            if (jsonReader.O() != c.e.c.f0.b_2.END_DOCUMENT) {
                throw new q("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // The body is closed whether parsing succeeds or throws.
            value.close();
        }
  }
}
