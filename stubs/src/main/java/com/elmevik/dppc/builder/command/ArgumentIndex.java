// Stand-in for the maker's core library (a small working replacement): a sub-command's argument
// position, ARG_0 being the word after the sub-command's name.
package com.elmevik.dppc.builder.command;

public enum ArgumentIndex {
    ARG_0, ARG_1
}
