// Stand-in for the form platform's multi-select base data field: a click opens its picker through the listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class MulBasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public MulBasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /**
     * Fires the listeners with the control key as property name; opens no picker.
     */
    public ListShowParameter click() {
        ListShowParameter showParameter = new ListShowParameter();
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, this::getKey, showParameter);
        listeners.forEach(listener -> listener.beforeF7Select(event));
        return showParameter;
    }
}
