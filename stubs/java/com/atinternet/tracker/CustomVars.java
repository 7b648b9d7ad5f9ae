// Stand-in for the AT Internet tracker's CustomVars (no served artifact): a screen's custom variables.
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;

public class CustomVars {
    final List<CustomVar> vars = new ArrayList<>();

    public CustomVar add(int index, String value, CustomVar.CustomVarType type) {
        CustomVar v = new CustomVar(index, value, type);
        vars.add(v);
        return v;
    }
}
