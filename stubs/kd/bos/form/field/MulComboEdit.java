// Stand-in for the form platform's multi-select drop-down field: keeps its choices.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;

public class MulComboEdit extends Control {

    private List<ComboItem> comboItems;

    public MulComboEdit(String key, List<ComboItem> comboItems) {
        super(key);
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
