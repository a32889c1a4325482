// Stand-in for the form platform's multi-language field value: one text, for the user's language.
package kd.bos.dataentity.entity;

public class OrmLocaleValue {

    private final String value;

    public OrmLocaleValue(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
