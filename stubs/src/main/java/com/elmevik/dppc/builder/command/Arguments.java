// Stand-in for the maker's core library (a small working replacement): the words a sub-command got.
package com.elmevik.dppc.builder.command;

public class Arguments {
    private final String[] args;

    /** args[0] is the sub-command's name. */
    public Arguments(String[] args) {
        this.args = args;
    }

    public String getString(ArgumentIndex index) {
        return args[index.ordinal() + 1];
    }
}
