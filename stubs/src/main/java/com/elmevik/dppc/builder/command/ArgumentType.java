// Stand-in for the maker's core library (a small working replacement): what an argument holds.
package com.elmevik.dppc.builder.command;

public enum ArgumentType {
    STRING
}
