// Stand-in for the form platform's field metadata.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
