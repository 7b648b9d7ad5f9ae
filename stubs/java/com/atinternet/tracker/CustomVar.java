// Stand-in for the AT Internet tracker's CustomVar (no served artifact): App vars go out as xN,
// Screen vars as fN.
package com.atinternet.tracker;

public class CustomVar {
    public enum CustomVarType { App, Screen }

    private final int index;
    final String value;
    private final CustomVarType type;

    CustomVar(int index, String value, CustomVarType type) {
        this.index = index;
        this.value = value;
        this.type = type;
    }

    String param() {
        return (type == CustomVarType.App ? "x" : "f") + index;
    }
}
