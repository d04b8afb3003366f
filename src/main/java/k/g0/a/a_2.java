package k.g0.a;

import c.e.c.a0;
import c.e.c.k_2;

import h.i0;
import h.k0;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import k.b0;
import k.h_2;

/**
 * A {@linkplain h_2.a_2 converter factory} which uses Gson to convert request and response
 * bodies to and from JSON.
 */
public final class a_2 extends h_2.a_2 {

    /**
     * The same Gson instance serves every converter this factory creates.
     */
    public final k_2 gson;

    public a_2(k_2 gson) {
        this.gson = gson;
    }

    @Override
    public h_2<?, i0> a(Type type,
                                                            Annotation[] parameterAnnotations,
                                                            Annotation[] methodAnnotations, b0 retrofit) {
        // Only the declared type decides the request converter; the annotations and b0 argument
        // are ignored, so every type goes out as JSON.
        final a0<?> adapter = gson.b(new c.e.c.e0.a_2<>(type));
        return new b_2<>(gson, adapter);
    }

    @Override
    public h_2<k0, ?> b(Type type, Annotation[] annotations,
                                                             b0 retrofit) {
        // As above, every response body is read as JSON for the declared type.
        a0<?> adapter = gson.b(new c.e.c.e0.a_2<>(type));
        return new c_2<>(gson, adapter);
    }
}
