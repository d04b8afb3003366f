package net.drarimex.bswh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A Spinner that starts with nothing selected and shows its prompt, so getSelectedItemPosition()
 * stays INVALID_POSITION until an item is picked.
 */
public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter == null ? null : promptAdapter(adapter));
        // The platform selects the first item here; take that selection back.
        try {
            for (String name : new String[]{"setSelectedPositionInt", "setNextSelectedPositionInt"}) {
                Method method = AdapterView.class.getDeclaredMethod(name, int.class);
                method.setAccessible(true);
                method.invoke(this, INVALID_POSITION);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The spinner asks for the view of position -1 while nothing is selected: that is the first
     * item's view showing the prompt.
     */
    private SpinnerAdapter promptAdapter(final SpinnerAdapter adapter) {
        return (SpinnerAdapter) Proxy.newProxyInstance(SpinnerAdapter.class.getClassLoader(),
                new Class[]{SpinnerAdapter.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("getView") && (int) args[0] < 0) {
                            TextView view = (TextView) adapter.getView(0, null, (ViewGroup) args[2]);
                            view.setText(getPrompt());
                            return view;
                        }
                        return method.invoke(adapter, args);
                    }
                });
    }
}
