/*
 * Keeps a static, thread-safe list of b_2 implementations and one b_2 instance, forest, that fans
 * out calls. Each a or b call on forest is passed, with the same message and arguments, to every
 * listed entry in list order.
 */
package l.a;

import android.util.SparseBooleanArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {
    public interface b_2 {

        void a(String message, Object... args);

        void b(String message, Object... args);

    }

    /**
     * CopyOnWriteArrayList lets entries be added or removed from other threads while the forest
     * loops are reading it.
     */
    public static final List<b_2> trees = new CopyOnWriteArrayList<>();

    // forwards every call to each registered tree
    public static final b_2 forest;

    static {
        new SparseBooleanArray();
        forest = new b_2() {
            @Override public void a(String message, Object... args) {
                List<b_2> registered = a_2.trees;
                int size = registered.size();
                for (int i = 0; i < size; i++) {
                    registered.get(i).a(message, args);
                }
            }
            @Override public void b(String message, Object... args) {
                List<b_2> registered = a_2.trees;
                int size = registered.size();
                for (int i = 0; i < size; i++) {
                    registered.get(i).b(message, args);
                }
            }
        };
    }

}
