package k.g0.a;

import c.e.c.a0;
import c.e.c.k_2;

import f.n.b.d_2;

import h.b0;
import h.g0;
import h.i0;

import i.e_2;
import i.f_2;
import i.i_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import k.h_2;

public final class b_2<T> implements h_2<T, i0> {
    /**
     * Every request body is labelled JSON in UTF-8, which matches the charset the writer uses
     * below.
     */
    public static final b0 MEDIA_TYPE = b0.b("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public final k_2 gson;

    public final a0<T> adapter;

    public b_2(k_2 gson, a0<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public i0 a(T value) throws IOException {
        e_2 buffer = new e_2();
        // The encoding is fixed to UTF-8 so the bytes agree with the charset declared in
        // MEDIA_TYPE.
        OutputStreamWriter writer = new OutputStreamWriter(new f_2(buffer), UTF_8);
        c.e.c.f0.c_2 jsonWriter = gson.d(writer);
        adapter.b(jsonWriter, value);
        jsonWriter.close();
        // wrap the written bytes as a request body
        i_2 content = buffer.F0();
        d_2.e(content, "content");
        d_2.e(content, "$this$toRequestBody");
        return new g0(content, MEDIA_TYPE);
    }
}
