// Stand-in for the DevTest coordinator API's VseList (not available outside DevTest): a plain JSON bean.
package com.itko.lisa.invoke.api.coordinator;

import java.util.ArrayList;
import java.util.List;

public class VseList {

    private List<VseResponse> vse = new ArrayList<VseResponse>();

    public List<VseResponse> getVseList() {
        return vse;
    }
}
