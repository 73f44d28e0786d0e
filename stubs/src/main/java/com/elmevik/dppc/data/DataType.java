// Stand-in for the maker's core library (a small working replacement): how a container keeps its values.
package com.elmevik.dppc.data;

public enum DataType {
    /** Each value serializes itself as a DataCargo. */
    CUSTOM
}
