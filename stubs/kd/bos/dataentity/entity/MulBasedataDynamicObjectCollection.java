// Stand-in for the form platform's rows of a multi-select base data field.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
